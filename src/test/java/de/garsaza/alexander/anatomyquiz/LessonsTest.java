/*
 * Drives the lesson list and the look-up screen through Driver the way a user would, and checks
 * the results in views, preferences, toasts and dialogs. The list test covers ordering and its
 * persistence, the filter checkboxes, the content and pro-only dialogs, selection, and the dialog
 * that lists the lessons about to run. The look-up test covers searching in Latin and German,
 * showing a structure, selecting rows, and going back. Row positions and expected titles depend on
 * the current order and filters, so later steps rely on earlier ones restoring the default order.
 */
package de.garsaza.alexander.anatomyquiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Choosing lessons: the lesson list and the look-up. */
@RunWith(RobolectricTestRunner.class)
public class LessonsTest {

    /**
     * Returns the description text of the row that Driver gives for this adapter position.
     */
    private static String title(Driver d, int position) {
        return ((TextView) d.row(position).findViewById(R.id.tvDescription)).getText().toString();
    }

    /**
     * Reads every entry of the list inside the AlertDialog owned by the given DialogFragment. Each
     * entry is trimmed, so surrounding padding does not affect the comparisons.
     */
    private static List<String> listed(Driver d, Class<? extends androidx.fragment.app.DialogFragment> dialog) {
        ListView items = ((android.app.AlertDialog) d.dialog(dialog).getDialog()).getListView();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < items.getAdapter().getCount(); i++)
            names.add(items.getAdapter().getItem(i).toString().trim());
        return names;
    }

    @Test
    public void theLessonListOrdersFiltersSelectsAndAppendsTheFollowingLessons() throws Exception {
        Driver d = Driver.start();
        d.openLessonList();
        assertEquals("Skeleton overview", title(d, 1));
        assertEquals("Bones of the leg", title(d, 2));

        Spinner order = d.activity.findViewById(R.id.filterGroup).findViewById(R.id.spinnerOrder);
        // Order index 1 must be stored under Fragment_SelectLesson.ORDER and must re-sort the
        // list. settle gives the change time to apply before the row is read.
        order.setSelection(1);
        d.settle(100);
        assertEquals(1, Driver.prefs().getInt(Fragment_SelectLesson.ORDER, 0));
        assertEquals("Arteries overview", title(d, 2));
        // the list opens again in the chosen order
        d = Driver.start();
        // A second Driver session checks that the stored order is restored when the list opens
        // again. The order is then set back to 0, so the row positions used below refer to the
        // default order.
        d.openLessonList();
        order = d.activity.findViewById(R.id.filterGroup).findViewById(R.id.spinnerOrder);
        assertEquals(1, order.getSelectedItemPosition());
        assertEquals("Arteries overview", title(d, 2));
        order.setSelection(0);
        d.settle(100);

        // Unchecking the skeleton box hides those lessons, so row 1 becomes a muscle lesson. A
        // second tap shows them again, with a longer wait so the list is complete before the row
        // clicks that follow.
        d.tap(R.id.cbSkeleton);
        d.settle(100);
        assertEquals("Muscles of the trunk", title(d, 1));
        d.tap(R.id.cbSkeleton);
        d.settle(300);

        // With no lesson selected, the start button only shows a toast and opens no dialog.
        d.tap(R.id.startSelected);
        assertEquals(d.activity.getString(R.string.noLevelsSelected), ShadowToast.getTextOfLatestToast());

        // Each structure in the content dialog is expected as one line: a space, a bullet, a
        // space, the name and a newline, including after the last name.
        d.row(2).findViewById(R.id.showContent).performClick();
        d.step();
        assertEquals(" \u2022 Patella\n \u2022 articulatio genus\n \u2022 Tibia\n \u2022 Fibula\n \u2022 Calcaneus\n",
                ((TextView) d.dialog(DialogFragment_LevelContent.class).getDialog().findViewById(android.R.id.message)).getText().toString());

        // In the default order, row 6 is a pro-only lesson. Clicking it opens the pro dialog
        // instead of selecting the lesson.
        d.row(6).performClick();
        d.step();
        assertNotNull(d.dialog(DialogFragment_OnlyInPro.class));

        d.row(2).performClick();
        d.step();
        // The start button's background turning to the theme colour is the visible sign that a
        // selection exists.
        assertEquals(d.activity.getResources().getColor(R.color.myThemeColor),
                ((ColorDrawable) d.activity.findViewById(R.id.startSelected).getBackground()).getColor());
        d.row(21).performClick();
        d.step();
        d.tap(R.id.startSelected);
        d.step();
        // the chosen lessons, then every later one of each kind that is not in the pro version only
        List<String> lessons = listed(d, DialogFragment_SelectedLessons.class);
        assertEquals(List.of("\u2713 Bones of the leg", "\u2713 Back muscles in section", "Shoulder girdle",
                "Bones of the arm", "Forearm in detail", "Pelvis and hip"), lessons.subList(0, 6));
        // 11 skeleton lessons, then the muscles after the chosen one, all 10 organ and 2 vessel lessons
        assertEquals("Muscles of the back", lessons.get(2 + 11));
        // Worked count: 2 chosen lessons, 11 skeleton lessons, 8 muscle lessons after the chosen
        // one, 10 organ lessons and 2 vessel lessons give 33 entries. Index 2 + 11 = 13 is
        // therefore the first muscle lesson.
        assertEquals(2 + 11 + 8 + 10 + 2, lessons.size());
        // Confirming the dialog must lead to the screen where the quiz mode is chosen.
        d.press(DialogFragment_SelectedLessons.class, DialogInterface.BUTTON_POSITIVE);
        assertTrue(d.shown() instanceof Fragment_startSelectQuizMode);
    }

    /**
     * The search is triggered by clicking the input after its text is set. step lets the result
     * list refresh before it is read.
     */
    private static void search(Driver d, String term) {
        AutoCompleteTextView input = d.activity.findViewById(R.id.inputSearch);
        input.setText(term);
        input.performClick();
        d.step();
    }

    /**
     * Collects the titles of all rows the RecyclerView's adapter holds, in adapter order.
     */
    private static List<String> results(Driver d) {
        RecyclerView list = d.activity.findViewById(R.id.selectLevelContainer);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++)
            names.add(((TextView) d.row(i).findViewById(R.id.tvDescription)).getText().toString());
        return names;
    }

    @Test
    public void theLookUpSearchesShowsAStructureAndStartsAQuiz() throws Exception {
        Driver d = Driver.start();
        d.tap(R.id.buttonStartLookUp);
        AutoCompleteTextView input = d.activity.findViewById(R.id.inputSearch);
        // The hint shows Latin as the default search language. 259 is the number of suggestions
        // the input's adapter holds in that language.
        assertEquals(d.activity.getString(R.string.searchInLating), input.getHint().toString());
        assertEquals(259, input.getAdapter().getCount());

        search(d, "Arteria cerebri");
        assertEquals(List.of("Arteria cerebri anterior", "Arteria cerebri media", "Arteria cerebri posterior"), results(d));
        // The same words in lower case find nothing here, and the no-items view appears. "knochen"
        // below matches inside German compounds, so the expected matching is a case-sensitive
        // substring.
        search(d, "arteria cerebri");
        assertEquals(View.VISIBLE, d.activity.findViewById(R.id.noItems).getVisibility());
        // An empty term brings back the container for choosing the term's language.
        search(d, "");
        assertEquals(View.VISIBLE, d.activity.findViewById(R.id.langOfTermContainer).getVisibility());

        d.tap(R.id.german);
        assertEquals(d.activity.getString(R.string.searchInGerman), input.getHint().toString());
        search(d, "knochen");
        assertEquals(List.of("Oberarmknochen", "Oberschenkelknochen", "Mittelfußknochen",
                "Zwischenknochenmembran des Unterarms"), results(d));

        // The content button of row 1 opens the structure view with its name and a layered
        // picture. The back key then closes only that view and stays on the look-up screen.
        d.row(1).findViewById(R.id.showContent).performClick();
        d.settle(200);
        assertEquals(View.VISIBLE, d.activity.findViewById(R.id.structureContainer).getVisibility());
        assertEquals("Oberschenkelknochen", d.text(R.id.structureLookUpName));
        assertTrue(((ImageView) d.activity.findViewById(R.id.structureView)).getDrawable() instanceof LayerDrawable);
        KeyEvent back = new KeyEvent(0, KeyEvent.KEYCODE_BACK);
        d.activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(View.GONE, d.activity.findViewById(R.id.structureContainer).getVisibility());

        // two rows of one lesson chosen, one of them again: the other still starts it
        d.row(0).performClick();
        d.row(1).performClick();
        d.row(0).performClick();
        d.tap(R.id.startSelected);
        d.step();
        assertEquals(List.of("\u2713 Skeleton overview"), listed(d, DialogFragment_SelectedLessons.class));
        // The negative button closes the dialog without starting anything, so the look-up can be
        // searched again.
        d.press(DialogFragment_SelectedLessons.class, DialogInterface.BUTTON_NEGATIVE);

        // skeleton_3_2 starts alone, without skeleton_3
        search(d, "Speichenkopf");
        d.row(0).performClick();
        d.tap(R.id.startSelected);
        d.step();
        assertEquals(List.of("\u2713 Forearm in detail"), listed(d, DialogFragment_SelectedLessons.class));
        d.press(DialogFragment_SelectedLessons.class, DialogInterface.BUTTON_NEGATIVE);

        // The first result for this term belongs to a pro-only lesson, so clicking it opens the
        // pro dialog.
        search(d, "Kahnbein");
        d.row(0).performClick();
        d.step();
        assertNotNull(d.dialog(DialogFragment_OnlyInPro.class));

        // With no structure view open, back leaves the look-up and returns to the menu.
        d.activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        d.step();
        assertTrue(d.shown() instanceof Fragment_Menu);
    }
}
