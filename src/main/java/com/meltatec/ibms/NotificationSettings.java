/*
 * Shows the account's push-notification switch and lets the user toggle it. Every onResume fetches
 * the current state into pushSwitchBean, whose push_switch value picks the open or closed icon. A
 * tap sends the opposite value. When the server answers result "1", the new value is written back
 * into pushSwitchBean and the icon, so the next tap flips it again. Both back controls finish the
 * activity.
 */
package com.meltatec.ibms;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.meltatec.ibms.base.BaseAct;
import com.meltatec.ibms.bean.PushSwitchBean;
import com.meltatec.ibms.loading.LoadingDialog;
import com.meltatec.ibms.okhttp.CallBackUtil;
import com.meltatec.ibms.okhttp.OkhttpUtil;
import com.meltatec.ibms.util.CommonUtils;
import com.meltatec.ibms.util.GsonUtil;
import com.meltatec.ibms.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationSettings extends BaseAct {

    @BindView(R.id.notificationsettings)
    TextView tvNotificationsettings;
    /**
     * Holds the last fetched switch state and stays null until a fetch parses. setPushSwitch reads
     * it to choose the next value and updates it after a successful change.
     */
    private PushSwitchBean pushSwitchBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notificationsettings);
        addActivity(this);
        ButterKnife.bind(this);
        // This is the same view that ButterKnife.bind just put into tvNotificationsettings.
        TextView notification = findViewById(R.id.notificationsettings);
        notification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPushSwitch();
            }
        });

         findViewById(R.id.flBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        ImageView backBtn = findViewById(R.id.back6);


        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching in onResume means that returning to this screen shows the server's current
        // state.
        getPushSwitch();
    }

    private void getPushSwitch() {
        // The fetch sends only the common parameters, plus a token computed over them.
        Map<String, String> param = new HashMap<>();
        param.putAll(CommonUtils.getCommonParams());
        String token = CommonUtils.getToken(param);
        param.put("token", token);

        OkhttpUtil.okHttpPost("https://app.service.example:883/index.php/app/v1.0/user/getPushSwitch", param, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, final Exception e) {
                ToastUtil.showMsg(NotificationSettings.this, R.string.internetWrong);
            }

            @Override
            public void onResponse(String response) {
                setPushStatus(response);

            }
        });
    }

    private void setPushStatus(String response) {
        // The dialog is hidden before parsing, so every outcome, exceptions included, leaves it
        // gone.
        LoadingDialog.gone();
        try {
            pushSwitchBean = GsonUtil.GsonToBean(response, PushSwitchBean.class);
            if (pushSwitchBean == null) {
                ToastUtil.showMsg(this, R.string.internetWrong);
                return;
            }

            if (pushSwitchBean.getResult().equals("1")) {
                // A push_switch of 0 shows the closed icon, and any other value shows the open
                // icon.
                tvNotificationsettings.setBackgroundResource(pushSwitchBean.getData().getPush_switch() == 0 ? R.drawable.icon_test_close2 : R.drawable.icon_test_open2);
            } else {
                ToastUtil.showMsg(pushSwitchBean.getMessage());
            }
        } catch (Exception e) {
            // Parse errors are only printed; the icon keeps its previous look.
            e.printStackTrace();
        }
    }

    private void setPushSwitch() {
        // 切换推送开关：当前关闭则打开，否则关闭
        int push_switch = 1;
        // If no state has been loaded yet (null bean or data), the default 1 is sent, so the first
        // tap turns pushes on. If a state is loaded, any nonzero value sends 0.
        if (pushSwitchBean != null &&pushSwitchBean.getData()!=null) {
            if (pushSwitchBean.getData().getPush_switch() != 0 ) {
                push_switch = 0;
            }
        }

        // The loading dialog is not cancelable, and both the failure and response callbacks
        // dismiss it.
        LoadingDialog.show(this, R.string.loadingFromInternet, false,null);
        Map<String, String> param = new HashMap<>();
        param.put("push_switch",String.valueOf(push_switch));
        param.putAll(CommonUtils.getCommonParams());
        // The token is computed after push_switch and the common parameters are in the map, so it
        // covers both.
        String token = CommonUtils.getToken(param);
        param.put("token", token);
        // An effectively final copy is needed so that the anonymous callback can read the value
        // that was sent.
        final int finalPush_switch = push_switch;
        OkhttpUtil.okHttpPost("https://app.service.example:883/index.php/app/v1.0/user/setPushSwitch", param, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, final Exception e) {
                LoadingDialog.gone();
                ToastUtil.showMsg(NotificationSettings.this, R.string.internetWrong);
            }

            @Override
            public void onResponse(String response) {
                try {
                    LoadingDialog.gone();
                    JSONObject jsonObject = new JSONObject(response);
                    // The icon and the local state change only when result is "1"; any other
                    // result leaves them unchanged, so the next tap sends the same value again.
                    if (jsonObject.getString("result").equals("1")) {
                        // Writing back makes the next tap toggle from the new value. If no state
                        // was loaded, nothing is written back, and the next tap sends 1 again.
                        if (pushSwitchBean != null && pushSwitchBean.getData() != null) {
                            pushSwitchBean.getData().setPush_switch(finalPush_switch);
                        }
                        tvNotificationsettings.setBackgroundResource(finalPush_switch==0?R.drawable.icon_test_close2:R.drawable.icon_test_open2);
                    }
                } catch (JSONException e) {
                    // A response that is not JSON, or has no "result" key, lands here and is only
                    // printed.
                    e.printStackTrace();
                }

            }
        });
    }
}
