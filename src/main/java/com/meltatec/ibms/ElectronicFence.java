/*
 * An activity that lists the electronic fences of one device, which it gets from intent extras
 * along with a current latitude and longitude. Each onResume posts the device id, the common
 * parameters and a token to the fence index endpoint. On success it fills the adapter's rows,
 * shared address and current user id, rebuilds existNums in the same order, and shows or hides the
 * empty view. It then starts a reverse geocode of the current point, and a result with code 1000
 * replaces the address on every row. Tapping a row opens the details screen for that fence, and
 * the add button opens it in add mode.
 */
package com.meltatec.ibms;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.meltatec.ibms.base.BaseAct;
import com.meltatec.ibms.bean.ElectronicFenceBean;
import com.meltatec.ibms.okhttp.CallBackUtil;
import com.meltatec.ibms.okhttp.OkhttpUtil;
import com.meltatec.ibms.util.CommonUtils;
import com.meltatec.ibms.util.GsonUtil;
import com.meltatec.ibms.util.ToastUtil;
import com.meltatec.ibms.widget.QSNotDataNetworkView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class ElectronicFence extends BaseAct implements GeocodeSearch.OnGeocodeSearchListener {
    private RecyclerView lRecyclerView;
    private ElectronicFenceAdapter lAdapter;
    private String divice_id;
    private String device_no;
    /**
     * Numbers of the loaded fences, kept in the same order as the adapter's list so that an index
     * in one names the same fence in the other; the adapter shrinks it on delete.
     */
    public ArrayList<String> existNums = new ArrayList<>();
    private double curLat;
    private double curLng;
    private GeocodeSearch geocoderSearch;
    @BindView(R.id.qsNoDataView)
    QSNotDataNetworkView qsNoDataView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.electronic_fence);
        ButterKnife.bind(this);
        divice_id = getIntent().getStringExtra("divice_id");
        device_no = getIntent().getStringExtra("device_no");
        // Both fall back to -1 when the extra is absent; they are passed on to the details screen
        // and used as the reverse-geocode point.
        curLat = getIntent().getDoubleExtra("curLat",-1);
        curLng = getIntent().getDoubleExtra("curLng",-1);

        initView();
        setAdapter();
        ((ImageView) findViewById(R.id.back14)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        findViewById(R.id.flBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.textView49)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Add mode: an empty elementNum, isAddFence set to true, and the numbers already
                // in use so the details screen can see them.
                Intent intent = new Intent(ElectronicFence.this, ElectronicFenceDetails.class);
                intent.putExtra("device_id", divice_id);
                intent.putExtra("device_no", device_no);
                intent.putExtra("elementNum", "");
                intent.putExtra("isAddFence", true);
                intent.putExtra("curLat", curLat);
                intent.putExtra("curLng", curLng);
                intent.putStringArrayListExtra("existNums", existNums);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading here rather than in onCreate refreshes the list each time the user returns from
        // the details screen.
        getElefenceIndex();
    }

    private void initView() {
        lRecyclerView = findViewById(R.id.recyclerview);
    }

    private void setAdapter() {
        lRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        lAdapter = new ElectronicFenceAdapter(this, new ElectronicFenceAdapter.OnItemClickListener() {
            @Override
            public void ItemClick(ElectronicFenceBean.DataBean.RowItem item) {
                // Edit mode: the tapped fence's number is sent, with no isAddFence flag and no
                // existNums.
                Intent intent = new Intent(ElectronicFence.this, ElectronicFenceDetails.class);
                intent.putExtra("device_id", divice_id);
                intent.putExtra("device_no", device_no);
                intent.putExtra("elementNum", item.getNumber());
                intent.putExtra("curLat", curLat);
                intent.putExtra("curLng", curLng);
                startActivity(intent);
            }
        });
        lRecyclerView.setAdapter(lAdapter);
        lRecyclerView.setItemAnimator(new DefaultItemAnimator());
    }

    private void getElefenceIndex() {
        Map<String, String> params = new HashMap<>();
        params.put("device_id", divice_id);
        // The token is computed from the map as it stands, the device id plus the common
        // parameters, and only then put into the map.
        params.putAll(CommonUtils.getCommonParams());
        String token = CommonUtils.getToken(params);
        params.put("token", token);
        OkhttpUtil.okHttpPost("https://app.fenceserver.example:883/index.php/app/v1.0/elefence/index", params, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                ToastUtil.showMsg(ElectronicFence.this, R.string.internetWrong);
            }

            @Override
            public void onResponse(String response) {
                try {

                    ElectronicFenceBean lBean = GsonUtil.GsonToBean(response, ElectronicFenceBean.class);
                    if (lBean == null) {
                        ToastUtil.showMsg(ElectronicFence.this, R.string.internetWrong);
                    } else {
                        // "1" marks success; any other result shows the server's message and the
                        // empty view.
                        if (lBean.getResult().equals("1")) {
                            // Clearing before adding keeps repeated onResume loads from
                            // duplicating rows.
                            lAdapter.mList.clear();
                            lAdapter.mList.addAll(lBean.getData().getRows());
                            // The server's address is shown on every row until a reverse geocode
                            // replaces it.
                            lAdapter.address = lBean.getData().getAddress().toString();
                            lAdapter.now_user_id = lBean.getData().getNow_user_id();
                            lAdapter.notifyDataSetChanged();

                            // Rebuilt from mList in index order, so existNums.get(i) and
                            // mList.get(i) refer to the same fence.
                            existNums.clear();
                            for (int i = 0; i < lAdapter.mList.size(); i++) {
                                ElectronicFenceBean.DataBean.RowItem item = lAdapter.mList.get(i);
                                existNums.add(item.getNumber());
                            }
                            // The empty view shows only when no rows came back.
                            if (lAdapter.getItemCount() == 0) {
                                qsNoDataView.getInstance().setCurrentType(QSNotDataNetworkView.TYPE_ELECTRONIC_FENCE).setVisibility(View.VISIBLE);
                            } else {
                                qsNoDataView.getInstance().setCurrentType(QSNotDataNetworkView.TYPE_ELECTRONIC_FENCE).setVisibility(View.GONE);
                            }
                            // A new search object is made on each successful load, and its answer
                            // arrives in onRegeocodeSearched; the query uses a radius of 200 and
                            // AMap coordinates.
                            geocoderSearch = new GeocodeSearch(ElectronicFence.this);
                            geocoderSearch.setOnGeocodeSearchListener(ElectronicFence.this);
                            LatLonPoint mLatLonPoint = new LatLonPoint(curLat, curLng);
                            RegeocodeQuery regeocodeQuery = new RegeocodeQuery(mLatLonPoint, 200, GeocodeSearch.AMAP);
                            geocoderSearch.getFromLocationAsyn(regeocodeQuery);
                        } else {
                            qsNoDataView.getInstance().setCurrentType(QSNotDataNetworkView.TYPE_ELECTRONIC_FENCE).setVisibility(View.VISIBLE);
                            ToastUtil.showMsg(lBean.getMessage());
                        }
                    }
                } catch (Exception e) {
                    // A parse failure or a missing field in the reply lands here and shows the
                    // empty view, without a toast.
                    qsNoDataView.getInstance().setCurrentType(QSNotDataNetworkView.TYPE_ELECTRONIC_FENCE).setVisibility(View.VISIBLE);
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        // The same address is written for every row, so all rows are redrawn. A failed lookup
        // (any code but 1000) brings no result and keeps the server's address.
        if(lAdapter!=null && rCode == 1000){
            lAdapter.address = result.getRegeocodeAddress().getFormatAddress();
            lAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Required by the listener interface; only reverse lookups are started, so nothing is done
     * here.
     */
    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

    }
}
