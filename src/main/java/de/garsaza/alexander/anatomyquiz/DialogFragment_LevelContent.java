/*
 * Shows the text passed in the fragment arguments under levelContent, below a fixed title, with
 * one OK button that closes the dialog.
 */
package de.garsaza.alexander.anatomyquiz;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

/**
 * Shows the argument "levelContent", the structure list of a lesson.
 */
public class DialogFragment_LevelContent extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Arguments must be set before the dialog is created, since getArguments is used without a
        // null check.
        builder.setTitle(R.string.showContent)
                .setMessage(getArguments().getString("levelContent"))
                .setPositiveButton(android.R.string.ok, null);
        return builder.create();
    }
}
