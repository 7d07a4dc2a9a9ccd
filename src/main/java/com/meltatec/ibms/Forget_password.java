/*
 * Runs the password-reset screen. The user picks a platform from a bottom sheet, types account and
 * phone, loads an image captcha for that phone, requests an SMS code and enters the new password
 * twice. Captcha, SMS and reset are three HTTP calls; each starts from the common parameters and
 * adds its own fields, and the two POSTs also add a token computed from the filled map. A
 * TextWatcher shared by the six input fields swaps the submit view's background, and the submit
 * handler treats that background as its gate before validating and posting. A successful SMS
 * request starts a once-per-second countdown on the send label, which is cancelled when it runs
 * out or when the activity is destroyed.
 */
package com.meltatec.ibms;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.meltatec.ibms.base.BaseAct;
import com.meltatec.ibms.bean.BaseResponse;
import com.meltatec.ibms.loading.LoadingDialog;
import com.meltatec.ibms.okhttp.CallBackUtil;
import com.meltatec.ibms.okhttp.OkhttpUtil;
import com.meltatec.ibms.util.CommonUtils;
import com.meltatec.ibms.util.GsonUtil;
import com.meltatec.ibms.util.StringUtil;
import com.meltatec.ibms.util.ToastUtil;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class Forget_password extends BaseAct {
    public static final String TAG = Forget_password.class.getName();
    @BindView(R.id.forget_password_editText1)
    EditText accountET;
    @BindView(R.id.forget_password_editText2)
    EditText phoneET;
    @BindView(R.id.forget_password_editText3)
    EditText imgCodeET;
    @BindView(R.id.iv_showCode)
    ImageView ivShowCode;
    @BindView(R.id.tvImgCode)
    TextView tvImgCode;
    @BindView(R.id.forget_password_editText4)
    EditText smsCodeET;
    @BindView(R.id.messageCode)
    TextView sendSmsTV;
    @BindView(R.id.forget_password_editText5)
    EditText password1;
    @BindView(R.id.forget_password_editText6)
    EditText password2;
    @BindView(R.id.button2)
    Button platformBtn;
    /**
     * Platform picked in the bottom sheet: 1 for txt2, 0 for txt3, 2 for txt4; it stays -1 until a
     * choice is made.
     */
    private int mloginID = -1;//所选平台ID

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forget_password);

        addActivity(this);
        // Binding must run before any use of the @BindView fields, such as phoneET in the text
        // watcher below.
        ButterKnife.bind(this);
        ImageView goBack = findViewById(R.id.back2);
        goBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The back arrow goes explicitly to the login screen, whereas flBack only finishes
                // and returns to whichever screen opened this one.
                Intent intent = new Intent(Forget_password.this, Login_Activity.class);
                Forget_password.this.startActivity(intent);
                Forget_password.this.finish();
            }
        });

        findViewById(R.id.flBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // This is the same view as platformBtn; every tap builds and opens a new platform picker.
        Button bt = findViewById(R.id.button2);
            bt.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    show();
                }
        });

        //密码眼睛
        ImageView imageView = this.findViewById(R.id.imageView9);
        imageView.setOnClickListener(new View.OnClickListener() {
            private boolean SWITCH = false;

            @Override
            public void onClick(View v) {
                if(!SWITCH){
                    imageView.setImageResource(R.drawable.new_icon_store_login_closeeye);
                    SWITCH = true;
                }else if(SWITCH){// 按钮打开
                    imageView.setImageResource(R.drawable.new_icon_login_eyes);
                    SWITCH =false;
                }
            }
        });
        //密码眼睛
        final EditText passwordEt11 = findViewById(R.id.forget_password_editText5);
        final ImageView img = findViewById(R.id.imageView9);
        // Visibility is decided from the field's current transformation method rather than a
        // stored flag, so the icon follows the field's real state: visible text becomes masked
        // with the closed-eye icon, and anything else becomes plain text with the open-eye icon.
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //得到EditText的输入方式
                TransformationMethod method = passwordEt11.getTransformationMethod();
                if (method == HideReturnsTransformationMethod.getInstance()) { //密码可见变成不可见
                    passwordEt11.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    img.setImageResource(R.drawable.new_icon_store_login_closeeye);
                } else { //密码不可见变为可见
                    passwordEt11.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    img.setImageResource(R.drawable.new_icon_login_eyes);
                }
                //保持光标位于文字最后面
                Editable text = passwordEt11.getText();
                if (text != null) {//保证text不会出现空指针异常
                    Selection.setSelection(text, text.length());
                }
            }
        });
        // Every edit that leaves the phone field holding a valid mobile number requests a fresh
        // image captcha for that number.
        phoneET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if(CommonUtils.isMobile(phoneET.getText().toString())){
                    getImgCode();//获取图形验证码
                }
            }
        });
        //密码眼睛
        ImageView imageView1 = this.findViewById(R.id.imageView10);
        imageView1.setOnClickListener(new View.OnClickListener() {
            private boolean SWITCH = false;

            @Override
            public void onClick(View v) {
                if(!SWITCH){
                    imageView1.setImageResource(R.drawable.new_icon_store_login_closeeye);
                    SWITCH = true;
                }else if(SWITCH){// 按钮打开
                    imageView1.setImageResource(R.drawable.new_icon_login_eyes);
                    SWITCH =false;
                }
            }
        });
        //密码眼睛
        final EditText passwordEt12 = findViewById(R.id.forget_password_editText6);
        final ImageView img1 = findViewById(R.id.imageView10);
        // Same show/hide toggle as above, applied to the confirmation field.
        img1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //得到EditText的输入方式
                TransformationMethod method = passwordEt12.getTransformationMethod();
                if (method == HideReturnsTransformationMethod.getInstance()) { //密码可见变成不可见
                    passwordEt12.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    img1.setImageResource(R.drawable.new_icon_store_login_closeeye);
                } else { //密码不可见变为可见
                    passwordEt12.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    img1.setImageResource(R.drawable.new_icon_login_eyes);
                }
                //保持光标位于文字最后面
                Editable text = passwordEt12.getText();
                if (text != null) {//保证text不会出现空指针异常
                    Selection.setSelection(text, text.length());
                }
            }
        });
        // These are the same six views as the bound fields accountET through password2, looked up
        // again so they can be handed to the watcher.
        final EditText editText1 = findViewById(R.id.forget_password_editText1);
        final EditText editText2 = findViewById(R.id.forget_password_editText2);
        final EditText editText3 = findViewById(R.id.forget_password_editText3);
        final EditText editText4 = findViewById(R.id.forget_password_editText4);
        final EditText editText5 = findViewById(R.id.forget_password_editText5);
        final EditText editText6 = findViewById(R.id.forget_password_editText6);
        final TextView mMainTv = findViewById(R.id.submit);
        // The submit view's background doubles as its ready state: the listener below swaps it,
        // and the submit click handler reads it back.
        final CheckEditForButton checkEditForButton = new CheckEditForButton(mMainTv);
        //传入多个EditText，当都有输入时mMainTv改变
        checkEditForButton.addEditText(editText1,editText2,editText3,editText4,editText5,editText6);
        checkEditForButton.setListener(new EditTextChangeListener() {

            @Override
            public void allHasContent(boolean hasContent) {
                TextView loginButton = findViewById(R.id.submit);
                if (hasContent == true) {
                    loginButton.setBackgroundResource(R.drawable.shape2_2);

                } else {
                    mMainTv.setBackgroundResource(R.drawable.shape2);
                }
            }
        });
        mMainTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The handler proceeds only while the background holds shape2_2, which the watcher
                // or the platform picker sets once every field is filled.
                if(!mMainTv.getBackground().getConstantState().equals(
                        getResources().getDrawable(R.drawable.shape2_2).getConstantState())){
                    return;
                }
                // Checks run in this order: account, phone present, phone format, image code, SMS
                // code, both passwords present, both at least six characters. The first failure
                // shows its toast and stops the handler.
                if (StringUtil.isEmpty(accountET.getText().toString())) {
                    ToastUtil.showMsg(getString(R.string.enter_account_hint));
                    return;
                }
                if (StringUtil.isEmpty(phoneET.getText().toString())) {
                    ToastUtil.showMsg(getString(R.string.enter_phonenumber_hint));
                    return;
                }
                if (!CommonUtils.isMobile(phoneET.getText().toString())) {
                    ToastUtil.showMsg(getString(R.string.error_phone_number_hint));
                    return;
                }
                if (StringUtil.isEmpty(imgCodeET.getText().toString())) {
                    ToastUtil.showMsg(getString(R.string.enter_imgcode_hint));
                    return;
                }
                if (StringUtil.isEmpty(smsCodeET.getText().toString())) {
                    ToastUtil.showMsg(getString(R.string.enter_smscode_hint));
                    return;
                }
                if (StringUtil.isEmpty(password1.getText().toString()) || StringUtil.isEmpty(password2.getText().toString())) {
                    ToastUtil.showMsg(getString(R.string.password_notempty));
                    return;
                }
                // Example: a password of abc12 has length 5 and is rejected here, before the match
                // check.
                if (password1.getText().toString().length() < 6 || password2.getText().toString().length() < 6) {
                    ToastUtil.showMsg(getString(R.string.password_format_error_hint));
                    return;
                }
                //完成判断后修改密码
                if (mMainTv.getBackground().getConstantState().equals(
                        getResources().getDrawable(R.drawable.shape2_2).getConstantState())) {
                    // editText5 and editText6 are the same views as password1 and password2, so
                    // only matching passwords reach the network call.
                    if (editText5.getText().toString().equals(editText6.getText().toString())) {
                        postForgetPwd();
                    } else {
                        ToastUtil.showMsg(getString(R.string.enter_inconsistent_passwords));
                    }
                }

            }
        });
        TextView sendSmsTV = findViewById(R.id.messageCode);
        // Sending an SMS code needs a valid phone, a typed image code and an account, all three of
        // which go into the request.
        sendSmsTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!CommonUtils.isMobile(phoneET.getText().toString())) {
                    ToastUtil.showMsg(getString(R.string.enter_phonenumber_hint));
                    return;
                }
                if (StringUtil.isEmpty(imgCodeET.getText().toString())) {
                    ToastUtil.showMsg(getString(R.string.enter_imgcode_hint));
                    return;
                }

                if (StringUtil.isEmpty(accountET.getText().toString())) {
                    ToastUtil.showMsg(getString(R.string.enter_account_hint));
                    return;
                }
                getMsgCode();
            }
        });
        // Tapping the captcha image or its text placeholder refreshes the captcha, but only when
        // the phone number is valid.
        ImageView iv_showCode = findViewById(R.id.iv_showCode);
        iv_showCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CommonUtils.isMobile(phoneET.getText().toString())) {
                    getImgCode();//获取图形验证码
                } else {
                    ToastUtil.showMsg(getString(R.string.enter_phonenumber_hint));
                }
            }
        });
        tvImgCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CommonUtils.isMobile(phoneET.getText().toString())) {
                    getImgCode();//获取图形验证码
                } else {
                    ToastUtil.showMsg(getString(R.string.enter_phonenumber_hint));
                }
            }
        });
    }
    /**
     * 创建底部展开的对话框
     * Create bottom expansion dialog boxes
     */
    public void show() {
        // Inflated with a null parent because the bottom sheet supplies the container through
        // setContentView.
        View view = getLayoutInflater().inflate(R.layout.login_selectplatform, null);
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(this);
        bottomSheetDialog.setContentView(view);
        // Replaces the dialog window's background with a bitmap drawable that holds no bitmap.
        bottomSheetDialog.getWindow().setBackgroundDrawable(new BitmapDrawable());
        bottomSheetDialog.show();
        TextView tvAdmin = view.findViewById(R.id.txt1);
        TextView tvOperator = view.findViewById(R.id.txt2);
        TextView tvManufacturer = view.findViewById(R.id.txt3);
        TextView tvStore = view.findViewById(R.id.txt4);
        TextView tvUser = view.findViewById(R.id.txt5);
        // Hiding txt1 and txt5 leaves only the middle three entries selectable.
        tvAdmin.setVisibility(View.GONE);
        tvUser.setVisibility(View.GONE);

        // Each entry gets its own listener holding the dialog, so the tap can dismiss it.
        tvOperator.setOnClickListener(new MineOnClick(bottomSheetDialog));
        tvManufacturer.setOnClickListener(new MineOnClick(bottomSheetDialog));
        tvStore.setOnClickListener(new MineOnClick(bottomSheetDialog));

    }
    /**
     * Handles a tap on a platform entry: copies its label onto the platform button, records
     * mloginID, closes the sheet and then re-checks the form.
     */
    class MineOnClick implements View.OnClickListener {
        private BottomSheetDialog dialog;

        public MineOnClick(BottomSheetDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            Button button = findViewById(R.id.button2);
            switch (v.getId()) {
                case R.id.txt2:
                    button.setText(((TextView) v).getText().toString());
                    mloginID = 1;
                    break;
                case R.id.txt3:
                    button.setText(((TextView) v).getText().toString());
                    mloginID = 0;
                    break;
                case R.id.txt4:
                    button.setText(((TextView) v).getText().toString());
                    mloginID = 2;
                    break;
                default:
                    break;
            }
            // The dialog is dismissed for any view id, including ids not matched above.
            dialog.dismiss();

            final EditText editText1 = findViewById(R.id.forget_password_editText1);
            final EditText editText2 = findViewById(R.id.forget_password_editText2);
            final EditText editText3 = findViewById(R.id.forget_password_editText3);
            final EditText editText4 = findViewById(R.id.forget_password_editText4);
            final EditText editText5 = findViewById(R.id.forget_password_editText5);
            final EditText editText6 = findViewById(R.id.forget_password_editText6);

            String account = editText1.getText().toString();
            String phone = editText2.getText().toString();
            String imgCode = editText3.getText().toString();
            String smsCode = editText4.getText().toString();
            String xpassword = editText5.getText().toString();
            String repassword = editText6.getText().toString();

            TextView loginButton = findViewById(R.id.submit);
            // Picking a platform edits none of the watched EditTexts, so the watcher does not run.
            // This repeats its check, also requiring the platform label, and marks the submit view
            // ready when all seven values are non-empty.
            if (!TextUtils.isEmpty(button.getText().toString()) &&
                    !TextUtils.isEmpty(account) &&
                    !TextUtils.isEmpty(phone) &&
                    !TextUtils.isEmpty(imgCode) &&
                    !TextUtils.isEmpty(smsCode) &&
                    !TextUtils.isEmpty(xpassword) &&
                    !TextUtils.isEmpty(repassword)) {
                loginButton.setBackgroundResource(R.drawable.shape2_2);

            }

        }
    }
    /**
     * Receives the outcome of each CheckEditForButton check after an edit.
     */
    public interface EditTextChangeListener {
        void allHasContent(boolean hasContent);
    }
    /**
     * Watches a group of fields and reports through mListener whether all of them have text,
     * enabling or disabling mTextView to match.
     */
    public class CheckEditForButton implements TextWatcher {
        private EditText [] mEditTexts;
        private TextView mTextView;
        private EditTextChangeListener mListener;
        public void setListener(EditTextChangeListener listener) {
            this.mListener = listener;
        }
        public CheckEditForButton(TextView mainTv) {
            this.mTextView = mainTv;
        }
        public void addEditText(EditText... editTexts) {
            // Replaces any earlier group. setListener must run before the user edits any field,
            // because afterTextChanged calls mListener directly.
            this.mEditTexts = editTexts;
            for (EditText editText:editTexts) {
                editText.addTextChangedListener(this);
            }
        }
        /**
         * Returns true as soon as any one field is empty, and false only when every field has
         * text. Example: five filled fields and one blank field give true.
         */
        private boolean allEditIsEmpty() {
            for (EditText editText:mEditTexts) {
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

        @Override
        public void afterTextChanged(Editable s) {
            // Runs after each edit in any watched field, so the listener and the enabled state
            // follow the latest text in all six.
            if (allEditIsEmpty()) {
                mListener.allHasContent(false);
                mTextView.setEnabled(false);
            } else {
                mListener.allHasContent(true);
                mTextView.setEnabled(true);
            }
        }

    }

    /**
     * 发送短信验证码
     */
    private void getMsgCode() {
        // The modal loading dialog stays up until either callback hides it.
        LoadingDialog.show(this, R.string.loadingFromInternet, false, null);
        // Common parameters come first. The token is computed last from the filled map, so
        // getToken receives phone, code and username.
        Map<String, String> params = CommonUtils.getCommonParams();
        params.put("phone", phoneET.getText().toString());
        params.put("code", imgCodeET.getText().toString());
        params.put("username", accountET.getText().toString());
        params.put("token", CommonUtils.getToken(params));
        //清空短信验证码输入框
        smsCodeET.setText("");
        OkhttpUtil.okHttpPost("https://app.example:883/index.php/app/v1.0/forgetPwd/sendForgetCode", params, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                LoadingDialog.gone();
                ToastUtil.showMsg(Forget_password.this, R.string.internetWrong);
            }

            @Override
            public void onResponse(String response) {
                LoadingDialog.gone();
                BaseResponse baseResponse = GsonUtil.GsonToBean(response, BaseResponse.class);
                // A reply that does not parse only hides the dialog; no message is shown.
                if (baseResponse == null) return;
                // Result "1" means the code was sent and starts the resend countdown; any other
                // result shows the server's message.
                if (baseResponse.getResult().equals("1")) {
                    countAuthCode();
                } else {
                    ToastUtil.showMsg(baseResponse.getMessage());
                }
            }
        });
    }

    /**
     * 获取图形验证码图片
     */
    private void getImgCode() {
        // There is no loading dialog or token here; only the phone is added to the common
        // parameters.
        Map<String, String> params = CommonUtils.getCommonParams();
        params.put("phone", phoneET.getText().toString());
        OkhttpUtil.okHttpGet("https://app.example:883/index.php/app/v1.0/forgetPwd/getImgCode", params, new CallBackUtil.CallBackBitmap() {
            @Override
            public void onFailure(Call call, Exception e) {
                ToastUtil.showMsg(Forget_password.this, R.string.internetWrong);
            }

            @Override
            public void onResponse(Bitmap response) {
                // A non-null image hides the text placeholder, shows the picture and clears any
                // code typed for the previous captcha.
                if (response != null) {
                    ivShowCode.setVisibility(View.VISIBLE);
                    tvImgCode.setVisibility(View.GONE);
                    imgCodeET.setText("");
                    ivShowCode.setImageBitmap(response);
                }
            }
        });
    }

    /**
     * 60秒倒计时
     */
    private Subscription mCountDownSubscription;

    /**
     * Makes the send label unclickable, then ticks once per second on the main thread with aLong =
     * 0, 1, 2 and so on. The label shows 60s on the first tick and 0s on the 61st. At aLong = 61
     * the time is -1 and the countdown is cancelled, which restores the label.
     */
    private void countAuthCode() {
        sendSmsTV.setClickable(false);
        mCountDownSubscription = Observable.interval(1, TimeUnit.SECONDS, AndroidSchedulers.mainThread()).subscribe(new Action1<Long>() {
            @Override
            public void call(Long aLong) {
                // Example: aLong = 18 gives time 42, shown as 42s.
                int time = (int) (60 - aLong);
                if (time < 0) {
                    cancelCountDownGetMsgCode();
                } else {
                    sendSmsTV.setText(time + "s");
                }
            }
        });
    }

    /**
     * 取消60秒倒计时
     */
    private void cancelCountDownGetMsgCode() {
        // Works with no countdown running: the null check skips unsubscribing, and the label is
        // still reset to clickable with its default text and background.
        if (mCountDownSubscription != null) {
            if (!mCountDownSubscription.isUnsubscribed()) {
                mCountDownSubscription.unsubscribe();
            }
            mCountDownSubscription = null;
        }
        sendSmsTV.setClickable(true);
        sendSmsTV.setText(getString(R.string.get_smscode_hint));
        sendSmsTV.setBackgroundResource(R.drawable.shape4);
    }

    @Override
    protected void onDestroy() {
        // Cancelling the countdown here stops the interval from writing to sendSmsTV after the
        // screen is gone.
        super.onDestroy();
        // 页面关闭时停止倒计时
        cancelCountDownGetMsgCode();
    }

    /**
     * Posts the reset with phone, account, SMS code and both passwords, adding the token last over
     * those values. Result "1" shows a success toast and closes the screen, other results show the
     * server message, and a reply that does not parse only hides the dialog.
     */
    private void postForgetPwd() {
        LoadingDialog.show(this, R.string.loadingFromInternet, false, null);
        Map<String, String> params = CommonUtils.getCommonParams();
        params.put("phone", phoneET.getText().toString());
        params.put("username", accountET.getText().toString());
        params.put("sms_code", smsCodeET.getText().toString());
        params.put("password", password1.getText().toString());
        params.put("repassword", password2.getText().toString());
        params.put("token", CommonUtils.getToken(params));
        OkhttpUtil.okHttpPost("https://app.example:883/index.php/app/v1.0/forgetPwd/forgetPwd", params, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                LoadingDialog.gone();
                ToastUtil.showMsg(Forget_password.this, R.string.internetWrong);
            }

            @Override
            public void onResponse(String response) {
                LoadingDialog.gone();
                BaseResponse baseResponse = GsonUtil.GsonToBean(response, BaseResponse.class);
                if (baseResponse == null) return;
                if (baseResponse.getResult().equals("1")) {
                    ToastUtil.showMsg(getString(R.string.change_password_success));
                    finish();
                } else {
                    ToastUtil.showMsg(baseResponse.getMessage());
                }
            }
        });
    }

}
