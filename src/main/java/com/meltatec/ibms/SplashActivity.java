/*
 * Entry screen that picks a background by screen shape and then routes the user. A user who is not
 * logged in goes straight to Login_Activity. A logged-in user waits for getLoginType, which on
 * code "200" stores the specialAuth value and opens HomeBottom. While alive, the screen listens on
 * the default EventBus for responses with code "-200", which log the user out; it registers in
 * onCreate and unregisters in onDestroy.
 */
package com.meltatec.ibms;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.meltatec.ibms.base.BaseAct;
import com.meltatec.ibms.bean.BaseResponse;
import com.meltatec.ibms.image.ViewAdapter;
import com.meltatec.ibms.loading.LoadingDialog;
import com.meltatec.ibms.okhttp.CallBackUtil;
import com.meltatec.ibms.okhttp.OkhttpUtil;
import com.meltatec.ibms.util.CommonUtils;
import com.meltatec.ibms.util.GsonUtil;
import com.meltatec.ibms.util.LogUtil;
import com.meltatec.ibms.util.PreferenceUtil;
import com.meltatec.ibms.util.StatusBarUtil;
import com.meltatec.ibms.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SplashActivity extends BaseAct {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_splash);
        StatusBarUtil.immersive(this);
        ButterKnife.bind(this);
        addActivity(this);
        EventBus.getDefault().register(this);

        ImageView ivBg = findViewById(R.id.ivBg);
        float width = CommonUtils.getScreenWidth(this);
        float height = CommonUtils.getScreenHeight(this);
        // The 0.01 keeps the division defined when the width reads as zero. A 1080×2340 screen
        // gives about 2.17 and takes ic_splash_bg; 1080×1920 gives about 1.78 and takes
        // ic_splash_bg2.
        float ratio = height/(width+0.01F);
        ViewAdapter.setImageResId(ivBg, ratio>1.8?R.drawable.ic_splash_bg:R.drawable.ic_splash_bg2);

        if (CommonUtils.isLogined()){
            getLoginType();
        }else {
            startActivity(new Intent(SplashActivity.this, Login_Activity.class));
            // Finishing removes the splash screen from the back stack, so Back from login does not
            // return here.
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread, which the toast and the navigation to login need; responses
     * with any other code are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveSynStatusEvent(BaseResponse bean) {
        LogUtil.e("============", "统一处理-200 sid失效跳转登录");
        if (bean!=null && TextUtils.equals(bean.getCode(), "-200")){
            ToastUtil.showMsg(BaseApplication.instance.getContext().getString(R.string.logon_failure));
            CommonUtils.postPushUnbind();
            CommonUtils.logoutToLogin(this);
            // Stops further "-200" events from repeating the logout while this screen finishes.
            EventBus.getDefault().unregister(this);
        }
    }

    public void getLoginType() {
        Map<String, String> params = new HashMap<>();
        params.putAll(CommonUtils.getCommonParams());
        // The token is computed from a map that holds only the common parameters at this point.
        params.put("token", CommonUtils.getToken(params));
        OkhttpUtil.okHttpPost("https://app.example:883/index.php/app/v1.0/device/getLoginType", params,
                new CallBackUtil.CallBackString() {
                    @Override
                    public void onFailure(Call call, Exception e) {
                        LoadingDialog.gone();
                        ToastUtil.showMsg(SplashActivity.this, R.string.internetWrong);
                    }

                    @Override
                    public void onResponse(String response) {
                        LogUtil.e("logintest", "response=" + response);
                        Map resultMap = GsonUtil.GsonToMaps(response);
                        if (resultMap == null) {
                            // An unparsable reply is handled as a network failure, with null for
                            // both the call and the exception.
                            onFailure(null, null);
                            return;
                        }
                        // The cast assumes the code arrives as a string, and it is compared as the
                        // text "200".
                        String code = (String) resultMap.get("code");

                        if ("200".equals(code)) {
                            Gson gson = new Gson();
                            // Re-serialises the data object to JSON so it can be parsed as its own
                            // map; specialAuth is stored under "login_specialAuth" before
                            // HomeBottom opens.
                            String jsonStr = gson.toJson(resultMap.get("data"));
                            LogUtil.e("logintest", "jsonStr=" + jsonStr);

                            Map dataMap = GsonUtil.GsonToMaps(jsonStr);
                            PreferenceUtil.commitString("login_specialAuth", (String) dataMap.get("specialAuth"));

                            Intent intent = new Intent(SplashActivity.this, HomeBottom.class);
                            startActivity(intent);
                            finish();
                        } else {
                            // Any other code hides the loading dialog and keeps the splash screen,
                            // showing the server message.
                            LoadingDialog.gone();
                            ToastUtil.showMsg((String) resultMap.get("message"));
                        }
                    }
                });
    }
}
