/*
 * Collects a player name in a one-line text field and, on OK, passes the typed text to the hosting
 * activity, which must implement NameCallback.
 */
package de.garsaza.alexander.anatomyquiz;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

/**
 * Asks for the name of a new ranking entry and hands it to the activity's NameCallback.
 */
public class DialogFragment_Ranking extends DialogFragment {

    public interface NameCallback {
        void theNameIs(String text);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Made anew in each onCreateDialog. It is final so the OK handler can read its text when
        // pressed.
        final EditText name = new EditText(getActivity());
        name.setSingleLine(true);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.enterName)
                .setView(name)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    // The activity is cast here, so a host that doesn't implement NameCallback
                    // throws ClassCastException on OK.
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        ((NameCallback) getActivity()).theNameIs(name.getText().toString());
                    }
                });
        // Back and outside touches are disabled and OK is the only button, so the user can leave
        // only through OK.
        setCancelable(false);
        return builder.create();
    }
}
