/*
 * Shows the impressum string as a plain message. Its OK button has a null listener, so pressing it
 * only closes the dialog; it takes no arguments or callbacks.
 */
package de.garsaza.alexander.anatomyquiz;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

/**
 * The impressum of the app.
 */
public class DialogFragment_Impressum extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.impressumText)
                .setPositiveButton(android.R.string.ok, null);
        return builder.create();
    }
}
