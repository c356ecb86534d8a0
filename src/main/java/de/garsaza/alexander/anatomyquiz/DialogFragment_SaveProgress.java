/*
 * Asks, before the menu, whether to keep the current progress. Both buttons end in the host's
 * loadMenu. Only discard first overwrites the playerStateKey value in the sharedPreferences file
 * with a fixed marker string.
 */
package de.garsaza.alexander.anatomyquiz;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

/**
 * Before the menu: keep the progress to resume it later, or discard it. Both go on to the menu.
 */
public class DialogFragment_SaveProgress extends DialogFragment {

    interface CallbackListener {
        void loadMenu();
    }

    private CallbackListener listener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.saveProgress)
                .setPositiveButton(R.string.keep, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        listener.loadMenu();
                    }
                })
                .setNegativeButton(R.string.discard, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // The write comes before loadMenu, and apply changes the in-memory values
                        // at once, so code that runs for the menu already reads the new value.
                        getContext().getSharedPreferences("sharedPreferences", Context.MODE_PRIVATE).edit()
                                .putString("playerStateKey", "everythingGood_NoState").apply();
                        listener.loadMenu();
                    }
                });
        // Not cancelable, so the user must choose keep or discard.
        setCancelable(false);
        return builder.create();
    }

    /**
     * Must be set before a button is pressed, since both handlers use it without a null check.
     */
    void setCallBackListener(CallbackListener listener) {
        this.listener = listener;
    }
}
