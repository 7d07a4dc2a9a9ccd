package com.meltatec.ibms.loading;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.meltatec.ibms.util.DensityUtil;

/**
 * The one "loading" dialog of the app: a spinner with a message. A new show replaces the dialog
 * that is showing; gone() may be called when none is.
 */
public class LoadingDialog {

    private static Dialog mDialog;

    public static void show(Context context, int msgRes, boolean cancelable, DialogInterface.OnCancelListener listener) {
        gone();
        if (context == null || (context instanceof Activity && ((Activity) context).isFinishing())) {
            return;
        }
        int pad = DensityUtil.dip2px(context, 20);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER);
        content.setPadding(pad, pad, pad, pad);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0xCC000000);
        bg.setCornerRadius(pad / 2f);
        content.setBackground(bg);
        content.addView(new ProgressBar(context));
        TextView text = new TextView(context);
        text.setText(msgRes);
        text.setTextColor(Color.WHITE);
        text.setPadding(0, pad / 2, 0, 0);
        content.addView(text);

        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(content);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(listener);
        mDialog = dialog;
        dialog.show();
    }

    public static void gone() {
        if (mDialog != null) {
            try {
                if (mDialog.isShowing()) {
                    mDialog.dismiss();
                }
            } catch (Exception ignored) {
                // its window has gone with its activity
            }
            mDialog = null;
        }
    }

    public static boolean isShow() {
        return mDialog != null && mDialog.isShowing();
    }
}
