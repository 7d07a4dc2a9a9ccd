/*
 * Screen where the user types a phone number and submits it. The submit click trims the input and
 * rejects an empty or malformed number with a toast. postBindPhone then shows a non-cancelable
 * loading dialog and posts the number together with the common parameters and a token. Its
 * callback dismisses the dialog first and then reports the outcome. Both back controls simply
 * finish the screen.
 */
package com.meltatec.ibms;

import android.os.Bundle;
import android.widget.EditText;

import com.meltatec.ibms.base.BaseAct;
import com.meltatec.ibms.bean.BaseResponse;
import com.meltatec.ibms.constant.URLConstant;
import com.meltatec.ibms.loading.LoadingDialog;
import com.meltatec.ibms.okhttp.CallBackUtil;
import com.meltatec.ibms.okhttp.OkhttpUtil;
import com.meltatec.ibms.util.CommonUtils;
import com.meltatec.ibms.util.GsonUtil;
import com.meltatec.ibms.util.PreferenceUtil;
import com.meltatec.ibms.util.StringUtil;
import com.meltatec.ibms.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

/**
 * Binds a phone number to the account (modify/editPhone). On success the number is stored as
 * key_login_bind_phone, which stops the home screen's bind-phone prompt, and the screen closes.
 */
public class BindPhone extends BaseAct {

    private EditText etPhone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bind_phone);
        addActivity(this);

        findViewById(R.id.back).setOnClickListener(v -> finish());
        findViewById(R.id.flBack).setOnClickListener(v -> finish());
        etPhone = findViewById(R.id.et_phone);
        findViewById(R.id.tv_submit).setOnClickListener(v -> {
            // The input is trimmed so that surrounding spaces neither count as input nor reach the
            // format check.
            String phone = etPhone.getText().toString().trim();
            if (StringUtil.isEmpty(phone)) {
                ToastUtil.showMsg(getString(R.string.enter_phonenumber_hint));
                return;
            }
            if (!CommonUtils.isMobile(phone)) {
                ToastUtil.showMsg(getString(R.string.error_phone_number_hint));
                return;
            }
            postBindPhone(phone);
        });
    }

    private void postBindPhone(String phone) {
        LoadingDialog.show(BindPhone.this, R.string.loadingFromInternet, false, null);
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        // getToken receives the map as it stands, so every other parameter is added before it and
        // the token goes in last.
        params.putAll(CommonUtils.getCommonParams());
        params.put("token", CommonUtils.getToken(params));
        OkhttpUtil.okHttpPost(URLConstant.BIND_PHONE, params, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                // The dialog is dismissed on every path before any toast, so a failed call never
                // leaves the screen blocked.
                LoadingDialog.gone();
                ToastUtil.showMsg(BindPhone.this, R.string.internetWrong);
            }

            @Override
            public void onResponse(String response) {
                LoadingDialog.gone();
                BaseResponse bean = GsonUtil.GsonToBean(response, BaseResponse.class);
                // A null bean, meaning no usable reply, gets the same network-error toast as a
                // failed call.
                if (bean == null) {
                    ToastUtil.showMsg(BindPhone.this, R.string.internetWrong);
                } else if ("1".equals(bean.getResult())) {
                    // The number is stored before finish, so the screen that resumes next already
                    // sees it.
                    PreferenceUtil.commitString("key_login_bind_phone", phone);
                    ToastUtil.showMsg(getString(R.string.str_bind_phone_success));
                    finish();
                } else {
                    ToastUtil.showMsg(bean.getMessage());
                }
            }
        });
    }
}
