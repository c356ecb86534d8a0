/*
 * Asks the user to rate the app. Rate records the answer and then opens this package's store page
 * through a market: URI intent, and later just closes. A third don't-ask-again button is added
 * only when the launching arguments set the flag. Both rate and don't-ask-again store the same
 * preference through dontAskMeAgain.
 */
package de.garsaza.alexander.anatomyquiz;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

/**
 * Asks for a rating. With the argument KEY_BUNDLE_DONT_SHOW_RATE_ME true it also offers never to
 * ask again. Rating or that choice stores "dontAskMeAgain", which checkForRating reads.
 */
public class DialogFragment_RateMe extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.rateMe)
                .setPositiveButton(R.string.rate, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // The flag is stored before startActivity, so it is already in the
                        // preferences even if opening the store throws.
                        dontAskMeAgain();
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + getContext().getPackageName())));
                    }
                })
                .setNegativeButton(R.string.later, null);
        // Arguments must be set, as they are read without a null check. The flag picks between the
        // two-button and the three-button dialog.
        if (getArguments().getBoolean(MainActivity.KEY_BUNDLE_DONT_SHOW_RATE_ME)) {
            builder.setNeutralButton(R.string.dontAskAgain, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dontAskMeAgain();
                }
            });
        }
        return builder.create();
    }

    /**
     * apply updates the in-memory preferences at once and writes to disk in the background. This
     * class only sets the flag to true and never clears it.
     */
    private void dontAskMeAgain() {
        getContext().getSharedPreferences(MainActivity.KEY_SHARED_PREFERENCES, Context.MODE_PRIVATE).edit()
                .putBoolean("dontAskMeAgain", true).apply();
    }
}
