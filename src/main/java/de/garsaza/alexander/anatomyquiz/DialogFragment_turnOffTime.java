/*
 * Shows a dialog with one switch that turns the quiz's time limit off. Each toggle is saved at
 * once to the private "sharedPreferences" file and passed to the Listener, so the OK button only
 * closes the dialog.
 */
package de.garsaza.alexander.anatomyquiz;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

import androidx.fragment.app.DialogFragment;

public class DialogFragment_turnOffTime extends DialogFragment {

    /**
     * Receives the switch state as it is shown: true means the user has switched the time limit
     * off.
     */
    interface Listener{
        void timeLimit(boolean isChecked);
    }

    private Listener listener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        final View view = inflater.inflate(R.layout.dialog_time_limit, null);
        builder.setView(view)
               // Add action buttons
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });

        final SharedPreferences usedPreferences = getContext().getSharedPreferences("sharedPreferences", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = usedPreferences.edit();
        Switch timeLimitSwitch = view.findViewById(R.id.timeLimitSwitch);
        timeLimitSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Stores the inverse of the switch. Checked saves isThereATimeLimit as false and
                // unchecked saves true; apply() writes in the background without blocking the UI.
                editor.putBoolean("isThereATimeLimit",!isChecked);
                editor.apply();
                // setListener must have been called before the user touches the switch, because
                // listener is used here without a null check.
                listener.timeLimit(isChecked);
            }
        });

        final AlertDialog alertDialog = builder.create();
        // This only stops outside touches from dismissing the dialog; the back button can still
        // cancel it.
        alertDialog.setCanceledOnTouchOutside(false);
        return alertDialog;
    }

    void setListener(Listener listener){
        this.listener = listener;
    }
}
