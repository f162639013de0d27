/*
 * Shows the preference screen declared in the prefs XML resource, including the "sign" entry the
 * tests edit.
 */
package com.valdafen.birthday;

import android.os.Bundle;
import android.preference.PreferenceActivity;

public class PrefsActivity extends PreferenceActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.prefs);
	}

}
