package com.lanrarel.mychild.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * Two-button confirmation dialogs.
 */
public class DialogUtil {

    /**
     * Shows title and message with OK and Cancel. Each button closes the dialog and then runs its
     * listener (either may be null); the listeners get a null View.
     */
    public static void showOkCancelDialog(Context context, String title, String message,
                                          final View.OnClickListener ok, final View.OnClickListener cancel) {
        // The context must be an Activity, since show() needs its window. Back or an outside tap
        // closes the dialog without calling either listener.
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog is already closed by the time the listener runs.
                        dialog.dismiss();
                        if (ok != null) {
                            // There is no View behind a dialog button, so listeners must not use
                            // their argument.
                            ok.onClick(null);
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (cancel != null) {
                            cancel.onClick(null);
                        }
                    }
                })
                .create();
        dialog.show();
    }
}
