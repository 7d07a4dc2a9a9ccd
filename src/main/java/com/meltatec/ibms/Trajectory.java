/*
 * Shows a device's recorded track for a day or short date range on an AMap map and replays it with
 * a car marker that slides along the route. onCreate, the day buttons, the range menu and the
 * custom-date dialog call one of the two postGetAppDeviceTrajectory overloads. The response is
 * converted into the shared points list and drawn as a gradient polyline with start and end
 * markers, and initAddress and initCarMarker then load the car's path from curIndex onward.
 * Playback, the seek bar, camera follow and the info bubble all find the car's place as curIndex
 * plus the marker's own index; the bubble text is built by asynchronous reverse geocoding into
 * mWindowText before getInfoWindow reads it. When timeType is 5, a Timer reloads the track every
 * ten seconds while playback is stopped.
 */
package com.meltatec.ibms;

import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.CoordinateConverter;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.maps.utils.SpatialRelationUtil;
import com.amap.api.maps.utils.overlay.SmoothMoveMarker;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.meltatec.ibms.base.BaseAct;
import com.meltatec.ibms.bean.TrajectoryBean;
import com.meltatec.ibms.datepicker.CustomDatePicker;
import com.meltatec.ibms.datepicker.DateFormatUtils;
import com.meltatec.ibms.loading.LoadingDialog;
import com.meltatec.ibms.okhttp.CallBackUtil;
import com.meltatec.ibms.okhttp.OkhttpUtil;
import com.meltatec.ibms.util.CommonUtils;
import com.meltatec.ibms.util.GsonUtil;
import com.meltatec.ibms.util.LogUtil;
import com.meltatec.ibms.util.StringUtil;
import com.meltatec.ibms.util.ToastUtil;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Call;

public class Trajectory extends BaseAct implements LocationSource,
        AMapLocationListener, AMap.InfoWindowAdapter,
        AMap.OnMapClickListener, AMap.OnMarkerClickListener {
    /**
     * 地址每行最多显示的文字数
     */
    private int SPLITLEN = 20;
    /**
     * Track points in map coordinates, one per entry of the response's data list, with a lone
     * point doubled. The polyline, markers, camera bounds, playback and bubble all index into it,
     * and initCarMarker overwrites one entry in place.
     */
    List<LatLng> points = new ArrayList<>();
    /**
     * Car marker that slides along carPlayList. It is created once in init and cleared in
     * onDestroy; its getIndex counts from the start of carPlayList, not from the start of points.
     */
    private SmoothMoveMarker smoothMarker;
    private AMap aMap;
    private MapView mapView;
    /**
     * Bubble text written by the geocode callbacks. getInfoWindow copies it into the view, so it
     * must be set before showInfoWindow is called.
     */
    public String mWindowText;
    /**
     * True while the car is moving. onMapClick ignores taps while it holds, and onMarkerClick then
     * puts the bubble on the car.
     */
    private boolean isPlay = false;
    /**
     * Intent extras read in onCreate: device_id goes into every track request and number is shown
     * in the bubble.
     */
    private String device_id;
    private String area;
    private String time;
    private String number;
    @BindView(R.id.imageView26)
    ImageView iv_play;
    /**
     * Last marker passed to onMarkerClick; it is null when the move listener triggered the click.
     * Its window is hidden before another bubble is shown.
     */
    private Marker clickMaker;
    /**
     * Map's location callback, held from activate until deactivate clears it.
     */
    private LocationSource.OnLocationChangedListener mListener;
    private AMapLocationClient mlocationClient;
    private AMapLocationClientOption mLocationOption;
    private RadioGroup mGPSModeGroup;
    /**
     * Inflated once by getInfoWindow and reused for every marker.
     */
    private View infoWindow = null;
    private Marker startMarker;
    private Marker endMarker;

    /**
     * Last successfully parsed response. initAddress and onMarkerClick read its data entries by
     * the same index used for points, so the two lists have to stay in step.
     */
    private TrajectoryBean trajectoryBean;
    /**
     * Speed selector; its tag holds the chosen position 0 to 2, which startMoveCar passes to
     * setSpeed.
     */
    TextView editSpeed;
    /**
     * Range kind. The menu stores position + 1 for its first three items; the value 5 turns on the
     * periodic refresh timer.
     */
    private int timeType;
    @BindView(R.id.button_three)
    TextView button_three;
    @BindView(R.id.button_next)
    TextView button_next;
    @BindView(R.id.button_prev)
    TextView button_prev;
    @BindView(R.id.button_custom)
    TextView button_custom;
    private CustomDatePicker mDateEndPicker, mDateStartPicker;
    /**
     * Midnight of each picked date in milliseconds, used only for the order and length checks in
     * showTimeDialog.
     */
    private long startTimeStamp, endTimeStamp;
    /**
     * yyyy-MM-dd strings sent as start_time and end_time whenever the request type is "4".
     */
    private String startTime, endTime;
    private TextView tvStartTime, tvEndTime;
    //当前播放起始点下标
    private int curIndex;
    @BindView(R.id.seekbar)
   SeekBar seekBar;
    @BindView(R.id.tv_total_lic)
    TextView tv_total_lic;
    @BindView(R.id.tv_date_range)
    TextView tv_date_range;
    /**
     * Day currently shown, as yyyy-MM-dd. Every successful response resets it from the data's
     * start_time, and the previous and next buttons send it.
     */
    private String currTime;
    //小车移动总时长
    private int currentTotalDuration;
    @BindView(R.id.tv_actual_tips)
    TextView tv_actual_tips;
    //每次播放移动的位置
    private CopyOnWriteArrayList<LatLng> carPlayList;
    //轨迹线
    private Polyline polyline;
    //轨迹定时器
    private Timer trajTimer;
    //轨迹定时任务
    private TimerTask trajTimerTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.trajectory);
        ButterKnife.bind(this);
        device_id = getIntent().getStringExtra("device_id");
        area = getIntent().getStringExtra("area");
        time = getIntent().getStringExtra("time");
        number = getIntent().getStringExtra("number");


        mapView = findViewById(R.id.map4);
        // mapView.onCreate has to run before init, because init calls mapView.getMap.
        mapView.onCreate(savedInstanceState);

        // The bar only reports progress: the move listener and resetPlay set it, and the user
        // cannot drag it.
        seekBar.setEnabled(false);
        init();

        //界面加载时请求当天的轨迹数据
        postGetAppDeviceTrajectory("1");


        //轨迹上面的信息展示
        currTime = CommonUtils.getCurrDay();
        LogUtil.e("tratest", "------" + currTime);
        // Startup label shows today; the response handler for type "1" sets the same text again.
        String startDate = getString(R.string.str_data_range) + currTime;
        tv_date_range.setText(startDate);
        //初始化时间选择器
        initDatePicker();

        addActivity(this);

        //返回按钮
        ((ImageView) findViewById(R.id.back16)).setOnClickListener(view -> {
            finish();
        });
        findViewById(R.id.flBack).setOnClickListener(view -> {
            finish();
        });

    }


    /**
     * Stops a running replay and rewinds the car and the bar to the track start. It does nothing
     * while paused, so a paused car keeps its position.
     */
    public void resetPlay() {
        if (isPlay) {
            isPlay = false;
            smoothMarker.stopMove();
            iv_play.setImageResource(R.drawable.new_icon_store_history_play);
            seekBar.setProgress(0);
            if (smoothMarker != null) {
                smoothMarker.resetIndex();
            }
        }
    }


    /**
     * Handles the four range buttons. Each path stops playback before loading, so the car and the
     * bar do not keep moving over the old track.
     */
    @OnClick({R.id.button_custom, R.id.button_next, R.id.button_three, R.id.button_prev})
    public void onClick(View view) {
        LogUtil.e("tratest", "---onClick----");
        switch (view.getId()) {
            case R.id.button_custom://自定义
                resetPlay();
                showTimeDialog();
                break;
            case R.id.button_next://第二天

                // Next day is refused once the shown day equals today. Otherwise the shown day is
                // sent as both ends with action "next", and the response's start_time decides
                // which day becomes current.
                String newTime = CommonUtils.getCurrDay();
                if (CommonUtils.compareDates(currTime, newTime) == 0) {
                    LogUtil.e("tratest", "----错误的日期");
                    ToastUtil.showMsg(this, "已是最新的日期");
                } else {
                    startTime = currTime;
                    endTime = startTime;
                    resetPlay();
                    postGetAppDeviceTrajectory("4", "next");
                    LogUtil.e("tratest", "---startTime=" + startTime + "---curTime=" + currTime);
                }

                break;
            case R.id.button_three://最近三天
                // Label for the last three days is set here before the request and set again in
                // the response handler.
                String endDate = CommonUtils.getCurrDay();
                String startDate = CommonUtils.getPreviousDayThree(endDate);
                String dateRange = getString(R.string.str_data_range) + startDate + " -- " + endDate;
                tv_date_range.setText(dateRange);
                /** 重新设置当前的时间*/
                currTime = endDate;
                resetPlay();
                postGetAppDeviceTrajectory("3");
                break;
            case R.id.button_prev://前一天
                // Sends the shown day as both ends with action "prev"; the reply's start_time sets
                // the new shown day and label.
                startTime = currTime;
                endTime = startTime;
                resetPlay();
                postGetAppDeviceTrajectory("4", "prev");
                LogUtil.e("tratest", "---startTime=" + startTime + "---curTime=" + currTime);
                break;
        }

    }


    /**
     * Toggles replay. Nothing happens until a track with two or more points has filled
     * carPlayList, which the empty-track branch of the loaders clears again.
     */
    @OnClick(R.id.imageView26)
    public void onPlayClick(View view) {
        LogUtil.d("test", "onPlayClick: =====" + isPlay);
        if (carPlayList == null || carPlayList.size() == 0) {
            return;
        }

        if (!isPlay) {
            isPlay = true;
            // In live mode the refresh timer is stopped while the car moves, because each reload
            // stops and rewinds the marker. Pausing restarts it.
            if (timeType == 5) {
                stopTrajTimer();
            }
            // A finished replay starts over from the first point: curIndex goes back to 0, and
            // initAddress rebuilds carPlayList and the start bubble before the camera refits.
            if (seekBar.getProgress() == 100) {
                //如果点击播放的时候，当前是满进度则从0 开始播放
                seekBar.setProgress(0);
                curIndex = 0;
                initAddress(trajectoryBean);
                rectDisplay();
            }
            startMoveCar();
            iv_play.setImageResource(R.drawable.new_icon_store_history_stop);
            // Bubble hidden when play starts; the move listener's onMarkerClick(null) shows it
            // again at the car's point.
            if (smoothMarker != null) {
                if (smoothMarker.getMarker() != null) {
                    smoothMarker.getMarker().hideInfoWindow();
                }
            }
        } else {
            isPlay = false;
            smoothMarker.stopMove();
            iv_play.setImageResource(R.drawable.new_icon_store_history_play);
            if (timeType == 5) {
                startTrajTimer();
            }
        }
    }
    /**
     * 在气泡中展示轨迹起点的信息，并重置小车的移动轨迹
     */
    public void initAddress(TrajectoryBean bean) {
        LatLonPoint latLonPoint = null;
        // Always describes the first data entry, so the bean must hold at least one entry, as it
        // does whenever points has two or more.
        TrajectoryBean.TrajectoryDataData trajectoryDataData = bean.getData().getData().get(0);
        latLonPoint = new LatLonPoint(trajectoryDataData.getLat(), trajectoryDataData.getLng());
        float raduis = 10.0f;

        // Queries the raw data coordinate with GPS as its type, not the converted point, within a
        // radius of 10.
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, raduis, GeocodeSearch.GPS);
        GeocodeSearch geocoderSearch = null;
        try {
            geocoderSearch = new GeocodeSearch(this);
            // Lookup is asynchronous; the listener below builds the bubble when the answer
            // arrives.
            geocoderSearch.getFromLocationAsyn(query);

            geocoderSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
                @Override
                public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
                    // 1000 is the AMap search success code; any other code leaves mWindowText
                    // unchanged.
                    if (rCode == 1000) {
                        // Without an address the area line stays blank. Otherwise the address is
                        // split with SPLITLEN (20), and each piece ends with a newline.
                        String mAddress = "\n";
                        String address = result.getRegeocodeAddress().getFormatAddress();
                        if (!TextUtils.isEmpty(address)) {
                            String[] latStrings = StringUtil.splitString(address, SPLITLEN);
                            mAddress = "";
                            for (int i = 0; i < latStrings.length; i++) {
                                mAddress += latStrings[i] + "\n";
                            }
                        }
                        // Start bubble shows the first entry's distance as sent, without the
                        // two-decimal formatting that onMarkerClick applies.
                        mWindowText = getString(R.string.device_number_colon)
                                + number + "\n" +
                                getString(R.string.device_time) +
                                bean.getData().getData().get(0).getCreatetime() + "\n" +
                                getString(R.string.device_area) + mAddress + getString(R.string.device_km) + bean.getData().getData().get(0).getDistance() + "km" + "\n" +
                                getString(R.string.speed) + bean.getData().getData().get(0).getSpeed() + "km/h";
                        // getInfoWindow then copies mWindowText into the shared bubble view.
                        smoothMarker.getMarker().showInfoWindow();
                    }
                }

                @Override
                public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        //小车滑动数据重置
        initCarMarker(points, curIndex);
    }

    /**
     * Loads the day before or after the shown one. Type "4" sends startTime and endTime along with
     * the action, and the response, not the request, sets currTime and the label. Unlike the
     * one-argument overload, it always shows the loading dialog and always rewrites the label.
     */
    private void postGetAppDeviceTrajectory(String type, String action) {
        // Any replay is stopped and its offsets are cleared before the request, so the old track
        // cannot keep driving the car while the new one loads.
        if (smoothMarker != null) {
            smoothMarker.stopMove();
            smoothMarker.resetIndex();
        }
        isPlay = false;
        curIndex = 0;
        currentTotalDuration = 0;
        /**
         * 切换后显示加载框
         */
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LoadingDialog.show(Trajectory.this, R.string.loadingFromInternet, false, null);
            }
        });

        // getToken receives the full map, so the token is the last entry added.
        Map<String, String> params = new HashMap<>();
        params.put("device_id", device_id);
        // Type "4" sends explicit dates in place of a type code.
        if (type.equals("4")) {
            params.put("start_time", "" + startTime);
            params.put("end_time", "" + endTime);
        } else {
            params.put("type", type);
        }
        params.put("action", action);
        params.putAll(CommonUtils.getCommonParams());
        params.put("token", CommonUtils.getToken(params));
        OkhttpUtil.okHttpPost("https://api.example:883/index.php/app/v1.0/device/appTrajectory", params, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                LoadingDialog.gone();
                LogUtil.e("devlog ", "Exception = " + e.getMessage());
                ToastUtil.showMsg(Trajectory.this, R.string.internetWrong);
            }

            @Override
            public void onResponse(String response) {
                try {
                    // A null bean counts as a network error. Result "1" marks success, and any
                    // other result shows the server's message.
                    trajectoryBean = GsonUtil.GsonToBean(response, TrajectoryBean.class);


                    if (trajectoryBean == null) {
                        LoadingDialog.gone();
                        ToastUtil.showMsg(Trajectory.this, R.string.internetWrong);
                        return;
                    }

                    if (trajectoryBean.getResult().equals("1")) {
                        LoadingDialog.gone();

                        // Points are rebuilt from scratch on each response, so entry i always
                        // matches data entry i.
                        points.clear();

                        for (TrajectoryBean.TrajectoryDataData dataBean : trajectoryBean.getData().getData()) {
                            // Each raw GPS fix is converted to the map's coordinate system before
                            // it is drawn or used for playback.
                            CoordinateConverter converter = new CoordinateConverter(Trajectory.this);
                            converter.from(CoordinateConverter.CoordType.GPS);
                            converter.coord(new LatLng(dataBean.getLat(), dataBean.getLng()));
                            LatLng desLatLng = converter.convert();
                            points.add(desLatLng);
                        }
                        // A single fix is doubled so the polyline and markers, which need two
                        // points, still draw; both markers then sit on the same spot.
                        if (points.size() == 1) {
                            points.add(points.get(0));
                        }
                        // start_time is epoch seconds in a string; times 1000 gives the
                        // milliseconds Date expects. This local shadows the startTimeStamp field,
                        // and a non-numeric value throws into the outer catch.
                        String startTimeStamp = trajectoryBean.getData().getStart_time();

                        long time = Long.parseLong(startTimeStamp);
                        time *= 1000;
                        Date date = new Date(time);
                        //秒转时间
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                        String dateStr = simpleDateFormat.format(date);
                        currTime = dateStr;
                        String dateRange = getString(R.string.str_data_range) + dateStr;
                        tv_date_range.setText(dateRange);

                        if (points.size() > 1) {
                            // Old overlays are removed before new ones are added, so repeated
                            // loads do not stack lines and markers.
                            if (polyline != null) {
                                polyline.remove();
                            }

                            // Two colours with useGradient blend along the line from the first
                            // point to the last.
                            List<Integer> colorList = new ArrayList<>();
                            colorList.add(Color.parseColor("#02CB40"));
                            colorList.add(Color.parseColor("#FF4A4A"));
                            polyline = aMap.addPolyline(new PolylineOptions().
                                    addAll(points).
                                    width(10).
                                    colorValues(colorList).
                                    useGradient(true));

                            if (startMarker != null) {
                                startMarker.remove();
                            }

                            startMarker = aMap.addMarker(new MarkerOptions()
                                    .position(points.get(0))
                                    .draggable(false)
                                    .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), CommonUtils.isZH_CN() ? R.mipmap.icon_store_history_start_3x : R.mipmap.icon_store_history_start_en_3x)))
                            );
                            // Marker objects hold an index into points and the data list, which
                            // onMarkerClick reads back; the start marker is 0.
                            startMarker.setObject(0);

                            if (endMarker != null) {
                                endMarker.remove();
                            }

                            endMarker = aMap.addMarker(new MarkerOptions()
                                    .position(points.get(points.size() - 1))
                                    .draggable(false)
                                    .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), CommonUtils.isZH_CN() ? R.mipmap.icon_store_history_end_3x : R.mipmap.icon_store_history_end_en_3x)))
                            );
                            // End marker stores the last index, e.g. 120 for 121 points.
                            endMarker.setObject(points.size() - 1);

                            //设计界面小气泡
                            initAddress(trajectoryBean);


                            // Camera is fitted to the whole track after the overlays exist.
                            rectDisplay();

                            // sumTrade is a string parsed as a float and shown with two decimals,
                            // e.g. "3.1" becomes "3.10".
                            String distance = String.format("%.2f", Float.parseFloat(trajectoryBean.getData().getSumTrade()));
                            String totalLic = getString(R.string.str_total_lic) + distance + "km";
                            tv_total_lic.setText(totalLic);
                        } else {
                            if (polyline != null) {
                                polyline.remove();
                            }

                            if (startMarker != null) {
                                startMarker.remove();
                            }
                            if (endMarker != null) {
                                endMarker.remove();
                            }

                            if (smoothMarker != null) {
                                smoothMarker.removeMarker();
                            }

                            iv_play.setImageResource(R.drawable.new_icon_store_history_play_disable);
                            //每次播放移动的位置
                            if (carPlayList != null) {
                                carPlayList.clear();
                            }
                            if (points.size() == 0) {
                                ToastUtil.showMsg(Trajectory.this, R.string.str_msg_no_more);
                            }
                            String totalLic = getString(R.string.str_total_lic) + "0km";
                            tv_total_lic.setText(totalLic);
                        }
                    } else {
                        // Non-success results show the server's message and leave the map as it
                        // was.
                        LoadingDialog.gone();
                        ToastUtil.showMsg(trajectoryBean.getMessage());
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Loads by type code: "1" to "3" from startup, the menu and the three-day button, "4" from the
     * custom dialog, and "5" from the refresh timer. Type "5" is sent as "1" without a loading
     * dialog.
     */
    private void postGetAppDeviceTrajectory(String type) {
        if (smoothMarker != null) {
            smoothMarker.stopMove();
            smoothMarker.resetIndex();
        }
        isPlay = false;
        curIndex = 0;
        currentTotalDuration = 0;
        /**
         * 切换后显示加载框，定时刷新时不显示
         */
        if (type.equals("5")) {
            type = "1";
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LoadingDialog.show(Trajectory.this, R.string.loadingFromInternet, false, null);
                }
            });
        }

        Map<String, String> params = new HashMap<>();
        params.put("device_id", device_id);
        if (type.equals("4")) {
            params.put("start_time", "" + startTime);
            params.put("end_time", "" + endTime);
        } else {
            params.put("type", type);
        }
        params.putAll(CommonUtils.getCommonParams());
        params.put("token", CommonUtils.getToken(params));
        LogUtil.e("devlog", "params = " + params.toString());
        // temp keeps the possibly rewritten type for the callback, so a timer refresh is labelled
        // as today.
        String temp = type;
        OkhttpUtil.okHttpPost("https://api.example:883/index.php/app/v1.0/device/appTrajectory", params, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                LoadingDialog.gone();
                LogUtil.e("tratest ", "Exception = " + e.getMessage());
                ToastUtil.showMsg(Trajectory.this, R.string.internetWrong);
            }

            @Override
            public void onResponse(String response) {
                try {
                    trajectoryBean = GsonUtil.GsonToBean(response, TrajectoryBean.class);


                    if (trajectoryBean == null) {
                        LoadingDialog.gone();
                        ToastUtil.showMsg(Trajectory.this, R.string.internetWrong);
                        return;
                    }

                    if (trajectoryBean.getResult().equals("1")) {
                        LoadingDialog.gone();

                        points.clear();

                        for (TrajectoryBean.TrajectoryDataData dataBean : trajectoryBean.getData().getData()) {
                            CoordinateConverter converter = new CoordinateConverter(Trajectory.this);
                            converter.from(CoordinateConverter.CoordType.GPS);
                            converter.coord(new LatLng(dataBean.getLat(), dataBean.getLng()));
                            LatLng desLatLng = converter.convert();
                            points.add(desLatLng);
                        }

                        String startTimeStamp = trajectoryBean.getData().getStart_time();
                        long time = Long.parseLong(startTimeStamp);
                        time *= 1000;
                        Date date = new Date(time);
                        //秒转时间
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                        String dateStr = simpleDateFormat.format(date);
                        currTime = dateStr;
                        // Today, yesterday (the response's day) and the last three days set the
                        // label here; the custom range sets its own.
                        if (temp.equals("1") || temp.equals("2") || temp.equals("3")) {
                            /** 今天*/
                            String endDate = CommonUtils.getCurrDay();
                            // E.g. "2" shows the response's own day, "3" shows three days before
                            // today through today, and "1" shows today.
                            String startDate = temp.equals("2") ? dateStr : temp.equals("3") ? CommonUtils.getPreviousDayThree(endDate) + " -- " + endDate : endDate;
                            tv_date_range.setText(getString(R.string.str_data_range) + startDate);
                        }
                        // Single fix doubled here too, after the date has been read.
                        if (points.size() == 1) {
                            points.add(points.get(0));
                        }

                        if (points.size() > 1) {
                            if (polyline != null) {
                                polyline.remove();
                            }

                            List<Integer> colorList = new ArrayList<>();
                            colorList.add(Color.parseColor("#02CB40"));
                            colorList.add(Color.parseColor("#FF4A4A"));
                            polyline = aMap.addPolyline(new PolylineOptions().
                                    addAll(points).
                                    width(10).
                                    colorValues(colorList).
                                    useGradient(true));

                            if (startMarker != null) {
                                startMarker.remove();
                            }

                            startMarker = aMap.addMarker(new MarkerOptions()
                                    .position(points.get(0))
                                    .draggable(false)
                                    .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), CommonUtils.isZH_CN() ? R.mipmap.icon_store_history_start_3x : R.mipmap.icon_store_history_start_en_3x)))
                            );
                            // Same index scheme as the two-argument overload: 0 for the start
                            // marker.
                            startMarker.setObject(0);

                            if (endMarker != null) {
                                endMarker.remove();
                            }

                            endMarker = aMap.addMarker(new MarkerOptions()
                                    .position(points.get(points.size() - 1))
                                    .draggable(false)
                                    .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), CommonUtils.isZH_CN() ? R.mipmap.icon_store_history_end_3x : R.mipmap.icon_store_history_end_en_3x)))
                            );
                            // Last index for the end marker.
                            endMarker.setObject(points.size() - 1);


                            //设计界面小气泡
                            initAddress(trajectoryBean);


                            rectDisplay();

                            // Total distance shown with two decimals, as in the other overload.
                            String distance = String.format("%.2f", Float.parseFloat(trajectoryBean.getData().getSumTrade()));

                            String totalLic = getString(R.string.str_total_lic) + distance + "km";
                            tv_total_lic.setText(totalLic);
                        } else {
                            if (polyline != null) {
                                polyline.remove();
                            }

                            if (startMarker != null) {
                                startMarker.remove();
                            }
                            if (endMarker != null) {
                                endMarker.remove();
                            }

                            if (smoothMarker != null) {
                                smoothMarker.removeMarker();
                            }

                            iv_play.setImageResource(R.drawable.new_icon_store_history_play_disable);
                            //每次播放移动的位置
                            if (carPlayList != null) {
                                carPlayList.clear();
                            }
                            if (points.size() == 0) {
                                ToastUtil.showMsg(Trajectory.this, R.string.str_msg_no_more);
                            }
                            String totalLic = getString(R.string.str_total_lic) + "0km";
                            tv_total_lic.setText(totalLic);
                        }
                    } else {
                        LoadingDialog.gone();
                        ToastUtil.showMsg(trajectoryBean.getMessage());
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 初始化小车起始点
     *
     * @param points 表示总长度LatLng
     * @param index  表示动画起始点。
     */
    private void initCarMarker(List<LatLng> points, int index) {
        // index must lie within points; callers pass curIndex, the count of points already played.
        LatLng latLngStart = points.get(index);

        //1.获取最短坐标点
        Pair<Integer, LatLng> shorestPair = SpatialRelationUtil.calShortestDistancePoint(points, latLngStart);
        // Index of the route point nearest to the chosen start point.
        int nearstPointIndex = shorestPair.first;

        // Writes the start point into points itself, so the list that zoomToSpan and the progress
        // math use changes too.
        points.set(nearstPointIndex, latLngStart);//最邻近点替换为起始点

        //2.更新onmove回调坐标点
        List<LatLng> moveLatLngList = points.subList(nearstPointIndex, points.size());
        // The sublist view is copied, so later edits to points do not reach the marker. E.g. 10
        // points and a nearest index of 4 give a 6-point list.
        CopyOnWriteArrayList list = new CopyOnWriteArrayList(moveLatLngList);

        // setSpeed measures durations from this list, and onPlayClick treats it as empty when no
        // track is loaded.
        carPlayList = list;

        smoothMarker.setPoints(list);//设置轨迹点

    }

    private void rectDisplay() {
        // Bounds cover every point; 50 is the padding in pixels kept around them. Callers only use
        // this when points has two or more entries.
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (int i = 0; i < points.size(); i++) {
            builder.include(points.get(i));
        }
        aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 50));
    }

    private void startMoveCar() {
        // Duration comes from the tag's speed position and the current carPlayList size, so this
        // must follow initCarMarker. The tag is set in choose2 during onResume.
        setSpeed((Integer) editSpeed.getTag());
        smoothMarker.setTotalDuration(currentTotalDuration);

        smoothMarker.startSmoothMove();
    }

    /**
     * 地图移动到小车当前所在的点
     */
    public void zoomToSpan() {
        // Car's place in points is curIndex plus its index in carPlayList, e.g. curIndex 30 and
        // marker index 12 give point 42.
        int i = curIndex + smoothMarker.getIndex();
        aMap.animateCamera(CameraUpdateFactory.newLatLng(points.get(i)));
    }

    private void init() {
        // Runs once; a second call keeps the existing map and marker.
        if (aMap != null) {
            return;
        }
        aMap = mapView.getMap();
        smoothMarker = new SmoothMoveMarker(aMap);

        // 设置滑动的图标
        smoothMarker.setDescriptor(BitmapDescriptorFactory.fromResource(R.drawable.icon_home_history));

        // Called as the car moves; it drives camera follow, the bubble, the bar and the
        // end-of-play state.
        smoothMarker.setMoveListener(new SmoothMoveMarker.MoveListener() {
            @Override
            public void move(double v) {
                LogUtil.e("MoveListener ", smoothMarker.getIndex() + "----" + smoothMarker.getPosition() + " ---- " + v);

                // Recentres on every fifth point, e.g. at indices 0, 5 and 10.
                if (smoothMarker.getIndex() % 5 == 0) {
                    zoomToSpan();
                }
                if (smoothMarker.getIndex() == 0) {
                    seekBar.setProgress(0);
                }
                // Passing null makes onMarkerClick describe the car's current point, so the bubble
                // follows the car.
                onMarkerClick(null);
                // A value of 0.0 is treated as the end of the move.
                if (v == 0.0) {
                    //播放完成
                    isPlay = false;
                    runOnUiThread(() -> iv_play.setImageResource(R.drawable.new_icon_store_history_play));
                    seekBar.setProgress(100);
                    if (timeType == 5) {
                        // In live mode the refresh timer resumes once the replay ends.
                        startTrajTimer();
                    }
                } else {
                    // Progress is the share of points passed, with integer division. E.g. curIndex
                    // 20, marker index 30 and 200 points give 50 * 100 / 200 = 25.
                    int i = (smoothMarker.getIndex() + curIndex) * 100 / points.size();
                    seekBar.setProgress(i);
                }
            }
        });
        // This activity answers marker taps, map taps and bubble views itself.
        aMap.setOnMarkerClickListener(this);
        aMap.setInfoWindowAdapter(this);
        aMap.setOnMapClickListener(this);
        setUpMap();
    }

    /**
     * Returning null leaves the whole window to getInfoWindow.
     */
    @Override
    public View getInfoContents(Marker marker) {

        return null;

    }

    /**
     * Reuses one inflated view for every marker and refreshes its text from mWindowText on each
     * call, so the latest geocode result is what shows.
     */
    @Override
    public View getInfoWindow(Marker marker) {
        if (infoWindow == null) {
            infoWindow = LayoutInflater.from(this).inflate(
                    R.layout.layout_translucence_infowindow_trajectory, null);
        }
        initDeviceData(infoWindow);
        return infoWindow;
    }

    @Override
    public void onMapClick(LatLng latLng) {
        // Taps on the map do nothing during replay, so the car's bubble stays up.
        if (isPlay) {
            return;
        }
        // The car marker exists only once a track with points has been set, as in onPlayClick.
        if (smoothMarker != null && smoothMarker.getMarker() != null) {
            if (smoothMarker.getMarker().isInfoWindowShown()) {
                smoothMarker.getMarker().hideInfoWindow();
            }
        }
        // Only markers that carry an index object have their bubble hidden here.
        if (clickMaker != null) {
            if (clickMaker.getObject() != null) {
                clickMaker.hideInfoWindow();
            }
        }
    }

    /**
     * Builds the bubble for one data point and returns true so the map treats the click as
     * handled. A null marker, as sent by the move listener, or a marker with no object uses the
     * car's current index.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        int index;
        try {
            if (marker != null && marker.getObject() != null) {
                index = (int) marker.getObject();
            } else {
                index = curIndex + smoothMarker.getIndex();
            }
            // Previous tapped marker's bubble is closed before the new lookup starts.
            if (clickMaker != null) {
                if (clickMaker.getObject() != null) {
                    clickMaker.hideInfoWindow();
                }
            }
            clickMaker = marker;
            LogUtil.d("test", "onMarkerClick: ===" + index + "---");
            // An index past the data list throws and is swallowed by the catch below, leaving the
            // bubble unchanged.
            TrajectoryBean.TrajectoryDataData trajectoryDataData = trajectoryBean.getData().getData().get(index);
            LatLonPoint latLonPoint = null;
            latLonPoint = new LatLonPoint(trajectoryDataData.getLat(), trajectoryDataData.getLng());
            float raduis = 10.0f;

            RegeocodeQuery query = new RegeocodeQuery(latLonPoint, raduis, GeocodeSearch.GPS);
            GeocodeSearch geocoderSearch = null;
            geocoderSearch = new GeocodeSearch(this);
            geocoderSearch.getFromLocationAsyn(query);
            // Copied to an effectively final local so the callback can read it.
            int finalIndex = index;
            geocoderSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
                @Override
                public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
                    if (rCode == 1000) {
                        RegeocodeAddress regeocodeAddress = result.getRegeocodeAddress();
                        // Distance is shown with at most two decimals in the default locale's
                        // number style, e.g. "3.14159" becomes "3.14".
                        NumberFormat formatter = NumberFormat.getNumberInstance();
                        formatter.setMaximumFractionDigits(2);
                        String address = regeocodeAddress.getFormatAddress();
                        String mAddress = "\n";
                        if (!TextUtils.isEmpty(address)) {
                            String[] latStrings = StringUtil.splitString(address, SPLITLEN);
                            mAddress = "";
                            for (int i = 0; i < latStrings.length; i++) {
                                mAddress += latStrings[i] + "\n";
                            }
                        }

                        mWindowText = getString(R.string.device_number_colon)
                                + number + "\n" +
                                getString(R.string.device_time) +
                                trajectoryBean.getData().getData().get(finalIndex).getCreatetime() + "\n" +
                                getString(R.string.device_area) + mAddress + getString(R.string.device_km) + formatter.format(Float.parseFloat(trajectoryBean.getData().getData().get(finalIndex).getDistance())) + "km" + "\n" +
                                getString(R.string.speed) + trajectoryBean.getData().getData().get(finalIndex).getSpeed() + "km/h";
                        // While playing the bubble follows the car, and stays on it when the
                        // answer comes after the end or a pause. Otherwise it goes on the tapped
                        // marker.
                        if (isPlay || clickMaker == null) {
                            smoothMarker.getMarker().showInfoWindow();
                        } else {
                            clickMaker.showInfoWindow();
                        }

                    }
                }

                @Override
                public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }

    /**
     * Leaves the view's previous text when no geocode result has arrived yet.
     */
    private void initDeviceData(View view) {
        if (mWindowText != null) {
            TextView tvText = view.findViewById(R.id.tvText);
            tvText.setText(mWindowText);
        }
    }

    /**
     * 设置一些amap的属性
     */
    private void setUpMap() {
        // Registering this activity as location source makes the map call activate and deactivate.
        aMap.setLocationSource(this);// 设置定位监听
        aMap.getUiSettings().setMyLocationButtonEnabled(true);// 设置默认定位按钮是否显示
        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
        aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
        // Map labels are English only for the en_US language setting; every other value gets
        // Chinese.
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
        // mapView has to follow the activity lifecycle. Both popups and the bar listener are
        // rebuilt on each resume, which also resets the speed tag to 2, the slow entry.
        super.onResume();
        mapView.onResume();
        choose1();
        choose2();
        seekBar();
    }

    /**
     * 滑动拖动进度条是不响应播放效果
     */
    private void seekBar() {
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    private void choose1() {
        List<String> list = new ArrayList<>();
        list.add(getString(R.string.str_today));
        list.add(getString(R.string.str_yestoday));
        list.add(getString(R.string.str_last_three));
        list.add(getString(R.string.str_custom_day));

        // Range menu hangs from this text view and opens on each tap.
        TextView textView = findViewById(R.id.textView51);
        ListPopupWindow listPopupWindow = new ListPopupWindow(this);
        listPopupWindow.setAdapter(new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1, list));
        listPopupWindow.setWidth(300);
        listPopupWindow.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        listPopupWindow.setAnchorView(textView);
        listPopupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_k_bg01));

        listPopupWindow.setModal(true);
        AdapterView.OnItemClickListener onItemClickListener = (parent, view, position, id) -> {
            ((TextView) view).setTextColor(Color.parseColor("#FF0384E6"));
            listPopupWindow.dismiss();
            // The fourth item opens the custom dialog and leaves timeType and the timer as they
            // were. The others store position + 1, e.g. yesterday (position 1) becomes type 2.
            if (position == 3) {
                showTimeDialog();
            } else {
                timeType = position + 1;
                // Live type shows the tips line and restarts the timer; stopping first is needed
                // because a running timer cannot take the task again.
                if (timeType == 5) {
                    tv_actual_tips.setVisibility(View.VISIBLE);
                    stopTrajTimer();
                    startTrajTimer();
                } else {
                    tv_actual_tips.setVisibility(View.GONE);
                    stopTrajTimer();
                }
                // Menu positions 0 to 2 map straight onto request types "1" to "3".
                postGetAppDeviceTrajectory("" + (position + 1));

            }
        };
        listPopupWindow.setOnItemClickListener(onItemClickListener);
        textView.setOnClickListener(v -> listPopupWindow.show());
    }

    /**
     * 初始化日期自定义选择器
     */
    private void initDatePicker() {
        //初始化起始日期选择器
        long beginTimestamp = DateFormatUtils.str2Long("2009-01-01", false);
        // Latest date you can pick is fixed when the pickers are made in onCreate, not when they
        // open.
        long endTimestamp = System.currentTimeMillis();
        // Only the date part is sent, so the string and the stamp for the range checks both keep
        // only the date.
        mDateStartPicker = new CustomDatePicker(this, startTimestamp -> {
            startTime = new SimpleDateFormat("yyyy-MM-dd").format(startTimestamp);
            startTimeStamp = DateFormatUtils.str2Long(startTime, false);
            tvStartTime.setText(startTime);

        }, beginTimestamp, endTimestamp);

        //初始化截止日期选择器
        mDateEndPicker = new CustomDatePicker(this, endTimestamp1 -> {
            endTime = new SimpleDateFormat("yyyy-MM-dd").format(endTimestamp1);
            endTimeStamp = DateFormatUtils.str2Long(endTime, false);
            tvEndTime.setText(endTime);
        }, beginTimestamp, endTimestamp);

        // Both pickers share the same settings, so any change has to be made on each.
        mDateStartPicker.setCancelable(true);
        mDateEndPicker.setCancelable(true);
        mDateStartPicker.setCanShowPreciseTime(true);
        mDateEndPicker.setCanShowPreciseTime(true);
        mDateStartPicker.setScrollLoop(true);
        mDateEndPicker.setScrollLoop(true);
        mDateStartPicker.setCanShowAnim(true);
        mDateEndPicker.setCanShowAnim(true);
    }

    /**
     * 显示自定义time 弹窗
     */
    private void showTimeDialog() {


        // Dialog and its views are new on each call; tvStartTime and tvEndTime are reassigned so
        // the picker callbacks write into this dialog.
        View customView = getLayoutInflater().inflate(R.layout.dialog_trajectory_time, null);
        BottomSheetDialog dialog = new BottomSheetDialog(this);
        dialog.setContentView(customView);
        // An empty BitmapDrawable replaces the window background behind the sheet.
        dialog.getWindow().setBackgroundDrawable(new BitmapDrawable());
        // Each dialog starts unpicked; the day buttons also set startTime and endTime.
        startTime = endTime = null;
        tvStartTime = customView.findViewById(R.id.tvStartTime);
        // Each picker opens at the current time; its callback keeps only the date.
        tvStartTime.setOnClickListener(v -> {
            mDateStartPicker.show(System.currentTimeMillis());
        });
        tvEndTime = customView.findViewById(R.id.tvEndTime);
        tvEndTime.setOnClickListener(v -> {
            mDateEndPicker.show(System.currentTimeMillis());
        });
        // Confirm does nothing until both dates are picked.
        customView.findViewById(R.id.tv_confirm).setOnClickListener(v -> {
            if (startTime != null && !startTime.isEmpty()) {
                if (endTime != null && !endTime.isEmpty()) {
                    // The end must not precede the start. Both stamps are midnights in milliseconds,
                    // though precise time is enabled on the pickers.
                    if (endTimeStamp < startTimeStamp) {
                        ToastUtil.showMsg("结束时间不可以小于开始时间");
                    } else {
                        LogUtil.d("test", "showTimeDialog:=== " + endTimeStamp + "   " + startTimeStamp);
                        // Limit is two days in milliseconds: 60 * 60 * 1000 * 24 * 2 =
                        // 172,800,000, which fits in an int. Picking the 1st and the 3rd gives
                        // exactly that and passes, which covers three calendar days; the 1st and
                        // the 4th is refused.
                        if (Math.abs(endTimeStamp - startTimeStamp) > 60 * 60 * 1000 * 24 * 2) {
                            ToastUtil.showMsg("时间段不能大于三天");
                            return;
                        }
                        // Label is set here because the response handler leaves it alone for type
                        // "4".
                        postGetAppDeviceTrajectory("4");
                        String dateRange = getString(R.string.str_data_range) + startTime + " -- " + endTime;
                        tv_date_range.setText(dateRange);
                        dialog.dismiss();
                    }
                }
            }
        });
        customView.findViewById(R.id.tv_cancel).setOnClickListener(v -> dialog.dismiss());

        dialog.show();
    }


    private void choose2() {
        List<String> list = new ArrayList<>();
        list.add(getString(R.string.str_fast));
        list.add(getString(R.string.str_mid));
        list.add(getString(R.string.str_slow));


        editSpeed = findViewById(R.id.textView52);
        // Default speed position 2 is the slow entry; startMoveCar reads this tag.
        editSpeed.setTag(2);
        ListPopupWindow listPopupWindow = new ListPopupWindow(this);
        listPopupWindow.setAdapter(new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1, list));
        listPopupWindow.setWidth(200);
        listPopupWindow.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        listPopupWindow.setAnchorView(editSpeed);
        listPopupWindow.setVerticalOffset(-50);
        listPopupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_k_bg));

        listPopupWindow.setModal(true);
        AdapterView.OnItemClickListener onItemClickListener = (parent, view, position, id) -> {
            ((TextView) view).setTextColor(Color.parseColor("#FF0384E6"));
            editSpeed.setText(list.get(position).toString());
            // Computed from the current carPlayList, then recomputed by startMoveCar when play
            // restarts below.
            setSpeed(position);
            editSpeed.setTag(position);
            // Picking a speed with a loaded track restarts the car from where it stands, even if
            // it was paused. The played points are folded into curIndex and carPlayList is rebuilt
            // from there.
            if (points.size() > 1) {
                if (seekBar.getProgress() != 100) {
                    // E.g. curIndex 10 and marker index 15 give a new curIndex of 25.
                    curIndex = curIndex + smoothMarker.getIndex();
/**                    重新绘制小车位置线路*/
                    initCarMarker(points, curIndex);

                    isPlay = true;
                    runOnUiThread(() -> iv_play.setImageResource(R.drawable.new_icon_store_history_stop));
                    startMoveCar();
                } else {
                    // At the end the car stays put, and curIndex points at the last point; the
                    // next play click sets it back to 0.
                    curIndex = points.size() - 1;
                }
            }
            listPopupWindow.dismiss();
        };
        listPopupWindow.setOnItemClickListener(onItemClickListener);
        editSpeed.setOnClickListener(v -> {
            LogUtil.d("test", "choose2: ==" + seekBar.getProgress());
            listPopupWindow.show();
        });
    }

    /**
     * Total duration scales with the points left to play: fast, mid and slow use 0.05, 0.1 and 0.2
     * per point, so 200 points give 10, 20 and 40. The int cast truncates, so fast with fewer than
     * 20 points gives 0. Other positions and a null list keep the old value.
     */
    private void setSpeed(int position) {
        if (carPlayList != null) {
            switch (position) {
                case 0:
                    currentTotalDuration = (int) (carPlayList.size() * 0.05f);
                    break;
                case 1:
                    currentTotalDuration = (int) (carPlayList.size() * 0.1f);
                    break;
                case 2:
                    currentTotalDuration = (int) (carPlayList.size() * 0.2f);
                    break;
            }
        }
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onPause() {
        super.onPause();
        // mapView has to follow the activity lifecycle. deactivate stops and destroys the location
        // client, and a later activate builds a new one.
        mapView.onPause();
        deactivate();
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // mapView saves its own state next to the activity's.
        mapView.onSaveInstanceState(outState);

    }


    /**
     * 方法必须重写
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        // Move listener cleared first, so a move still in progress cannot call back into this
        // activity.
        if (smoothMarker != null) {
            smoothMarker.setMoveListener(null);
            smoothMarker = null;
        }
        // Timer thread stopped so no refresh request starts after destroy.
        stopTrajTimer();
        if (null != mlocationClient) {
            mlocationClient.onDestroy();
        }
    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // Error code 0 means success; only then does the map's listener get the fix to draw.
        if (mListener != null && amapLocation != null) {
            if (amapLocation != null
                    && amapLocation.getErrorCode() == 0) {
                mListener.onLocationChanged(amapLocation);// 显示系统小蓝点
            } else {
                // Failed fixes are only logged; the map keeps its last location.
                String errText = "定位失败," + amapLocation.getErrorCode() + ": " + amapLocation.getErrorInfo();
                LogUtil.e("AmapErr", errText);
            }
        }
    }

    /**
     * 激活定位
     */
    @Override
    public void activate(LocationSource.OnLocationChangedListener listener) {
        // Creates the location client once; later calls only swap the listener. Creation errors
        // are printed, and location stays off.
        mListener = listener;
        if (mlocationClient == null) {
            try {
                mlocationClient = new AMapLocationClient(this);
                mLocationOption = new AMapLocationClientOption();
                //设置定位监听
                mlocationClient.setLocationListener(this);
                //设置为高精度定位模式
                mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
                //设置定位参数
                mlocationClient.setLocationOption(mLocationOption);
                mlocationClient.startLocation();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 停止定位
     */
    @Override
    public void deactivate() {
        // Client is stopped, destroyed and nulled, so the next activate creates a fresh one.
        mListener = null;
        if (mlocationClient != null) {
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
        }
        mlocationClient = null;
    }

    /**
     * 启动每10秒刷新一次轨迹的定时器
     */
    private void startTrajTimer() {
        // Refresh runs only in live mode (timeType 5).
        if (timeType != 5) {
            return;
        }
        if (trajTimer == null) {
            trajTimer = new Timer();
        }
        // Timer.schedule rejects a task that is already scheduled, so callers stop the timer
        // before starting it again, as choose1 and the play toggle do.
        if (trajTimerTask == null) {
            trajTimerTask = new TimerTask() {
                @Override
                public void run() {
                    /** 根据当前时间类型刷新轨迹*/
                    postGetAppDeviceTrajectory("" + timeType);
                }
            };
        }

        if (trajTimer != null && trajTimerTask != null) {
            // First run is immediate with delay 0, then one every 10,000 ms on the timer's thread.
            trajTimer.schedule(trajTimerTask, 0, 10000);
        }
    }

    /**
     * Cancels both timer and task and nulls them so the next start makes new ones; with nothing
     * running it does nothing.
     */
    private void stopTrajTimer() {
        if (trajTimer != null) {
            trajTimer.cancel();
            trajTimer = null;
        }
        if (trajTimerTask != null) {
            trajTimerTask.cancel();
            trajTimerTask = null;
        }
    }
}
