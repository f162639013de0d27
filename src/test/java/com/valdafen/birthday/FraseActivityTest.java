/*
 * Drives FraseActivity the way a user would. Each test starts it with a category index extra, then
 * presses buttons found by their visible label or picks options-menu items. It then checks the
 * shown text, the saved postcard, or the Intent the activity starts. Category indices 0, 1 and 2
 * map to the clasicas, romanticas and graciosas arrays. Shared helpers build the launch Intent,
 * read TextViews, click, pick menu items, check plain-text send Intents, register fake share
 * targets and compare postcard pixels with the background.
 */
package com.valdafen.birthday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.preference.EditTextPreference;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FraseActivityTest {

	@Test
	public void showsTitleAndFirstPhraseOfEachCategory() {
		// The order must match the category positions and the titulos array, because one index
		// selects from all three.
		int[] arrays = { R.array.clasicas, R.array.romanticas, R.array.graciosas };
		String[] titulos = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.titulos);
		for( int categoria = 0; categoria < arrays.length; categoria++ ) {
			// Each category gets a fresh activity, so the check always sees phrase 0.
			FraseActivity activity = start(categoria);
			assertEquals(titulos[categoria], text(activity, R.id.titulo));
			assertEquals(activity.getResources().getStringArray(arrays[categoria])[0], text(activity, R.id.textview));
		}
	}

	@Test
	public void pagesOnAndBackStoppingAtBothEnds() {
		FraseActivity activity = start(2);
		String[] graciosas = activity.getResources().getStringArray(R.array.graciosas);
		// Prev on the first phrase must keep phrase 0, so paging stops at the start.
		click(activity, R.string.button_prev);
		assertEquals(graciosas[0], text(activity, R.id.textview));
		// Pressing Next length times is one press more than reaching the last index needs, which
		// checks that paging stops at the end.
		for( int i = 0; i < graciosas.length; i++ ) {
			click(activity, R.string.button_next);
		}
		assertEquals(graciosas[graciosas.length - 1], text(activity, R.id.textview));
		click(activity, R.string.button_prev);
		assertEquals(graciosas[graciosas.length - 2], text(activity, R.id.textview));
	}

	@Test
	public void sharesShownPhraseAsTextFromButtonAndMenu() {
		FraseActivity activity = start(1);
		// The shown phrase moves to index 1, so the shared text must follow the current position
		// rather than the first phrase.
		click(activity, R.string.button_next);
		String frase = activity.getResources().getStringArray(R.array.romanticas)[1];
		click(activity, R.string.compartir);
		assertSent(frase, shadowOf(activity).getNextStartedActivity());
		// The menu's share item must send the same text as the button.
		pick(activity, R.id.shareText);
		assertSent(frase, shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void whatsappButtonStartsOnlyAnActivityNamedWhatsapp() {
		FraseActivity activity = start(0);
		// With only a target from another package registered, the button must start nothing.
		addShareTarget("com.other", "com.other.ShareActivity");
		click(activity, R.string.whatsapp);
		assertNull(shadowOf(activity).getNextStartedActivity());

		// This target is added alongside the first one, so the started Intent must single out the
		// com.whatsapp target.
		addShareTarget("com.whatsapp", "com.whatsapp.ContactPicker");
		click(activity, R.string.whatsapp);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.whatsapp.ContactPicker", started.getComponent().getClassName());
		assertSent(text(activity, R.id.textview), started);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void savesSignedPostcardAndSharesItsFile() throws Exception {
		// External storage is reported as mounted and the signature is stored before the activity
		// starts, so the postcard can be written and signed.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("sign", "Ana").commit();
		FraseActivity activity = start(0);
		pick(activity, R.id.shareImage);

		File postcard = new File(Environment.getExternalStorageDirectory(), "Birthday/postcard.png");
		Bitmap saved = BitmapFactory.decodeStream(new FileInputStream(postcard));
		// The saved PNG must keep this background's exact size.
		Bitmap fondo = BitmapFactory.decodeResource(activity.getResources(), R.drawable.fondogrande1);
		assertEquals(fondo.getWidth(), saved.getWidth());
		assertEquals(fondo.getHeight(), saved.getHeight());
		// Sixty rows are checked starting at height/4 - 40 for the phrase and at height - 240 for
		// the signature. For a 1000-pixel-tall background, that is rows 210 to 269 and rows 760 to
		// 819.
		assertTrue("phrase drawn", drawn(saved, fondo, fondo.getHeight() / 4 - 40));
		assertTrue("signature drawn", drawn(saved, fondo, fondo.getHeight() - 240));

		Intent sent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals("image/png", sent.getType());
		// Only the Uri's path is compared, not its scheme.
		assertEquals(postcard.getPath(), ((Uri) sent.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
	}

	@Test
	public void recommendSendsStoreLink() {
		FraseActivity activity = start(0);
		pick(activity, R.id.recommend);
		assertSent("https://play.google.com/store/apps/details?id=com.valdafen.birthday", shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void preferencesOpenPrefsAndSignatureShowsUnderPhrase() {
		FraseActivity activity = start(0);
		pick(activity, R.id.preferences);
		assertEquals(PrefsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		// The signature is set through a separately built PrefsActivity. The assertion expects the
		// next page change to pick it up from preferences.
		PrefsActivity prefs = Robolectric.setupActivity(PrefsActivity.class);
		((EditTextPreference) prefs.findPreference("sign")).setText("Ana");
		click(activity, R.string.button_next);
		String frase = activity.getResources().getStringArray(R.array.clasicas)[1];
		// The expected text is the phrase, two CRLF line breaks, 15 spaces, then the signature.
		assertEquals(frase + "\r\n\r\n               Ana", text(activity, R.id.textview));
	}

	/**
	 * setup runs create, start and resume, so the views and the extra are in place when the helper
	 * returns.
	 */
	private static FraseActivity start(int categoria) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FraseActivity.class);
		intent.putExtra("com.valdafen.birthday.POSITION", categoria);
		return Robolectric.buildActivity(FraseActivity.class, intent).setup().get();
	}

	private static String text(FraseActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static void click(FraseActivity activity, int label) {
		ArrayList<View> found = new ArrayList<View>();
		// Any view whose text contains the label, ignoring case, matches. get(0) takes the first
		// match and throws if no view shows that text.
		activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(label), View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
	}

	private static void pick(FraseActivity activity, int item) {
		// The menu is filled by the activity's own onCreateOptionsMenu, so the item ids come from
		// its menu resource, and findItem gives null for an id that is not there.
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		activity.onOptionsItemSelected(menu.findItem(item));
	}

	private static void assertSent(String text, Intent sent) {
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals("text/plain", sent.getType());
		assertEquals(text, sent.getStringExtra(Intent.EXTRA_TEXT));
	}

	/**
	 * Makes an activity resolvable for a text/plain ACTION_SEND, with the activity and application
	 * package names set alike. Registrations add up within a test.
	 */
	private static void addShareTarget(String packageName, String name) {
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.name = name;
		info.activityInfo.packageName = packageName;
		info.activityInfo.applicationInfo = new ApplicationInfo();
		info.activityInfo.applicationInfo.packageName = packageName;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), info);
	}

	// Whether the postcard differs from its background in the 60 rows from top.
	private static boolean drawn(Bitmap postcard, Bitmap fondo, int top) {
		// The loop stops at the first differing pixel. Both bitmaps need at least top + 60 rows,
		// or getPixel throws.
		for( int y = top; y < top + 60; y++ ) {
			for( int x = 0; x < fondo.getWidth(); x++ ) {
				if( postcard.getPixel(x, y) != fondo.getPixel(x, y) ) return true;
			}
		}
		return false;
	}

}
