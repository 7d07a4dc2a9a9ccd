/*
 * Drives the home map page for one selected device: it keeps the device number and fetches that
 * device's details from the server on resume, every 30 seconds while visible, on the refresh
 * button and on device-selection events. Each successful fetch replaces the single device marker
 * on the AMap view at the converted position, reverse-geocodes it into an address, and fills the
 * marker's info window from the cached bean. Clicks on the bottom panel first check that data is
 * loaded and that the device has not expired, then open web pages or other screens. Other flows
 * show an overdue-devices dialog, a remote banner, a bind-phone prompt and centring on the user's
 * own location.
 */
package com.meltatec.ibms;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.CoordinateConverter;
import com.amap.api.maps.MapView;
import com.amap.api.maps.MapsInitializer;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.meltatec.ibms.base.BaseFragment;
import com.meltatec.ibms.bean.ApplistBeanForList;
import com.meltatec.ibms.bean.DeviceInfoBean;
import com.meltatec.ibms.bean.DeviceInfoEvent;
import com.meltatec.ibms.bean.OverduInfoBean;
import com.meltatec.ibms.loading.LoadingDialog;
import com.meltatec.ibms.okhttp.CallBackUtil;
import com.meltatec.ibms.okhttp.OkhttpUtil;
import com.meltatec.ibms.util.CommonUtils;
import com.meltatec.ibms.util.DensityUtil;
import com.meltatec.ibms.util.GPSTransformer;
import com.meltatec.ibms.util.GoogleNavigateUtil;
import com.meltatec.ibms.util.GsonUtil;
import com.meltatec.ibms.util.LogUtil;
import com.meltatec.ibms.util.PreferenceUtil;
import com.meltatec.ibms.util.StringUtil;
import com.meltatec.ibms.util.ToastUtil;
import com.meltatec.ibms.widget.IosDialog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Acts as its own marker-click, info-window and map-click handler; init() registers all three on
 * the map once aMap is obtained.
 */
public class HomeBottomFragment1 extends BaseFragment implements AMap.OnMarkerClickListener, AMap.InfoWindowAdapter,
        AMap.OnMapClickListener {
    /**
     * Option and client for the user's own one-shot location fix; both are rebuilt on each click
     * of the locate button and released in onDestroy.
     */
    public AMapLocationClientOption mLocationOption;
    public AMapLocationClient mlocationClient;
    public MapView mapView;
    public AMap aMap;
    /**
     * Drawer from the host activity's layout, looked up in onActivityCreated; its open and close
     * callbacks restyle the handle.
     */
    public SlidingDrawer myslidingDrawer;
    @BindView(R.id.tvDeviceNo)
    TextView tvDeviceNo;
    @BindView(R.id.ll_banner)
    LinearLayout ll_banner;
    @BindView(R.id.tv_banner)
    TextView tv_banner;
    @BindView(R.id.iv_banner_close)
    ImageView iv_banner_close;
    private Unbinder mUnbinder;
    /**
     * Last successful device-info response. resetDeviceInfo nulls it at the start of every fetch,
     * so until the new response arrives, panel clicks trigger a reload instead of acting on stale
     * data.
     */
    public DeviceInfoBean mDeviceInfoBean;
    /**
     * Server-side id of the device, taken from the latest response; used as the device_id
     * parameter of most detail screens.
     */
    private String divice_id = "";
    private String sid = "";
    /**
     * Device number set by DeviceInfoEvent; it is the only request parameter identifying the
     * device, and an empty value makes postGetAppDeviceInfo return without a request.
     */
    private String number = "";
    /**
     * Device position after conversion from GPS to the map's coordinate system in addMaker;
     * navigation option two uses these converted values directly.
     */
    private double deviceLat;
    private double deviceLng;
    /**
     * Formatted address from reverse geocoding, or empty until the geocoder answers with code
     * 1000; both the info window and navigation options one and two depend on it.
     */
    private String localArea = "";
    private String is_soft = "";
    private String chargeCurrent = "";
    private String disChargeCurrent = "";
    /**
     * Info-window view is inflated once and reused; every call of getInfoWindow rewrites its
     * contents.
     */
    private View infoWindow = null;
    private LinearLayout ll_infowindow_soc;
    private TextView tv_name, tv_status, tv_iccid, tv_locatetime, tv_gps, tv_theftproof_status, tv_device_voltage,
            tv_device_area, tv_info_soc, tv_info_state;
    private ImageView ivSingnal;
    /**
     * Login identity read from preferences in onCreate; identity 4 hides the orders entry and is
     * the only identity shown the bind-phone prompt.
     */
    private int login_identity = -1;
    /**
     * Ensures the bind-phone prompt is offered at most once per fragment instance, even after the
     * dialog is dismissed.
     */
    private boolean bindPhoneFlag = true;
    /**
     * Time of the last accepted refresh-button click, used to ignore clicks that come within 3000
     * ms of it.
     */
    private long refreshClickedTime = 0;
    /**
     * Time, in milliseconds, of the last overdue check, mirrored in the "overDueStamp" preference
     * so the daily interval holds across restarts.
     */
    private long overDueStamp = 0;
    boolean isFirst = true;
    /**
     * True until the first camera move; moveAMap uses it to apply the initial zoom only once, for
     * both device and own-location moves.
     */
    boolean zoomFlag = true;
    private final String ALERTMAP = "alertmap";
    private Timer upTimer;
    private TimerTask upTimerTask;
    /**
     * Created with the no-argument constructor, so it delivers on the thread that builds the
     * fragment; the timer task posts message 0 here, which moves the periodic refresh off the
     * Timer thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    postGetAppDeviceInfo();
                    break;
            }
        }
    };
    /**
     * Filled by getBanner's background thread; bannerId is also what the close button stores so
     * the same banner stays hidden.
     */
    public String bannerText = "";
    public int bannerId;
    public boolean bannerShow;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Default 0 when nothing is stored; onActivityCreated and showBindPhoneDialog read this
        // cached value, while the click handler rereads the preference.
        login_identity = PreferenceUtil.getInt("key_login_identity", 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registration here is paired with unregister in onDestroyView, so device-selection events
        // are only received while the view exists.
        EventBus.getDefault().register(this);
        View view = inflater.inflate(R.layout.home_bottom_fragment1, container, false);
        mUnbinder = ButterKnife.bind(this, view);
        // Session id appended to every web page URL opened from this page.
        sid = PreferenceUtil.getString("key_user_sid", "");
        return view;
    }

    @Override
    public void onDestroyView() {
        mUnbinder.unbind();
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        LogUtil.d("test", "---setUserVisibleHint----isAdded=" + isAdded());
        // The refresh timer only runs while the page is both visible and attached; any other
        // combination stops it, and startUpTimer ignores repeated starts.
        if (isVisibleToUser && isAdded()) {
            startUpTimer();
        } else {
            stopUpTimer();
        }
    }

    /**
     * Works in two passes. The first pass blocks actions: with no loaded data a click only
     * triggers a fetch, orders is refused for identity 4, and most entries are refused for an
     * expired device. The second pass opens the screen for the clicked view.
     */
    @OnClick({2131296684, 2131296691, 2131296694, 2131296698, 2131296689, 2131296695, 2131296696, 2131296688,
            2131296686, 2131296687})
    public void onViewClick(final View v) {
        // During the gap between resetDeviceInfo and the response, every panel click ends up here
        // and starts another fetch.
        if (mDeviceInfoBean == null || mDeviceInfoBean.getData() == null) {
            LogUtil.e("apitest", "---postGetAppDeviceInfo 222");
            postGetAppDeviceInfo();
            return;
        }
        switch (v.getId()) {
            // For any identity other than 4 there is no break, so orders falls through into the
            // expiry check shared with the entries below.
            case R.id.ll_orders:
                if(login_identity==4){
                    return;
                }
            case R.id.ll_bms:
            case R.id.ll_instructions:
            case R.id.ll_navigation:
            case R.id.ll_trajectory:
            case R.id.ll_fence:
            case R.id.ll_statistics:
            case R.id.ll_details:
                // Both timestamps are cut to whole days in seconds. For example, an expiry of
                // yesterday gives expTime one day, 86400 s, below currTime, so the action is
                // refused; an expiry of today is still allowed.
                long expTime = CommonUtils.getTimeStamp(mDeviceInfoBean.getData().getExpire(), "yyyy-MM-dd") / 1000;
                long currTime = CommonUtils.getTimeStamp(CommonUtils.getCurDate("yyyy-MM-dd"), "yyyy-MM-dd") / 1000;
                int login_identity = PreferenceUtil.getInt("key_login_identity", 0);
                // Identity 0 and is_soft "3" both bypass the expiry check; the navigation, defence
                // and other views reach default and skip it entirely.
                if (expTime < currTime && login_identity != 0 && !mDeviceInfoBean.getData().getIs_soft().equals("3")) {
                    ToastUtil.showMsg(getString(R.string.str_device_expire));
                    return;
                }
            default:
                break;
        }
        // Concatenating a null String would put the text "null" into the URLs below, so it is
        // replaced with an empty string.
        if (divice_id == null) divice_id = "";
        Intent intent;
        switch (v.getId()) {
            case R.id.ll_orders:
                intent = new Intent(getActivity(), Web.class);
                intent.putExtra("title", getString(R.string.str_diagram));
                // The diagram page is addressed by the device number, unlike BMS and statistics,
                // which use divice_id.
                intent.putExtra("url", "https://app.battery-cloud.example:883/front/battery_h5_android/dist/index.html#/diagram?sid=" + sid + "&device_id=" + number);
                startActivity(intent);
                break;
            case R.id.ll_bms:
                intent = new Intent(getActivity(), Web.class);
                intent.putExtra("title", number);
                intent.putExtra("url", "https://app.battery-cloud.example:883/front/battery_h5_android/dist/index.html#/BMSWrapper?sid=" + sid + "&device_id=" + divice_id + "&is_soft=" + mDeviceInfoBean.getData().getIs_soft());
                startActivity(intent);
                break;
            case R.id.ll_instructions:
                intent = new Intent(getActivity(), Web.class);
                intent.putExtra("title", getString(R.string.instructions));
                intent.putExtra("url", "https://app.battery-cloud.example:883/front/battery_h5_android/dist/index.html#/instructions?sid=" + sid + "&device_id=" + divice_id + "&number=" + number);
                // The second URL, ruleUrl, is for the instructions history page and is keyed by
                // number and is_soft rather than device_id.
                intent.putExtra("ruleUrl", "https://app.battery-cloud.example:883/front/battery_h5_android/dist/index.html#/instructionsHistory?sid=" + sid + "&number=" + number + "&is_soft=" + mDeviceInfoBean.getData().getIs_soft());
                startActivity(intent);
                break;
            case R.id.ll_navigation:
                show();
                break;
            case R.id.ll_trajectory:
                intent = new Intent(getActivity(), Trajectory.class);
                intent.putExtra("device_id", divice_id);
                intent.putExtra("number", number);
                intent.putExtra("area", mDeviceInfoBean == null ? "" : mDeviceInfoBean.getData().getArea());
                intent.putExtra("time", mDeviceInfoBean == null ? "" : mDeviceInfoBean.getData().getActive_time());
                startActivity(intent);
                break;
            case R.id.ll_fence:
                // Identity 1 may not open the fence screen; every other identity gets the device
                // position, converted from GPS into the map's coordinates, as the fence's starting
                // point.
                int login_identity = PreferenceUtil.getInt("key_login_identity", 0);
                if (login_identity == 1) {
                    ToastUtil.showMsg(getString(R.string.no_permission));
                    return;
                }
                intent = new Intent(getActivity(), ElectronicFence.class);
                CoordinateConverter converter = new CoordinateConverter(getContext());
                converter.from(CoordinateConverter.CoordType.GPS);
                LatLng old_latLng = new LatLng(Double.parseDouble(mDeviceInfoBean.getData().getLat()),
                        Double.parseDouble(mDeviceInfoBean.getData().getLng()));
                converter.coord(old_latLng);
                LatLng desLatLng = converter.convert();
                double curLat = mDeviceInfoBean == null ? -1 : desLatLng.latitude;
                double curLng = mDeviceInfoBean == null ? -1 : desLatLng.longitude;
                String deviceNo = mDeviceInfoBean == null ? "" : mDeviceInfoBean.getData().getNumber();
                intent.putExtra("divice_id", divice_id);
                intent.putExtra("device_no", deviceNo);
                intent.putExtra("curLat", curLat);
                intent.putExtra("curLng", curLng);
                startActivity(intent);
                break;
            case R.id.ll_details:
                intent = new Intent(getActivity(), Web.class);
                intent.putExtra("title", getString(R.string.details));
                intent.putExtra("url", "https://app.battery-cloud.example:883/front/battery_h5_android/dist/index.html#/details?sid=" + sid + "&number=" + number);
                startActivity(intent);
                break;
            case R.id.ll_statistics:
                intent = new Intent(getActivity(), MileageStatistics.class);
                intent.putExtra("device_id", divice_id);
                startActivity(intent);
                break;
            // Operation "1" arms and "2" disarms, the same codes that initDeviceData shows as set
            // or not set for theftState.
            case R.id.ll_defense:
                deviceDefense("1");
                break;
            case R.id.ll_cancel_defense:
                deviceDefense("2");
                break;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // These views are looked up through the activity, so they belong to the host layout, not
        // this fragment's inflated view.
        myslidingDrawer = getActivity().findViewById(R.id.myslidingdrawer);
        myslidingDrawer.open();
        drawOpenIndicator();

        myslidingDrawer.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {
            @Override
            public void onDrawerOpened() {
                drawOpenIndicator();
            }
        });

        myslidingDrawer.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {
            @Override
            public void onDrawerClosed() {
                drawCloseIndicator();
            }
        });
        // The consent flags are set before the map view is created and init() obtains the map from
        // it.
        MapsInitializer.updatePrivacyShow(getContext(), true, true);
        MapsInitializer.updatePrivacyAgree(getContext(), true);
        mapView = getActivity().findViewById(R.id.map);
        // MapView needs its lifecycle forwarded by hand; onResume, onPause, onSaveInstanceState
        // and onDestroy below pass on the other calls.
        mapView.onCreate(savedInstanceState);
        // init() must run before the locate button can be used, because setUpMap is what creates
        // mLocationListener.
        init();
        initBanner();
        ImageView imageView1 = getActivity().findViewById(R.id.image1);
        imageView1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //设置当前地图显示为当前位置
                aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
                //初始化定位
                mLocationOption = new AMapLocationClientOption();
                // Each click builds a new one-shot, high-accuracy client with caching disabled, so
                // the result comes from a fresh fix; the previous click's client is destroyed
                // first. Its result goes to mLocationListener.
                try {
                    //初始化定位对象
                    if (mlocationClient != null) mlocationClient.onDestroy();
                    mlocationClient = new AMapLocationClient(getContext());
                    //设置定位监听
                    mlocationClient.setLocationListener(mLocationListener);
                    mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
                    mLocationOption.setOnceLocation(true);
                    mLocationOption.setOnceLocationLatest(true);
                    mLocationOption.setNeedAddress(true);
                    mLocationOption.setLocationCacheEnable(false);
                    //给定位客户端对象设置定位参数
                    mlocationClient.setLocationOption(mLocationOption);
                    //启动定位
                    mlocationClient.startLocation();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        ImageView imageView3 = getActivity().findViewById(R.id.image3);
        imageView3.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Throttles refreshes to one per 3000 ms. For example, a click at 10000 ms is
                // accepted, one at 12000 ms is dropped (2000 ≤ 3000), and one at 13500 ms is
                // accepted and becomes the new reference.
                long curTime = System.currentTimeMillis();
                if (curTime - refreshClickedTime > 3000) {
                    refreshClickedTime = curTime;
                } else {
                    return;
                }
                postGetAppDeviceInfo();
            }
        });

        ImageView iv_ll_orders = getActivity().findViewById(R.id.iv_ll_orders);
        TextView textView53=getActivity().findViewById(R.id.textView53);
        // For identity 4 the orders icon and label are both painted white, matching the click
        // handler that refuses that entry.
        if (login_identity == 4) {
            iv_ll_orders.setBackgroundColor(Color.WHITE);
            textView53.setTextColor(Color.WHITE);
        }else{
            iv_ll_orders.setImageResource(R.mipmap.icon_order2_3x);
            textView53.setTextColor(0xff8D8D8D);
        }
        // Asks for overdue information once when the page is created; checkOverDue asks again in
        // onResume after a day has passed.
        showOverdueInfo();
    }

    /**
     * Restyles the drawer handle for the open state: full-width strip 20 dp high and a white panel
     * below it.
     */
    private void drawOpenIndicator() {
        TextView text_sliding = getActivity().findViewById(R.id.text_sliding);
        LinearLayout linearLayout1 = getActivity().findViewById(R.id.linearLayout1);
        LinearLayout linearLayout2 = getActivity().findViewById(R.id.linearLayout2);
        // 背景
        text_sliding.setBackgroundResource(R.drawable.shape10_1);
        // 宽高
        ViewGroup.LayoutParams lp = linearLayout1.getLayoutParams();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = CommonUtils.dp2px(20, getActivity()); // 像素单位
        linearLayout1.setLayoutParams(lp);
        // 背景
        linearLayout2.setBackgroundColor(Color.parseColor("#FFFFFF"));
        // Padding values are raw pixels, not dp, unlike the height set above.
        linearLayout2.setPadding(0, 20, 0, 10);
    }

    /**
     * Narrows the handle to a 50 by 20 dp arrow when the drawer closes; linearLayout2 keeps the
     * look set by the open state.
     */
    private void drawCloseIndicator() {
        TextView text_sliding = getActivity().findViewById(R.id.text_sliding);
        LinearLayout linearLayout1 = getActivity().findViewById(R.id.linearLayout1);
        // 背景
        text_sliding.setBackgroundResource(R.drawable.icon_up_arrow3x);
        // 宽高
        ViewGroup.LayoutParams lp = linearLayout1.getLayoutParams();
        lp.width = CommonUtils.dp2px(50, getActivity()); // 像素单位
        lp.height = CommonUtils.dp2px(20, getActivity()); // 像素单位
        linearLayout1.setLayoutParams(lp);
    }

    /**
     * Sends the arm or disarm command for the current number with a blocking loading dialog, and
     * shows whatever message the server returns, whether it reports success or not.
     */
    private void deviceDefense(String type) {
        LoadingDialog.show(getActivity(), R.string.loadingFromInternet, false, null);
        // 添加参数
        Map<String, String> params = new HashMap<>();
        params.put("number", number);
        params.put("operation", type);
        // 添加基本参数,必须有的
        params.putAll(CommonUtils.getCommonParams());
        // getToken receives the filled map, so it is added only after all the other parameters are
        // in place.
        params.put("token", CommonUtils.getToken(params));

        OkhttpUtil.okHttpPost("https://app.battery-cloud.example:883/index.php/app/v1.0/device/deviceDefense", params, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                LoadingDialog.gone();
                ToastUtil.showMsg(getActivity(), R.string.internetWrong);
            }

            @Override
            public void onResponse(String response) {
                try {
                    // The dialog is hidden before parsing, so a malformed response still ends the
                    // loading state; only the toast is skipped.
                    LoadingDialog.gone();
                    JSONObject jb = new JSONObject(response);
                    ToastUtil.showMsg(getActivity(), jb.getString("message"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    // 获取设备信息
    private synchronized void postGetAppDeviceInfo() {
        // Synchronized so overlapping triggers (timer, resume, refresh, events) each run the reset
        // and request setup one after another. The shared state is cleared first, so the info
        // window and address are rebuilt only from the new response.
        resetDeviceInfo();
        // The loading dialog is not layered over the host's update dialog.
        if (!((HomeBottom) getActivity()).isUpdateDialogShowing()) {
            LoadingDialog.show(getActivity(), R.string.loadingFromInternet, false, null);
        }
        //判断设备编号是否为空
        if (TextUtils.isEmpty(number)) {
            // With no device number yet there is nothing to request, so any dialog shown above is
            // removed again.
            if(LoadingDialog.isShow()){
                LoadingDialog.gone();
            }
            return;
        }
        // 添加参数
        Map<String, String> params = new HashMap<>();
        params.put("number", number);
        // 添加基本参数,必须有的
        params.putAll(CommonUtils.getCommonParams());
        params.put("token", CommonUtils.getToken(params));

        OkhttpUtil.okHttpPost("https://app.battery-cloud.example:883/index.php/app/v1.0/device/getAppDeviceInfo", params, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                LoadingDialog.gone();
                ToastUtil.showMsg(getActivity(), R.string.internetWrong);
            }

            @Override
            public void onResponse(String response) {
                try {
                    // A null bean means the body could not be parsed and is handled like a network
                    // error; otherwise result "1" marks success and any other result shows the
                    // server's message.
                    DeviceInfoBean deviceInfoBean = GsonUtil.GsonToBean(response, DeviceInfoBean.class);
                    if (deviceInfoBean == null) {
                        LoadingDialog.gone();
                        ToastUtil.showMsg(getActivity(), R.string.internetWrong);
                        return;
                    }
                    if (deviceInfoBean.getResult().equals("1")) {
                        LoadingDialog.gone();
                        mDeviceInfoBean = deviceInfoBean;
                        // mDeviceInfoBean must be assigned before addMaker, which reads the status
                        // title from that field instead of from its argument.
                        divice_id = deviceInfoBean.getData().getId();
                        addMaker(mDeviceInfoBean.getData());
                        // Converts the raw GPS position again for the reverse geocoder, which
                        // expects the map's coordinate system.
                        CoordinateConverter converter = new CoordinateConverter(getContext());
                        converter.from(CoordinateConverter.CoordType.GPS);
                        LatLng old_latLng = new LatLng(Double.parseDouble(mDeviceInfoBean.getData().getLat()),
                                Double.parseDouble(mDeviceInfoBean.getData().getLng()));
                        converter.coord(old_latLng);
                        LatLng desLatLng = converter.convert();
                        initAddress(desLatLng.latitude, desLatLng.longitude);
                        // addMaker has just attached the device data to the new marker, so its
                        // info window is reopened with the fresh contents and the offline hint is
                        // evaluated.
                        if (clickMaker.getObject() != null) {
                            clickMaker.showInfoWindow();
                            showOfflineToast();
                        }
                        tvDeviceNo.setText(mDeviceInfoBean.getData().getNumber());
                        // Runs after each successful fetch, but only the first qualifying call
                        // shows the prompt.
                        showBindPhoneDialog();
                    } else {
                        LoadingDialog.gone();
                        ToastUtil.showMsg(deviceInfoBean.getMessage());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Clears the state that belongs to one response, so the fields never mix data from two
     * devices.
     */
    private void resetDeviceInfo() {
        mDeviceInfoBean = null;
        localArea = "";
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Only the first call does anything; later calls, such as from device events, keep the
     * existing map and listeners.
     */
    private void init() {
        if (aMap == null) {
            aMap = mapView.getMap();
            // The map labels are in English only for the en_US locale; every other locale gets
            // Chinese.
            if (CommonUtils.getLanguage().equals("en_US")) {
                aMap.setMapLanguage("en");
            } else {
                aMap.setMapLanguage("zh_cn");
            }
            setUpMap();
            aMap.setOnMarkerClickListener(this);
            aMap.setInfoWindowAdapter(this);
            aMap.setOnMapClickListener(this);
        }
    }

    /*
     * 设置地图设置、样式
     */
    private void setUpMap() {
        // The built-in locate button is hidden because the page's own image1 button triggers a
        // one-shot location fix instead.
        aMap.getUiSettings().setMyLocationButtonEnabled(false);
        // 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
        aMap.setMyLocationEnabled(true);
        // 设置地图定位模式
        aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
        // The listener is created here, not at declaration, so it exists only after init() has
        // run.
        mLocationListener = new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                //定位回调，包含定位结果和错误信息
                LogUtil.e("maptest", "----onLocationChanged--");
                if (aMapLocation != null) {
                    LogUtil.e("maptest", "----onLocationChanged 111--");
                    // Error code 0 means a successful fix. Only then is the camera moved; a
                    // failed fix leaves the map where it is.
                    if (aMapLocation != null && aMapLocation.getErrorCode() == 0) {
                        //设置当前定位图标
                        MyLocationStyle myLocationStyle = new MyLocationStyle();
                        myLocationStyle.myLocationType(1);
                        aMap.setMyLocationStyle(myLocationStyle);
                        //显示当前定位图标
                        aMap.setMyLocationEnabled(true);
                        // Moving the camera here shares zoomFlag with device moves, so whichever
                        // happens first applies the initial zoom.
                        moveAMap(aMapLocation.getLatitude(), aMapLocation.getLongitude());
                    } else {
                        LogUtil.e("AmapErr", "定位失败," + aMapLocation.getErrorCode() + ": " + aMapLocation.getErrorInfo());
                    }
                }
            }
        };
    }

    //AMapLocationListener 接口回调，定位完成后，地图库将调用其 onLocationChanged(AMapLocation) 方法。
    //主线程，请不要做耗时操作，如需处理，请您自己启动其他线程。
    public AMapLocationListener mLocationListener;

    /**
     * Rate-limits the overdue dialog to one check per day. The first call ever stores the current
     * time and asks nothing; later calls compare against the stored time.
     */
    public void checkOverDue() {
        long currStamp = System.currentTimeMillis();
        overDueStamp = PreferenceUtil.getLong("overDueStamp", 0);
        // A stored 0 means no check has happened yet, so the current time becomes the baseline and
        // overTime below evaluates to 0.
        if (overDueStamp == 0) {
            overDueStamp = currStamp;
            PreferenceUtil.commitLong("overDueStamp", overDueStamp);
        }
        LogUtil.e("overdue", "------overDueStamp=" + overDueStamp);
        LogUtil.e("overdue", "------currStamp=" + currStamp);
        // Math.abs treats a clock set backwards the same as forwards. For example, a stamp 90000 s
        // old gives 90000 > 86400, so the stamp is reset and the dialog is requested.
        long overTime = Math.abs(currStamp - overDueStamp) / 1000;
        if (overTime > 24 * 60 * 60) {
            overDueStamp = currStamp;
            PreferenceUtil.commitLong("overDueStamp", overDueStamp);
            showOverdueInfo();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
        // The refreshes are limited to when this page is the host's current tab; otherwise only
        // the map is resumed.
        if (((HomeBottom) getActivity()).getCurrIndex() == 0) {
            postGetAppDeviceInfo();
            startUpTimer();
            checkOverDue();
            getBanner();
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
        // Stops the periodic fetch while paused; onResume or a visibility change restarts it.
        stopUpTimer();
        ToastUtil.dismiss();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        // The location client exists only if the locate button was used, so it is stopped and
        // released only when present.
        if (null != mlocationClient) {
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
            mLocationOption = null;
        }
        stopUpTimer();
    }

    /**
     * Opens a bottom sheet with three choices, all handled by MineOnClick sharing this dialog so
     * each choice can close it.
     */
    public void show() {
        View view = getLayoutInflater().inflate(R.layout.login_selectplatform2222222, null);

        final BottomSheetDialog dialog = new BottomSheetDialog(getContext());
        dialog.setContentView(view);

        dialog.getWindow().setBackgroundDrawable(new BitmapDrawable());
        dialog.show();

        TextView toast_text1 = view.findViewById(R.id.toast_text1);
        TextView toast_text2 = view.findViewById(R.id.toast_text2);
        TextView toast_text3 = view.findViewById(R.id.toast_text3);
        toast_text1.setOnClickListener(new MineOnClick(dialog));
        toast_text2.setOnClickListener(new MineOnClick(dialog));
        toast_text3.setOnClickListener(new MineOnClick(dialog));
    }

    /**
     * Returning a view here makes AMap use it as the whole info window; its contents are refreshed
     * from the cached bean on every call.
     */
    @Override
    public View getInfoWindow(Marker marker) {
        // If mDeviceInfoBean is null, initDeviceData leaves the reused view unchanged, so it shows
        // the contents from the previous fill.
        if (infoWindow == null) {
            infoWindow = LayoutInflater.from(getActivity()).inflate(R.layout.layout_home_infowindow, null);
        }
        initDeviceData(infoWindow);
        return infoWindow;
    }

    /**
     * Fills every info-window field from mDeviceInfoBean and localArea. Empty values show the
     * unknown text, and the status, SOC, work state and signal fields pick their text, colour or
     * icon from codes.
     */
    private void initDeviceData(View view) {
        if (mDeviceInfoBean != null) {
            ll_infowindow_soc = view.findViewById(R.id.ll_infowindow_soc);
            // App_show_soc "0" hides the SOC row and switches to the background without it; any
            // other value shows the row.
            if (mDeviceInfoBean.getData().getApp_show_soc().equals("0")) {//不显示SOC
                view.setBackgroundResource(R.mipmap.img_home_bg2);
                ll_infowindow_soc.setVisibility(View.GONE);
            } else {
                view.setBackgroundResource(R.mipmap.img_home_bg);
                ll_infowindow_soc.setVisibility(View.VISIBLE);
            }
            tv_name = view.findViewById(R.id.tv_name);
            tv_name.setText(mDeviceInfoBean.getData().getName());
            tv_status = view.findViewById(R.id.tv_status);
            // The status text is red when it contains the localized offline, overdue or
            // not-enabled words, the same test addMaker uses to choose the marker icon.
            String stauts_title = mDeviceInfoBean.getData().getStatus_title();
            tv_status.setText(stauts_title);
            //颜色区分在线离线
            if (stauts_title.contains(getString(R.string.res_offline)) || stauts_title.contains(getString(R.string.res_overdue))
                    || stauts_title.contains(getString(R.string.res_not_enabled))) {
                tv_status.setTextColor(Color.RED);
            } else {
                tv_status.setTextColor(Color.BLACK);
            }
            TextView tv_upload_time = view.findViewById(R.id.tv_upload_time);
            tv_upload_time.setText(mDeviceInfoBean.getData().getLive());
            tv_locatetime = view.findViewById(R.id.tv_locatetime);
            tv_locatetime.setText(mDeviceInfoBean.getData().getLocatetime());
            tv_iccid = view.findViewById(R.id.tv_iccid);
            // The empty ICCID, voltage and SOC values show the unknown text; units V and % are
            // appended only to real values.
            if (TextUtils.isEmpty(mDeviceInfoBean.getData().getIccid())) {
                tv_iccid.setText(R.string.unknown);
            } else {
                tv_iccid.setText(mDeviceInfoBean.getData().getIccid());
            }
            tv_gps = view.findViewById(R.id.tv_gps);
            tv_gps.setText(mDeviceInfoBean.getData().getGnss());
            tv_theftproof_status = view.findViewById(R.id.tv_theftproof_status);
            // Theft state "1" is armed, "2" is disarmed, any other value is unknown, and null is
            // shown as a data error.
            if (mDeviceInfoBean.getData().getTheftState() == null) {
                tv_theftproof_status.setText(R.string.data_error);
            } else {
                switch (mDeviceInfoBean.getData().getTheftState()) {
                    case "1":
                        tv_theftproof_status.setText(R.string.set_up_defences);
                        break;
                    case "2":
                        tv_theftproof_status.setText(R.string.no_fortification);
                        break;
                    default:
                        tv_theftproof_status.setText(R.string.unknown);
                        break;

                }
            }
            tv_device_voltage = view.findViewById(R.id.tv_device_voltage);
            if (TextUtils.isEmpty(mDeviceInfoBean.getData().getVolt())) {
                tv_device_voltage.setText(R.string.unknown);
            } else {
                tv_device_voltage.setText(mDeviceInfoBean.getData().getVolt() + "V");
            }
            tv_device_area = view.findViewById(R.id.tv_device_area);
            // The address appears only after initAddress's callback has stored it and reopened the
            // window; until then this shows unknown.
            if (TextUtils.isEmpty(localArea)) {
                tv_device_area.setText(R.string.unknown);
            } else {
                tv_device_area.setText(localArea);
            }
            tv_info_soc = view.findViewById(R.id.tv_infowindow_soc);
            if (TextUtils.isEmpty(mDeviceInfoBean.getData().getSoc())) {
                tv_info_soc.setText(R.string.unknown);
            } else {
                tv_info_soc.setText(mDeviceInfoBean.getData().getSoc() + "%");
            }
            tv_info_state = view.findViewById(R.id.tv_infowindow_bms_state);
            // An empty work state counts as 0, discharging; 1 is charging, 2 is idle, and anything
            // else is unknown.
            int workState = StringUtil.isEmpty(mDeviceInfoBean.getData().getWorkState()) ? 0 : Integer.parseInt(mDeviceInfoBean.getData().getWorkState());
            if (workState == 0) {
                tv_info_state.setText(getString(R.string.str_work_discharge));
            } else if (workState == 1) {
                tv_info_state.setText(getString(R.string.str_work_charge));
            } else if (workState == 2) {
                tv_info_state.setText(getString(R.string.str_work_idle));
            } else {
                tv_info_state.setText(getString(R.string.str_work_unknown));
            }
            ivSingnal = view.findViewById(R.id.ivSingnal);
            // Signal is bucketed in steps of 20. For example, rssi 55 is below 61 but at least 41,
            // so it gets icon 03; 81 or more gets 05, and 0 or less gets 00.
            int rssi = Integer.parseInt(mDeviceInfoBean.getData().getRssi());
            if (rssi >= 81) {
                ivSingnal.setBackgroundResource(R.mipmap.icon_signal_05);
            } else if (rssi >= 61) {
                ivSingnal.setBackgroundResource(R.mipmap.icon_signal_04);
            } else if (rssi >= 41) {
                ivSingnal.setBackgroundResource(R.mipmap.icon_signal_03);
            } else if (rssi >= 21) {
                ivSingnal.setBackgroundResource(R.mipmap.icon_signal_02);
            } else if (rssi > 0) {
                ivSingnal.setBackgroundResource(R.mipmap.icon_signal_01);
            } else {
                ivSingnal.setBackgroundResource(R.mipmap.icon_signal_00);
            }
        }
    }

    /**
     * Reverse-geocodes a point already in the map's coordinates and, when the answer arrives,
     * reopens the marker's window so the address replaces unknown.
     */
    public void initAddress(double latitude, double longitude) {
        LatLonPoint latLonPoint = new LatLonPoint(latitude, longitude);
        // 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
        RegeocodeQuery regeocodeQuery = new RegeocodeQuery(latLonPoint, 10f, "autonavi");
        // Creating the search object can throw, so the query and listener sit inside the try and a
        // failure leaves localArea empty.
        GeocodeSearch geocoderSearch = null;
        try {
            geocoderSearch = new GeocodeSearch(getActivity());
            geocoderSearch.getFromLocationAsyn(regeocodeQuery);
            geocoderSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
                @Override
                public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {
                    // 1000 is the geocoder's success code; on any other code localArea stays as
                    // reset, but the window is still refreshed.
                    if (i == 1000) {
                        RegeocodeAddress regeocodeAddress = regeocodeResult.getRegeocodeAddress();
                        localArea = regeocodeAddress.getFormatAddress();
                    }
                    // Hiding before showing forces AMap to call getInfoWindow again, which picks
                    // up the new localArea.
                    clickMaker.hideInfoWindow();
                    if (clickMaker.getObject() != null) {
                        clickMaker.showInfoWindow();
                    }
                }

                @Override
                public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A tap on empty map closes the open device window; the null check covers taps before the
     * first marker exists.
     */
    @Override
    public void onMapClick(LatLng latLng) {
        if (clickMaker != null && clickMaker.isInfoWindowShown()) {
            clickMaker.hideInfoWindow();
        }
    }

    /**
     * The current device marker; addMaker removes the previous one before creating the next, so at
     * most one device marker is kept.
     */
    private Marker clickMaker;

    /**
     * Returning true consumes the click in both branches, so AMap's default marker behaviour does
     * not run.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        // A marker without attached device data only closes the current window and becomes the
        // remembered marker; no window is opened for it.
        if (marker.getObject() == null) {
            if (clickMaker.isInfoWindowShown()) {
                clickMaker.hideInfoWindow();
            }
            clickMaker = marker;
            return true;
        }
        clickMaker = marker;
        clickMaker.showInfoWindow();
        return true;
    }

    /**
     * Handles the three navigation choices: the first two need a resolved address and loaded data,
     * and the dialog is dismissed after any choice except the blocked ones.
     */
    class MineOnClick implements OnClickListener {
        private BottomSheetDialog dialog;

        public MineOnClick(BottomSheetDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            // Without an address the first two choices stop here and the sheet stays open; the
            // third choice is not affected.
            if (StringUtil.isEmpty(localArea) && (v.getId() == R.id.toast_text1 || v.getId() == R.id.toast_text2)) {
                ToastUtil.showMsg("未知的地址");
                return;
            }
            switch (v.getId()) {
                case R.id.toast_text1:
                    if (mDeviceInfoBean != null) {
                        // The first choice starts from the raw device coordinates and converts
                        // them with GPSTransformer.wgs84tobd09 before handing them to
                        // startBaiduNavigate.
                        Double designationLat = Double.parseDouble(mDeviceInfoBean.getData().getLat());
                        Double designationLng = Double.parseDouble(mDeviceInfoBean.getData().getLng());
                        GPSTransformer.GPSPoint gpsPoint = new GPSTransformer.GPSPoint();
                        gpsPoint.lat = designationLat;
                        gpsPoint.lng = designationLng;
                        GPSTransformer.GPSPoint BDPoint = GPSTransformer.wgs84tobd09(gpsPoint);
                        GoogleNavigateUtil.startBaiduNavigate(getActivity(), new LatLng(BDPoint.lat, BDPoint.lng));
                    }
                    break;
                case R.id.toast_text2:
                    if (mDeviceInfoBean != null) {
                        // The second choice passes the position addMaker already converted, so no
                        // further transform is applied.
                        GoogleNavigateUtil.startGaodeNavigate(getActivity(), new LatLng(deviceLat, deviceLng));
                    }
                    break;
                default:
                    break;
            }
            dialog.dismiss();
        }
    }

    // 通知消息到主线程
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveDeviceInfoEvent(DeviceInfoEvent event) {
        // Runs on the main thread as the annotation requests. Every event replaces the device
        // number and starts a fetch; type 2 also brings this page to the front and syncs the
        // second page.
        if (event != null) {
            number = event.getData().getNumber();
            tvDeviceNo.setText(number);

            // For type 2, the pager switches to page 0 and the fragment at index 1 of the host's
            // list is told which number to select and scroll to.
            if (event.getType() == 2) {//账号列表选择
                HomeBottom homeBottom = (HomeBottom) getActivity();
                homeBottom.mViewPager.setCurrentItem(0);

                HomeBottomFragment2 fragment2 = (HomeBottomFragment2) homeBottom.getFragmentList().get(1);
                fragment2.setSelectNumber(event.getData().getNumber());
                fragment2.scrollFlag = true;
                changeFragment2LeftMenu(event.getData(), fragment2);
            }
            // init() is a no-op once aMap exists; it only matters if the event arrives before the
            // map was set up.
            postGetAppDeviceInfo();
            init();
        }
    }


    /**
     * Converts the device's GPS coordinates to the map's system, stores them in deviceLat and
     * deviceLng, moves the camera there and replaces the single device marker. It needs
     * mDeviceInfoBean already set to the same data.
     */
    public void addMaker(DeviceInfoBean.DeviceInfoData deviceInfoData) {
        CoordinateConverter converter = new CoordinateConverter(getContext());
        converter.from(CoordinateConverter.CoordType.GPS);
        LatLng old_latLng = new LatLng(Double.parseDouble(deviceInfoData.getLat()), Double.parseDouble(deviceInfoData.getLng()));
        converter.coord(old_latLng);
        LatLng desLatLng = converter.convert();
        deviceLat = desLatLng.latitude;
        deviceLng = desLatLng.longitude;
        // The camera moves before the old marker is removed, so the view is already centred on the
        // device when the new marker appears.
        moveAMap(deviceLat, deviceLng);
        LogUtil.e("maptest", "--------lat=" + deviceLat + "-----lng=" + deviceLng);
        // 移除Marker
        if (clickMaker != null) {
            // Removing the previous marker keeps one device marker on the map across the 30-second
            // refreshes.
            clickMaker.remove();
        }
        // 画在地图上
        String stauts_title = mDeviceInfoBean.getData().getStatus_title();
        //在线
        if (!stauts_title.contains(getString(R.string.res_offline)) && !stauts_title.contains(getString(R.string.res_overdue))
                && !stauts_title.contains(getString(R.string.res_not_enabled))) {
            // Online devices get the normal icon and any status containing offline, overdue or
            // not-enabled text gets the offline icon.
            clickMaker = aMap.addMarker(new MarkerOptions()
                    .position(new LatLng(deviceLat, deviceLng)).draggable(false)
                    .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.icon_store_position_3x))));
        } else {//离线
            clickMaker = aMap.addMarker(new MarkerOptions()
                    .position(new LatLng(deviceLat, deviceLng)).draggable(false)
                    .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.icon_store_position_3x_offline))));
        }
        // The attached data is what marks this as a device marker: onMarkerClick and
        // postGetAppDeviceInfo open the window only for markers carrying an object.
        clickMaker.setObject(deviceInfoData);
    }

    /**
     * Centres the map on a point. The first call also sets zoom 15 with no tilt or rotation; later
     * calls only pan and keep the user's zoom.
     */
    private void moveAMap(double lat, double lng) {
        // 移动地图到中心点
        if (zoomFlag) {
            zoomFlag = false;
            CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(
                    new CameraPosition(new LatLng(lat, lng), 15f, 0f, 0f));
            aMap.moveCamera(cameraUpdate);
        } else {
            CameraUpdate mCameraUpdate = CameraUpdateFactory.newLatLng(new LatLng(lat, lng));
            aMap.moveCamera(mCameraUpdate);
        }
        // The point to centre on is set to half the screen width and height, so camera targets
        // appear in the middle of the screen.
        aMap.setPointToCenter(CommonUtils.getScreenWidth(getContext()) / 2, CommonUtils.getScreenHeight(getContext()) / 2);
    }

    /**
     * Picks the most specific owner of the selected device and tells the second page to show that
     * owner's menu.
     */
    public void changeFragment2LeftMenu(ApplistBeanForList.RowsData deviceInfoData, HomeBottomFragment2 fragment) {
        String id, type;
        String operator_id = deviceInfoData.getOperator_id();
        String manufacturer_id = deviceInfoData.getManufacturer_id();
        String store_id = deviceInfoData.getStore_id();
        // "0" means no owner at that level. Store is checked first, then operator, then
        // manufacturer; for example store "0" and operator "12" give type operator and id "12".
        // With all three "0", the menu and search are left unchanged.
        if (!store_id.equals("0")) {
            id = store_id;
            type = "store";
        } else if (!operator_id.equals("0")) {
            id = operator_id;
            type = "operator";
        } else if (!manufacturer_id.equals("0")) {
            id = manufacturer_id;
            type = "manufacturer";
        } else {
            return;
        }
        fragment.changeLeftMenu(type, id);
        fragment.clearSearch();
    }

    /**
     * AMap consults this only when getInfoWindow returns null, which never happens here once the
     * view is inflated.
     */
    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }

    /**
     * The open overdue dialog, or null; it is reset to null only when one of its two buttons is
     * pressed.
     */
    private IosDialog mIosDialog;

    //展示过期信息
    public void showOverdueInfo() {
        // Stops a second dialog from being built while one is still showing.
        if (mIosDialog != null && mIosDialog.isShowing()) {
            return;
        }
        // The login data is read on the calling thread and captured for the callback, which uses
        // it to decide whether the recharge button appears.
        int loginType = PreferenceUtil.getInt("key_login_identity", -1);
        int mLoginId = PreferenceUtil.getInt("key_login_company_id", 0);
        String specialAuth = PreferenceUtil.getString("login_specialAuth", "");
        // Only identities 2, 3 and 4 are asked about overdue devices; every other identity returns
        // without a request.
        if (loginType == 2 || loginType == 3 || loginType == 4) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // 获取过期信息
                    Map<String, String> params = new HashMap<>();
                    params.putAll(CommonUtils.getCommonParams());
                    params.put("token", CommonUtils.getToken(params));

                    OkhttpUtil.okHttpPost("https://app.battery-cloud.example:883/index.php/app/v1.0/device/queryDevExpireFlag", params, new CallBackUtil.CallBackString() {
                        @Override
                        public void onResponse(String response) {
                            LogUtil.e("test", "------onResponse------" + response);
                            try {
                                OverduInfoBean overduInfoBean = GsonUtil.GsonToBean(response, OverduInfoBean.class);
                                if (overduInfoBean == null) {
                                    return;
                                }
                                // The overdue dialog is not shown while the host's update dialog
                                // is showing.
                                if (((HomeBottom) getActivity()).isUpdateDialogShowing()) {
                                    return;
                                }
                                if (overduInfoBean.getResult().equals("1")) {
                                    int expireTotal = Integer.parseInt(overduInfoBean.getData().getTotal());
                                    int popFlag = Integer.parseInt(overduInfoBean.getData().getPopFlag());
                                    // A dialog appears only when at least one device is overdue
                                    // and the server's popFlag is 1.
                                    if (expireTotal > 0 && popFlag == 1) {
                                        mIosDialog = new IosDialog(getActivity(), R.style.iosDialog);
                                        mIosDialog.setTv(getString(R.string.str_overdu_toast1) + expireTotal + getString(R.string.str_overdu_toast3));
                                        mIosDialog.setCanceledOnTouchOutside(true);
                                        mIosDialog.setCancelable(true);
                                        TextView textView = mIosDialog.getTextView();
                                        textView.setGravity(android.view.Gravity.LEFT);
                                        textView.setTextSize(14);

                                        ViewGroup.MarginLayoutParams lp = new RelativeLayout.LayoutParams(textView.getLayoutParams());
                                        lp.leftMargin = DensityUtil.dip2px(getContext(),10);
                                        lp.rightMargin = DensityUtil.dip2px(getContext(), 10);
                                        lp.topMargin = DensityUtil.dip2px(getContext(), 10);
                                        lp.bottomMargin= DensityUtil.dip2px(getContext(), 10);
                                        textView.setLayoutParams(lp);

                                        Button btn_cancel = mIosDialog.findViewById(R.id.btn_cancel);
                                        Button btn_confirm = mIosDialog.findViewById(R.id.btn_exit);
                                        btn_cancel.setVisibility(View.VISIBLE);
                                        btn_cancel.setTextSize(16);
                                        btn_confirm.setTextSize(16);
                                        mIosDialog.findViewById(R.id.divider).setVisibility(View.VISIBLE);
                                        mIosDialog.setButton_cancel(getString(R.string.str_iknow));
                                        mIosDialog.setButton_confirm(getString(R.string.str_go_charge));
                                        //可充值总账号或者具有充值权限子账号
                                        if (loginType == 2 && mLoginId != 1 && !specialAuth.contains("renew")) {
                                            // Identity 2 sees the recharge button only with
                                            // company id 1 or a specialAuth containing "renew";
                                            // identities 3 and 4 always see it.
                                            btn_confirm.setVisibility(View.GONE);
                                        }
                                        // Both buttons dismiss and null the field so the next
                                        // check can build a new dialog; only confirm goes on to
                                        // the recharge page.
                                        mIosDialog.setOnCancelListener(new OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                if (mIosDialog != null) {
                                                    mIosDialog.dismiss();
                                                    mIosDialog = null;
                                                }
                                            }
                                        });
                                        mIosDialog.setOnConfirmListener(new OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                if (mIosDialog != null) {
                                                    mIosDialog.dismiss();
                                                    mIosDialog = null;
                                                }
                                                gotoRecharge();
                                            }
                                        });
                                        mIosDialog.show();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(Call call, Exception e) {

                        }
                    });
                }
            }).start();
        }
    }

    /**
     * Opens the recharge web page for the session; user_type and user_id are sent empty and only
     * sid and the login identity carry values.
     */
    public void gotoRecharge() {
        int loginType = PreferenceUtil.getInt("key_login_identity", -1);
        Intent intent = new Intent(getActivity(), Web.class);
        intent.putExtra("title", getString(R.string.recharge));
        String url = "https://app.battery-cloud.example:883/front/battery_h5_android/dist/index.html#/recharge?sid=" + sid + "&user_type=&user_id=&loginType=" + loginType;
        intent.putExtra("url", url);
        startActivity(intent);
    }

    //处于离线状态提示
    private void showOfflineToast() {
        // The hint is only shown for loaded data while this page is the pager's current item.
        if (mDeviceInfoBean == null || mDeviceInfoBean.getData() == null) {
            return;
        }
        HomeBottom homeBottom = (HomeBottom) getActivity();
        if (homeBottom != null && homeBottom.mViewPager.getCurrentItem() != 0) {
            return;
        }
        String live = mDeviceInfoBean.getData().getLive();
        // A device counts as offline when its last live time is more than 1800 s ago. For example,
        // with now at 12:00:00 the cutoff is 11:30:00, so a live time of 11:20:00 is older and the
        // toast is shown.
        long curLong = (CommonUtils.getTimeStamp(CommonUtils.getCurDate("yyyy-MM-dd HH:mm:ss"), "yyyy-MM-dd HH:mm:ss") / 1000) - 1800;//30分钟内为在线
        long live_s = CommonUtils.getTimeStamp(live, "yyyy-MM-dd HH:mm:ss") / 1000;
        if (curLong > live_s) {
            ToastUtil.showMsg(getString(R.string.str_offline_toast));
        }
    }

    /**
     * Starts the periodic refresh: the first run comes 30 s after the start and then every 30 s,
     * each posting message 0 to mHandler.
     */
    private void startUpTimer() {
        LogUtil.e("maptest", "----startUpTimer----");
        // A running timer is left as it is, so repeated calls from onResume and setUserVisibleHint
        // never stack timers.
        if (upTimer != null) {
            return;
        }
        upTimer = new Timer();
        upTimerTask = new TimerTask() {
            @Override
            public void run() {
                LogUtil.e("maptest", "------upTimerTask-----");
                mHandler.sendEmptyMessage(0);
            }
        };
        LogUtil.e("maptest", "----startUpTimer 222222222----");
        if (upTimer != null && upTimerTask != null)
            upTimer.schedule(upTimerTask, 30 * 1000, 30 * 1000);
    }

    /**
     * Cancels and nulls both objects, so the next startUpTimer builds fresh ones; a cancelled
     * Timer cannot be scheduled again.
     */
    private void stopUpTimer() {
        LogUtil.e("maptest", "----stopUpTimer----");
        if (upTimer != null) {
            upTimer.cancel();
            upTimer = null;
        }

        if (upTimerTask != null) {
            upTimerTask.cancel();
            upTimerTask = null;
        }
    }

    /**
     * Wires the banner's text and close button and then loads the banner once; getBanner runs
     * again on each qualifying onResume.
     */
    public void initBanner() {
        tv_banner.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showBannerContent();
            }
        });

        iv_banner_close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ll_banner.setVisibility(View.GONE);
                // Remembering the closed banner's id makes getBanner skip it from then on, until a
                // banner with another id is published.
                PreferenceUtil.commitInt("banner", bannerId);
            }
        });
        getBanner();
    }

    /**
     * Downloads a small text file on a background thread, parses it into the three banner fields,
     * and shows the banner on the main looper when it is new and flagged visible. Any read failure
     * leaves an empty result, which fails the three-part test below.
     */
    public void getBanner() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                BufferedReader reader = null;
                StringBuffer sb = new StringBuffer();
                try {
                    // The request runs on a new thread because network access is not allowed on
                    // the main thread.
                    URL url = OkhttpUtil.target("https://tools.battery-cloud.example/btApkTools/banner.txt").url();
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        sb.append(line);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                // 内容为三段，以分号分隔：编号、是否显示、文本，每段冒号后为值
                String result = sb.toString();
                // For example, "id:7;show:true;text:Hello" gives bannerId 7, bannerShow true and
                // bannerText "Hello". A text containing a semicolon produces more than three parts
                // and the banner is skipped.
                String[] bannerStr = result.split(";");
                if (bannerStr.length == 3) {
                    String[] idPart = bannerStr[0].split(":");
                    String[] showPart = bannerStr[1].split(":");
                    // A missing colon in either of the first two parts ends parsing quietly, and a
                    // non-numeric id does the same.
                    if (idPart.length < 2 || showPart.length < 2) {
                        return;
                    }
                    try {
                        bannerId = Integer.parseInt(idPart[1]);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        return;
                    }
                    bannerShow = Boolean.parseBoolean(showPart[1]);
                    // Only the first colon is cut off, so colons inside the banner text are kept.
                    bannerText = bannerStr[2].substring(bannerStr[2].indexOf(":") + 1);
                    int bannerCnf = PreferenceUtil.getInt("banner", 0);
                    LogUtil.e("banner", "-----bannerCnf=" + bannerCnf);
                    LogUtil.e("banner", "-----bannerId=" + bannerId + "---" + bannerShow + "---" + bannerText);
                    // The stored id defaults to 0, so an id that equals the closed banner's id, or
                    // 0 when nothing was closed, is never shown.
                    if (bannerId == bannerCnf) {
                        return;
                    }
                    if (bannerShow) {
                        // View changes must happen on the main thread, so they are posted to the
                        // main looper.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                ll_banner.setVisibility(View.VISIBLE);
                                tv_banner.setText(bannerText);
                            }
                        });
                    }
                }
            }
        }).start();
    }

    /**
     * Shows the banner's full text in a dialog with a single confirm button, and it cannot be
     * dismissed by back or an outside touch.
     */
    public void showBannerContent() {
        IosDialog mDialog = new IosDialog(getActivity(), R.style.iosDialog);
        // The text comes from the visible banner view, not the bannerText field, so it matches
        // what the user tapped.
        mDialog.setTv(tv_banner.getText().toString());
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setCancelable(false);
        TextView textView = mDialog.getTextView();
        textView.setGravity(android.view.Gravity.CENTER);
        textView.setTextSize(14);
        Button btn_cancel = mDialog.findViewById(R.id.btn_cancel);
        Button btn_confirm = mDialog.findViewById(R.id.btn_exit);
        btn_cancel.setVisibility(View.GONE);
        btn_confirm.setTextSize(16);
        mDialog.setButton_confirm(getString(R.string.str_iknow));
        mDialog.setOnConfirmListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        mDialog.show();
    }

    /**
     * Non-null once the prompt has been built; it is never reset, which together with
     * bindPhoneFlag keeps the prompt to one showing.
     */
    private IosDialog bindPhoneDialog = null;

    /**
     * Offers identity 4 users without a bound phone a shortcut to the details page, where the
     * number can be bound.
     */
    private void showBindPhoneDialog() {
        String phone = PreferenceUtil.getString("key_login_bind_phone", "");
        // Any other identity, or a stored phone value, ends the method before any dialog is
        // created.
        if (login_identity != 4 || !phone.equals("")) {
            return;
        }
        if (bindPhoneDialog != null) {
            return;
        }
        if (bindPhoneFlag) {
            bindPhoneFlag = false;
            bindPhoneDialog = new IosDialog(getContext(), R.style.iosDialog);
            bindPhoneDialog.setTv(getString(R.string.str_bindPhone_tips));
            bindPhoneDialog.findViewById(R.id.btn_cancel).setVisibility(View.VISIBLE);
            bindPhoneDialog.findViewById(R.id.divider).setVisibility(View.VISIBLE);
            bindPhoneDialog.setButton_confirm(getString(R.string.confirm));
            // Confirm closes the prompt and opens the details page for the current device number;
            // cancel only closes it.
            bindPhoneDialog.setOnConfirmListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    bindPhoneDialog.dismiss();
                    Intent intent = new Intent(getActivity(), Web.class);
                    intent.putExtra("title", getString(R.string.details));
                    intent.putExtra("url", "https://app.battery-cloud.example:883/front/battery_h5_android/dist/index.html#/details?sid=" + sid + "&number=" + number);
                    startActivity(intent);
                }
            });
            bindPhoneDialog.setButton_cancel(getString(R.string.str_btn_cancel));
            bindPhoneDialog.setOnCancelListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    bindPhoneDialog.dismiss();
                }
            });
            bindPhoneDialog.show();
        }
    }
}
