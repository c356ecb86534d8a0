/*
 * Plays the three quiz modes from the menu through Driver. It checks scoring, the combo display,
 * the counters, time-outs and the state saved under playerStateKey. It also checks that an
 * interrupted lesson resumes or is discarded, and the ways out through pause, back and menu.
 * Choose-It answers are picked by reading the private field currentCorrectStructure through
 * reflection. Touch-It answers touch a point that Driver places on the structure. ShadowLooper
 * moves simulated time forward to force time-outs.
 */
package de.garsaza.alexander.anatomyquiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.graphics.PointF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;

import androidx.fragment.app.Fragment;

import de.garsaza.alexander.anatomyquiz.helperclasses.LessonState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The three quiz modes, played from the menu. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QuizTest {

    /**
     * Takes the first number followed by " ms" from the time view. If no such number is found, the
     * failure message shows the whole text.
     */
    private static int millis(Driver d) {
        Matcher m = Pattern.compile("(\\d+) ms").matcher(d.text(R.id.time));
        assertTrue(d.text(R.id.time), m.find());
        return Integer.parseInt(m.group(1));
    }

    /**
     * Parses the stored state afresh on each call, so every assertion sees the latest write.
     */
    private static LessonState saved() {
        return LessonState.convertToState(Driver.prefs().getString("playerStateKey", null));
    }


    /** The name the picture asks for in Choose-It: the field that the quiz marks right. */
    private static String askedFor(Fragment chooseIt) throws Exception {
        // The lookup is bound to the field's name, so renaming that field in Fragment_Choose_It
        // breaks these tests.
        Field field = Fragment_Choose_It.class.getDeclaredField("currentCorrectStructure");
        field.setAccessible(true);
        return (String) field.get(chooseIt);
    }

    /**
     * Taps the first of the four fields whose text matches the asked name when right is true, or
     * differs from it when right is false. If no field fits, nothing is tapped.
     */
    private static void choose(Driver d, boolean right) throws Exception {
        String asked = askedFor(d.shown());
        for (int id : new int[]{R.id.field1, R.id.field2, R.id.field3, R.id.field4}) {
            if (d.text(id).equals(asked) == right) {
                d.tap(id);
                return;
            }
        }
    }

    @Test
    public void chooseItScoresEachAnswerAndEndsBelowHalf() throws Exception {
        // A stored count of 3 makes the single time-out below the fourth, which is the one
        // expected to offer turning the limit off.
        Driver.prefs().edit().putInt(Fragment_Settings.KEY_SHP_TIME_OUT_COUNT, 3).commit();
        Driver d = Driver.quickStart(R.id.buttonStart4FieldQuiz);
        assertTrue(d.shown() instanceof Fragment_Choose_It);
        assertEquals("0/5", d.text(R.id.tvCorrectAndTotal));

        choose(d, true);
        assertEquals(d.activity.getString(R.string.correct), d.text(R.id.correctOrNot));
        // Expected Choose-It points: 1000 minus a tenth of the elapsed milliseconds, truncated by
        // the cast. For example, 1500 ms gives 850.
        assertEquals("Points: " + (int) (millis(d) * -0.1 + 1000), d.text(R.id.points));
        assertEquals("1.2x", d.text(R.id.tvCombo));
        assertEquals("1/5", d.text(R.id.tvCorrectAndTotal));
        assertEquals("flagChooseIt", saved().QuizMode);
        assertEquals(1, saved().correctCount);

        // After each answer, tapping field1 moves on and settle waits for the next question.
        // Right, wrong, right, right, wrong makes 3 of 5, and the final wrong answer drops the
        // combo back to 1.0x.
        boolean[] answers = {false, true, true, false};
        for (boolean right : answers) {
            d.tap(R.id.field1);
            d.settle(300);
            choose(d, right);
        }
        assertEquals("1.0x", d.text(R.id.tvCombo));
        // 3 of 5: the next lesson comes, and the saved state points at it
        assertEquals(1, saved().lessonCount);
        assertEquals(0, saved().structureCount);
        d.tap(R.id.field1);
        d.lessonStarts();
        assertEquals("Muscles of the trunk", d.text(R.id.tvNameOfNextLevel));
        assertEquals("0/4", d.text(R.id.tvCorrectAndTotal));

        // the fourth time-out of all offers to turn the time limit off
        ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS);
        assertEquals(d.activity.getString(R.string.timeOut), d.text(R.id.correctOrNot));
        assertEquals("1/4", d.text(R.id.tvCorrectAndTotal));
        assertEquals(4, saved().Structures.size());
        assertNotNull(d.dialog(DialogFragment_turnOffTime.class));

        // Three more wrong answers make 0 of 4 in this lesson and 3 of 9 overall. That is a third,
        // below half, so the game is over.
        for (int i = 0; i < 3; i++) {
            d.tap(R.id.field1);
            d.settle(300);
            choose(d, false);
        }
        d.tap(R.id.field1);
        d.step();
        assertTrue(d.shown() instanceof Fragment_GameFinished);
        assertEquals(d.activity.getString(R.string.gameOver), d.text(R.id.gameOver));
        assertEquals(3 + " " + d.activity.getString(R.string.of) + " 9", d.text(R.id.numberHowManyCorrect));
    }

    @Test
    public void touchItHitsOnTheStructuresShapeOnly() throws Exception {
        Driver d = Driver.quickStart(R.id.buttonStartTouchQuiz);
        assertTrue(d.shown() instanceof Fragment_Touch_It);
        View picture = d.activity.findViewById(R.id.imageContainer);
        // Three hits and two misses. A miss touches the bottom centre of the picture, where y
        // equals the picture height.
        boolean[] answers = {true, true, false, true, false};
        for (int i = 0; i < answers.length; i++) {
            // a miss: the bottom edge of the picture
            PointF p = answers[i] ? d.onStructure("skeleton_1", "latin", d.text(R.id.nameOfStructure))
                    : new PointF(picture.getWidth() / 2f, picture.getHeight());
            d.touch(picture, p.x, p.y);
            assertEquals(d.activity.getString(answers[i] ? R.string.correct : R.string.wasFalse), d.text(R.id.correctOrNot));
            assertEquals((i + 1) + "/5", d.text(R.id.tvCorrectAndTotal));
            if (i == 0) {
                // Expected Touch-It points: the remaining part of a 10000 ms window scaled to
                // 1000. For example, 2500 ms gives (10000 - 2500) / 10000 * 1000 = 750.
                assertEquals("Points: " + (int) ((10000 - millis(d)) / 10000f * 1000), d.text(R.id.points));
                assertEquals("1.2x", d.text(R.id.tvShowCombo));
                assertEquals("flagTouchIt", saved().QuizMode);
            }
            d.tap(R.id.nextContainer);
            // After the fifth answer the next lesson's intro appears, so the test waits for it
            // instead of a short settle.
            if (i == answers.length - 1)
                d.lessonStarts();
            else
                d.settle(300);
        }
        assertEquals("Muscles of the trunk", d.text(R.id.tvNameOfNextLevel));
        // without a time limit, from the next structure on, a right answer after 10 s scores 0
        ((Switch) d.activity.findViewById(R.id.switchTimeLimit)).setChecked(false);
        // Touches at (2, 2) are expected to miss. After the four muscle structures, the finished
        // screen must appear.
        for (int i = 0; i < 4; i++) {
            if (i == 1) {
                ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS);
                PointF p = d.onStructure("muscle_1", "latin", d.text(R.id.nameOfStructure));
                d.touch(picture, p.x, p.y);
                assertEquals("Points: 0", d.text(R.id.points));
            } else
                d.touch(picture, 2, 2);
            d.tap(R.id.nextContainer);
            d.settle(300);
        }
        assertTrue(d.shown() instanceof Fragment_GameFinished);
    }

    @Test
    public void typeItFoldsAbbreviationsAndOffersTheNextLessonsAfterTheSelected() throws Exception {
        Driver d = Driver.start();
        // Hiding the skeleton, organ and vessel lessons leaves only muscle lessons, so the first
        // listed one is Muscles of the trunk.
        d.openLessonList(R.id.cbSkeleton, R.id.cbOrgans, R.id.cbVessel);
        d.startFirstListedLesson(R.id.buttonStartWordQuiz);
        assertTrue(d.shown() instanceof Fragment_Type_It);
        assertEquals("Muscles of the trunk", d.text(R.id.tvNameOfNextLevel));

        for (int i = 0; i < 4; i++) {
            String solution = d.text(R.id.correctAnswer);
            assertTrue(solution, solution.startsWith("musculus "));
            // Typing "m. " in place of "musculus " must still count as correct.
            d.type(solution.replace("musculus ", "m. "));
            assertEquals(d.activity.getString(R.string.correct), d.text(R.id.correctOrNot));
            assertEquals((i + 1) + "/4", d.text(R.id.tvCorrectAndTotal));
            View helper = d.activity.findViewById(R.id.helperWindow);
            if (i == 0) {
                // the first answer shows the helper window; a tap on the solution box goes on
                View solutionBox = d.activity.findViewById(R.id.solutionContainer);
                int[] at = new int[2];
                solutionBox.getLocationOnScreen(at);
                int statusBar = d.activity.getResources().getDimensionPixelSize(
                        d.activity.getResources().getIdentifier("status_bar_height", "dimen", "android"));
                View hole = ((ViewGroup) helper).getChildAt(0);
                d.touch(hole, at[0] + solutionBox.getWidth() / 2f, at[1] - statusBar + solutionBox.getHeight() / 2f);
                ((ViewGroup) helper.getParent()).removeView(helper);
            } else {
                assertNull(helper);
                // Without the helper window, a tap on the solution box moves on directly.
                d.tap(R.id.solutionContainer);
            }
            d.settle(i == 3 ? 100 : 300);
        }
        // Once the helper window has been shown, showHelperWindow is stored as false.
        assertFalse(Driver.prefs().getBoolean("showHelperWindow", true));
        // After the selected lesson, the positive button continues with the next muscle lesson,
        // whose counter starts at 0/4.
        d.press(DialogFragment_FinishedSelected.class, DialogInterface.BUTTON_POSITIVE);
        d.lessonStarts();
        assertEquals("Muscles of the arm", d.text(R.id.tvNameOfNextLevel));
        assertEquals("0/4", d.text(R.id.tvCorrectAndTotal));
    }

    @Test
    public void anInterruptedLessonResumesInItsModeOrIsDiscarded() throws Exception {
        // For each mode, a state is stored at structure index 4 of 5 with 2 correct answers and a
        // combo count of 1, and resuming is accepted. 4/5 and 1.2x show that those values were
        // restored. Answering the last structure right finishes the only lesson, and the key is
        // reset to everythingGood_NoState.
        String[] modes = {"flagChooseIt", "flagTouchIt", "flagTypeIt"};
        String interrupted = null;
        for (String mode : modes) {
            LessonState state = new LessonState();
            state.QuizMode = mode;
            state.Lessons = java.util.Arrays.asList("skeleton_1");
            state.Structures = java.util.Arrays.asList("Cranium", "Clavicula", "Sternum", "Humerus", "Femur");
            state.structureCount = 4;
            state.comboCount = 1;
            state.correctCount = 2;
            state.totalCorrectCount = 2;
            interrupted = LessonState.convertToString(state);
            Driver.prefs().edit().putString("playerStateKey", interrupted).commit();
            Driver d = Driver.start();
            d.press(DialogFragment_UnsavedState.class, DialogInterface.BUTTON_POSITIVE);
            d.lessonStarts();
            assertEquals(mode, "4/5", d.text(R.id.tvCorrectAndTotal));
            switch (mode) {
                case "flagChooseIt":
                    assertEquals("Femur", askedFor(d.shown()));
                    assertEquals("1.2x", d.text(R.id.tvCombo));
                    choose(d, true);
                    break;
                case "flagTouchIt":
                    assertEquals("Femur", d.text(R.id.nameOfStructure));
                    assertEquals("1.2x", d.text(R.id.tvShowCombo));
                    PointF p = d.onStructure("skeleton_1", "latin", "Femur");
                    d.touch(d.activity.findViewById(R.id.imageContainer), p.x, p.y);
                    break;
                default:
                    assertEquals("Femur", d.text(R.id.correctAnswer));
                    assertEquals("1.2x", d.text(R.id.tvCombo));
                    d.type("Femur");
            }
            // the last lesson is done: nothing is left to resume
            assertEquals(mode, d.activity.getString(R.string.correct), d.text(R.id.correctOrNot));
            assertEquals(mode, "everythingGood_NoState", Driver.prefs().getString("playerStateKey", null));
        }
        // Declining to resume must return to the menu and also reset the stored state.
        Driver.prefs().edit().putString("playerStateKey", interrupted).commit();
        Driver d = Driver.start();
        d.press(DialogFragment_UnsavedState.class, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(d.shown() instanceof Fragment_Menu);
        assertEquals("everythingGood_NoState", Driver.prefs().getString("playerStateKey", null));
    }

    @Test
    public void pauseBackAndMenuLeadOutOfTheGame() throws Exception {
        // Pause shows the pause layout and play hides it. Back asks for confirmation. The neutral
        // button leads to the save prompt, and declining to save clears the state.
        Driver d = Driver.quickStart(R.id.buttonStart4FieldQuiz);
        choose(d, true);
        d.tap(R.id.pauseButton);
        assertEquals(View.VISIBLE, d.activity.findViewById(R.id.pauseLayout).getVisibility());
        d.tap(R.id.playButton);
        assertEquals(View.GONE, d.activity.findViewById(R.id.pauseLayout).getVisibility());
        d.activity.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(0, android.view.KeyEvent.KEYCODE_BACK));
        d.step();
        d.press(DialogFragment_AreYouSure.class, DialogInterface.BUTTON_NEUTRAL);
        d.press(DialogFragment_SaveProgress.class, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(d.shown() instanceof Fragment_Menu);
        assertEquals("everythingGood_NoState", Driver.prefs().getString("playerStateKey", null));

        // After a typed answer, the helper window is removed so it does not cover the menu text.
        // Its pause dialog, then saving, must keep the state with the Type-It mode.
        d = Driver.quickStart(R.id.buttonStartWordQuiz);
        d.type("Os");
        View helper = d.activity.findViewById(R.id.helperWindow);
        ((ViewGroup) helper.getParent()).removeView(helper);
        d.tapText(R.string.menu);
        d.press(DialogFragment_TypeItPause.class, DialogInterface.BUTTON_NEUTRAL);
        d.press(DialogFragment_SaveProgress.class, DialogInterface.BUTTON_POSITIVE);
        assertTrue(d.shown() instanceof Fragment_Menu);
        assertEquals("flagTypeIt", saved().QuizMode);

        // In Touch-It, confirming the menu's question goes straight to the finished screen, not to
        // the menu.
        d = Driver.quickStart(R.id.buttonStartTouchQuiz);
        d.tapText(R.string.menu);
        d.press(DialogFragment_AreYouSure.class, DialogInterface.BUTTON_POSITIVE);
        assertTrue(d.shown() instanceof Fragment_GameFinished);
    }
}
