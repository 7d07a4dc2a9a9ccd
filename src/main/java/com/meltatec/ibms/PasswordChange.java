/*
 * Runs a screen where a signed-in user changes their password using three fields (old, new, repeat
 * new), each with a show/hide toggle and a clear icon, plus a submit label. A CheckEditForButton
 * watcher rechecks all three fields after every edit and sets the label's background and enabled
 * state. The submit handler reads that background back as its first gate. It then checks for empty
 * fields, a six-character minimum, that both new entries match, and that the new password differs
 * from the old one. Only then does postChangePwd send the form, and on a "1" result it unbinds
 * push and hands over to CommonUtils.logoutToLogin.
 */
package com.meltatec.ibms;

import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.meltatec.ibms.base.BaseAct;
import com.meltatec.ibms.bean.LoginBean;
import com.meltatec.ibms.loading.LoadingDialog;
import com.meltatec.ibms.okhttp.CallBackUtil;
import com.meltatec.ibms.okhttp.OkhttpUtil;
import com.meltatec.ibms.util.CommonUtils;
import com.meltatec.ibms.util.GsonUtil;
import com.meltatec.ibms.util.StringUtil;
import com.meltatec.ibms.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class PasswordChange extends BaseAct {

    @BindView(R.id.password_change_edit1)
    EditText etOldPwd;
    @BindView(R.id.password_change_edit2)
    EditText etNewPwd1;
    @BindView(R.id.password_change_edit3)
    EditText etNewPwd2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before ButterKnife.bind, because the binding looks the three
        // fields up by id in the inflated views.
        setContentView(R.layout.passwordchange);
        addActivity(this);
        // This fills etOldPwd, etNewPwd1 and etNewPwd2 through PasswordChange_ViewBinding, and the
        // click and request code below reads them.
        ButterKnife.bind(this);

        // The back arrow and the flBack frame both just finish the screen, and nothing typed is
        // kept.
        ImageView imageView = findViewById(R.id.back5);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.flBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 原密码
        final EditText passwordEt1 = findViewById(R.id.password_change_edit1);
        // If the field shows plain text (HideReturns), the click masks it and shows the closed-eye
        // icon, otherwise it reveals it. The == test works because both methods come from
        // getInstance() singletons.
        final ImageView imageView1 = findViewById(R.id.password_change1);
        imageView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (passwordEt1.getTransformationMethod() == HideReturnsTransformationMethod
                        .getInstance()) {
                    passwordEt1.setTransformationMethod(PasswordTransformationMethod
                            .getInstance());
                    imageView1.setImageResource(R.drawable.new_icon_store_login_closeeye);
                } else {
                    passwordEt1.setTransformationMethod(HideReturnsTransformationMethod
                            .getInstance());
                    imageView1.setImageResource(R.drawable.new_icon_login_eyes);
                }
                // After toggling, the cursor is put at the end of the text so typing continues
                // after the last character.
                Spannable text = passwordEt1.getText();
                if (text != null) {
                    Selection.setSelection(text, text.length());
                }
            }
        });
        //新密码
        final EditText passwordEt2 = findViewById(R.id.password_change_edit2);
        // This is the same show/hide toggle as above, for the first new-password field.
        final ImageView imageView2 = findViewById(R.id.password_change2);
        imageView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (passwordEt2.getTransformationMethod() == HideReturnsTransformationMethod
                        .getInstance()) {
                    passwordEt2.setTransformationMethod(PasswordTransformationMethod
                            .getInstance());
                    imageView2.setImageResource(R.drawable.new_icon_store_login_closeeye);
                } else {
                    passwordEt2.setTransformationMethod(HideReturnsTransformationMethod
                            .getInstance());
                    imageView2.setImageResource(R.drawable.new_icon_login_eyes);
                }
                Spannable text = passwordEt2.getText();
                if (text != null) {
                    Selection.setSelection(text, text.length());
                }
            }
        });
        //重复新密码
        final EditText passwordEt3 = findViewById(R.id.password_change_edit3);
        // This is the same show/hide toggle, for the repeat field.
        final ImageView imageView3 = findViewById(R.id.password_change3);
        imageView3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (passwordEt3.getTransformationMethod() == HideReturnsTransformationMethod
                        .getInstance()) {
                    passwordEt3.setTransformationMethod(PasswordTransformationMethod
                            .getInstance());
                    imageView3.setImageResource(R.drawable.new_icon_store_login_closeeye);
                } else {
                    passwordEt3.setTransformationMethod(HideReturnsTransformationMethod
                            .getInstance());
                    imageView3.setImageResource(R.drawable.new_icon_login_eyes);
                }
                Spannable text = passwordEt3.getText();
                if (text != null) {
                    Selection.setSelection(text, text.length());
                }
            }
        });

        // Each clear icon empties one field, and that edit fires the watcher's afterTextChanged,
        // which turns the submit label back to its inactive state.
        ImageView imageView4 = findViewById(R.id.password_change4);
        imageView4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final EditText passwordEt1 = findViewById(R.id.password_change_edit1);
                passwordEt1.setText("");
            }
        });

        ImageView imageView5 = findViewById(R.id.password_change5);
        imageView5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final EditText passwordEt2 = findViewById(R.id.password_change_edit2);
                passwordEt2.setText("");
            }
        });

        ImageView imageView6 = findViewById(R.id.password_change6);
        imageView6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final EditText passwordEt3 = findViewById(R.id.password_change_edit3);
                passwordEt3.setText("");
            }
        });

        // These look up the same views as the bound fields, so etOldPwd and editText1 refer to one
        // EditText.
        final EditText editText1=findViewById(R.id.password_change_edit1);
        final EditText editText2=findViewById(R.id.password_change_edit2);
        final EditText editText3=findViewById(R.id.password_change_edit3);
        final TextView textView=findViewById(R.id.password_change_login);
        // The listener must be set before any text changes, since afterTextChanged calls mListener
        // directly.
        CheckEditForButton checkEdit = new CheckEditForButton(textView);
        checkEdit.addEditText(editText1,editText2,editText3);
        checkEdit.setListener(new Forget_password.EditTextChangeListener() {
            // isHasContent is true only when all three fields hold text. shape2_2 marks the active
            // state and shape2 the inactive one, and the click handler below tests for shape2_2.
            @Override
            public void allHasContent(boolean isHasContent) {
                TextView textView=findViewById(R.id.password_change_login);
                if(isHasContent){
                    textView.setBackgroundResource(R.drawable.shape2_2);

                }else{
                    textView.setBackgroundResource(R.drawable.shape2);

                }
            }
        });


        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //整个空间为灰色时点击LOG IN 不可用
                if (!textView.getBackground().getConstantState().equals(getResources().getDrawable(R.drawable.shape2_2).getConstantState())){
                    return;
                }

                if(StringUtil.isEmpty(etOldPwd.getText().toString())||StringUtil.isEmpty(etNewPwd1.getText().toString())||StringUtil.isEmpty(etNewPwd2.getText().toString())){
                    ToastUtil.showMsg(getString(R.string.password_notempty));
                    return;
                }

                // Every field needs at least 6 characters, so "abc12" (5) triggers the format
                // hint; no upper limit is checked.
                if(etOldPwd.getText().toString().length()<6 || etNewPwd1.getText().toString().length()<6 || etNewPwd2.getText().toString().length()<6){
                    ToastUtil.showMsg(getString(R.string.password_format_error_hint));
                    return;
                }
                // passwordEt2 and passwordEt3 are the same views as etNewPwd1 and etNewPwd2. For
                // example, old "secret1" and new "secret1" typed twice pass the match but hit
                // str_pwd_same, so no request is sent.
                if(textView.getBackground().getConstantState().equals(getResources().getDrawable(R.drawable.shape2_2).getConstantState())){
                    if(passwordEt2.getText().toString().equals(passwordEt3.getText().toString())){
                        if(etOldPwd.getText().toString().equals(etNewPwd1.getText().toString())){
                            ToastUtil.showMsg(getString(R.string.str_pwd_same));
                            return;
                        }
                        postChangePwd();
                    }else{
                        ToastUtil.showMsg(getString(R.string.newpwd_and_againpwd_inconformity_hint));
                    }

                }
            }
        });

    }

    //修改密码
    private void postChangePwd() {
        // The dialog is not cancelable. The failure, null-parse and non-"1" branches hide it,
        // while the success branch goes to logoutToLogin without calling gone().
        LoadingDialog.show(PasswordChange.this, R.string.loadingFromInternet, false, null);
        Map<String, String> params = new HashMap<>();
        params.put("oldpassword",etOldPwd.getText().toString());
        params.put("newpassword",etNewPwd1.getText().toString());
        params.put("renewpassword",etNewPwd2.getText().toString());
        // Common parameters are merged after the form fields, and getToken then receives the whole
        // map. Any further parameter has to be put before the token line to be included in what
        // getToken sees.
        params.putAll(CommonUtils.getCommonParams());
        params.put("token", CommonUtils.getToken(params));
        OkhttpUtil.okHttpPost("https://app.example:883/index.php/app/v1.0/modify/modifyPassword", params, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                LoadingDialog.gone();
                ToastUtil.showMsg(PasswordChange.this, R.string.internetWrong);
            }

            @Override
            public void onResponse(String response) {
                try {
                    // A null parse result is treated like a network failure.
                    LoginBean loginBean= GsonUtil.GsonToBean(response,LoginBean.class);
                    if (loginBean == null) {
                        LoadingDialog.gone();
                        ToastUtil.showMsg(PasswordChange.this, R.string.internetWrong);
                        return;
                    }
                    // A result of "1" means success. Any other value shows the server's message
                    // and keeps the user on this screen.
                    if (loginBean.getResult().equals("1")) {
                        ToastUtil.showMsg(getString(R.string.change_password_success));
                        // 修改密码成功解绑
                        CommonUtils.postPushUnbind();
                        CommonUtils.logoutToLogin(PasswordChange.this);

                    }else{
                        LoadingDialog.gone();
                        ToastUtil.showMsg(loginBean.getMessage());
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }


    public interface EditTextChangeListener {
        void allHasContent(boolean isHasContent);
    }


    /**
     * One watcher instance is registered on every field passed to addEditText. After each edit it
     * rechecks all of them, reports the outcome through mListener and enables or disables
     * mTextView to match.
     */
    public class CheckEditForButton implements TextWatcher {
        private Forget_password.EditTextChangeListener mListener;
        public void setListener(Forget_password.EditTextChangeListener listener) {
            mListener = listener;
        }

        private EditText[] mEditTexts;
        private TextView mTextView;

        public CheckEditForButton(TextView textView) {
            mTextView = textView;
        }

        /**
         * Each call replaces mEditTexts, so only the fields from the latest call are checked,
         * although earlier ones keep this watcher attached.
         */
        public void addEditText(EditText... editTexts) {
            mEditTexts = editTexts;
            for (EditText editText : editTexts) {
                editText.addTextChangedListener(this);
            }
        }

        /**
         * This returns true as soon as any one field is empty and false only when every field has
         * text. For example, "abc123", "", "x" gives true, and an empty array gives false.
         */
        private boolean allEditIsEmpty() {
            for (EditText editText : mEditTexts) {
                if (TextUtils.isEmpty(editText.getText().toString())) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        /**
         * Fires after an edit in any watched field, so the state always reflects all fields
         * together, not just the one edited.
         */
        @Override
        public void afterTextChanged(Editable editable) {
            if (allEditIsEmpty()) {
                mListener.allHasContent(false);//这里暴露接口，在登录界面（主界面）定义即可在主界面更改文本框
                mTextView.setEnabled(false);
            } else {
                mListener.allHasContent(true);
                mTextView.setEnabled(true);
            }
        }//判断是否有空

    }

}
