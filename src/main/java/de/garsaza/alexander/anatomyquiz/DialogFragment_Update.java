/*
 * Shows the update notice with an OK button that only closes it. While building the dialog it also
 * records the installed version code in the sharedPreferences file.
 */
package de.garsaza.alexander.anatomyquiz;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

/**
 * Tells that the app was updated. The installed version code is stored, so it shows once per
 * update.
 */
public class DialogFragment_Update extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        try {
            // Runs in onCreateDialog, so a recreated dialog writes the same code again.
            int versionCode = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionCode;
            getContext().getSharedPreferences("sharedPreferences", Context.MODE_PRIVATE).edit()
                    .putInt("key_for_update_notification_version_int", versionCode).apply();
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, nothing is stored but the dialog is still built and
            // shown.
            e.printStackTrace();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.updated)
                .setPositiveButton(android.R.string.ok, null);
        return builder.create();
    }
}
