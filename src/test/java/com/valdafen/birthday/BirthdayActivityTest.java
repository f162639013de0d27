/*
 * Builds BirthdayActivity under Robolectric and checks that its list holds three categories, with
 * "Románticas" at index 1. It then simulates a tap on index 1 and checks that the next started
 * activity targets FraseActivity and carries position 1.
 */
package com.valdafen.birthday;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BirthdayActivityTest {

	@Test
	public void listsCategoriesAndStartsFraseWithTappedIndex() {
		BirthdayActivity activity = Robolectric.setupActivity(BirthdayActivity.class);
		ListView list = activity.getListView();
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("Románticas", list.getAdapter().getItem(1).toString());

		shadowOf(list).performItemClick(1);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(FraseActivity.class.getName(), started.getComponent().getClassName());
		// The -1 default makes a missing extra fail the check instead of reading as 0.
		assertEquals(1, started.getIntExtra("com.valdafen.birthday.POSITION", -1));
	}

}
