/*
 * Shows a fixed message with a single OK button whose null listener only closes the dialog.
 * Nothing is stored and no callback runs.
 */
package de.garsaza.alexander.anatomyquiz;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

/**
 * Says that the lesson is in the pro version only.
 */
public class DialogFragment_OnlyInPro extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.onlyInPro)
                .setPositiveButton(android.R.string.ok, null);
        return builder.create();
    }
}
