/*
 * Shows a fixed explanation string with one OK button that only closes the dialog. It needs no
 * arguments, listener or stored state.
 */
package de.garsaza.alexander.anatomyquiz;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

/**
 * Says how lessons unlock.
 */
public class DialogFragment_moreAboutUnlock extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.moreAboutUnlock)
                .setPositiveButton(android.R.string.ok, null);
        return builder.create();
    }
}
