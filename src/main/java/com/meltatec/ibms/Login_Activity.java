/*
 * Drives the login screen. If CommonUtils already reports a login, onCreate goes straight to
 * HomeBottom; otherwise it binds the views, restores the remembered account and decrypted
 * password, and wires listeners for language, platform choice, scanning, password visibility and
 * the saved-account dropdown. Tapping login runs goLogin, which posts the credentials, saves
 * session and remembered values to preferences, then chains into getLoginType before opening
 * HomeBottom. Remembered passwords go through encryptPwd and decryptPwd with one AES-GCM Keystore
 * key, for both the single remembered pair and the per-account map behind the dropdown. Scan
 * results come back through EventBus to fill the account field.
 */
package com.meltatec.ibms;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;
import com.meltatec.ibms.adapter.PopupWindowAdapter;
import com.meltatec.ibms.base.BaseAct;
import com.meltatec.ibms.bean.LoginBean;
import com.meltatec.ibms.bean.ScanResultBean;
import com.meltatec.ibms.constant.SPKeyGlobal;
import com.meltatec.ibms.loading.LoadingDialog;
import com.meltatec.ibms.okhttp.CallBackUtil;
import com.meltatec.ibms.okhttp.OkhttpUtil;
import com.meltatec.ibms.util.CommonUtils;
import com.meltatec.ibms.util.GsonUtil;
import com.meltatec.ibms.util.LogUtil;
import com.meltatec.ibms.util.PreferenceUtil;
import com.meltatec.ibms.util.ToastUtil;
import com.meltatec.ibms.zxingnew.ScanActivity;

import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 登录页
 */
public class Login_Activity extends BaseAct {

    /**
     * Set by MineOnClick from the chosen platform item; stays -1 until one is picked.
     */
    private int mloginID = -1;

    /**
     * The bound fields are filled by ButterKnife.bind in onCreate and set back to null by the
     * binding's unbind.
     */
    @BindView(R.id.account_number)
    EditText account_number;
    @BindView(R.id.password_et)
    EditText password_et;
    @BindView(R.id.ck_remember_pwd)
    CheckBox ck_remember_pwd;
    @BindView(R.id.share)
    Button btn_share;
    @BindView(R.id.iv_more)
    ImageView iv_more;
    @BindView(R.id.rl_login_user)
    LinearLayout rl_login_user;

    /**
     * REMEMBER_PWD_PREF, ACCOUNT_PREF and PASSWORD_PREF hold one remembered pair, USERMAP maps
     * every remembered account to its encrypted password, and PWD_KEY_ALIAS names the Keystore
     * key.
     */
    private final String REMEMBER_PWD_PREF = "rememberPwd";
    private final String LOGINID_PREF = "loginId";
    private final String ACCOUNT_PREF = "account";
    private final String PASSWORD_PREF = "password";
    private final String USERMAP = "usermap";
    private final String PWD_KEY_ALIAS = "rememberPwdKey";

    private PopupWindowAdapter mPopupAdapter;
    private ListView popupListView;
    /**
     * The adapter is built on this same list instance, so changes made here show once
     * notifyDataSetChanged runs.
     */
    private ArrayList<String> popupStringList = new ArrayList<>();
    private PopupWindow mPopupWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When already logged in, the activity leaves before setContentView, so none of the views
        // or listeners below exist in that branch.
        if (CommonUtils.isLogined()) {
            Intent intent = new Intent(this, HomeBottom.class);
            startActivity(intent);
            finish();
        } else {
            setContentView(R.layout.login);
            ButterKnife.bind(this);
            // The guard matters because the language switch calls onCreate again, and EventBus
            // rejects a second registration of the same subscriber.
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }

            addActivity(this);

            final ImageView iv_language = findViewById(R.id.imageview);

            // Fields are restored only while remember is on; decryptPwd yields "" for anything it
            // cannot decrypt, so an unreadable stored value leaves the password empty.
            if (PreferenceUtil.getBoolean(REMEMBER_PWD_PREF, false)) {
                if (!TextUtils.isEmpty(PreferenceUtil.getString(ACCOUNT_PREF, ""))) {
                    account_number.setText(PreferenceUtil.getString(ACCOUNT_PREF, ""));
                }
                if (!TextUtils.isEmpty((PreferenceUtil.getString(PASSWORD_PREF, "")))) {
                    password_et.setText(decryptPwd(PreferenceUtil.getString(PASSWORD_PREF, "")));
                }
                // The TextWatcher is not attached yet when these setText calls run, so the enabled
                // background for a fully restored pair has to be set here by hand.
                if (!TextUtils.isEmpty(account_number.getText()) && !TextUtils.isEmpty(password_et.getText())) {
                    TextView tv_login = findViewById(R.id.login);
                    tv_login.setBackgroundResource(R.drawable.shape2_2);
                }
                ck_remember_pwd.setChecked(true);
            } else {
                ck_remember_pwd.setChecked(false);
            }
            // The preference is written as soon as the box changes; goLogin writes it again from
            // the box state after a successful login.
            ck_remember_pwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        PreferenceUtil.commitBoolean(REMEMBER_PWD_PREF, true);
                    } else {
                        PreferenceUtil.commitBoolean(REMEMBER_PWD_PREF, false);
                    }
                }
            });
            iv_language.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flips to the other language, saves it and applies it, then runs
                    // onCreate(null) again so the layout is inflated with the new resources.
                    if (CommonUtils.isZH_CN()){
                        iv_language.setImageResource(R.drawable.icon_login_english);
                        CommonUtils.saveLanguage("en_US");
                        CommonUtils.switchLanguage(Login_Activity.this);
                        onCreate(null);
                    }else {
                        iv_language.setImageResource(R.drawable.icon_login_chinese);
                        CommonUtils.saveLanguage("zh_CN");
                        CommonUtils.switchLanguage(Login_Activity.this);
                        onCreate(null);
                    }
                }
            });
            // The initial icon follows the saved language.
            if (CommonUtils.isZH_CN()){
                iv_language.setImageResource(R.drawable.icon_login_chinese);
            }else {
                iv_language.setImageResource(R.drawable.icon_login_english);
            }


            btn_share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    show();

                }
            });
            // 用户协议
            TextView userAgreement = findViewById(R.id.textView37);
            userAgreement.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Login_Activity.this, Web.class);
                    intent.putExtra("title", getString(R.string.user_agreement_title));
                    intent.putExtra("url", "https://app.vendor.example:883/front/battery_h5_android/dist/index.html#/userAgreement?");
                    startActivity(intent);

                }
            });

        // 隐私政策
        TextView privacyPolicy = findViewById(R.id.textView38);
        privacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Login_Activity.this, Web.class);
                intent.putExtra("title", getString(R.string.privacy_policy_title));
                intent.putExtra("url", "https://app.vendor.example:883/front/battery_h5_android/dist/index.html#/privacy?");
                startActivity(intent);

            }
        });

        // Clears both the account and the password field.
        ImageView iv_deleteall = findViewById(R.id.imageView44);
        iv_deleteall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((EditText) findViewById(R.id.account_number)).setText("");
                password_et.setText("");
            }
        });

        ImageView iv_scan = findViewById(R.id.iv_login_scan);
        iv_scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // From M onward the camera is a runtime permission; without it this click only
                // asks for it with request code 100 and does not start the scan.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ContextCompat.checkSelfPermission(Login_Activity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                        gotoScan();
                    } else {
                        ActivityCompat.requestPermissions(Login_Activity.this, new String[]{Manifest.permission.CAMERA}, 100);
                    }
                } else {
                    gotoScan();
                }
            }
        });

        // 更新版本号：
        TextView loginVerNo = findViewById(R.id.tv_login_verno);
        // Puts the app version name into the localized format string.
        String strVer = String.format(getString(R.string.str_login_verno), CommonUtils.getVersionName(getBaseContext()));
        loginVerNo.setText(strVer);

            final EditText et = findViewById(R.id.password_et);
            final ImageView iv = findViewById(R.id.imageView_password);
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both transformation methods are singletons, so comparing identity tells
                    // which one is set. Moving the selection to the end keeps the cursor after the
                    // text once the mode switches.
                    if (et.getTransformationMethod() == HideReturnsTransformationMethod.getInstance()) {
                        et.setTransformationMethod(PasswordTransformationMethod.getInstance());
                        iv.setImageResource(R.drawable.new_icon_store_login_closeeye);
                    } else {
                        et.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                        iv.setImageResource(R.drawable.new_icon_login_eyes);
                    }
                    Spannable spannable = et.getText();
                    if (spannable != null) {
                        Selection.setSelection(spannable, spannable.length());
                    }
                }
            });
            ImageView iv_deleteall2 = findViewById(R.id.imageView5);
            iv_deleteall2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clears only the password, unlike the other delete icon.
                    et.setText(null);
                }
            });

            TextView forgetPwd = findViewById(R.id.forget_password);
            forgetPwd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Login_Activity.this, Forget_password.class);
                    startActivity(intent);
                }
            });

            // These are the same views as the bound account_number and password_et fields.
            final EditText etOne = findViewById(R.id.account_number);
            final EditText etTwo = findViewById(R.id.password_et);
            final TextView loginButton = findViewById(R.id.login);
            // Watches both fields and enables the login view only while both hold text.
            CheckEditForButton checkEditForButton = new CheckEditForButton(loginButton);
            checkEditForButton.addEditText(etOne, etTwo);

            checkEditForButton.setListener(new EditTextChangeListener() {
                @Override
                public void allHasContent(boolean isAllHasContent) {
                    TextView loginButton = findViewById(R.id.login);
                    if (isAllHasContent) {
                        loginButton.setBackgroundResource(R.drawable.shape2_2);
                    } else {
                        loginButton.setBackgroundResource(R.drawable.shape2);
                    }
                }
            });
            loginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Repeats the emptiness check before sending, so a click with a blank field
                    // does nothing.
                    if (!TextUtils.isEmpty(account_number.getText()) && !TextUtils.isEmpty(password_et.getText())) {
                        goLogin();
                    }
                }
            });

            // Fills popupStringList from USERMAP before initPopupWindow builds the adapter and
            // window on it.
            initPopupWindowData();

            initPopupWindow();

            iv_more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // 没有保存的用户时只提示，不弹出列表
                    if (popupStringList.size() == 0) {
                        ToastUtil.showMsg(getString(R.string.str_no_store_user));
                    } else {
                        if (mPopupWindow.isShowing()) {
                            mPopupWindow.dismiss();
                        } else {
                            // 弹出框的高度
                            int height = CommonUtils.dp2px(100, Login_Activity.this);
                            mPopupWindow.showAsDropDown(rl_login_user, 0, -10 - height);
                        }
                    }
                }
            });

        }

    }

    /**
     * Builds the dropdown of remembered accounts. Tapping a row fills both fields, and the
     * adapter's delete callback removes the account from USERMAP and from the list.
     */
    private void initPopupWindow() {
        View contentView = LayoutInflater.from(this).inflate(R.layout.popup_list_view, null);
        mPopupAdapter = new PopupWindowAdapter(this, popupStringList);
        mPopupAdapter.setDismissListener(new PopupWindowAdapter.onDismissListener() {
            @Override
            public void onDismissListener() {
                mPopupWindow.dismiss();
            }
        });
        mPopupAdapter.setDelitemListener(new PopupWindowAdapter.onDelitemListener() {
            @Override
            public void onDelitemListener(String strAccount) {
                // An empty name is ignored. For any other name the map is written back even when
                // the key was absent.
                if (TextUtils.isEmpty(strAccount)){
                    return;
                }
                HashMap<String, String> userMap = PreferenceUtil.getMap(USERMAP);
                if (userMap.containsKey(strAccount)){
                    userMap.remove(strAccount);
                }
                PreferenceUtil.commintMap(USERMAP, userMap);
                popupStringList.remove(strAccount);
            }
        });
        popupListView = contentView.findViewById(R.id.lv_popup_window);
        popupListView.setAdapter(mPopupAdapter);
        popupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                TextView popup_item_text = view.findViewById(R.id.popup_item_text);
                String strAccount = popup_item_text.getText().toString();
                // A missing map entry gives null, which decryptPwd turns into "", so the password
                // field is cleared.
                String strPassword = decryptPwd(PreferenceUtil.getMap(USERMAP).get(strAccount));

                mPopupWindow.dismiss();

                // Moves the tapped account to the front, so the most recently picked account is
                // listed first.
                popupStringList.remove(position);
                popupStringList.add(0, strAccount);
                mPopupAdapter.notifyDataSetChanged();

                account_number.setText(strAccount);
                password_et.setText(strPassword);
            }
        });

        // 创建一个PopupWindow
        // 参数1：contentView 指定PopupWindow的内容
        // 参数2：width 指定PopupWindow的width
        // 参数3：height 指定PopupWindow的height
        // 宽度： 屏幕宽度减去60dp
        int width = CommonUtils.getScreenWidth(this) - CommonUtils.dp2px(60, this);
        // The last argument makes the window focusable; together with outside touch enabled, a tap
        // outside dismisses it.
        mPopupWindow = new PopupWindow(contentView, width, RelativeLayout.LayoutParams.WRAP_CONTENT, true);

        // 设置PopupWindow外部区域是否可触摸
        mPopupWindow.setOutsideTouchable(true); //设置PopupWindow可触摸
        mPopupWindow.setContentView(contentView); //设置包含视图
        mPopupWindow.setFocusable(true); // 设置PopupWindow可获得焦点
    }

    /**
     * Rebuilds the list from USERMAP's keys. Order follows HashMap iteration, so it is neither
     * sorted nor insertion order.
     */
    private void initPopupWindowData() {
        HashMap<String, String> userMap = PreferenceUtil.getMap(USERMAP);
        popupStringList.clear();
        for (Map.Entry<String, String> entry : userMap.entrySet()) {
            popupStringList.add(entry.getKey());
        }
    }

    /**
     * 记住的密码用 Android Keystore 中的密钥加密后再保存，返回 "IV,密文"（Base64）
     */
    private String encryptPwd(String password) throws Exception {
        // The cipher picks a fresh IV on every call, so the same password encrypted twice gives
        // different strings. The IV and the ciphertext with its tag are each Base64 encoded with
        // NO_WRAP and joined by a comma, which Base64 never emits, so decryptPwd can split on it.
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, getPwdKey());
        byte[] data = cipher.doFinal(password.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(cipher.getIV(), Base64.NO_WRAP) + "," + Base64.encodeToString(data, Base64.NO_WRAP);
    }

    /**
     * 解密 encryptPwd 保存的密码；为空或不是加密后的值（如以前保存的明文）时返回空串
     */
    private String decryptPwd(String saved) {
        try {
            // Expects "iv,ciphertext". A null, a value with no comma, bad Base64, a missing key or
            // a failed tag check all land in the catch and return "".
            String[] parts = saved.split(",");
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // The 128-bit tag length has to match the tag that encryption appended.
            cipher.init(Cipher.DECRYPT_MODE, getPwdKey(), new GCMParameterSpec(128, Base64.decode(parts[0], Base64.NO_WRAP)));
            return new String(cipher.doFinal(Base64.decode(parts[1], Base64.NO_WRAP)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 密码加密用的 AES 密钥，保存在 Android Keystore 中，不存在时生成
     */
    private SecretKey getPwdKey() throws Exception {
        // AndroidKeyStore must be loaded with null before use. The key is created on first use and
        // reused after that; if it is ever gone, a new key is made and every saved value decrypts
        // to "".
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        if (keyStore.containsAlias(PWD_KEY_ALIAS)) {
            return (SecretKey) keyStore.getKey(PWD_KEY_ALIAS, null);
        }
        KeyGenerator keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
        // The key is limited to GCM without padding, matching the transformation in encryptPwd.
        // Randomized encryption stays at its default, so callers must let the cipher choose the IV
        // rather than supply one.
        keyGenerator.init(new KeyGenParameterSpec.Builder(PWD_KEY_ALIAS, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                .build());
        return keyGenerator.generateKey();
    }

    /**
     * Opens a bottom sheet with five platform options, each handled by its own MineOnClick holding
     * this sheet.
     */
    public void show() {
        View windowView = getLayoutInflater().inflate(R.layout.login_selectplatform, null);
        final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(this);
        bottomSheetDialog.setContentView(windowView);
        // A BitmapDrawable with no bitmap draws nothing, so the sheet's window gets an empty
        // background behind the layout.
        bottomSheetDialog.getWindow().setBackgroundDrawable(new BitmapDrawable());

        bottomSheetDialog.show();
        // 得到view后还能进行任何操作，比如事件
        TextView txt_admin = windowView.findViewById(R.id.txt1);
        TextView txt_operator = windowView.findViewById(R.id.txt2);
        TextView txt_manufacturer = windowView.findViewById(R.id.txt3);
        TextView txt_store = windowView.findViewById(R.id.txt4);
        TextView txt_user = windowView.findViewById(R.id.txt5);

        txt_admin.setOnClickListener(new MineOnClick(bottomSheetDialog));
        txt_operator.setOnClickListener(new MineOnClick(bottomSheetDialog));
        txt_manufacturer.setOnClickListener(new MineOnClick(bottomSheetDialog));
        txt_store.setOnClickListener(new MineOnClick(bottomSheetDialog));
        txt_user.setOnClickListener(new MineOnClick(bottomSheetDialog));
    }

    /**
     * Copies the tapped option's text onto btn_share, records mloginID, closes the sheet, then
     * refreshes the login button style.
     */
    class MineOnClick implements View.OnClickListener {
        private BottomSheetDialog bottomSheetDialog = null;

        public MineOnClick(BottomSheetDialog bottomSheetDialog) {
            this.bottomSheetDialog = bottomSheetDialog;
        }

        @Override
        public void onClick(View v) {
            // The ids do not map in order: txt1 gives 0, txt2 gives 2, txt3 gives 1, txt4 gives 3
            // and txt5 gives 4.
            switch (v.getId()) {
                case R.id.txt1:
                    TextView txt1 = (TextView) v;
                    btn_share.setText(txt1.getText().toString());
                    mloginID = 0;
                    break;
                case R.id.txt2:
                    TextView txt2 = (TextView) v;
                    btn_share.setText(txt2.getText().toString());
                    mloginID = 2;
                    break;
                case R.id.txt3:
                    TextView txt3 = (TextView) v;
                    btn_share.setText(txt3.getText().toString());
                    mloginID = 1;
                    break;
                case R.id.txt4:
                    TextView txt4 = (TextView) v;
                    btn_share.setText(txt4.getText().toString());
                    mloginID = 3;
                    break;
                case R.id.txt5:
                    TextView txt5 = (TextView) v;
                    btn_share.setText(txt5.getText().toString());
                    mloginID = 4;
                    break;
            }
            bottomSheetDialog.dismiss();
            EditText shop_et = findViewById(R.id.account_number);
            EditText shop_pwd_et = findViewById(R.id.password_et);
            TextView loginButton = findViewById(R.id.login);

            String shop = shop_et.getText().toString();
            String pwd = shop_pwd_et.getText().toString();

            // This only switches to the enabled style and never back. The login click itself
            // checks just the account and password.
            if (!TextUtils.isEmpty((btn_share.getText().toString())) && !TextUtils.isEmpty(shop) && !TextUtils.isEmpty(pwd)) {
                loginButton.setBackgroundResource(R.drawable.shape2_2);
            }
        }
    }

    /**
     * Checks a fixed set of fields on every edit and reports through the listener whether all of
     * them hold text.
     */
    public class CheckEditForButton implements TextWatcher {
        private TextView mTextView;
        private EditText[] mEditTexts;
        private EditTextChangeListener mListener;

        /**
         * The listener must be set before the first edit, since afterTextChanged calls it without
         * a null check.
         */
        public void setListener(EditTextChangeListener mListener) {
            this.mListener = mListener;
        }

        public CheckEditForButton(TextView textView) {
            this.mTextView = textView;
        }

        /**
         * Replaces any earlier array rather than adding to it, and attaches this watcher to each
         * field.
         */
        public void addEditText(EditText... editTexts) {
            mEditTexts = editTexts;
            for (EditText editText : mEditTexts) {
                editText.addTextChangedListener(this);
            }
        }

        /**
         * Returns true as soon as any one field is empty, not only when all of them are.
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
         * For example, account "a" with an empty password reports false and disables the login
         * view.
         */
        @Override
        public void afterTextChanged(Editable s) {
            // 在text改变后做些操作
            if (allEditIsEmpty()) {
                //Button不可点击
                mListener.allHasContent(false);
                mTextView.setEnabled(false);
            } else {
                //可点击
                mListener.allHasContent(true);
                mTextView.setEnabled(true);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Finishes this activity directly.
        finish();
    }

    private void goLogin() {
        // On every failure path the loading dialog is hidden below; on success it stays up until
        // getLoginType ends.
        LoadingDialog.show(this, R.string.loadingFromInternet, false, null);
        String URL = "https://app.vendor.example:883/index.php/app/v1.0/login";

        Map<String, String> params = new HashMap<>();
        params.put("username", account_number.getText().toString());
        params.put("password", password_et.getText().toString());
        params.put("loginDevice", CommonUtils.getCellphoneKey());
        params.put("loginDeviceType", SPKeyGlobal.DEVICE_TYPE_ANDROID);

        // Common params are merged before the token is computed over the whole map, so the token
        // is not part of its own input.
        params.putAll(CommonUtils.getCommonParams());
        String strToken = CommonUtils.getToken(params);
        params.put("token", strToken);

        OkhttpUtil.okHttpPost(URL, params, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                LoadingDialog.gone();
                ToastUtil.showMsg(Login_Activity.this, R.string.internetWrong);
            }

            @Override
            public void onResponse(String response) {
                try {
                    LoginBean loginBean = GsonUtil.GsonToBean(response, LoginBean.class);
                    if (loginBean == null) {
                        LoadingDialog.gone();
                        ToastUtil.showMsg(Login_Activity.this, R.string.internetWrong);
                        return;
                    }
                    // A null result or data object throws here, and the catch below treats it like
                    // a network error.
                    if (loginBean.getResult().equals("1")) {
                        PreferenceUtil.commitString("key_user_sid", loginBean.getData().getSid());
                        PreferenceUtil.commitString("key_user_userkey", loginBean.getData().getUserkey());
                        PreferenceUtil.commitString("key_user_account", account_number.getText().toString());
                        PreferenceUtil.commitInt("key_login_identity", loginBean.getData().getLogin_identity());
                        PreferenceUtil.commitInt("key_login_company_id", loginBean.getData().getCompany_id());
                        PreferenceUtil.commitString("key_login_bind_phone", loginBean.getData().getPhone());

                        // The encrypted password is stored both as the single remembered value and
                        // under the account in USERMAP.
                        if (ck_remember_pwd.isChecked()) {
                            PreferenceUtil.commitBoolean(REMEMBER_PWD_PREF, true);
                            PreferenceUtil.commitString(ACCOUNT_PREF, account_number.getText().toString());
                            String savedPwd = encryptPwd(password_et.getText().toString());
                            PreferenceUtil.commitString(PASSWORD_PREF, savedPwd);

                            // 如果包含且密码相同，则不作处理；否则进行追加或更新保存（密码加密后保存）
                            HashMap<String,String> userMaps = PreferenceUtil.getMap(USERMAP);
                            // A new account gives null, which decrypts to "" and never equals the
                            // non-empty typed password, so the entry is added. An unchanged
                            // password skips the write; a changed one overwrites the entry.
                            if (!password_et.getText().toString().equals(decryptPwd(userMaps.get(account_number.getText().toString())))){
                                userMaps.put(account_number.getText().toString(), savedPwd);
                                PreferenceUtil.commintMap(USERMAP, userMaps);
                            }

                        } else {
                            // Clears only the single remembered pair; USERMAP entries stay listed
                            // in the dropdown.
                            PreferenceUtil.commitBoolean(REMEMBER_PWD_PREF, false);
                            PreferenceUtil.commitString(ACCOUNT_PREF, "");
                            PreferenceUtil.commitString(PASSWORD_PREF, "");
                        }

                        // The session values are already saved; the login type request decides
                        // whether to open HomeBottom.
                        getLoginType();
                    } else {
                        LoadingDialog.gone();
                        ToastUtil.showMsg(loginBean.getMessage());
                    }

                } catch (Exception e) {
                    // Any exception ends here, including one from encryptPwd after the session
                    // preferences were written. The loading is hidden and the network error toast
                    // is shown.
                    e.printStackTrace();
                    LoadingDialog.gone();
                    ToastUtil.showMsg(Login_Activity.this, R.string.internetWrong);
                }
            }
        });
    }

    //自定義 EditText Change Listener
    public interface EditTextChangeListener {
        /**
         * Called with true when every watched field has text, false otherwise.
         */
        void allHasContent(boolean isAllHasContent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate's logged-out branch.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread because the handler writes to views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveSynStatusEvent(ScanResultBean scanResultBean) {
        if (scanResultBean == null)
            return;
        // Only type 4 results are handled, and the result must be exactly 12 characters; the
        // cursor is then placed after it.
        if (scanResultBean != null && scanResultBean.getType() == 4) {
            String strNetId = scanResultBean.getResult();
            if (strNetId.length() == 12){
                account_number.setText(strNetId);
                account_number.setSelection(strNetId.length());
            }else {
                ToastUtil.showMsg(getString(R.string.str_invalid_id));
            }
        }
    }

    /**
     * The "login" type extra tells ScanActivity which screen started it.
     */
    public void gotoScan() {
        Intent intent = new Intent(getBaseContext(), ScanActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("type", "login");
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Second step after a successful login. On code "200" it stores specialAuth and opens
     * HomeBottom; otherwise it hides the loading and shows the server message.
     */
    public void getLoginType() {
        String URL = "https://app.vendor.example:883/index.php/app/v1.0/device/getLoginType";

        Map<String, String> params = new HashMap<>();
        params.putAll(CommonUtils.getCommonParams());
        String strToken = CommonUtils.getToken(params);
        params.put("token", strToken);

        OkhttpUtil.okHttpPost(URL, params, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                LoadingDialog.gone();
                ToastUtil.showMsg(Login_Activity.this, R.string.internetWrong);
            }

            @Override
            public void onResponse(String response) {
                LogUtil.e("logintest","response=" + response);
                // The code is read as a String and compared with "200".
                Map<String, Object> objMap = GsonUtil.GsonToMaps(response);
                if (objMap == null) {
                    // An unparseable response reuses onFailure to hide the loading and show the
                    // network error.
                    onFailure(null, null);
                    return;
                }
                String code = (String) objMap.get("code");
                if ("200".equals(code)) {

                    Gson gson = new Gson();
                    // The data object is serialized back to JSON and parsed into its own map to
                    // read specialAuth.
                    String jsonStr = gson.toJson(objMap.get("data"));
                    LogUtil.e("logintest","jsonStr=" + jsonStr);
                    Map<String, Object> dataMap = GsonUtil.GsonToMaps(jsonStr);
                    String specialAuth = (String) dataMap.get("specialAuth");

                    // Saved before HomeBottom is started.
                    PreferenceUtil.commitString("login_specialAuth",specialAuth);

                    Intent intent = new Intent(Login_Activity.this, HomeBottom.class);
                    startActivity(intent);
                    finish();

                } else {
                    LoadingDialog.gone();
                    ToastUtil.showMsg((String) objMap.get("message"));
                }
            }
        });
    }
}
