/*
 * Asks whether to resume an unfinished lesson or drop it. Each of the two buttons calls one
 * Listener method, and the dialog stores nothing itself, so discarding is left to the host's
 * cancel.
 */
package de.garsaza.alexander.anatomyquiz;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

/**
 * Offers to continue or to discard an unfinished lesson found at start.
 */
public class DialogFragment_UnsavedState extends DialogFragment {

    interface Listener {
        void continueLesson();

        void cancel();
    }

    private Listener listener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.unsavedState)
                .setPositiveButton(R.string.continueLesson, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        listener.continueLesson();
                    }
                })
                .setNegativeButton(R.string.discard, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        listener.cancel();
                    }
                });
        // Not cancelable, so closing it by back or an outside touch is ruled out and the user has
        // to press one of the two buttons.
        setCancelable(false);
        return builder.create();
    }

    /**
     * Must be called before showing the dialog, as both handlers use the listener without a null
     * check.
     */
    void setListener(Listener listener) {
        this.listener = listener;
    }
}
