/*
 * Builds Type-It's pause dialog. Results and menu forward to the host's CallbackListener, while
 * play has no handler and only closes the dialog.
 */
package de.garsaza.alexander.anatomyquiz;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

/**
 * Type-It's pause screen: to the results, to the menu, or back to the game.
 */
public class DialogFragment_TypeItPause extends DialogFragment {

    /**
     * loadRanking is bound to the positive results button and loadMenu to the neutral menu button.
     */
    interface CallbackListener {
        void loadRanking();

        void loadMenu();
    }

    private CallbackListener listener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // A title and no message, so the three buttons make up the rest of the dialog.
        builder.setTitle(R.string.pause)
                .setPositiveButton(R.string.results, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        listener.loadRanking();
                    }
                })
                .setNeutralButton(R.string.menu, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        listener.loadMenu();
                    }
                })
                .setNegativeButton(R.string.play, null);
        return builder.create();
    }

    /**
     * Call this before showing the dialog, because both forwarding buttons use the listener
     * without a null check.
     */
    void setCallBackListener(CallbackListener listener) {
        this.listener = listener;
    }
}
