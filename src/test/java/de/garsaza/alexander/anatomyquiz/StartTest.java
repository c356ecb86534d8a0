package de.garsaza.alexander.anatomyquiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private static Fragment shown(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
    }

    @Test
    public void firstStartAsksForTheLanguageThenSavesItAndOpensTheMenu() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        assertTrue(shown(activity) instanceof Fragment_WhatLanguage);

        activity.findViewById(R.id.save).performClick();
        assertEquals(activity.getString(R.string.selectALanguage), ShadowToast.getTextOfLatestToast());

        ((RadioGroup) activity.findViewById(R.id.rgLanguage)).check(R.id.german);
        activity.findViewById(R.id.save).performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();

        assertTrue(shown(activity) instanceof Fragment_Menu);
        android.content.SharedPreferences shp = activity.getSharedPreferences("sharedPreferences", Context.MODE_PRIVATE);
        assertEquals("germanLang", shp.getString(Fragment_Settings.KEY_NEW_LANGUAGE, null));
        assertFalse(shp.getBoolean(Fragment_WhatLanguage.KEY_FIRST_START, true));
    }

    @Test
    public void laterStartsOpenTheMenu() {
        RuntimeEnvironment.getApplication().getSharedPreferences("sharedPreferences", Context.MODE_PRIVATE)
                .edit().putBoolean("firstStart2", false).commit();
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        assertTrue(shown(activity) instanceof Fragment_Menu);
    }
}
