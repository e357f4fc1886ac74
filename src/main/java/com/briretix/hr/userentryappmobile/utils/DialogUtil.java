/*
 * Shows a non-cancelable themed alert with positive and negative buttons, both recolored to
 * colorPrimaryDark after it is shown. The positive button dismisses the dialog. For
 * HOME_SETTINGS_REQ_CODE it then opens the system home settings, and for
 * OVERLAY_PERMISSION_REQ_CODE this package's overlay-permission screen, each with
 * startActivityForResult and a fade transition, so the Activity gets the result under that same
 * code. Any other requestCode, and the negative button, only dismiss.
 */
package com.briretix.hr.userentryappmobile.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.widget.Button;

import com.briretix.hr.userentryappmobile.R;

public class DialogUtil {
    /**
     * Holds only the most recently shown dialog; each call replaces it.
     */
    private static AlertDialog alertDialog;

    /**
     * context must be an Activity when requestCode is one of the two settings codes, because the
     * click handler casts it.
     */
    public static void showAlertDialog(Context context, String title, String message, String positiveButtonText, String negativeButtonText, int requestCode) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context, R.style.AlertDialogTheme);
        alertDialogBuilder.setTitle(title);
        alertDialogBuilder.setMessage(message);
        alertDialogBuilder.setIcon(R.mipmap.ic_launcher_round);
        // Back presses and taps outside do not dismiss the dialog, so a button is the only way
        // out.
        alertDialogBuilder.setCancelable(false)
                .setPositiveButton(positiveButtonText, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        // Return to Settings
                        if (requestCode == Constants.HOME_SETTINGS_REQ_CODE) {
                            dialog.cancel();
                            Intent i = new Intent();
                            i.setAction(Settings.ACTION_HOME_SETTINGS);
                            ((Activity) context).startActivityForResult(i, Constants.HOME_SETTINGS_REQ_CODE);
                            ((Activity) context).overridePendingTransition(R.anim.mainfadein, R.anim.mainfadeout);
                        }
                        // Return to Settings
                        else if (requestCode == Constants.OVERLAY_PERMISSION_REQ_CODE) {
                            dialog.cancel();
                            // The package: URI opens the permission screen for this app instead of
                            // the list of all apps.
                            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                    Uri.parse("package:" + context.getPackageName()));
                            ((Activity) context).startActivityForResult(intent, Constants.OVERLAY_PERMISSION_REQ_CODE);
                            ((Activity) context).overridePendingTransition(R.anim.mainfadein, R.anim.mainfadeout);
                        }
                    }
                });

        alertDialogBuilder.setNegativeButton(negativeButtonText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        // create alert dialog
        alertDialog = alertDialogBuilder.create();
        // show it
        alertDialog.show();
        // getButton returns the buttons only after show() has built the dialog's views, so the
        // recoloring has to come after show.
        Button btnPositive = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        btnPositive.setTextColor(context.getResources().getColor(R.color.colorPrimaryDark));
        Button btnNegative = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        btnNegative.setTextColor(context.getResources().getColor(R.color.colorPrimaryDark));
    }
}
