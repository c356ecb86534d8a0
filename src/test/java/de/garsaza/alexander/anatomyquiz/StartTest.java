/*
 * Checks through Robolectric what the app shows on start and how the menu moves between screens.
 * The first start asks for a language, shows a toast until one is chosen, then saves it, clears
 * the first-start flag and opens the menu, and later starts go straight to the menu. Further tests
 * track the banner's visibility on each screen and the "new" icon for a lesson missing from the
 * played-lessons preference.
 */
package de.garsaza.alexander.anatomyquiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Returns the fragment now in the main container, which is how every test here tells which
     * screen is showing.
     */
    private static Fragment shown(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
    }

    @Test
    public void firstStartAsksForTheLanguageThenSavesItAndOpensTheMenu() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        assertTrue(shown(activity) instanceof Fragment_WhatLanguage);

        activity.findViewById(R.id.save).performClick();
        // Saving with no language checked stays on the screen and only shows a toast asking for a
        // selection.
        assertEquals(activity.getString(R.string.selectALanguage), ShadowToast.getTextOfLatestToast());

        ((RadioGroup) activity.findViewById(R.id.rgLanguage)).check(R.id.german);
        activity.findViewById(R.id.save).performClick();
        // The fragment change after saving is posted to the main looper, so it has to be idled
        // before the screen is checked.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();

        assertTrue(shown(activity) instanceof Fragment_Menu);
        android.content.SharedPreferences shp = activity.getSharedPreferences("sharedPreferences", Context.MODE_PRIVATE);
        assertEquals("germanLang", shp.getString(Fragment_Settings.KEY_NEW_LANGUAGE, null));
        // The default of true means this assertion passes only if the flag was actually written as
        // false.
        assertFalse(shp.getBoolean(Fragment_WhatLanguage.KEY_FIRST_START, true));
    }

    @Test
    public void laterStartsOpenTheMenu() {
        // Writing the first-start flag as false before launch skips the language screen.
        RuntimeEnvironment.getApplication().getSharedPreferences("sharedPreferences", Context.MODE_PRIVATE)
                .edit().putBoolean("firstStart2", false).commit();
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        assertTrue(shown(activity) instanceof Fragment_Menu);
    }

    @Test
    public void theMenuOpensEveryScreenAndShowsTheBannerOnlyThere() {
        Driver d = Driver.start();
        android.view.View banner = null;
        android.view.ViewGroup root = d.activity.findViewById(R.id.root);
        // The banner is found as the root's AdView child; if there is more than one, the last one
        // found is kept.
        for (int i = 0; i < root.getChildCount(); i++)
            if (root.getChildAt(i) instanceof com.google.android.gms.ads.AdView)
                banner = root.getChildAt(i);
        assertEquals(android.view.View.VISIBLE, banner.getVisibility());

        int[] buttons = {R.id.buttonStartLearning, R.id.buttonStartLookUp, R.id.buttonStartTouchQuiz,
                R.id.buttonStartWordQuiz, R.id.buttonLicenses};
        // Each screen matches the button at the same index.
        Class<?>[] screens = {Fragment_LastOrFast.class, Fragment_LookUp.class, Fragment_Ranking.class,
                Fragment_Settings.class, Fragment_Licenses.class};
        for (int i = 0; i < buttons.length; i++) {
            d.tap(buttons[i]);
            assertTrue(screens[i].isInstance(shown(d.activity)));
            // Only the look-up screen, at index 1, hides the banner, and the check after back
            // shows that returning to the menu always brings it back.
            if (i == 1)
                assertEquals(android.view.View.GONE, banner.getVisibility());
            d.activity.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(0, android.view.KeyEvent.KEYCODE_BACK));
            d.step();
            assertTrue(shown(d.activity) instanceof Fragment_Menu);
            assertEquals(android.view.View.VISIBLE, banner.getVisibility());
        }
    }

    @Test
    public void theNewIconShowsForAnAddedLessonUntilItsRowIsShown() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ((RadioGroup) activity.findViewById(R.id.rgLanguage)).check(R.id.english);
        activity.findViewById(R.id.save).performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        // Saving the language on first start records every lesson as played, so no icon is shown
        // yet.
        assertEquals(View.GONE, activity.findViewById(R.id.newIcon).getVisibility());

        // an update added "Shoulder girdle", the third lesson of the list
        String played = Driver.prefs().getString("key_for_played_lessons", null);
        // The played lessons are stored separated by '%', so putting back a single '%' removes the
        // one lesson and keeps its neighbours apart.
        Driver.prefs().edit().putString("key_for_played_lessons", played.replace("%skeleton_7%", "%")).commit();
        Driver d = Driver.start();
        assertEquals(View.VISIBLE, d.activity.findViewById(R.id.newIcon).getVisibility());
        d.tap(R.id.buttonStartLearning);
        // The icon is shown on the menu and again on the learning screen, marking the way down to
        // the new lesson.
        assertEquals(View.VISIBLE, d.activity.findViewById(R.id.newIcon).getVisibility());
        d.tap(R.id.buttonStartSelectLecture);
        d.settle(300);
        View row = d.row(3);
        assertEquals("Shoulder girdle", ((TextView) row.findViewById(R.id.tvDescription)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.newIcon).getVisibility());

        d.activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(0, KeyEvent.KEYCODE_BACK));
        d.step();
        d.activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(0, KeyEvent.KEYCODE_BACK));
        d.step();
        assertTrue(shown(d.activity) instanceof Fragment_Menu);
        // Once the lesson's row has been shown, it counts as seen, and the menu icon disappears
        // after two backs.
        assertEquals(View.GONE, d.activity.findViewById(R.id.newIcon).getVisibility());
    }
}
