/*
 * Builds the app's two stock dialogs: a non-cancelable progress dialog that is returned unshown,
 * and a no-connection alert that is shown at once.
 */
package com.cyronor.communityapp.util;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

public class DialogUtil {

    /** The wait dialog shown while a request runs; the caller shows and dismisses it. */
    public static Dialog getDialog(Context context, String message) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(message);
        // Back and taps outside cannot close it, so it stays up until code calls dismiss.
        dialog.setCancelable(false);
        return dialog;
    }

    public static void NoInternet(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("No Internet Connection").setMessage("Please check your internet connection and try again.");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        // Shown immediately and not returned, so the caller has no handle with which to dismiss
        // it.
        builder.create().show();
    }
}
