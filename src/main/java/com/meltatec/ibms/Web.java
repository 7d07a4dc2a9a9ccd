package com.meltatec.ibms;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.meltatec.ibms.base.BaseAct;
import com.meltatec.ibms.bean.ApplistBean;
import com.meltatec.ibms.bean.BmsInfo;
import com.meltatec.ibms.bean.RecvMsgEventBean;
import com.meltatec.ibms.bean.UpdateBtStateEventBean;
import com.meltatec.ibms.bluetooth.BleUtil;
import com.meltatec.ibms.fastsocketclient.FastSocketClient;
import com.meltatec.ibms.fastsocketclient.OnSocketClientCallListener;
import com.meltatec.ibms.jt808.bean.JTT808Bean;
import com.meltatec.ibms.jt808.coding.JT808Directive;
import com.meltatec.ibms.jt808.coding.JTT808Coding;
import com.meltatec.ibms.jt808.coding.SocketConfig;
import com.meltatec.ibms.okhttp.CallBackUtil;
import com.meltatec.ibms.okhttp.OkhttpUtil;
import com.meltatec.ibms.util.BlueBaseCommandUtil;
import com.meltatec.ibms.util.ByteUtil;
import com.meltatec.ibms.util.CommonUtils;
import com.meltatec.ibms.util.GPSTransformer;
import com.meltatec.ibms.util.GsonUtil;
import com.meltatec.ibms.util.HexUtil;
import com.meltatec.ibms.util.LogUtil;
import com.meltatec.ibms.util.PreferenceUtil;
import com.meltatec.ibms.util.StatusBarUtil;
import com.meltatec.ibms.util.StringUtil;
import com.meltatec.ibms.util.ToastUtil;
import com.meltatec.ibms.widget.IosDialog;
import com.meltatec.ibms.widget.QSTitleNavigationView;
import com.zyao89.view.zloading.ZLoadingDialog;
import com.zyao89.view.zloading.Z_TYPE;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import ren.yale.android.cachewebviewlib.WebViewCacheInterceptorInst;

public class Web extends BaseAct {
    /**
     * Prepended in callJs so the string runs as script instead of being loaded as a page.
     */
    public static final String METHOD_PROFIX = "javascript:";
    /**
     * Matched against the text payload of DA and DB downlinks in parseResponseData.
     */
    private static final String CMD_READ_STATE = "STATEREAD";//读取电池状态指令
    private static final String CMD_READ_PARA = "PARAREAD";//读取电池设置指令
    //H5 可调用的经典蓝牙指令方法
    private static final Set<String> H5_BT_METHODS = new HashSet<>(Arrays.asList("init", "stateread", "settingread",
            "restart", "reset", "mreboot", "forceDis", "forceHeat", "locate", "shutdownSleep", "settingset",
            "settingsetonekey", "settingsetonekeyHard", "settingsetonekeyExt"));
    //H5 可调用的 BLE 指令方法
    private static final Set<String> H5_BLE_METHODS = new HashSet<>(Arrays.asList("stateread", "settingread",
            "restart", "reset", "mreboot", "forceDis", "forceHeat", "locate", "shutdownSleep", "settingset",
            "settingsetonekey", "settingsetonekeyHard", "settingsetonekeyExt", "sendBleCmd", "settingtextcmd"));
    /**
     * Its callbacks are installed once in initFastSocketClient, and onDestroy closes it.
     */
    public FastSocketClient fastSocketClient;
    @BindView(R.id.web_view)
    WebView webview;
    @BindView(R.id.progressBar)
    ProgressBar progressBar;
    @BindView(R.id.qsTitleNavi)
    QSTitleNavigationView qsTitleNavi;
    /**
     * Inline HTML from the intent; when non-empty it takes precedence over url, and then no
     * WebViewClient or bridge is installed.
     */
    private String html;
    private String title;
    private String rightTitle = "";
    private String url;
    /**
     * Assigned in onCreate only after initData has run, but the WebViewClient reads it on each
     * navigation, so the value still applies to every page click.
     */
    private boolean bleFlag = false;
    private ZLoadingDialog zDialog = null;
    private IosDialog mIosDialog = null;
    /**
     * Maps a native method name to the page's "method" query value, which is the JavaScript
     * function that receives the reply; each call overwrites the previous entry.
     */
    private Map<String, String> h5MethodNameCache = new HashMap<>();
    private volatile String lastH5Method;//最近一次发给电池的指令所属的H5方法，回复按它找回调
    /**
     * Both listeners and sendMsg route through these shared singletons, so state written here is
     * seen by every user of BleUtil and BmsInfo.
     */
    public BleUtil mBleUtil = BleUtil.getInstance();
    public BmsInfo mBmsInfo = BmsInfo.getInstance();
    private String ruleUrl;
    /**
     * Once true, later device replies skip the device-list lookup and noPermissionDialog returns
     * at once.
     */
    private boolean hasLoadDevicePermission;
    private Timer uploadTimer = null;
    private TimerTask uploadTimerTask = null;
    /**
     * Advanced only by the upload task; values 1 to 7 each trigger one upload, and the other ticks
     * stay idle.
     */
    private int timerCount = 0;//定时器计数变量
    private Timer pluseTimer = null;
    private TimerTask pluseTask = null;
    private AMapLocationClient mlocationClient;
    /**
     * Holds encoded fixes for a batch report; sendBmsLocate clears it before each one-shot locate.
     */
    private ArrayList<byte[]> locations = new ArrayList<>();

    /**
     * Reads the intent extras before initData because initData uses title, ruleUrl and rightTitle.
     * It also installs the socket callbacks before the page can ask for a connection, and then
     * picks the device listener for the transport in use.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web);
        ButterKnife.bind(this);
        // Unregistered in onDestroy; registering twice without that would throw from EventBus.
        EventBus.getDefault().register(this);
        hasLoadDevicePermission = false;
        url = getIntent().getStringExtra("url");
        html = getIntent().getStringExtra("html");
        title = getIntent().getStringExtra("title");
        ruleUrl = getIntent().getStringExtra("ruleUrl");
        rightTitle = getIntent().getStringExtra("righttitle");
        if (rightTitle == null) {
            rightTitle = "";
        }
        addActivity(this);
        StatusBarUtil.darkMode(this, true);
        initData();
        fastSocketClient = FastSocketClient.getInstance();
        initFastSocketClient();
        bleFlag = getIntent().getBooleanExtra("bleFlag", false);
        // The classic listener is installed only when BlueBaseCommandUtil already has an instance;
        // otherwise classic replies never reach the page.
        if (bleFlag) {
            bleInitDeviceListener();
        } else {
            if (BlueBaseCommandUtil.getInstance() != null) {
                initDeviceListener();
            }
        }
    }

    /**
     * On the listener's thread it captures the callback name and device id and updates BmsInfo
     * through parseRecvMsg. On the UI thread it runs the one-time permission lookup and passes the
     * upper-cased hex reply to the page function.
     */
    private void bleInitDeviceListener() {
        if (mBleUtil != null) {
            mBleUtil.setListener((msg, key) -> {
                // Captured before the UI post, so a later sendMsg that changes lastH5Method cannot
                // redirect this reply to a different page function.
                final String jsMethod = h5MethodNameCache.get(lastH5Method);
                // Returns an empty string unless the reply starts with E1 or D1 and carries tag
                // 003A; isEmpty then skips the lookup.
                final String deviceId = getDeviceId(msg);
                parseRecvMsg(msg);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!hasLoadDevicePermission && !TextUtils.isEmpty(deviceId)) {
                            loadDEviceList(deviceId);
                        }
                        callJs(jsMethod, msg.toUpperCase(), null);
                    }
                });
            });
        }
    }

    /**
     * Dispatches on the first hex byte: E1 stores state info and E2 stores setting info in
     * BmsInfo, and each is then uploaded if the socket is connected. Any other reply is ignored
     * here.
     */
    public void parseRecvMsg(String string) {
        LogUtil.e("nettest", "------bleUtil parseRecvMsg=" + string);
        string = string.toUpperCase();
        byte[] msg = HexUtil.hexStringToByte(string);
        // indexOf(...) == 0 works as a prefix test on the upper-cased text; a match elsewhere in
        // the string does not count.
        if (string.indexOf("E1") == 0) {
            LogUtil.e("nettest", "---parseRecvMsg   E1");
            mBmsInfo.setBmsStateInfo(msg, msg.length);
            // The device id from the state reply becomes the phone field of every JT808 message
            // built afterwards, so registration needs a prior E1 reply.
            SocketConfig.setmPhone(new String(mBmsInfo.deviceId));
            sendBmsStateData();
        } else if (string.indexOf("E2") == 0) {
            LogUtil.e("nettest", "---parseRecvMsg   E2");
            mBmsInfo.setBmsSettingInfo(msg, msg.length);
            sendBmsSettingData();
        }
    }

    /**
     * Parses the classic reply into a BaseResp. A null parse ends the handling without notifying
     * the page; otherwise the page receives the response serialized as JSON.
     */
    private void initDeviceListener() {
        BlueBaseCommandUtil.getInstance().setListener((msg, key) -> {
            final BlueBaseCommandUtil.BaseResp baseResp = BlueBaseCommandUtil.parseStr(msg);
            if (baseResp == null) {
                return;
            }
            final String json = GsonUtil.GsonString(baseResp);
            final String jsMethod = h5MethodNameCache.get(lastH5Method);
            parseRecvMsg(msg);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!hasLoadDevicePermission) {
                        for (int i = 0; i < baseResp.getCommands().size(); i++) {
                            BlueBaseCommandUtil.ItemCommand itemCommand = baseResp.getCommands().get(i);
                            // Command 003A's content description is used as the device id, the
                            // same tag that getDeviceId reads on the BLE path.
                            if ("003A".equals(itemCommand.getCommand().toUpperCase())) {
                                loadDEviceList(itemCommand.getContentDesc());
                            }
                        }
                    }
                    callJs(jsMethod, json, null);
                }
            });
        });
    }

    /**
     * Walks tag-length-value entries after the first byte: a four-char tag, a two-hex-char byte
     * count, then count×2 value chars. For example, "E1" + "0001" + "02" + "ABCD" + "003A" + "03"
     * + "414243" skips the first entry (valLen 4) and returns hexStr2Str("414243"). A truncated
     * entry makes substring or parseInt throw.
     */
    private String getDeviceId(String cmd) {
        if (cmd.indexOf("E1") == 0 || cmd.indexOf("D1") == 0) {
            cmd = cmd.substring(2);
            while (cmd.length() > 0) {
                String tagStr = cmd.substring(0, 4);
                int valLen = Integer.parseInt(cmd.substring(4, 6), 16) * 2;
                String valStr = cmd.substring(6, 6 + valLen);
                cmd = cmd.substring(6 + valLen);
                if (tagStr.equals("003A")) {
                    return StringUtil.hexStr2Str(valStr);
                }
            }
        }
        return "";
    }

    /**
     * Posts a query for the device (status 0, page 0, ten per page) together with the common
     * parameters. A total of zero or less shows the blocking dialog. On failure nothing changes,
     * so the next reply retries the lookup.
     */
    private void loadDEviceList(String deviceId) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("status", "0");
        params.put("device_ion", deviceId);
        params.put("page", "0");
        params.put("limit", "10");
        params.putAll(CommonUtils.getCommonParams());
        // The token is added last because it is computed over the map, common parameters included.
        params.put("token", CommonUtils.getToken(params));
        OkhttpUtil.okHttpPost("https://app.vendor.example:883/index.php/app/v1.0/applist/getListExt", params, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
            }

            @Override
            public void onResponse(String response) {
                ApplistBean applistBean = GsonUtil.GsonToBean(response, ApplistBean.class);
                int recod = Integer.parseInt(applistBean.getData().getTotal());
                if (recod <= 0) {
                    // Runs before the flag is set because noPermissionDialog returns early once
                    // the flag is true.
                    noPermissionDialog();
                }
                // Set after any parsed response, found or not, so the lookup runs at most once per
                // successful request.
                hasLoadDevicePermission = true;
            }
        });
    }

    private void noPermissionDialog() {
        if (hasLoadDevicePermission) {
            return;
        }
        // The dialog cannot be dismissed by touch or back, so its button, which finishes the
        // activity, is the only way out.
        final Dialog mDialog = new Dialog(this);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setContentView(View.inflate(this, R.layout.message_tip, null));
        mDialog.setCancelable(false);
        mDialog.show();
        TextView message = mDialog.findViewById(R.id.message);
        message.setText(getString(R.string.no_permission_for_device));
        mDialog.findViewById(R.id.submit).setOnClickListener(view -> {
            Web.this.finish();
        });
    }

    /**
     * On KitKat and later, evaluateJavascript passes the script's result to callBack. Older
     * versions load a javascript: URL and never invoke callBack. With no bound WebView the call
     * does nothing.
     */
    public void callJs(String str, final CallBack callBack) {
        LogUtil.d("btlog_web_param", "--------callJs----------------" + str);
        if (webview != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                webview.evaluateJavascript(METHOD_PROFIX + str, value -> {
                    LogUtil.d("btlog_param", "callJs: 回调结果" + value);
                    if (callBack != null) {
                        callBack.result(value);
                    }
                });
            } else {
                WebViewCacheInterceptorInst.getInstance().loadUrl(webview, METHOD_PROFIX + str);
            }
        }
    }

    /**
     * Builds name('param') with jsonParam placed inside single quotes without escaping, so
     * jsonParam must not contain a quote or line break. For example, ("updateH5NetState",
     * "connected") runs javascript:updateH5NetState('connected').
     */
    public void callJs(String methodName, String jsonParam, final CallBack callBack) {
        LogUtil.d("btlog_web_calljs", "-----------");
        LogUtil.d("btlog_web_calljs", "----callmenthod=-------" + methodName);
        callJs(methodName + "('" + jsonParam + "')", callBack);
    }

    public void initData() {
        title = (StringUtil.isEmpty(title)) ? "" : title;
        // Any non-empty ruleUrl replaces the right title with the history label, and the click
        // handler below then opens another Web on ruleUrl.
        if (ruleUrl != null && !ruleUrl.isEmpty()) {
            rightTitle = getString(R.string.str_history_list);
        }
        // The Bluetooth title shows an icon instead of text and sets no click handler.
        if (rightTitle.equals(getString(R.string.bluetooth))) {
            qsTitleNavi.getInstance().setAutoFinish(this).setTitleRightTextVisible(View.INVISIBLE).setTitleRightImage(R.drawable.title_bt).setTitleCenterText(title);
        } else if (!TextUtils.isEmpty(rightTitle)) {
            qsTitleNavi.getInstance().setAutoFinish(this).setTitleRightText("" + rightTitle).setTitleCenterText(title).setOnTitleClickListener(mode -> {
                if (mode == QSTitleNavigationView.MODE_RIGHT) {
                    Intent tmpIntent = new Intent(Web.this, Web.class);
                    tmpIntent.putExtra("title", getString(R.string.str_history_list));
                    tmpIntent.putExtra("url", ruleUrl);
                    startActivity(tmpIntent);
                }
            });
        } else {
            qsTitleNavi.getInstance().setAutoFinish(this).setTitleRightText("" + rightTitle).setTitleCenterText(title);
        }
        // Sets blueFlush on exit just as onBackPressed does, so both exit routes leave the same
        // flag behind.
        findViewById(R.id.iv_back).setOnClickListener(view -> {
            LogUtil.w("webtest", "----iv_back----");
            finish();
            PreferenceUtil.commitBoolean("blueFlush", true);
        });
        // Diagram pages hide the title bar and switch to landscape full screen behind a loading
        // dialog, which onProgressChanged dismisses at 100.
        if (title.equals(getString(R.string.str_diagram)) || title.equals(getString(R.string.str_bt_diagram))) {
            qsTitleNavi.getInstance().setVisibility(View.GONE);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);//横屏
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);//全屏
            if (zDialog != null) {
                zDialog = null;
            }
            zDialog = new ZLoadingDialog(this);
            zDialog.setLoadingBuilder(Z_TYPE.DOUBLE_CIRCLE).setLoadingColor(getResources().getColor(R.color.colorAccent)).setHintText(getResources().getString(R.string.str_loading_data)).setHintTextColor(Color.BLACK).setHintTextSize(14).setCanceledOnTouchOutside(false).show();
        } else if (title.equals(getString(R.string.str_normal_question))) {
            qsTitleNavi.getInstance().setVisibility(View.GONE);
        }
        // History, form data and cache are cleared before every load, so each page starts without
        // earlier state.
        webview.clearHistory();
        webview.clearFormData();
        webview.clearCache(true);
        WebSettings webSettings = webview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setDisplayZoomControls(false);
        webSettings.setAllowFileAccess(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(false);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setTextZoom(100);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            //每一个有WebView的进程都必须设置
            String processName = CommonUtils.getProcessName(this);
            if (!getPackageName().equals(processName)) {
                WebView.setDataDirectorySuffix(processName);
            }
        }
        // Appends lang, userkey and key with the right separator: "page" gets "?lang=…", "page?"
        // gets "lang=…" directly, and "page?a=1" gets "&lang=…".
        if (StringUtil.isNotEmpty(url)) {
            if (!url.contains("?")) {
                url = url + "?lang=" + CommonUtils.getLanguage() + "&userkey=" + PreferenceUtil.getString("key_user_userkey", "") + "&key=" + CommonUtils.getCellphoneKey();
            } else {
                if (url.endsWith("?")) {
                    url = url + "lang=" + CommonUtils.getLanguage() + "&userkey=" + PreferenceUtil.getString("key_user_userkey", "") + "&key=" + CommonUtils.getCellphoneKey();
                } else {
                    url = url + "&lang=" + CommonUtils.getLanguage() + "&userkey=" + PreferenceUtil.getString("key_user_userkey", "") + "&key=" + CommonUtils.getCellphoneKey();
                }
            }
        }
        // 只记录不含查询参数的地址，避免密钥写入日志
        LogUtil.e("网页请求url : ", url == null ? null : url.split("\\?")[0]);
        if (StringUtil.isNotEmpty(html)) {
            setContent(html);
        } else if (StringUtil.isNotEmpty(url)) {
            webview.setWebViewClient(new WebViewClient() {
                @Override
                public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                    // Every resource request goes through the cache interceptor, which may return
                    // a cached response or null.
                    return WebViewCacheInterceptorInst.getInstance().interceptRequest(request);
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        Uri uri = request.getUrl();
                        LogUtil.e("test", "----uri----" + uri);
                        if (bleFlag) {
                            if (!bleParseParams(uri)) {
                                WebViewCacheInterceptorInst.getInstance().loadUrl(view, request.getUrl().toString());
                            }
                        } else {
                            if (!parseParm(uri)) {
                                String weixinUrl = request.getUrl().toString();
                                try {
                                    if (weixinUrl.startsWith("weixin://")) {
                                        Intent intent = new Intent();
                                        intent.setAction(Intent.ACTION_VIEW);
                                        intent.setData(Uri.parse(weixinUrl));
                                        startActivity(intent);
                                        return true;
                                    }
                                } catch (Exception e) {
                                    return false;
                                }
                                // This payment host is loaded directly with an explicit Referer
                                // header, bypassing the interceptor.
                                if (weixinUrl.contains("https://wx.tenpay.com")) {
                                    Map<String, String> extraHeaders = new HashMap<>();
                                    extraHeaders.put("Referer", "https://app.vendor.example/");
                                    view.loadUrl(weixinUrl, extraHeaders);
                                    return true;
                                }
                                WebViewCacheInterceptorInst.getInstance().loadUrl(view, request.getUrl().toString());
                            }
                        }
                    }
                    return true;
                }

                @Override
                public void onReceivedSslError(WebView webView, SslErrorHandler handler, SslError sslError) {
                    // Any certificate error cancels the load; no error page or retry follows.
                    handler.cancel();
                }
            });
            webview.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    // At 100 the bar is hidden and any diagram loading dialog is dismissed; lower
                    // values only move the bar.
                    if (newProgress >= 100) {
                        progressBar.setProgress(100);
                        progressBar.setVisibility(View.GONE);
                        if (zDialog != null) {
                            zDialog.dismiss();
                        }
                    } else {
                        progressBar.setProgress(newProgress);
                    }
                }
            });
            LogUtil.e("webtest-----url=", url.split("\\?")[0]);
            WebViewCacheInterceptorInst.getInstance().loadUrl(webview, url);
        }
    }

    private boolean parseParm(Uri uri) {
        if (uri.getScheme().equals("js")) {
            String method = uri.getAuthority();
            Set<String> param = uri.getQueryParameterNames();
            HashMap<String, String> hashMap = new HashMap<>();
            for (String key : param) {
                hashMap.put(key, uri.getQueryParameter(key));
                LogUtil.d("btlog_parseParm", "key= " + key + " : value= " + uri.getQueryParameter(key));
            }
            LogUtil.d("btlog_parseParm", "=======================================");
            if (method.equals("btConnectNet")) {
                connectNet();
                return true;
            }
            try {
                callNative(method, hashMap);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }
        return false;
    }

    /**
     * Wraps the fragment in a minimal UTF-8 page; the null base URL means relative links in it
     * resolve to nothing.
     */
    private void setContent(String str) {
        try {
            final StringBuffer html = new StringBuffer();
            html.append("<html><head><meta http-equiv='content-type' content='text/html; charset=utf-8'><meta charset='utf-8'  content='1'></head><body style='color: black'><p></p>").append(str).append("</body></html>");
            webview.getSettings().setDefaultTextEncodingName("utf-8");
            webview.loadDataWithBaseURL(null, html.toString(), "text/html", "utf-8", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void callNative(String method, HashMap<String, String> params) throws NoSuchMethodException, InvocationTargetException, IllegalAccessException, InstantiationException {
        // Drops a parameter with an empty name so it does not count in params.size() below.
        params.remove("");
        String key = params.get("method");
        // Recorded before any check, so even a rejected method overwrites the callback for that
        // name.
        h5MethodNameCache.put(method, key);
        // goback needs both the authority and the "method" value to be goback; it closes the page
        // and, on O and later, requests portrait.
        if (method.equals("goback") && key.equals("goback")) {
            finish();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                return;
            }
            return;
        }
        if (method.equals("bindPhoneCallbk")) {
            // The bound phone is stored only for login identity 4; for any other identity the call
            // is a no-op.
            if (PreferenceUtil.getInt("key_login_identity", -1) == 4) {
                bindPhone(params);
            }
            return;
        }
        // Only whitelisted names reach reflection, so the page cannot invoke arbitrary public
        // methods of BlueBaseCommandUtil.
        if (!H5_BT_METHODS.contains(method)) {
            throw new NoSuchMethodException(method);
        }
        // Set before the command goes out so the listener can find the callback for its reply.
        lastH5Method = method;
        if (params.size() > 0 && key == null) {
            Method m = BlueBaseCommandUtil.class.getMethod(method, new Class[]{String.class});
            m.setAccessible(true);
            m.invoke(BlueBaseCommandUtil.getInstance(), GsonUtil.GsonString(params));
        } else {
            Method m = BlueBaseCommandUtil.class.getMethod(method);
            m.invoke(BlueBaseCommandUtil.getInstance());
        }
    }

    /**
     * Stores the page's "value" parameter as the bound phone number; a missing key stores null.
     */
    public void bindPhone(HashMap<String, String> map) {
        PreferenceUtil.commitString("key_login_bind_phone", map.get("value"));
    }

    @Override
    public void onBackPressed() {
        // Marks blueFlush on every back exit, matching the title bar's back button.
        super.onBackPressed();
        PreferenceUtil.commitBoolean("blueFlush", true);
    }

    @Override
    protected void onDestroy() {
        // Tears everything down: it stops event delivery and the WebView, shuts BLE down, clears
        // both connection flags in the shared BmsInfo, closes the socket, then stops both timers.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (webview != null) {
            webview.destroy();
        }
        if (mBleUtil != null) {
            mBleUtil.bleDestory();
        }
        if (mBmsInfo != null) {
            mBmsInfo.isBtConnect = false;
            mBmsInfo.isBleConnect = false;
        }
        if (zDialog != null) {
            zDialog.dismiss();
            zDialog = null;
        }
        if (fastSocketClient != null) {
            fastSocketClient.close();
        }
        startAutoUpload(false);
        pluseTimerStop();
    }

    /**
     * Mirrors parseParm for BLE, but any failure from bleCallNative, a non-whitelisted name
     * included, finishes the activity.
     */
    public boolean bleParseParams(Uri uri) {
        if (uri.getScheme().equals("js")) {
            String method = uri.getAuthority();
            Set<String> param = uri.getQueryParameterNames();
            HashMap<String, String> hashMap = new HashMap<>();
            for (String key : param) {
                hashMap.put(key, uri.getQueryParameter(key));
                Log.d("bletest", "key= " + key + " : value= " + uri.getQueryParameter(key));
            }
            if (method.equals("btConnectNet")) {
                connectNet();
                return true;
            }
            try {
                bleCallNative(method, hashMap);
            } catch (Exception e) {
                LogUtil.e("webtest", "------err goback-----");
                finish();
                e.printStackTrace();
            }
            return true;
        }
        return false;
    }

    /**
     * Same dispatch as callNative but against BleUtil with H5_BLE_METHODS. goback does not reset
     * orientation here, and bindPhoneCallbk is not handled.
     */
    public void bleCallNative(String method, HashMap<String, String> params) throws NoSuchMethodException, InvocationTargetException, IllegalAccessException, InstantiationException {
        params.remove("");
        String key = params.get("method");
        h5MethodNameCache.put(method, key);
        if (method.equals("goback") && key.equals("goback")) {
            finish();
            return;
        }
        if (!H5_BLE_METHODS.contains(method)) {
            throw new NoSuchMethodException(method);
        }
        lastH5Method = method;
        if (params.size() > 0 && key == null) {
            Method m = BleUtil.class.getMethod(method, new Class[]{String.class});
            m.setAccessible(true);
            m.invoke(mBleUtil, GsonUtil.GsonString(params));
        } else {
            Method m = BleUtil.class.getMethod(method);
            m.invoke(mBleUtil);
        }
    }

    /**
     * Toggles the server link: when connected it closes the socket and stops both timers;
     * otherwise it selects IP2 and PORT2 and connects.
     */
    public void connectNet() {
        LogUtil.e("nettest", "----web connectNet---");
        if (fastSocketClient.isConnected()) {
            fastSocketClient.close();
            startAutoUpload(false);
            pluseTimerStop();
        } else {
            SocketConfig.setIP(SocketConfig.IP2);
            SocketConfig.setPORT(SocketConfig.PORT2);
            // A device id still holding a NUL char counts as unknown. Instead of connecting, a
            // state read is requested so that parseRecvMsg can fill the id, and the page is told
            // unknowDevice; it must call btConnectNet again afterwards.
            if (new String(mBmsInfo.deviceId).contains("\0")) {
                ToastUtil.showMsg(this, getString(R.string.str_get_device_id));
                sendMsg("stateread");
                webCallH5("updateH5NetState", "unknowDevice", null);
            } else {
                fastSocketClient.connect();
            }
        }
    }

    private void initFastSocketClient() {
        // Connecting starts registration, and registration then leads to authentication in
        // onReadResponse. A disconnect stops the timers and reports "close" to the page; failed
        // connects are only logged.
        fastSocketClient.setOnSocketClientCallBackList(new OnSocketClientCallListener() {
            @Override
            public void onSocketReadResponse(byte[] data) {
                super.onSocketReadResponse(data);
                onReadResponse(data);
            }

            @Override
            public void onSocketConnectionSuccess(String connection) {
                super.onSocketConnectionSuccess(connection);
                LogUtil.e("nettest", "----success---");
                sendRegister();
            }

            @Override
            public void onSocketConnectionFailed(String connection, Exception e) {
                super.onSocketConnectionFailed(connection, e);
                LogUtil.e("nettest", "----failed---");
                LogUtil.e("nettest", e.toString());
            }

            @Override
            public void onSocketDisconnection(String connection, Exception e) {
                super.onSocketDisconnection(connection, e);
                LogUtil.e("nettest", "----disconnect---");
                fastSocketClient.close();
                startAutoUpload(false);
                pluseTimerStop();
                webCallH5("updateH5NetState", "close", null);
            }

            @Override
            public void onSocketWriteResponse(byte[] data) {
                super.onSocketWriteResponse(data);
            }
        });
    }

    /**
     * check808Data returns null for frames it rejects, and those are dropped. The message id then
     * selects the handling, and only 0x8300 and 0x8900 are answered with a general response.
     */
    private void onReadResponse(byte[] data) {
        LogUtil.e("nettest", "----onReadResponse---");
        byte[] msgs = JTT808Coding.check808Data(data);
        if (msgs != null) {
            JTT808Bean result = JTT808Coding.resolve808(msgs);
            int attrs = result.getMsgBodyAttributes();
            switch (result.getMsgId()) {
                // General replies are logged only; every result value falls through to break.
                case 0x8001:
                {
                    LogUtil.e("nettest", "----8001---");
                    if (result.getReplyResult() == 0) {
                        break;
                    }
                    if (result.getReplyResult() == 1) {
                        break;
                    }
                    break;
                }
                case 0x8100:
                {
                    LogUtil.e("nettest", "----8100---");
                    // Result 0 keeps the authentication code as hex, authenticates, and starts the
                    // upload and heartbeat timers. Any other result registers again.
                    if (result.getReplyResult() == 0) {
                        SocketConfig.setJT808AuthCode(HexUtil.byte2HexStrNoSpace(result.getAuthenticationCode()));
                        sendAuthCode();
                        this.startAutoUpload(true);
                        pluseTimerStart();
                        webCallH5("updateH5NetState", "connected", null);
                    } else {
                        // 鉴权失败重新注册
                        sendRegister();
                    }
                    break;
                }
                case 0x8300:
                {
                    LogUtil.e("nettest", "----8300---");
                    byte[] content = null;
                    // The low ten bits of the attributes give the body length. With bit 0x2000 set
                    // the body starts at the full head length; otherwise it starts four bytes
                    // earlier. For example, attrs 0x0010 reads sixteen bytes from head length
                    // minus 4.
                    if ((attrs & 0x2000) > 0) {
                        content = ByteUtil.subBytes(msgs,
                                SocketConfig.getSocketHeadLength(), (attrs & 0x3FF));
                    } else {
                        content = ByteUtil.subBytes(msgs,
                                SocketConfig.getSocketHeadLength() - 4, (attrs & 0x3FF));
                    }
                    // The text command is forwarded to the device before the acknowledgement is
                    // sent.
                    webCallH5("updateNetLog", "recvTextCmd", null);
                    sendTextCmd(content);
                    sendCommonRsp(result);
                    break;
                }
                case 0x8900:
                {
                    LogUtil.e("nettest", "----8900---");
                    byte[] content = null;
                    if ((attrs & 0x2000) > 0) {
                        content = ByteUtil.subBytes(msgs, SocketConfig.getSocketHeadLength(), (attrs & 0x3FF));
                    } else {
                        content = ByteUtil.subBytes(msgs,
                                SocketConfig.getSocketHeadLength() - 4, (attrs & 0x3FF));
                    }
                    // Payload handling may sleep 300 ms, so the acknowledgement goes out after
                    // that delay.
                    parseResponseData(content);
                    sendCommonRsp(result);
                    break;
                }
                default:
                    break;
            }
        }
    }

    public void startAutoUpload(boolean isStart) {
        LogUtil.e("nettest", "----startAutoUpload---" + isStart);
        if (isStart) {
            uploadTimerStart();
        } else {
            uploadTimerStop();
        }
    }

    /**
     * Fires after 1 s and then every 5 s. The counter runs 1 through 11, then wraps to 0: ticks 1
     * to 7 each send one item and ticks 8 to 11 and 0 idle, so each item repeats every 60 s. The
     * task runs on the Timer thread, which is why webCallH5 posts to the UI.
     */
    public void uploadTimerStart() {
        if (uploadTimer == null) {
            uploadTimer = new Timer();
        }
        if (uploadTimerTask == null) {
            uploadTimerTask = new TimerTask() {
                @Override
                public void run() {
                    if (timerCount >= 11) {
                        timerCount = 0;
                    } else {
                        timerCount += 1;
                    }
                    if (timerCount == 1) {
                        LogUtil.e("nettest", "--uploadTimerTask  state---");
                        sendMsg("stateread");
                    }
                    if (timerCount == 2) {
                        LogUtil.e("nettest", "--uploadTimerTask  setting---");
                        sendMsg("settingread");
                    }
                    if (timerCount == 3) {
                        sendBmsVerno();
                    }
                    if (timerCount == 4) {
                        sendBmsAddinfo();
                    }
                    if (timerCount == 5) {
                        sendBmsLocate();
                    }
                    if (timerCount == 6) {
                        sendBmsInfoE9();
                    }
                    if (timerCount == 7) {
                        sendBmsInfoEE();
                    }
                }
            };
        }
        // Scheduling a task that is already scheduled throws IllegalStateException, so a session
        // must be stopped before it is started again; stop nulls both objects so the next start
        // builds new ones.
        uploadTimer.schedule(uploadTimerTask, 1000, 5000);
    }

    public void uploadTimerStop() {
        if (uploadTimer != null) {
            uploadTimer.cancel();
            uploadTimer = null;
        }
        if (uploadTimerTask != null) {
            uploadTimerTask.cancel();
            uploadTimerTask = null;
        }
        // Reset so the next session begins with the state read on its first tick.
        timerCount = 0;
    }

    /**
     * The first heartbeat comes 3 s after authentication and then every 120 s, and each run sends
     * only while the socket is connected.
     */
    private void pluseTimerStart() {
        if (pluseTimer == null) {
            pluseTimer = new Timer();
        }
        if (pluseTask == null) {
            pluseTask = new TimerTask() {
                @Override
                public void run() {
                    if (fastSocketClient.isConnected()) {
                        sendPulse();
                    }
                }
            };
        }
        pluseTimer.schedule(pluseTask, 3000, 120000);
        LogUtil.e("nettest", "-----pluseTimerStart---");
    }

    private void pluseTimerStop() {
        if (pluseTimer != null) {
            pluseTimer.cancel();
            pluseTimer = null;
        }
        if (pluseTask != null) {
            pluseTask.cancel();
            pluseTask = null;
        }
    }

    /**
     * The phone field comes from the device id set in parseRecvMsg, so registering before any E1
     * reply uses whatever SocketConfig held.
     */
    private void sendRegister() {
        if (fastSocketClient != null && fastSocketClient.isConnected()) {
            LogUtil.e("nettest", "----sendRegister---" + SocketConfig.getmPhone());
            byte[] data = JT808Directive.register(SocketConfig.mManufacturerId,
                    SocketConfig.mTerminalModel, SocketConfig.getmTerminalId());
            byte[] msg = JTT808Coding.generate808(
                    0x0100, SocketConfig.getmPhone(), data);
            fastSocketClient.send(msg);
        }
    }

    private void sendAuthCode() {
        LogUtil.e("nettest", "----sendAuthCode---");
        if (fastSocketClient != null && fastSocketClient.isConnected()) {
            // With no stored code it falls back to registering, which restarts the
            // register-then-authenticate sequence.
            if (TextUtils.isEmpty(SocketConfig.getJT808AuthCode())) {
                sendRegister();
            } else {
                // Reverses the hex encoding applied when the registration reply was handled.
                byte[] data = HexUtil.hexStringToByte(SocketConfig.getJT808AuthCode());
                byte[] msg = JTT808Coding.generate808(0x0102,
                        SocketConfig.getmPhone(), data);
                fastSocketClient.send(msg);
            }
        }
    }

    /**
     * A heartbeat has no body; the page is told so it can log the beat.
     */
    private void sendPulse() {
        if (fastSocketClient != null && fastSocketClient.isConnected()) {
            byte[] msg = JTT808Coding.generate808(0x0002,
                    SocketConfig.getmPhone(), null, 0, 0, 0);
            fastSocketClient.send(msg);
            webCallH5("updateNetLog", "updateHeart", null);
        }
    }

    /**
     * Sends whatever BmsInfo last stored from an E1 reply; it is called from parseRecvMsg on every
     * state reply while connected.
     */
    public void sendBmsStateData() {
        if (fastSocketClient != null && fastSocketClient.isConnected()) {
            LogUtil.e("nettest", "----sendBmsStateData---");
            byte[] dataBody = mBmsInfo.getBmsStateInfo();
            byte[] msg = JTT808Coding.generate808(0x0900,
                    SocketConfig.getmPhone(), dataBody, 0, 0, 0);
            fastSocketClient.send(msg);
            webCallH5("updateNetLog", "updateState", null);
        }
    }

    public void sendBmsSettingData() {
        if (fastSocketClient != null && fastSocketClient.isConnected()) {
            LogUtil.e("nettest", "----sendBmsSettingData---");
            byte[] dataBody = mBmsInfo.getBmsSetingInfo();
            byte[] msg = JTT808Coding.generate808(0x0900,
                    SocketConfig.getmPhone(), dataBody, 0, 0, 0);
            fastSocketClient.send(msg);
            webCallH5("updateNetLog", "updateSetting", null);
        }
    }

    private void sendBmsVerno() {
        if (fastSocketClient != null && fastSocketClient.isConnected()) {
            // The version bytes are sent as stored, with no length check.
            byte[] dataBody = mBmsInfo.version;
            byte[] msg = JTT808Coding.generate808(0x8881,
                    SocketConfig.getmPhone(), dataBody, 0, 0, 0);
            fastSocketClient.send(msg);
            webCallH5("updateNetLog", "updateVerno", null);
        }
    }

    private void sendBmsAddinfo() {
        // Nothing is sent while the code is empty. Otherwise the body is ":-0-" + code + "-mu" in
        // the platform charset; for example, code X1 gives ":-0-X1-mu".
        if ("".equals(mBmsInfo.strBtCode)) return;
        if (fastSocketClient != null && fastSocketClient.isConnected()) {
            String data = ":-0-" + mBmsInfo.strBtCode + "-mu";
            byte[] msg = JTT808Coding.generate808(0x8883,
                    SocketConfig.getmPhone(), data.getBytes(), 0, 0, 0);
            fastSocketClient.send(msg);
            webCallH5("updateNetLog", "updateAddinfo", null);
        }
    }

    private void sendBmsInfoEE() {
        if (fastSocketClient != null && fastSocketClient.isConnected()) {
            byte[] dataBody = mBmsInfo.getBmsStateInfoEE();
            // A seven-byte body is skipped instead of uploaded.
            if (dataBody.length == 7) return;
            byte[] msg = JTT808Coding.generate808(0x0900,
                    SocketConfig.getmPhone(), dataBody, 0, 0, 0);
            fastSocketClient.send(msg);
            LogUtil.e("nettest", "----sendBmsInfoEE---" + HexUtil.byte2HexStr(msg));
            webCallH5("updateNetLog", "updateState", null);
        }
    }

    private void sendBmsInfoE9() {
        if (fastSocketClient != null && fastSocketClient.isConnected()) {
            byte[] dataBody = mBmsInfo.getBmsStateInfoE9();
            if (dataBody.length == 7) return;
            byte[] msg = JTT808Coding.generate808(0x0900,
                    SocketConfig.getmPhone(), dataBody, 0, 0, 0);
            fastSocketClient.send(msg);
            LogUtil.e("nettest", "----sendBmsInfoE9---" + HexUtil.byte2HexStr(msg));
            webCallH5("updateNetLog", "updateState", null);
        }
    }

    /**
     * Only starts a one-shot fix; the upload happens later in reportMapLocation, when the location
     * client reports back.
     */
    private void sendBmsLocate() {
        if (fastSocketClient != null && fastSocketClient.isConnected()) {
            locations.clear();
            getLocationListener(0, this, false);
        }
    }

    /**
     * Creates a new client on every call. An interval of zero or less asks for one fix and
     * destroys the client after its first callback; a positive interval reports repeatedly. If the
     * constructor throws, mlocationClient keeps its earlier value.
     */
    public void getLocationListener(final long intervalTime, Context context,
                                    final boolean isBatch) {
        try {
            mlocationClient = new AMapLocationClient(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
        if (intervalTime <= 0) {
            mLocationOption.setOnceLocation(true);
        } else {
            mLocationOption.setOnceLocation(false);
            mLocationOption.setInterval(intervalTime);
        }
        mLocationOption.setOnceLocationLatest(true);
        mlocationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation amapLocation) {
                reportMapLocation(amapLocation, isBatch);
                if (intervalTime <= 0) {
                    mlocationClient.stopLocation();
                    mlocationClient.onDestroy();
                }
            }
        });
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        mLocationOption.setLocationCacheEnable(true); // 启用定位缓存
        mlocationClient.setLocationOption(mLocationOption);
        mlocationClient.startLocation();
    }

    /**
     * Converts the fix from GCJ-02 to WGS-84 and encodes it with a yy-MM-dd-HH-mm-ss time. A batch
     * request collects fixes until three are held, then stops the client and sends them together;
     * otherwise each fix is sent alone. A non-zero error code is only logged.
     */
    private void reportMapLocation(AMapLocation amap, boolean isBatch) {
        if (amap != null) {
            if (amap.getErrorCode() == 0) {
                SimpleDateFormat df = new SimpleDateFormat("yy-MM-dd-HH-mm-ss");
                Date date = new Date(amap.getTime());
                GPSTransformer.GPSPoint source = new GPSTransformer.GPSPoint();
                source.lat = amap.getLatitude();
                source.lng = amap.getLongitude();
                GPSTransformer.GPSPoint wgs84 = GPSTransformer.gcj02towgs84(source);
                byte[] locate = JT808Directive.reportLocation(wgs84.lat, wgs84.lng,
                        amap.getAltitude(), amap.getSpeed(), amap.getBearing(),
                        amap.getAccuracy(), df.format(date));
                if (isBatch) {
                    locations.add(locate);
                    if (locations.size() >= 3) {
                        mlocationClient.stopLocation();
                        mlocationClient.onDestroy();
                        byte[] batchLocate = JT808Directive.batchReportLocation(locations);
                        byte[] msg = JTT808Coding.generate808(0x704, SocketConfig.getmPhone(),
                                batchLocate);
                        fastSocketClient.send(msg);
                        webCallH5("updateNetLog", "updateLocate", null);
                    }
                } else {
                    byte[] msg = JTT808Coding.generate808(0x0200,
                            SocketConfig.getmPhone(), locate);
                    fastSocketClient.send(msg);
                    webCallH5("updateNetLog", "updateLocate", null);
                }
            } else {
                Log.e("AmapError", "ErrCode:" + amap.getErrorCode() + ", errInfo:"
                        + amap.getErrorInfo());
            }
        }
    }

    private void sendCommonRsp(JTT808Bean result) {
        if (fastSocketClient != null && fastSocketClient.isConnected()) {
            // Five bytes: the server's flow number and message id, each big-endian, then result 0.
            // For example, flow 0x1234 with id 0x8300 gives 12 34 83 00 00.
            byte[] data = new byte[5];
            data[0] = (byte) ((result.getMsgFlowNumber() >> 8) & 0xFF);
            data[1] = (byte) (result.getMsgFlowNumber() & 0xFF);
            data[2] = (byte) ((result.getMsgId() >> 8) & 0xFF);
            data[3] = (byte) (result.getMsgId() & 0xFF);
            data[4] = 0;
            byte[] msg = JTT808Coding.generate808(0x0001,
                    SocketConfig.getmPhone(), data, 0, 0, SocketConfig.getSocketMsgCount());
            fastSocketClient.send(msg);
        }
    }

    private void sendTextCmd(byte[] content) {
        if (fastSocketClient != null && fastSocketClient.isConnected()) {
            // Skips the first byte of the body and decodes the rest in the platform charset before
            // sending it to the device as "textcmd" + text.
            byte[] textCmd = ByteUtil.subBytes(content, 1, content.length - 1);
            String strCmd = new String(textCmd);
            LogUtil.e("bttest", "sendTextCmd  msg=" + strCmd);
            LogUtil.e("nettest", "sendTextCmd  msg=" + strCmd);
            sendMsg("textcmd" + strCmd);
        }
    }

    private void parseResponseData(byte[] content) {
        String resp = HexUtil.byte2HexStr(content);

        // Bytes 5 and 6 hold a signed big-endian payload length, and the payload starts at byte 7.
        // The first byte, tested as a hex prefix, picks the action.
        byte[] data = ByteUtil.subBytes(content, 7, ByteUtil.twoBytes2IntSigned(content[5], content[6]));
        if (resp.indexOf("D2") == 0 || resp.indexOf("E2") == 0) {
            // A D2 or E2 block is written to the device as settings, then read back after 300 ms
            // so a fresh E2 reply is uploaded. The sleep blocks the thread that delivered the
            // data.
            sendMsg("settingset" + HexUtil.ByteToString(data));
            webCallH5("updateNetLog", "recvSetSetting", null);
            try {
                Thread.sleep(300);
                sendMsg("settingread");
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } else if (resp.indexOf("DA") == 0) {
            // DA accepts either read keyword, while DB below only triggers the settings read; any
            // other text is ignored.
            String txt = new String(data);
            if (CMD_READ_STATE.equals(txt)) {
                sendMsg("stateread");
            } else if (CMD_READ_PARA.equals(txt)) {
                sendMsg("settingread");
            }
        } else if (resp.indexOf("DB") == 0) {
            String txt = new String(data);
            if (CMD_READ_PARA.equals(txt)) {
                sendMsg("settingread");
            }
        }
    }

    public void sendMsg(String str) {
        lastH5Method = str;//Web 自己发的 stateread、settingread 与其 H5 方法同名
        // BLE is used whenever BmsInfo reports a BLE link; otherwise classic is used, and nothing
        // is sent if classic has no instance.
        if (mBmsInfo.isBleConnect) {
            mBleUtil.sendMsg(str);
        } else {
            if (BlueBaseCommandUtil.getInstance() != null) {
                BlueBaseCommandUtil.getInstance().sendMsg(str);
            }
        }
    }

    /**
     * Posts to the UI thread because callers include the Timer and socket threads, and WebView
     * calls must run there.
     */
    public void webCallH5(final String fun, final String params, final CallBack callBack) {
        this.runOnUiThread(new Runnable() {
            public void run() {
                callJs(fun, params, callBack);
            }
        });
    }

    /**
     * 更新蓝牙连接状态
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateBtStateEvent(UpdateBtStateEventBean event) {
        LogUtil.e("bletest", "------web  onUpdateBtStateEvent----");
        // Only event code 1 produces the disconnect toast; other codes are ignored.
        if (event.what == 1) {
            ToastUtil.showMsg(this, "蓝牙连接已断开");
        }
    }

    /**
     * 获取recv msg
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRecvMsgEvent(RecvMsgEventBean event) {
        LogUtil.e("bttest", "------web  onRecvMsgEvent----");
        // Only code 5 shows the disconnect toast; other codes are ignored.
        if (event.what == 5) {
            ToastUtil.showMsg(this, "蓝牙连接已断开");
        }
    }

    /**
     * Receives the result of evaluateJavascript; it is never invoked on the pre-KitKat path.
     */
    public interface CallBack {
        void result(String result);
    }
}
