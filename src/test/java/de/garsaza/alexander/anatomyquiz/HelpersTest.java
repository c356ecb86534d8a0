/*
 * Checks helper code under Robolectric with native graphics. It covers lesson data read from the
 * database in two languages, the grouping of the lesson-name string array into lesson entries, and
 * a lesson state turned into a string and back. It also covers text sizing, both through a
 * paint-based helper and through a text view that resizes itself to its box. Most expected strings
 * and counts come from the app's bundled resources read through RuntimeEnvironment, so changing
 * those resources changes what the tests expect.
 */
package de.garsaza.alexander.anatomyquiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.text.TextPaint;

import de.garsaza.alexander.anatomyquiz.helperclasses.Database;
import de.garsaza.alexander.anatomyquiz.helperclasses.LessonState;
import de.garsaza.alexander.anatomyquiz.helperclasses.LevelData;
import de.garsaza.alexander.anatomyquiz.helperclasses.LevelInfo;
import de.garsaza.alexander.anatomyquiz.helperclasses.M;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HelpersTest {

    /**
     * Reads the lessonNamesTopic array from the real app resources. The picture check and the
     * level-info test both build on it, so they follow whatever lessons are bundled.
     */
    private static String[] lessons() {
        return RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.lessonNamesTopic);
    }

    @Test
    public void aLessonsStructuresComeInTheChosenLanguageWithTheirPictures() {
        // The database is opened with the application before any getLessonData call, because every
        // lookup below reads from it.
        Database.open(RuntimeEnvironment.getApplication());
        List<LevelData> latin = Database.getLessonData("organs_1", Fragment_Settings.KEY_LATIN);
        List<LevelData> german = Database.getLessonData("organs_1", Fragment_Settings.KEY_GERMAN);
        assertEquals("Cor", latin.get(0).structure);
        assertEquals("Herz", german.get(0).structure);
        assertEquals(4, german.size());
        assertEquals("pic_organs_1", german.get(0).drawableName);
        assertEquals("organs_1_1", german.get(0).layerName);
        assertEquals("organs_1_1", german.get(0).pointerName);
        // The assertion requires each call to return a fresh list, so a caller that changes one
        // result cannot affect a later lookup of the same lesson.
        assertNotSame(latin, Database.getLessonData("organs_1", Fragment_Settings.KEY_LATIN));
        // Walks every lesson in the resource array in French and resolves each layer name as a
        // drawable. getIdentifier returns 0 for an unknown name, so a missing picture fails the
        // test with that layer name as its message.
        for (LevelInfo.LevelIDs lesson : LevelInfo.getLevelInfo(lessons()))
            for (LevelData data : Database.getLessonData(lesson.levelID, Fragment_Settings.KEY_FRENCH))
                assertTrue(data.layerName, RuntimeEnvironment.getApplication().getResources()
                        .getIdentifier(data.layerName, "drawable", "de.garsaza.alexander.anatomyquiz") != 0);
    }

    @Test
    public void levelInfoReadsGroupsOfFourFindsAnIdAndLeavesOutProLessons() {
        // Nine entries: two full groups of four (name, ID, picture, description) plus a trailing
        // "cut". The test expects exactly 2 entries, numbered from 1, so the second group gets
        // level 2.
        String[] info = {"Leg", "skeleton_2", "pic", "Bones", "Hand", "skeleton_hand", "pic", "Carpus", "cut"};
        List<LevelInfo.LevelIDs> all = LevelInfo.getLevelInfo(info);
        assertEquals(2, all.size());
        assertEquals(2, all.get(1).level);
        assertEquals("Carpus", all.get(1).levelDescription);
        assertEquals(1, LevelInfo.getLevelInfoMinusPro(info).size());
        assertEquals("Hand", LevelInfo.getLevelID("skeleton_hand", info).levelName);
        // An unknown ID still yields an entry object, whose levelID is null; a caller must check
        // the field, not the reference.
        assertNull(LevelInfo.getLevelID("muscle_9", info).levelID);
        assertEquals("Muscles of the arm", LevelInfo.getLevelID("muscle_2", lessons()).levelName);
    }

    @Test
    public void lessonStateRoundTripsAndListsJoin() {
        LessonState state = new LessonState();
        state.QuizMode = LessonState.FLAG_TOUCH_IT;
        state.Lessons = Arrays.asList("skeleton_1", "muscle_1");
        state.Structures = Arrays.asList("Cor", "Hepar");
        state.lessonCount = 1;
        state.structureCount = 2;
        state.score = 3;
        state.time = 4L;
        state.comboCount = 5;
        state.correctCount = 6;
        state.totalCorrectCount = 7;
        state.totalStructureCount = 8;
        // The two string forms are compared rather than the objects, so every field that the
        // conversion writes takes part in the check.
        LessonState back = LessonState.convertToState(LessonState.convertToString(state));
        assertEquals(LessonState.convertToString(state), LessonState.convertToString(back));
        assertEquals(state.Structures, back.Structures);
        assertEquals(8, back.totalStructureCount);

        assertEquals("a, b, ", M.listToString(Arrays.asList("a", "b")));
        assertEquals("", M.listToString(Collections.<String>emptyList()));
    }

    @Test
    public void calcTextSizeShrinksInStepsOfFiveUntilTheTextIsNoTallerThanALine() {
        TextPaint paint = new TextPaint();
        paint.setTextSize(40);
        // The assertions require a single digit at 40 to come back as 40. Taller glyphs must
        // return a size below 40 that differs from 40 by a multiple of 5, and that size must also
        // be left on the paint.
        assertEquals(40f, M.calcTextSize("1", 40, 1, paint), 0f);
        float size = M.calcTextSize("gÅ", 40, 1, paint);
        assertTrue(size < 40 && (40 - size) % 5 == 0);
        assertEquals(size, paint.getTextSize(), 0f);
    }

    @Test
    public void autoResizeTextViewShrinksItsTextUntilItFitsItsBox() {
        de.garsaza.alexander.anatomyquiz.helperclasses.AutoResizeTextView view =
                new de.garsaza.alexander.anatomyquiz.helperclasses.AutoResizeTextView(RuntimeEnvironment.getApplication());
        // The size is set in pixels, so the value of 40 compares directly with getTextSize, which
        // reports pixels.
        view.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, 40);
        view.setText("musculus obliquus externus abdominis");
        // The exact 160 by 80 measure and layout is what triggers the resize. The check then
        // builds its own StaticLayout at width 160 with the view's paint, to confirm that the
        // shrunk text is at most 80 pixels tall.
        view.measure(android.view.View.MeasureSpec.makeMeasureSpec(160, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(80, android.view.View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 160, 80);
        assertTrue(view.getTextSize() < 40);
        assertTrue(new android.text.StaticLayout(view.getText(), view.getPaint(), 160, android.text.Layout.Alignment.ALIGN_NORMAL,
                1f, 0f, false).getHeight() <= 80);

        // The assertion requires that setting a short text alone brings the size back to 40, with
        // no new measure or layout in between.
        view.setText("Cor");
        assertEquals(40f, view.getTextSize(), 0f);
    }
}
