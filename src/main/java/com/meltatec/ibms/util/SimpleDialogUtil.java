/*
 * Builds and at once shows an alert with an OK and a Cancel button. Whichever button is pressed
 * hands the same message text back to the listener.
 */
package com.meltatec.ibms.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A confirm / cancel dialog around one message.
 */
public class SimpleDialogUtil {

    /**
     * Both methods get the content that was shown, so one listener can tell several dialogs apart.
     */
    public interface OnDialogListener {
        void onConfirm(String content);

        void onCancel(String content);
    }

    public static void showBaseDialog(final String content, Context context, final OnDialogListener listener) {
        new AlertDialog.Builder(context)
                .setMessage(content)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog closes before the listener runs, and a null listener just
                        // closes it. Closing with the back key or a tap outside calls neither
                        // method.
                        dialog.dismiss();
                        if (listener != null) {
                            listener.onConfirm(content);
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (listener != null) {
                            listener.onCancel(content);
                        }
                    }
                })
                .show();
    }
}
