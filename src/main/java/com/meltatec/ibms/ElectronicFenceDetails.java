/*
 * Shows one device's electronic fence on an AMap map and lets the user draw, undo and save the
 * fence's polygon vertices. The intent supplies the device id and number, the fence number, the
 * device position, whether a new fence is being added, and the numbers already in use. While in
 * edit mode, each map tap appends a point to mEditList, and drawPolygon redraws the outline and
 * the vertex markers from that list. Saving a new fence posts the vertices to the add endpoint.
 * Saving an edited fence first deletes the old fence by number and adds the current vertices once
 * the delete succeeds. A reverse-geocode of the device position fills the address line, and the
 * device marker's info window shows the text kept in mWindowText.
 */
package com.meltatec.ibms;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polygon;
import com.amap.api.maps.model.PolygonOptions;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.meltatec.ibms.base.BaseAct;
import com.meltatec.ibms.bean.ElectronicFenceBean;
import com.meltatec.ibms.bean.FenceDetailBean;
import com.meltatec.ibms.okhttp.CallBackUtil;
import com.meltatec.ibms.okhttp.OkhttpUtil;
import com.meltatec.ibms.util.CommonUtils;
import com.meltatec.ibms.util.GsonUtil;
import com.meltatec.ibms.util.LogUtil;
import com.meltatec.ibms.util.StringUtil;
import com.meltatec.ibms.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class ElectronicFenceDetails extends BaseAct implements LocationSource, AMapLocationListener,
        AMap.OnMarkerClickListener, AMap.InfoWindowAdapter, AMap.OnMapClickListener, GeocodeSearch.OnGeocodeSearchListener {
    private RadioGroup mGPSModeGroup;
    private MapView mapView;
    private AMap aMap;
    private LocationSource.OnLocationChangedListener mListener;
    private AMapLocationClient mlocationClient;
    private AMapLocationClientOption mLocationOption;
    private GeocodeSearch geocoderSearch;
    /**
     * Filled from the intent in onCreate; elementNum is replaced by the number typed in the dialog
     * when adding a fence.
     */
    private String device_id, device_no, elementNum;
    /**
     * Chooses how a save works: true posts the add directly, false means an existing fence that
     * must be deleted before it is re-added; it is set to true after a delete succeeds.
     */
    private boolean isAddFence = false;
    /**
     * Gates map taps and undo. It is true from the start when adding; when viewing, it becomes
     * true after the first tap on tvEdit.
     */
    private boolean isEdit = false;
    /**
     * Default to -1 when the extras are absent; used for the device marker, the camera and the
     * reverse-geocode query.
     */
    private double curLat, curLng;
    /**
     * Kept in tap order, which is the vertex order drawn and sent to the server; the list is
     * replaced as a whole when a stored fence loads.
     */
    private List<LatLng> mEditList = new ArrayList<>();//存放多边形经纬度的集合
    /**
     * Compared with the trimmed dialog input so that a number already taken is refused.
     */
    private ArrayList<String> existNums = new ArrayList<>();//已存在的围栏编号
    /**
     * The fixed device-position marker, and the only marker whose click opens the info window.
     */
    private Marker clickMaker;
    @BindView(R.id.tvAddress)
    TextView tvAddress;
    @BindView(R.id.tvEdit)
    TextView tvEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because window features cannot be requested once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.electronic_fence_details);
        CommonUtils.switchLanguage(ElectronicFenceDetails.this);
        // Assigns tvAddress and tvEdit through the generated binding; both are used further down
        // in this method, so binding has to happen here.
        ButterKnife.bind(this);
        mapView = findViewById(R.id.map3);
        // Has to run before init(), which reads the map from mapView.
        mapView.onCreate(savedInstanceState);// 此方法必须重写
        init();
        addActivity(this);
        // Extras are read before the marker, the camera and the fence request use them.
        device_id = getIntent().getStringExtra("device_id");
        device_no = getIntent().getStringExtra("device_no");
        elementNum = getIntent().getStringExtra("elementNum");
        isAddFence = getIntent().getBooleanExtra("isAddFence", false);
        curLat = getIntent().getDoubleExtra("curLat", -1);
        curLng = getIntent().getDoubleExtra("curLng", -1);
        // Replaces the empty list set on the field with the list passed in the intent.
        existNums = getIntent().getStringArrayListExtra("existNums");
        //返回
        findViewById(R.id.back15).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ElectronicFenceDetails.this.finish();
            }
        });
        //返回
        findViewById(R.id.flBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ElectronicFenceDetails.this.finish();
            }
        });
        //撤销上一个点
        findViewById(R.id.iv_undo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteMarker();
            }
        });
        //定位到设备位置
        findViewById(R.id.iv_loacate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Re-centres the camera on the device position at zoom 15.
                moveAMap(curLat, curLng);
            }
        });
        // Two lines: fence number and device number. The text is rebuilt whenever elementNum
        // changes or a stored fence loads.
        mWindowText = getString(R.string.electronic_fence_number) + elementNum + "\n" + getString(R.string.device_number_colon) + device_no;
        // Three states: in add mode a tap saves directly; in view mode the first tap enters edit
        // mode and relabels the button Save; the next tap saves through delete then add.
        tvEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isAddFence) {
                    // A save needs a fence number; without one it stops at a prompt and sends
                    // nothing.
                    if (StringUtil.isEmpty(elementNum)) {
                        ToastUtil.showMsg(getString(R.string.enter_fence_number));
                        return;
                    }
                    addElement(device_id, elementNum);
                } else {
                    if (!isEdit) {
                        isEdit = true;
                        tvEdit.setText(R.string.res_save);
                    } else {
                        if (StringUtil.isEmpty(elementNum)) {
                            ToastUtil.showMsg(getString(R.string.enter_fence_number));
                            return;
                        }
                        // Only the delete starts here; the add runs from the delete's success
                        // callback, using the vertices as they are at that moment.
                        delectElefence(elementNum);
                    }
                }
            }
        });
        // 添加不可拖动的Marker(固定的)
        clickMaker = aMap.addMarker(new MarkerOptions().position(new LatLng(curLat, curLng))
                .draggable(false)
                .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(),
                        R.mipmap.new_icon_store_position))));
        // Tag 1 is what onMarkerClick checks before opening the info window; vertex markers carry
        // no tag.
        clickMaker.setObject(1);
        moveAMap(curLat, curLng);
        // Add mode: the screen is editable at once, and 500 ms later the dialog asks for the new
        // fence number.
        if (isAddFence) {
            isEdit = true;
            tvEdit.setText(R.string.res_save);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showInputDialog();
                }
            }, 500);
        } else {
            // View mode: fetches the stored vertices by device id and fence number; each + ""
            // turns an absent extra into the text "null".
            isEdit = false;
            tvEdit.setVisibility(View.VISIBLE);
            getElefenceInfo(device_id + "", elementNum + "");
        }
        try {
            // Asynchronous reverse-geocode of the device position; the address arrives in
            // onRegeocodeSearched.
            geocoderSearch = new GeocodeSearch(this);
            geocoderSearch.setOnGeocodeSearchListener(this);
            LatLonPoint latLonPoint = new LatLonPoint(curLat, curLng);
            RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200,
                    GeocodeSearch.AMAP);// 第一个参数表示一个Latlng(经纬度)，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
            geocoderSearch.getFromLocationAsyn(query);// 设置异步逆地理编码请求
        } catch (AMapException e) {
            e.printStackTrace();
        }

    }


    /**
     * Modal dialog that asks for a new fence number. Return leaves the screen; Confirm closes the
     * dialog only for a non-empty number that is not already in use.
     */
    private void showInputDialog() {
        final AlertDialog alertDialog = new AlertDialog.Builder(ElectronicFenceDetails.this).create();
        // The dialog view is inflated with the context held by BitmapDescriptorFactory, not with
        // this activity.
        Context context = BitmapDescriptorFactory.getContext();
        View view = View.inflate(context, R.layout.toast10, null);
        alertDialog.setView(view);
        // With cancel disabled, only the two buttons can close the dialog.
        alertDialog.setCancelable(false);
        //透明背景
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        //让提示框消失的textView
        TextView toast15 = view.findViewById(R.id.text_toast15);
        // The layout's texts are overwritten with English ones only when the app language is
        // en_US.
        if (CommonUtils.getLanguage().equals("en_US")) {
            toast15.setText("Return");
        }
        toast15.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving without a number closes the whole screen, because add mode has nothing
                // to save under.
                alertDialog.cancel();
                finish();
            }
        });
        //编辑框
        final EditText etContent = view.findViewById(R.id.etContent);
        //标题
        TextView toast10_title = view.findViewById(R.id.toast10_title);
        if (CommonUtils.getLanguage().equals("en_US")) {
            etContent.setHint("Please enter fence number");
            toast10_title.setText("Please enter fence number");
        }
        //确认按钮
        TextView text_toast16 = view.findViewById(R.id.text_toast16);
        if (CommonUtils.getLanguage().equals("en_US")) {
            text_toast16.setText("Confirm");
        }
        text_toast16.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The duplicate check runs on trimmed text before the empty check; for example, "
                // 3 " is refused when "3" is already in existNums.
                if (existNums.contains(etContent.getText().toString().trim())) {
                    ToastUtil.showMsg(getString(R.string.str_fenct_number_exist));
                    return;
                }
                if (StringUtil.isNotEmpty(etContent.getText().toString().trim())) {
                    alertDialog.cancel();
                    // Stores the number and rebuilds the info-window text so that the device
                    // marker shows the new number.
                    elementNum = etContent.getText().toString().trim();
                    mWindowText = getString(R.string.electronic_fence_number) + elementNum + "\n" + getString(R.string.device_number_colon) + device_no;
                } else {
                    ToastUtil.showMsg(getString(R.string.enter_fence_number));
                }

            }
        });
        alertDialog.show();
    }

    /**
     * 初始化AMap对象
     */
    private void init() {
        // The guard sets the map up once and registers this activity for marker clicks, map clicks
        // and custom info windows.
        if (aMap == null) {
            aMap = mapView.getMap();
            aMap.getUiSettings().setZoomControlsEnabled(false);
            setUpMap();
            aMap.setOnMarkerClickListener(this);
            aMap.setInfoWindowAdapter(this);
            aMap.setOnMapClickListener(this);
        }
    }

    /**
     * 设置一些amap的属性
     */
    private void setUpMap() {
        // Registers this activity as the location source but keeps the location layer and button
        // off. The map language follows the app language.
        aMap.setLocationSource(this);// 设置定位监听
        aMap.getUiSettings().setMyLocationButtonEnabled(false);// 设置默认定位按钮是否显示
        aMap.setMyLocationEnabled(false);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
        aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
        if (CommonUtils.getLanguage().equals("en_US")) {
            aMap.setMapLanguage("en");
        } else {
            aMap.setMapLanguage("zh_cn");
        }
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
        // Stops and destroys the location client on every pause; activate builds a new one the
        // next time it runs.
        deactivate();
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        // The client may already be null, because deactivate clears it in onPause.
        if (null != mlocationClient) {
            mlocationClient.onDestroy();
        }
    }

    /**
     * The one fence outline on the map; drawPolygon removes it before adding the next one.
     */
    Polygon polygon;
    boolean isFirst = true;

    /**
     * 定位成功后回调函数
     */
    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // Location results are only logged when they fail; they never move the camera or change
        // the fence.
        if (mListener != null && amapLocation != null) {
            if (amapLocation != null && amapLocation.getErrorCode() == 0) {
                // 定位成功，不做处理
            } else {
                String errText = "定位失败," + amapLocation.getErrorCode() + ": "
                        + amapLocation.getErrorInfo();
                LogUtil.e("AmapErr", errText);
            }
        }
        if (isFirst && isAddFence) {
            isFirst = false;
        }
    }

    /**
     * 激活定位
     */
    @Override
    public void activate(LocationSource.OnLocationChangedListener listener) {
        // Keeps the map's listener and creates, configures and starts a high-accuracy client only
        // when none exists yet.
        mListener = listener;
        if (mlocationClient == null) {
            try {
                mlocationClient = new AMapLocationClient(this);
            } catch (Exception e) {
                e.printStackTrace();
            }

            mLocationOption = new AMapLocationClientOption();
            // 设置定位监听
            mlocationClient.setLocationListener(this);
            // 设置为高精度定位模式
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            // 设置定位参数
            mlocationClient.setLocationOption(mLocationOption);
            // 开始定位
            mlocationClient.startLocation();
        }
    }

    /**
     * 停止定位
     */
    @Override
    public void deactivate() {
        // Nulls the client after destroying it, so that a later activate builds a fresh one.
        mListener = null;
        if (mlocationClient != null) {
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
        }
        mlocationClient = null;
    }

    /**
     * 获取电子围栏信息
     */
    private void getElefenceInfo(String device_id, String elementNum) {
        // Request parameters: device id, fence number and the common parameters. getToken receives
        // the map with all of these, so the token is put last.
        Map<String, String> map = new HashMap<>();
        map.put("device_id", device_id);
        map.put("elementNum", elementNum);
        map.putAll(CommonUtils.getCommonParams());
        map.put("token", CommonUtils.getToken(map));
        OkhttpUtil.okHttpPost("https://app.service.example:883/index.php/app/v1.0/elefence/getElementInfo", map, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
            }

            @Override
            public void onResponse(String response) {
                try {
                    FenceDetailBean bean = GsonUtil.GsonToBean(response, FenceDetailBean.class);
                    if (bean != null) {
                        // Result "1" means success; any other result shows the server message.
                        if (bean.getResult().equals("1")) {
                            // Replaces the vertices with the server's list, parsed to doubles, and
                            // draws them. An empty or missing list leaves both the list and the
                            // map unchanged.
                            if (bean.getData().getCoordinate_set() != null && bean.getData().getCoordinate_set().size() > 0) {
                                mEditList = new ArrayList<>();
                                for (FenceDetailBean.DataBean.LatLng latLng : bean.getData().getCoordinate_set()) {
                                    mEditList.add(new LatLng(CommonUtils.getDouble(latLng.getLat()), CommonUtils.getDouble(latLng.getLng())));
                                }
                                drawPolygon(mEditList);
                                mWindowText = getString(R.string.electronic_fence_number) + elementNum + "\n" + getString(R.string.device_number_colon) + device_no;
                            }
                        } else {
                            ToastUtil.showMsg(bean.getMessage());
                        }
                    } else {
                        ToastUtil.showMsg(ElectronicFenceDetails.this, R.string.internetWrong);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 添加电子围栏
     */
    private void addElement(String device_id, String number) {
        // Sends the device id, the fence number and the vertices as a JSON array of string pairs.
        // For example, the vertex 31.2, 121.5 becomes "31.2" and "121.5".
        Map<String, String> map = new HashMap<>();
        map.put("device_id", device_id);
        map.put("number", number);
        List<FenceDetailBean.DataBean.LatLng> coordinate_set = new ArrayList<>();
        for (LatLng latLng : mEditList) {
            coordinate_set.add(new FenceDetailBean.DataBean.LatLng(latLng.latitude + "", latLng.longitude + ""));
        }
        map.put("coordinate_set", GsonUtil.GsonString(coordinate_set));
        map.putAll(CommonUtils.getCommonParams());
        map.put("token", CommonUtils.getToken(map));
        OkhttpUtil.okHttpPost("https://app.service.example:883/index.php/app/v1.0/elefence/addElement", map, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                ToastUtil.showMsg(ElectronicFenceDetails.this, R.string.internetWrong);
            }

            @Override
            public void onResponse(String response) {
                try {
                    FenceDetailBean bean = GsonUtil.GsonToBean(response, FenceDetailBean.class);
                    if (bean != null) {
                        // After a successful save the screen closes.
                        if (bean.getResult().equals("1")) {
                            ToastUtil.showMsg(getString(R.string.save_success));
                            finish();
                        } else {
                            ToastUtil.showMsg(bean.getMessage());
                        }
                    } else {
                        ToastUtil.showMsg(ElectronicFenceDetails.this, R.string.internetWrong);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 删除电子围栏
     */
    private void delectElefence(String number) {
        // The delete request carries only the fence number plus the common parameters and token;
        // the reply is read as an ElectronicFenceBean.
        Map<String, String> map = new HashMap<>();
        map.put("number", number);
        map.putAll(CommonUtils.getCommonParams());
        map.put("token", CommonUtils.getToken(map));
        OkhttpUtil.okHttpPost("https://app.service.example:883/index.php/app/v1.0/elefence/delElement", map, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                ToastUtil.showMsg(ElectronicFenceDetails.this, R.string.internetWrong);
            }

            @Override
            public void onResponse(String response) {
                try {
                    ElectronicFenceBean bean = GsonUtil.GsonToBean(response, ElectronicFenceBean.class);
                    if (bean != null) {
                        if (bean.getResult().equals("1")) {
                            // The add starts only after the delete reports result 1. It sends the
                            // current vertices and reads the fields, not the number parameter.
                            // The old fence is gone now, so a later save only adds.
                            isAddFence = true;
                            addElement(device_id, elementNum);
                        } else {
                            ToastUtil.showMsg(bean.getMessage());
                        }
                    } else {
                        ToastUtil.showMsg(ElectronicFenceDetails.this, R.string.internetWrong);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 将地图视角移动到指定位置
     */
    private void moveAMap(double lat, double lng) {
        // Jumps without animation to the given point at zoom 15, with no tilt and no bearing.
        CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(
                lat, lng), 15f, 0, 0));
        aMap.moveCamera(cameraUpdate);
    }

    /**
     * One marker per vertex from the last draw; it is emptied and refilled on each draw.
     */
    List<Marker> tipMarkerList = new ArrayList<>();

    /**
     * 绘制多边形
     *
     * @param latLngList 多边形经纬度集合
     */
    private void drawPolygon(List<LatLng> latLngList) {
        LogUtil.e("==========", "drawPolygon 绘制多边形 ");
        // Redraws from scratch: the old outline and all vertex markers are removed, then rebuilt
        // from latLngList, so the map always matches the list passed in.
        if (polygon != null) {
            polygon.remove();
            polygon = null;
        }
        // 绘制多边形
        PolygonOptions polygonOptions = new PolygonOptions();
        polygonOptions.addAll(latLngList);
        polygonOptions.strokeWidth(5) // 多边形的边框
                .strokeColor(Color.parseColor("#0384E6")) // 边框颜色
                .fillColor(Color.parseColor("#8051C4FF"));   // 多边形的填充色
        polygon = aMap.addPolygon(polygonOptions);
        for (Marker marker : tipMarkerList) {
            if (marker != null) {
                marker.remove();
            }
        }
        tipMarkerList.clear();
        for (LatLng targetCircleCenter : latLngList) {
            // Vertex markers get no object, so onMarkerClick ignores them.
            Marker marker = aMap.addMarker(new MarkerOptions().position(targetCircleCenter)
                    .draggable(false)
                    .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(),
                            R.drawable.new_marker_point))));
            tipMarkerList.add(marker);
        }
    }

    //根据自定义内容显示的范围缩放
    public void zoomToSpan() {
        // Fits the camera to all vertices with 50 px padding; with no vertices it does nothing.
        if (mEditList != null && mEditList.size() > 0) {
            if (aMap == null)
                return;
            LatLngBounds bounds = getLatLngBounds(mEditList);
            aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50));
        }
    }

    /**
     * 根据自定义内容获取缩放bounds
     */
    private LatLngBounds getLatLngBounds(List<LatLng> list) {
        // Builds the smallest bounds holding every point; its only caller passes a non-empty list.
        LatLngBounds.Builder b = LatLngBounds.builder();
        for (int i = 0; i < list.size(); i++) {
            b.include(list.get(i));
        }
        return b.build();
    }

    /**
     * 自定义信息窗口
     */
    @Override
    public View getInfoWindow(Marker marker) {
        // The view is inflated once and reused. Its text is refreshed from mWindowText on every
        // show, so a changed fence number appears the next time the window opens.
        if (infoWindow == null) {
            infoWindow = LayoutInflater.from(this).inflate(R.layout.layout_translucence_infowindow, null);
        }
        initDeviceData(infoWindow);

        return infoWindow;
    }

    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }

    private View infoWindow = null;

    /**
     * Text for the device marker's info window; it stays null until onCreate builds it.
     */
    public String mWindowText;


    /**
     * 展示信息窗口文字
     *
     * @param view 信息窗口
     */
    private void initDeviceData(View view) {
        // While mWindowText is null, the layout's own text is kept.
        if (mWindowText != null) {
            TextView tvText = view.findViewById(R.id.tvText);
            tvText.setText(mWindowText);
        }
    }

    /**
     * 逆地理编码 回调
     */
    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        // Fills the address line for the device position requested in onCreate. A failed lookup
        // (any code but 1000) brings no result and leaves the line as it is.
        if (rCode == 1000) {
            tvAddress.setText(result.getRegeocodeAddress().getFormatAddress());
        }
    }

    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

    }

    private void deleteMarker() {
        // Undo works only in edit mode; it drops the last vertex and redraws. For example, four
        // vertices become a triangle of three. An empty list is left as it is.
        if (!isEdit) {
            ToastUtil.showMsg(getString(R.string.str_fence_cannot_edit));
            return;
        }
        if (mEditList != null && mEditList.size() > 0) {
            mEditList.remove(mEditList.size() - 1);
            drawPolygon(mEditList);
        }
    }

    @Override
    public void onMapClick(LatLng latLng) {
        // Any map tap closes the device info window. In edit mode the tap also becomes a new
        // vertex at the end of the list.
        if (clickMaker != null && clickMaker.isInfoWindowShown()) {
            clickMaker.hideInfoWindow();
        }
        if (isEdit) {
            mEditList.add(latLng);
            drawPolygon(mEditList);
        }
    }

    /**
     * marker点击事件
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        // 多边形顶点的Marker没有设置object
        if (marker.getObject() == null) {
            return true;
        }
        // The tag is parsed from its text, and only tag 1, the device marker, opens the window.
        // Returning true marks every click as handled.
        int type = CommonUtils.getInt(marker.getObject().toString());
        if (type == 1) {
            marker.showInfoWindow();
        }
        return true;
    }
}
