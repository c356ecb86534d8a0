/*
 * Builds a two-button dialog that ends the chosen lessons. Each button forwards to one method of
 * the ClickListener given through setListener, so the host decides what continuing or showing the
 * results does.
 */
package de.garsaza.alexander.anatomyquiz;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

/**
 * Shown when the selected lessons are done: go on with the next lessons, or to the results.
 */
public class DialogFragment_FinishedSelected extends DialogFragment {

    interface ClickListener {
        void continueLessons();

        void ranking();
    }

    private ClickListener listener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.finishedSelected)
                .setPositiveButton(R.string.continueLesson, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        listener.continueLessons();
                    }
                })
                .setNegativeButton(R.string.results, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        listener.ranking();
                    }
                });
        // Back and outside touches can't dismiss it, so the player has to pick one of the two ways
        // on.
        setCancelable(false);
        return builder.create();
    }

    /**
     * Set this before showing the dialog, because both buttons use the listener without a null
     * check.
     */
    void setListener(ClickListener listener) {
        this.listener = listener;
    }
}
