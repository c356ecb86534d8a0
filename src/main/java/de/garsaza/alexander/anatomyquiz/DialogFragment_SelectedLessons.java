/*
 * Lists the lessons given to setLessons by name and passes that same list to the Listener when
 * start is pressed. setLessons must run before onCreateDialog, because the list's size is read at
 * once, and setListener before start is pressed.
 */
package de.garsaza.alexander.anatomyquiz;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import de.garsaza.alexander.anatomyquiz.helperclasses.LevelInfo;

import java.util.List;

/**
 * Lists the lessons about to be played; the selected ones are marked. Start hands the list on.
 */
public class DialogFragment_SelectedLessons extends DialogFragment {

    interface Listener {
        void startSelectedLessons(List<LevelInfo.LevelIDs> levelIDs);
    }

    private Listener listener;
    private List<LevelInfo.LevelIDs> lessons;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Labels follow list order, so row i shows lessons.get(i). A selected lesson named Heart
        // reads as a check mark, a space and Heart, while an unselected one gets four spaces so
        // the names line up.
        String[] names = new String[lessons.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = (lessons.get(i).wasSelected ? "\u2713 " : "    ") + lessons.get(i).levelName;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.selectedLessons)
                .setItems(names, null)
                .setPositiveButton(R.string.start, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Hands on the list object as it was given, with its unselected entries
                        // too.
                        listener.startSelectedLessons(lessons);
                    }
                })
                .setNegativeButton(R.string.cancel, null);
        return builder.create();
    }

    void setLessons(List<LevelInfo.LevelIDs> lessons) {
        this.lessons = lessons;
    }

    void setListener(Listener listener) {
        this.listener = listener;
    }
}
