/*
 * Shows a form of twelve text fields, each paired with a status label, plus a save view that,
 * after any edit, is enabled only when every field has text. onActivityCreated looks up every view
 * through the hosting activity and makes each field left-aligned while focused and right-aligned
 * otherwise. It also wires all twelve fields to one CheckEditForButton watcher. After each edit
 * the watcher checks all the fields, toggles the save view and calls the listener, which relabels
 * and recolors each status label from its own field's text.
 */
package com.meltatec.ibms;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

public class BMSBottomFragment2 extends Fragment {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.bms_bottom_fragment2, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are found through getActivity().findViewById, which searches the activity's whole
        // view tree rather than only this fragment's view. If another view in that tree shared one
        // of these IDs, the first match found would be returned.
        final TextView tv_distributing_save = getActivity().findViewById(R.id.distributing);
        final EditText et_name1 = getActivity().findViewById(R.id.text_1_3);
        final EditText et_name2 = getActivity().findViewById(R.id.text_2_3);
        final EditText et_name3 = getActivity().findViewById(R.id.text_3_3);
        final EditText et_name4 = getActivity().findViewById(R.id.text_4_3);
        final EditText et_name5 = getActivity().findViewById(R.id.text_5_3);
        final EditText et_name6 = getActivity().findViewById(R.id.text_6_3);
        final EditText et_name7 = getActivity().findViewById(R.id.text_7_3);
        final EditText et_name8 = getActivity().findViewById(R.id.text_8_3);
        final EditText et_name9 = getActivity().findViewById(R.id.text_9_3);
        final EditText et_name10 = getActivity().findViewById(R.id.text_10_3);
        final EditText et_name11 = getActivity().findViewById(R.id.text_11_3);
        final EditText et_name12 = getActivity().findViewById(R.id.text_12_3);
        // Each text_N_4 is the status label for field text_N_3; the same N pairs them throughout
        // the listener below.
        final TextView text_1_4 = getActivity().findViewById(R.id.text_1_4);
        final TextView text_2_4 = getActivity().findViewById(R.id.text_2_4);
        final TextView text_3_4 = getActivity().findViewById(R.id.text_3_4);
        final TextView text_4_4 = getActivity().findViewById(R.id.text_4_4);
        final TextView text_5_4 = getActivity().findViewById(R.id.text_5_4);
        final TextView text_6_4 = getActivity().findViewById(R.id.text_6_4);
        final TextView text_7_4 = getActivity().findViewById(R.id.text_7_4);
        final TextView text_8_4 = getActivity().findViewById(R.id.text_8_4);
        final TextView text_9_4 = getActivity().findViewById(R.id.text_9_4);
        final TextView text_10_4 = getActivity().findViewById(R.id.text_10_4);
        final TextView text_11_4 = getActivity().findViewById(R.id.text_11_4);
        final TextView text_12_4 = getActivity().findViewById(R.id.text_12_4);

        // Focus flips alignment: left while editing and right once focus leaves. The same handler
        // is repeated for each of the twelve fields, and each copy captures its own field.
        et_name1.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    et_name1.setGravity(Gravity.LEFT);
                } else {
                    et_name1.setGravity(Gravity.RIGHT);
                }
            }
        });
        et_name2.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    et_name2.setGravity(Gravity.LEFT);
                } else {
                    et_name2.setGravity(Gravity.RIGHT);
                }
            }
        });
        et_name3.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    et_name3.setGravity(Gravity.LEFT);
                } else {
                    et_name3.setGravity(Gravity.RIGHT);
                }
            }
        });
        et_name4.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    et_name4.setGravity(Gravity.LEFT);
                } else {
                    et_name4.setGravity(Gravity.RIGHT);
                }
            }
        });
        et_name5.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    et_name5.setGravity(Gravity.LEFT);
                } else {
                    et_name5.setGravity(Gravity.RIGHT);
                }
            }
        });
        et_name6.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    et_name6.setGravity(Gravity.LEFT);
                } else {
                    et_name6.setGravity(Gravity.RIGHT);
                }
            }
        });
        et_name7.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    et_name7.setGravity(Gravity.LEFT);
                } else {
                    et_name7.setGravity(Gravity.RIGHT);
                }
            }
        });
        et_name8.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    et_name8.setGravity(Gravity.LEFT);
                } else {
                    et_name8.setGravity(Gravity.RIGHT);
                }
            }
        });
        et_name9.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    et_name9.setGravity(Gravity.LEFT);
                } else {
                    et_name9.setGravity(Gravity.RIGHT);
                }
            }
        });
        et_name10.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    et_name10.setGravity(Gravity.LEFT);
                } else {
                    et_name10.setGravity(Gravity.RIGHT);
                }
            }
        });
        et_name11.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    et_name11.setGravity(Gravity.LEFT);
                } else {
                    et_name11.setGravity(Gravity.RIGHT);
                }
            }
        });
        et_name12.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    et_name12.setGravity(Gravity.LEFT);
                } else {
                    et_name12.setGravity(Gravity.RIGHT);
                }
            }
        });
        // The watcher is given the save view to enable or disable, and addEditText registers it as
        // a TextWatcher on all twelve fields in one call.
        CheckEditForButton check = new CheckEditForButton(tv_distributing_save);
        check.addEditText(et_name1,et_name2,et_name3,et_name4,et_name5,et_name6,et_name7,et_name8,et_name9,et_name10,et_name11,et_name12);
        // setListener must run before the first edit, because afterTextChanged calls the listener
        // without a null check; here nothing changes any text between addEditText and this call.
        check.setListener(new EditTextChangeListener(){

            @Override
            public void allHasContent(boolean b) {
                // An empty field gives 设置 with the first background color. Any text, even a single
                // space, counts as filled and gives 完成 with the second color.
                if (TextUtils.isEmpty(et_name1.getText().toString())){
                    // The cast requires each label's background to be a GradientDrawable, such as
                    // one inflated from a shape drawable; any other background type throws
                    // ClassCastException.
                    text_1_4.setText("设置");
                    ((GradientDrawable)text_1_4.getBackground()).setColor(Color.parseColor("#FF0384E6"));
                }else {
                    text_1_4.setText("完成");
                    ((GradientDrawable)text_1_4.getBackground()).setColor(Color.parseColor("#FF00B538"));
                }
                if (TextUtils.isEmpty(et_name2.getText().toString())){
                    text_2_4.setText("设置");
                    ((GradientDrawable)text_2_4.getBackground()).setColor(Color.parseColor("#FF0384E6"));
                }else {
                    text_2_4.setText("完成");
                    ((GradientDrawable)text_2_4.getBackground()).setColor(Color.parseColor("#FF00B538"));
                }
                if (TextUtils.isEmpty(et_name3.getText().toString())){
                    text_3_4.setText("设置");
                    ((GradientDrawable)text_3_4.getBackground()).setColor(Color.parseColor("#FF0384E6"));
                }else {
                    text_3_4.setText("完成");
                    ((GradientDrawable)text_3_4.getBackground()).setColor(Color.parseColor("#FF00B538"));
                }
                if (TextUtils.isEmpty(et_name4.getText().toString())){
                    text_4_4.setText("设置");
                    ((GradientDrawable)text_4_4.getBackground()).setColor(Color.parseColor("#FF0384E6"));
                }else {
                    text_4_4.setText("完成");
                    ((GradientDrawable)text_4_4.getBackground()).setColor(Color.parseColor("#FF00B538"));
                }
                if (TextUtils.isEmpty(et_name5.getText().toString())){
                    text_5_4.setText("设置");
                    ((GradientDrawable)text_5_4.getBackground()).setColor(Color.parseColor("#FF0384E6"));
                }else {
                    text_5_4.setText("完成");
                    ((GradientDrawable)text_5_4.getBackground()).setColor(Color.parseColor("#FF00B538"));
                }
                if (TextUtils.isEmpty(et_name6.getText().toString())){
                    text_6_4.setText("设置");
                    ((GradientDrawable)text_6_4.getBackground()).setColor(Color.parseColor("#FF0384E6"));
                }else {
                    text_6_4.setText("完成");
                    ((GradientDrawable)text_6_4.getBackground()).setColor(Color.parseColor("#FF00B538"));
                }
                if (TextUtils.isEmpty(et_name7.getText().toString())){
                    text_7_4.setText("设置");
                    ((GradientDrawable)text_7_4.getBackground()).setColor(Color.parseColor("#FF0384E6"));
                }else {
                    text_7_4.setText("完成");
                    ((GradientDrawable)text_7_4.getBackground()).setColor(Color.parseColor("#FF00B538"));
                }
                if (TextUtils.isEmpty(et_name8.getText().toString())){
                    text_8_4.setText("设置");
                    ((GradientDrawable)text_8_4.getBackground()).setColor(Color.parseColor("#FF0384E6"));
                }else {
                    text_8_4.setText("完成");
                    ((GradientDrawable)text_8_4.getBackground()).setColor(Color.parseColor("#FF00B538"));
                }
                if (TextUtils.isEmpty(et_name9.getText().toString())){
                    text_9_4.setText("设置");
                    ((GradientDrawable)text_9_4.getBackground()).setColor(Color.parseColor("#FF0384E6"));
                }else {
                    text_9_4.setText("完成");
                    ((GradientDrawable)text_9_4.getBackground()).setColor(Color.parseColor("#FF00B538"));
                }
                if (TextUtils.isEmpty(et_name10.getText().toString())){
                    text_10_4.setText("设置");
                    ((GradientDrawable)text_10_4.getBackground()).setColor(Color.parseColor("#FF0384E6"));
                }else {
                    text_10_4.setText("完成");
                    ((GradientDrawable)text_10_4.getBackground()).setColor(Color.parseColor("#FF00B538"));
                }
                if (TextUtils.isEmpty(et_name11.getText().toString())){
                    text_11_4.setText("设置");
                    ((GradientDrawable)text_11_4.getBackground()).setColor(Color.parseColor("#FF0384E6"));
                }else {
                    text_11_4.setText("完成");
                    ((GradientDrawable)text_11_4.getBackground()).setColor(Color.parseColor("#FF00B538"));
                }
                // The twelfth pair is the last. Adding a field means adding its lookup, its focus
                // handler, its addEditText argument and a block like this one.
                if (TextUtils.isEmpty(et_name12.getText().toString())){
                    text_12_4.setText("设置");
                    ((GradientDrawable)text_12_4.getBackground()).setColor(Color.parseColor("#FF0384E6"));
                }else {
                    text_12_4.setText("完成");
                    ((GradientDrawable)text_12_4.getBackground()).setColor(Color.parseColor("#FF00B538"));
                }
            }
        });
    }
    //一个textview对应多个editText
    public class CheckEditForButton implements TextWatcher { // 用于各个EditText判断是否有空值
        private TextView mTextView;
        private EditText[] mEditTexts;
        private EditTextChangeListener mListener;

        public void setListener(EditTextChangeListener listener) {
            mListener = listener;
        }

        public CheckEditForButton(TextView mTextView) {
            this.mTextView = mTextView;
        }

        /**
         * Stores the varargs array as the set to check and registers this watcher on each element.
         * A second call replaces the checked array, while fields from earlier calls stay
         * registered, so they still trigger checks without being checked themselves.
         */
        public void addEditText(EditText... editTexts) {
            mEditTexts = editTexts;
            for (EditText editText : editTexts) {
                editText.addTextChangedListener(this);
            }
        }


        /**
         * Only afterTextChanged does any work; the other two TextWatcher callbacks must exist but
         * are left empty.
         */
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Despite its name, allEditIsEmpty is true when at least one field is empty, so the
            // save view is enabled only when every field holds text. For example, eleven filled
            // fields and one blank field pass false to the listener and disable the save view.
            if (allEditIsEmpty()) { // 判断是否有空值

                mListener.allHasContent(false);
                // setEnabled runs after the listener returns, so the listener still sees the save
                // view's previous enabled state.
                mTextView.setEnabled(false);
            } else {
                mListener.allHasContent(true);
                mTextView.setEnabled(true);
            }

        }

        // 判断是否有EditText的内容为空
        private boolean allEditIsEmpty() {
            // Returns on the first empty field it meets, checking in registration order; with no
            // fields registered the loop does nothing and the result is false.
            for (EditText editText : mEditTexts) {
                if (TextUtils.isEmpty(editText.getText().toString()))
                    return true;
            }
            return false;
        }

    }
    /**
     * Called by CheckEditForButton after each edit; the argument is true only when no registered
     * field is empty.
     */
    public interface EditTextChangeListener {
        public void allHasContent(boolean hasAllContent);
    }
}
