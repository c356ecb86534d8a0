/*
 * Builds a three-button exit dialog. The results and menu buttons call back into the
 * CallbackListener that the host hands in through setCallBackListener. Cancel has no handler, so
 * it only closes the dialog and the game continues.
 */
package de.garsaza.alexander.anatomyquiz;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

/**
 * Leaves the game for the results or for the menu; cancel stays in the game.
 */
public class DialogFragment_AreYouSure extends DialogFragment {

    /**
     * The host implements this. ranking runs for the positive results button and areYouSure for
     * the neutral menu button.
     */
    interface CallbackListener {
        void ranking();

        void areYouSure();
    }

    private CallbackListener listener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.areYouSure)
                .setPositiveButton(R.string.results, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        listener.ranking();
                    }
                })
                .setNeutralButton(R.string.menu, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        listener.areYouSure();
                    }
                })
                .setNegativeButton(R.string.cancel, null);
        return builder.create();
    }

    /**
     * Call this before any button can be pressed, since both click handlers use the listener
     * without a null check.
     */
    void setCallBackListener(CallbackListener listener) {
        this.listener = listener;
    }
}
