package de.garsaza.alexander.anatomyquiz;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

/**
 * Says that the pro version is installed and this one can be removed.
 */
public class DialogFragment_ProIsInstalled extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.proIsInstalled)
                .setPositiveButton(android.R.string.ok, null);
        return builder.create();
    }
}
