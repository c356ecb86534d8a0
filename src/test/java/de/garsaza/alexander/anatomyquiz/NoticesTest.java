/*
 * Tests the notices the app shows: the rate-me prompt, the update notice, the notice that the pro
 * version is installed, the explanation of how lessons unlock, and a generic notification dialog.
 * The rate-me and update cases write their preference keys directly before Driver starts the app,
 * so the thresholds they check rest on the key names written here.
 */
package de.garsaza.alexander.anatomyquiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NoticesTest {
    /**
     * One day in milliseconds. DAY is a long, so days * DAY is computed in long arithmetic.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    /** Starts the app with this rating history and leaves the ranking, which checks for rating. */
    private static Driver leaveTheRanking(int starts, int days, int shown) {
        // Stores one start fewer than asked, because the start below is expected to count one
        // more. It also moves the first start back by the given number of days. commit writes the
        // values synchronously, so they are in place before the app reads them.
        Driver.prefs().edit().putInt("howOftenStarted", starts - 1).putInt("CountOfRateMe", shown)
                .putLong("whenWasTheFirstStart", System.currentTimeMillis() - days * DAY).commit();
        Driver d = Driver.start();
        d.tap(R.id.buttonStartTouchQuiz);
        d.tap(R.id.fishClickEvent);
        return d;
    }

    @Test
    public void rateMeWaitsForStartsAndDaysThatGrowWithEachShowing() {
        // Worked thresholds with no earlier showing: 3 starts and 1 day, or 2 starts and 3 days,
        // show nothing, while 3 starts and 3 days show the prompt.
        assertNull(leaveTheRanking(3, 1, 0).dialog(DialogFragment_RateMe.class));
        assertNull(leaveTheRanking(2, 3, 0).dialog(DialogFragment_RateMe.class));

        Driver d = leaveTheRanking(3, 3, 0);
        AlertDialog dialog = (AlertDialog) d.dialog(DialogFragment_RateMe.class).getDialog();
        // On the first showing, the neutral button is hidden and the showing counter rises to 1.
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getVisibility());
        assertEquals(1, Driver.prefs().getInt("CountOfRateMe", 0));
        // The positive button must open the store page for this package and set dontAskMeAgain.
        // After that, even 100 starts over 100 days show nothing.
        d.press(DialogFragment_RateMe.class, DialogInterface.BUTTON_POSITIVE);
        Intent store = shadowOf(d.activity).getNextStartedActivity();
        assertEquals("market://details?id=de.garsaza.alexander.anatomyquiz", store.getDataString());
        assertTrue(Driver.prefs().getBoolean("dontAskMeAgain", false));
        assertNull(leaveTheRanking(100, 100, 1).dialog(DialogFragment_RateMe.class));

        // With the flag cleared, the waits grow with each showing. After one showing, 5 starts
        // over 31 days are not enough. After two, 11 starts over 59 days are not enough, but 11
        // starts over 61 days are. The neutral button then sets dontAskMeAgain as well.
        Driver.prefs().edit().putBoolean("dontAskMeAgain", false).commit();
        assertNull(leaveTheRanking(5, 31, 1).dialog(DialogFragment_RateMe.class));
        assertNull(leaveTheRanking(11, 59, 2).dialog(DialogFragment_RateMe.class));
        d = leaveTheRanking(11, 61, 2);
        d.press(DialogFragment_RateMe.class, DialogInterface.BUTTON_NEUTRAL);
        assertTrue(Driver.prefs().getBoolean("dontAskMeAgain", false));
    }

    @Test
    public void theUpdateNoticeShowsOncePerUpdate() {
        // Clearing firstStart2 makes the notice appear once. It must record version 1 under the
        // notification key, so the next Driver shows no notice.
        Driver.prefs().edit().putBoolean("firstStart2", false).commit();
        Driver d = new Driver();
        assertNotNull(d.dialog(DialogFragment_Update.class));
        assertEquals(1, Driver.prefs().getInt("key_for_update_notification_version_int", 0));
        assertNull(new Driver().dialog(DialogFragment_Update.class));
    }

    @Test
    public void theMenuSaysWhenTheProVersionIsInstalled() {
        Driver d = Driver.start();
        assertNull(d.dialog(DialogFragment_ProIsInstalled.class));
        // Registers a package under this name in Robolectric's package manager. Rotating rebuilds
        // the activity, so the menu checks the installed packages again.
        PackageInfo pro = new PackageInfo();
        pro.packageName = "com.example.anatomyquizpro";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(pro);
        d.rotate();
        assertNotNull(d.dialog(DialogFragment_ProIsInstalled.class));
        // another rotation builds the menu again: still one notice
        d.rotate();
        // Counts every live instance of the notice among the activity's fragments, so a copy left
        // over from the earlier rotation would fail the test.
        int notices = 0;
        for (androidx.fragment.app.Fragment fragment : d.activity.getSupportFragmentManager().getFragments())
            if (fragment instanceof DialogFragment_ProIsInstalled)
                notices++;
        assertEquals(1, notices);
    }

    @Test
    public void theLessonListExplainsHowLessonsUnlock() throws Exception {
        Driver d = Driver.start();
        d.openLessonList();
        ((androidx.recyclerview.widget.RecyclerView) d.activity.findViewById(R.id.selectLevelContainer)).scrollToPosition(0);
        d.step();
        d.tapText(R.string.howUnlock);
        assertNotNull(d.dialog(DialogFragment_moreAboutUnlock.class));
    }

    @Test
    public void aNotificationShowsItsHeaderAndContent() {
        Driver d = Driver.start();
        // Header and content are passed as arguments under the fragment's own keys. step lets the
        // dialog create its views before they are read.
        Fragment_Notification notification = new Fragment_Notification();
        Bundle arguments = new Bundle();
        arguments.putString(Fragment_Notification.KEY_HEADER, "News");
        arguments.putString(Fragment_Notification.KEY_CONTENT, "Two new lessons");
        notification.setArguments(arguments);
        notification.show(d.activity.getSupportFragmentManager(), null);
        d.step();
        assertEquals("News", ((TextView) notification.getDialog().findViewById(R.id.header)).getText().toString());
        assertEquals("Two new lessons", ((TextView) notification.getDialog().findViewById(R.id.content)).getText().toString());
    }
}
