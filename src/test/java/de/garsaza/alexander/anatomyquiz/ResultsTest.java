/*
 * Drives the app through Robolectric to check the game-over screen and the ranking. A helper plays
 * one right Touch-It answer and quits to the results, and another reads each ranking row back as
 * text. The tests seed the "stringSet" preference with stored entries of the form name&score/
 * before starting. They then check what is shown, what is shared and saved, whether the name
 * dialog appears, and where each button leads.
 */
package de.garsaza.alexander.anatomyquiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The result screen and the ranking. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ResultsTest {

    /** Plays one right Touch-It answer, then leaves for the results. */
    private static Driver finishAGame() throws Exception {
        Driver d = Driver.quickStart(R.id.buttonStartTouchQuiz);
        // Asks the driver for a point on the structure whose name the quiz is currently asking
        // for, so the touch below counts as a correct answer.
        android.graphics.PointF p = d.onStructure("skeleton_1", "latin", d.text(R.id.nameOfStructure));
        d.touch(d.activity.findViewById(R.id.imageContainer), p.x, p.y);
        // Back during a game asks for confirmation; the positive button of the are-you-sure dialog
        // ends the game and opens the results.
        d.activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(0, KeyEvent.KEYCODE_BACK));
        d.press(DialogFragment_AreYouSure.class, DialogInterface.BUTTON_POSITIVE);
        d.settle(100);
        return d;
    }

    /**
     * Returns one string per ranking row as "name score", with " new" appended when the name is
     * drawn in the 0xffff0000 colour used for the entry just added.
     */
    private static String[] rows(Driver d) {
        RecyclerView list = d.activity.findViewById(R.id.recyclerView);
        String[] rows = new String[list.getAdapter().getItemCount()];
        for (int i = 0; i < rows.length; i++) {
            // A RecyclerView only binds holders for visible positions, so each row is scrolled to
            // and a step is run before findViewHolderForAdapterPosition, which would otherwise
            // return null.
            list.scrollToPosition(i);
            d.step();
            TextView name = list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.name);
            TextView score = list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.score);
            rows[i] = name.getText() + " " + score.getText() + (name.getCurrentTextColor() == 0xffff0000 ? " new" : "");
        }
        return rows;
    }

    @Test
    public void theResultsShareAndEnterTheRanking() throws Exception {
        // a name may hold the separators '&' and '/'
        Driver.prefs().edit().putString("stringSet", "Bo & Co/2&500/").commit();
        Driver d = finishAGame();
        assertTrue(d.shown() instanceof Fragment_GameFinished);
        // One correct answer is expected to give more than 900 points, which also beats the seeded
        // 500 and makes the congratulation text appear.
        int score = Integer.parseInt(d.text(R.id.numberScore));
        assertTrue(score > 900);
        assertEquals("(prev best: 500)", d.text(R.id.best));
        // A round has five questions, so one right answer reads "1 of 5".
        assertEquals("1 " + d.activity.getString(R.string.of) + " 5", d.text(R.id.numberHowManyCorrect));
        assertEquals(d.activity.getString(R.string.congraz), d.text(R.id.gameOver));

        d.tap(R.id.shareButton);
        // Sharing starts a chooser that wraps the real intent; its stream extra is a content URI
        // from the app's file provider rather than a file path.
        Intent chooser = shadowOf(d.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri image = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.example.anatomyquiz.fileprovider", image.getAuthority());

        d.tap(R.id.goToRanking);
        d.step();
        ((EditText) findEditText(d)).setText("Ann");
        // Confirming the name dialog prepends "Ann&score/" to the stored string, so the new entry
        // goes first and the old entry is kept unchanged.
        d.press(DialogFragment_Ranking.class, DialogInterface.BUTTON_POSITIVE);
        d.settle(100);
        assertEquals("Ann&" + score + "/Bo & Co/2&500/", Driver.prefs().getString("stringSet", null));
        assertEquals("Ann " + score + " new", rows(d)[0]);
        // The seeded name keeps both its '&' and its '/', which shows that the parser does not
        // split the name on these characters.
        assertEquals("Bo & Co/2 500", rows(d)[1]);

        d.tap(R.id.fishClickEvent);
        assertTrue(d.shown() instanceof Fragment_Menu);
    }

    /**
     * Searches the ranking dialog's whole view tree, because the test code has no id for the name
     * field.
     */
    private static android.view.View findEditText(Driver d) {
        android.app.Dialog dialog = d.dialog(DialogFragment_Ranking.class).getDialog();
        return find(dialog.getWindow().getDecorView());
    }

    /**
     * Depth-first search returning the first EditText found, or null when the subtree holds none.
     */
    private static android.view.View find(android.view.View view) {
        if (view instanceof EditText)
            return view;
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                android.view.View found = find(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null)
                    return found;
            }
        return null;
    }

    @Test
    public void theRankingShowsTheTwelveBestAndAsksOnlyForAScoreAboveThem() throws Exception {
        // Builds thirteen entries, P1 with 1000 up to P13 with 13000, so one entry more than the
        // ranking can show.
        StringBuilder entries = new StringBuilder();
        for (int i = 1; i <= 13; i++)
            entries.append("P").append(i).append("&").append(i * 1000).append("/");
        Driver.prefs().edit().putString("stringSet", entries.toString()).commit();
        Driver d = Driver.start();
        d.tap(R.id.buttonStartTouchQuiz);
        d.settle(100);
        // From the menu, the touch-quiz button opens the ranking first, and since no game was just
        // finished, no name dialog is shown.
        assertTrue(d.shown() instanceof Fragment_Ranking);
        String[] rows = rows(d);
        assertEquals(12, rows.length);
        // Rows are sorted by score from highest to lowest and cut at twelve, so P13 heads the
        // list, P2 ends it and P1 is dropped.
        assertEquals("P13 13000", rows[0]);
        assertEquals("P2 2000", rows[11]);
        assertNull(d.dialog(DialogFragment_Ranking.class));

        d = finishAGame();
        d.tap(R.id.goToRanking);
        d.step();
        // A one-answer game scores below the lowest listed 2000, so opening the ranking does not
        // ask for a name.
        assertNull(d.dialog(DialogFragment_Ranking.class));

        d = finishAGame();
        d.tap(R.id.goToMenu);
        // Leaving for the menu from the results goes through a save-progress dialog, and its
        // positive button leads to the menu.
        d.press(DialogFragment_SaveProgress.class, DialogInterface.BUTTON_POSITIVE);
        assertTrue(d.shown() instanceof Fragment_Menu);
    }
}
