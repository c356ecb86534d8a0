/*
 * Shows an alert dialog whose header and body text come from the fragment arguments under
 * KEY_HEADER and KEY_CONTENT, with a single OK button.
 */
package de.garsaza.alexander.anatomyquiz;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

public class Fragment_Notification extends DialogFragment {

    public static final String KEY_HEADER = "headerKey";
    public static final String KEY_CONTENT = "contentKey";

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_notification, null);
        builder.setView(view);
        TextView header = view.findViewById(R.id.header);
        // Arguments must be set before the dialog is shown; a missing key gives empty text.
        header.setText(getArguments().getString(KEY_HEADER, ""));
        TextView content = view.findViewById(R.id.content);
        content.setText(getArguments().getString(KEY_CONTENT, ""));

        // With a null listener, pressing OK just dismisses the dialog.
        builder.setPositiveButton(android.R.string.ok, null);

        return builder.create();
    }
}
