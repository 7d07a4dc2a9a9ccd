/*
 * Wraps a custom-layout dialog with a title text and two buttons. The constructor inflates the
 * layout and keeps references to its views. The setters then change the texts and attach click
 * handlers to the buttons. Nothing here dismisses the dialog, so any listener that should close it
 * must call dismiss itself.
 */
package com.meltatec.ibms.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.meltatec.ibms.R;

public class IosDialog extends Dialog {

    private TextView tv;

    private Button button_cancel;
    private Button button_confirm;
    private RelativeLayout layout_title;

    public IosDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        // Inflating with a null parent means the layout_ attributes on the XML root are not
        // applied.
        View view = LayoutInflater.from(context).inflate(R.layout.ios_dialog, null);
        tv = view.findViewById(R.id.title);
        button_cancel = view.findViewById(R.id.btn_cancel); // 取消
        button_confirm = view.findViewById(R.id.btn_exit); // 确定
        layout_title = view.findViewById(R.id.layout_title);
        setContentView(view);
    }

    public void setTv(String text) {
        tv.setText(text);
    }

    public TextView getTextView() {
        return tv;
    }

    public RelativeLayout getLayout_title() {
        return layout_title;
    }


    public void setButton_cancel(String text) {
        button_cancel.setText(text);
    }

    public void setButton_confirm(String text) {
        button_confirm.setText(text);
    }

    /**
     * This overloads Dialog.setOnCancelListener by argument type: it reacts to a click on the
     * cancel button, not to the dialog being cancelled with back or an outside touch.
     */
    public void setOnCancelListener(View.OnClickListener listener) {
        button_cancel.setOnClickListener(listener);
    }

    public void setOnConfirmListener(View.OnClickListener listener) {
        button_confirm.setOnClickListener(listener);
    }


}
