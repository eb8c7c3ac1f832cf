/*
 * Tests the settings screen, opened from the home's gear and from the tab bar. setUp initialises
 * the profile, resets ContentFixture and downloads the sample content. The first test flips
 * switches and the language, reads back what was stored in "MyPrefsFile", and opens the credits to
 * see the new language. The second checks that the settings tab is disabled while settings are
 * shown and that tabs replace each other.
 */
package it.samira.mylib.activities;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import it.samira.mylib.ContentFixture;
import it.samira.mylib.R;
import it.samira.mylib.control.Profile;
import it.samira.mylib.herman.activities.AHome;
import it.samira.mylib.herman.activities.AHomeTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings, from the home's gear and from the tab bar; the language shows on the next screen. */
@RunWith(RobolectricTestRunner.class)
public class APrefsTest {

	private Application app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		Profile.init(app);
		ContentFixture.reset();
		ContentFixture.download(app);
	}


	@Test
	public void settingsAreStoredAndTheLanguageShowsOnTheNextScreen() throws Exception {
		AHome home = AHomeTest.openHome(null);
		// AHomeTest.tap clicks the view and returns the intent it started, which builds the
		// settings screen.
		APrefs prefs = Robolectric.buildActivity(APrefs.class, AHomeTest.tap(home, it.samira.mylib.herman.R.id.gearhome)).setup().get();

		CompoundButton audio = (CompoundButton) prefs.findViewById(R.id.sw_pref_audio);
		CompoundButton poi = (CompoundButton) prefs.findViewById(R.id.sw_pref_poi);
		assertTrue(audio.isChecked());
		// Audio starts checked, so one click on each switch turns audio and poi off.
		audio.performClick();
		poi.performClick();
		Spinner lingua = (Spinner) prefs.findViewById(R.id.spinner_lingua);
		assertEquals("English", lingua.getSelectedItem()); // the device's language
		lingua.setSelection(0);
		// Idling the main looper runs the spinner's selection callback, which stores the language
		// before the preferences are read.
		shadowOf(Looper.getMainLooper()).idle();

		SharedPreferences settings = app.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
		// The defaults passed are the opposite of the expected values, so the checks pass only on
		// stored values; stat was never touched yet is stored as true.
		assertFalse(settings.getBoolean("audio", true));
		assertFalse(settings.getBoolean("poi", true));
		assertTrue(settings.getBoolean("stat", false));
		assertEquals("italiano", settings.getString("lingua", null));

		// The credits screen, opened after the change, shows its title in Italian.
		ACreditsInfo next = Robolectric.buildActivity(ACreditsInfo.class, AHomeTest.tap(home, it.samira.mylib.herman.R.id.infohome)).setup().get();
		assertEquals("Crediti e informazioni", ((TextView) next.findViewById(R.id.credits_info_title)).getText().toString());
	}

	@Test
	public void theTabBarOpensTheSettings() throws Exception {
		Profile.init(app);
		APrefs prefs = Robolectric.buildActivity(APrefs.class).setup().get();
		assertFalse("the settings tab is the current one", prefs.findViewById(R.id.prefs).isEnabled());
		Intent pois = AHomeTest.tap(prefs, R.id.list);
		assertEquals(AFPOIList.class.getName(), pois.getComponent().getClassName());
		// Tapping another tab finishes the settings screen, so tabs do not pile up.
		assertTrue("the new tab replaces the screen", prefs.isFinishing());
		AFPOIList list = Robolectric.buildActivity(AFPOIList.class, pois).setup().get();
		// From the POI list, the settings tab starts APrefs again.
		assertEquals(APrefs.class.getName(), AHomeTest.tap(list, R.id.prefs).getComponent().getClassName());
	}
}
