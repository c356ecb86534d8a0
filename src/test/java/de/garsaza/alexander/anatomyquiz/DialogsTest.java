/*
 * Robolectric tests that start the app fresh through Driver, walk a quiz flow by taps and dialog
 * button presses, and then check which fragment and which dialog remain. They cover three cases: a
 * rotation that drops the current screen and any open dialog, Type-It's pause leading to the exit
 * dialog whose cancel keeps the game, and the finished-selected dialog's results button ending the
 * game.
 */
package de.garsaza.alexander.anatomyquiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The dialog buttons that the quiz flows do not press on their way. */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    /**
     * After typing, the helperWindow view is taken out of its parent when it is present, so later
     * lookups and taps no longer find it.
     */
    private static void answer(Driver d, String text) {
        d.type(text);
        View helper = d.activity.findViewById(R.id.helperWindow);
        if (helper != null)
            ((ViewGroup) helper.getParent()).removeView(helper);
    }

    @Test
    public void aRotationShowsTheMenuWithoutTheOldScreenOrItsDialog() throws Exception {
        Driver d = Driver.quickStart(R.id.buttonStart4FieldQuiz);
        d.rotate();
        assertTrue(d.shown() instanceof Fragment_Menu);

        // With this count stored before the next quick start, idling the looper 11 seconds is
        // expected to bring up DialogFragment_turnOffTime, as the next assert checks. The rotation
        // must then remove it.
        Driver.prefs().edit().putInt(Fragment_Settings.KEY_SHP_TIME_OUT_COUNT, 3).commit();
        d = Driver.quickStart(R.id.buttonStart4FieldQuiz);
        ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS);
        assertNotNull(d.dialog(DialogFragment_turnOffTime.class));
        d.rotate();
        assertTrue(d.shown() instanceof Fragment_Menu);
        assertNull(d.dialog(DialogFragment_turnOffTime.class));
    }

    @Test
    public void typeItsPauseLeadsToTheExitDialogWhoseCancelStaysInTheGame() throws Exception {
        Driver d = Driver.quickStart(R.id.buttonStartWordQuiz);
        d.tapText(R.string.menu);
        // Results in the pause dialog leads to the exit dialog, whose negative button is cancel.
        d.press(DialogFragment_TypeItPause.class, DialogInterface.BUTTON_POSITIVE);
        d.press(DialogFragment_AreYouSure.class, DialogInterface.BUTTON_NEGATIVE);
        // An extra step lets the dismissal go through before the fragment manager is searched.
        d.step();
        assertNull(d.dialog(DialogFragment_AreYouSure.class));
        assertTrue(d.shown() instanceof Fragment_Type_It);
    }

    @Test
    public void afterTheSelectedLessonsTheResultsCanEndTheGame() throws Exception {
        Driver d = Driver.start();
        d.openLessonList(R.id.cbSkeleton, R.id.cbMuscle, R.id.cbOrgans);
        d.startFirstListedLesson(R.id.buttonStartWordQuiz);
        // With the skeleton, muscle and organ boxes unchecked, the first listed lesson is expected
        // to be Arteries overview.
        assertEquals("Arteries overview", d.text(R.id.tvNameOfNextLevel));
        for (int i = 0; i < 4; i++) {
            // Types the shown correct answer, taps the solution to move on and draws for 300 ms.
            // Four rounds match the 4 of 4 checked at the end.
            answer(d, d.text(R.id.correctAnswer));
            d.tap(R.id.solutionContainer);
            d.settle(300);
        }
        // After the fourth answer the finished-selected dialog is up, and its negative button is
        // results.
        d.press(DialogFragment_FinishedSelected.class, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(d.shown() instanceof Fragment_GameFinished);
        assertEquals(d.activity.getString(R.string.youFinishedAllSelected), d.text(R.id.gameOverReason));
        assertEquals("4 " + d.activity.getString(R.string.of) + " 4", d.text(R.id.numberHowManyCorrect));
    }
}
