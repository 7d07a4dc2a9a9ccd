/*
 * Shows one repair report. onCreate reads the report id from the launching intent and posts it
 * with the shared request parameters and a token. On a successful reply it fills five text views
 * and appends one image view per report picture to llImages. ButterKnife injects the views before
 * the request starts, so the callback can write to them, and both back controls close the screen.
 */
package com.meltatec.ibms;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.meltatec.ibms.base.BaseAct;
import com.meltatec.ibms.bean.RepairsDetailBean;
import com.meltatec.ibms.image.ViewAdapter;
import com.meltatec.ibms.loading.LoadingDialog;
import com.meltatec.ibms.okhttp.CallBackUtil;
import com.meltatec.ibms.okhttp.OkhttpUtil;
import com.meltatec.ibms.util.CommonUtils;
import com.meltatec.ibms.util.GsonUtil;
import com.meltatec.ibms.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class Repair_details extends BaseAct {
    @BindView(R.id.tvDeviceNo)
    TextView tvDeviceNo;
    @BindView(R.id.tvIMEI)
    TextView  tvIMEI;
    @BindView(R.id.tvStatus)
    TextView  tvStatus;
    @BindView(R.id.tvType)
    TextView  tvType;
    @BindView(R.id.tvConent)
    TextView  tvConent;
    /**
     * Holds the report pictures; loadDiyImages only appends to it, so a second successful load
     * would show each picture twice.
     */
    @BindView(R.id.llImages)
    LinearLayout llImages;

    /**
     * Report id from the "id" intent extra; it is null if the extra is absent and is sent as is.
     */
    private String id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.repair_list_bottom_details);
        addActivity(this);
        // Must run before getRepairsDetail so the bound fields are set when the reply arrives.
        ButterKnife.bind(this);
        id = getIntent().getStringExtra("id");
        getRepairsDetail();
        ImageView back3_1 = findViewById(R.id.back3_1);
        back3_1.setOnClickListener(new View.OnClickListener() {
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
    }

    private void getRepairsDetail() {
        Map<String, String> params = new HashMap<>();
        params.put("id", id);
        params.putAll(CommonUtils.getCommonParams());
        // The token is added last, so getToken receives a map holding the id and the common
        // parameters but not the token itself.
        params.put("token", CommonUtils.getToken(params));
        OkhttpUtil.okHttpPost("https://app.example:883/index.php/app/v1.0/repairs/detail", params,
                new CallBackUtil.CallBackString() {
                    @Override
                    public void onFailure(Call call, Exception e) {
                        ToastUtil.showMsg(Repair_details.this, R.string.internetWrong);
                    }
                    @Override
                    public void onResponse(String response) {
                        try {
                            RepairsDetailBean bean = GsonUtil.GsonToBean(response, RepairsDetailBean.class);
                            // A reply that does not parse to a bean closes any loading dialog and
                            // reports a network error.
                            if (bean==null){
                                LoadingDialog.gone();
                                ToastUtil.showMsg(Repair_details.this, R.string.internetWrong);
                                return;
                            }
                            // Only result "1" fills the views; any other result shows the server
                            // message. A null result or null data throws here and is only logged
                            // by the catch below.
                            if (bean.getResult().equals("1")){
                                tvDeviceNo.setText(bean.getData().getDevice_no());
                                tvIMEI.setText(bean.getData().getDevice_imei());
                                tvStatus.setText(bean.getData().getStatus_title());
                                tvType.setText(bean.getData().getDevice_type_title());
                                tvConent.setText(bean.getData().getReport_content());
                                loadDiyImages(bean);
                            }else {
                                ToastUtil.showMsg(bean.getMessage());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Each picture fills a box whose width is the screen width less 155 dp, e.g. 1080 px less 465
     * px at density 3 gives 615 px; both placeholders are the launcher background.
     */
    private void loadDiyImages(RepairsDetailBean bean){
        // A null picture list or any failure stops the loop and is only logged; pictures already
        // added stay.
        try {
            for (String url : bean.getData().getReport_content_imgs()){
                ImageView iv = new ImageView(this);
                iv.setScaleType(ImageView.ScaleType.FIT_XY);
                ViewAdapter.setDIYImageUri(iv, url, CommonUtils.getScreenWidth(this)-CommonUtils.dp2px(155, this), R.drawable.ic_launcher_background, R.drawable.ic_launcher_background);
                llImages.addView(iv);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
