/*
 * Checks through Robolectric that each settings choice is written to preferences as soon as it is
 * tapped and that a later quiz uses it. The tests also walk the about screen's links and its back
 * stack. The driver starts the app from preset preferences, taps buttons by id and reads the
 * fragment currently shown.
 */
package de.garsaza.alexander.anatomyquiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsAndAboutTest {

    @Test
    public void settingsAreStoredAtOnceAndUsedByTheQuizzes() throws Exception {
        // Presets French so the settings screen has to show a stored language rather than a
        // default one.
        Driver.prefs().edit().putString(Fragment_Settings.KEY_NEW_LANGUAGE, Fragment_Settings.KEY_FRENCH).commit();
        Driver d = Driver.start();
        d.tap(R.id.buttonStartWordQuiz);
        assertTrue(d.shown() instanceof Fragment_Settings);
        assertEquals(R.id.french, ((RadioGroup) d.activity.findViewById(R.id.rgLanguage)).getCheckedRadioButtonId());
        // No time-limit value is preset, so the "yes" button is the checked default.
        assertEquals(R.id.yesTimeLimit, ((RadioGroup) d.activity.findViewById(R.id.rgTimeLimit)).getCheckedRadioButtonId());

        d.tap(R.id.spanish);
        d.tap(R.id.noTimeLimit);
        assertEquals(Fragment_Settings.KEY_SPAIN, Driver.prefs().getString(Fragment_Settings.KEY_NEW_LANGUAGE, null));
        assertTrue(Driver.prefs().getBoolean("isThereATimeLimit", false));

        // Back is sent to the activity directly, and step lets the fragment change finish before
        // the next tap.
        d.activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(0, KeyEvent.KEYCODE_BACK));
        d.step();
        d.tap(R.id.buttonStartLearning);
        d.tap(R.id.buttonQuickStart);
        d.tap(R.id.buttonStart4FieldQuiz);
        d.lessonStarts();
        // With no time limit chosen, the quiz hides its time bar.
        assertEquals(View.GONE, d.activity.findViewById(R.id.timeBar).getVisibility());
        java.util.List<String> spanish = new java.util.ArrayList<>();
        for (de.garsaza.alexander.anatomyquiz.helperclasses.LevelData data
                : de.garsaza.alexander.anatomyquiz.helperclasses.Database.getLessonData("skeleton_1", "spanishLang"))
            spanish.add(data.structure);
        // The first answer field must be one of the Spanish names from the skeleton_1 lesson; the
        // shown text doubles as the failure message.
        assertTrue(d.text(R.id.field1), spanish.contains(d.text(R.id.field1)));
    }

    @Test
    public void aboutShowsTheVersionLibrariesSourcesImpressumAndPrivacy() {
        Driver d = Driver.start();
        d.tap(R.id.buttonLicenses);
        // The version text is built as "AppVersion: name (code)".
        assertEquals("AppVersion: 1.0 (1)", d.text(R.id.appVersion));

        d.tap(R.id.showLibraries);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The libraries list is a plain dialog rather than a dialog fragment, so it is found as
        // the latest dialog and dismissed before the next tap.
        ShadowDialog.getLatestDialog().dismiss();

        d.tap(R.id.showImpressum);
        assertNotNull(d.dialog(DialogFragment_Impressum.class));

        d.tap(R.id.showPrivacy);
        // Privacy opens in an outside app through an ACTION_VIEW intent instead of a screen of its
        // own.
        assertEquals(Intent.ACTION_VIEW, shadowOf(d.activity).getNextStartedActivity().getAction());

        d.tap(R.id.buttonViewSources);
        assertTrue(d.shown() instanceof Fragment_View_Sources);
        // The sources screen sits on top of the licenses screen, so it takes two backs to reach
        // the menu again.
        d.activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(0, KeyEvent.KEYCODE_BACK));
        d.step();
        assertTrue(d.shown() instanceof Fragment_Licenses);
        d.activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(0, KeyEvent.KEYCODE_BACK));
        d.step();
        assertTrue(d.shown() instanceof Fragment_Menu);
    }
}
