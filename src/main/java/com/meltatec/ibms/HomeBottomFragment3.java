/*
 * Shows an alarm list page in a WebView and rebuilds that WebView for every new query. A query
 * starts from the search button, the IME search action, the clear icon, a deletion that empties
 * the box, or a type-1 scan result from EventBus. Each of these paths calls initData for a fresh
 * WebView, then loads the list page with the session id, the keyword without spaces, the language,
 * the user key and a device key. Page links go through shouldOverrideUrlLoading to
 * toInterceptJsData. onActivityCreated registers on the bus and builds the first WebView through
 * init; onDestroy destroys that WebView and unregisters.
 */
package com.meltatec.ibms;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.meltatec.ibms.base.BaseFragment;
import com.meltatec.ibms.bean.AlarmWebBackBean;
import com.meltatec.ibms.bean.ScanResultBean;
import com.meltatec.ibms.util.CommonUtils;
import com.meltatec.ibms.util.LogUtil;
import com.meltatec.ibms.util.PreferenceUtil;
import com.meltatec.ibms.util.StringUtil;
import com.meltatec.ibms.widget.DispatchLinearLayout;
import com.meltatec.ibms.zxingnew.ScanActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import ren.yale.android.cachewebviewlib.WebViewCacheInterceptorInst;

public class HomeBottomFragment3 extends  BaseFragment{

    /**
     * The inflated root is cached here, so later onCreateView calls return the same view and skip
     * inflation and binding.
     */
    private View view;
    @BindView(R.id.ivScan)
    ImageView ivScan;
    @BindView(R.id.progressBar)
    ProgressBar progressBar;
    @BindView(R.id.etSearch)
    EditText etSearch;
    @BindView(R.id.rlAlertDetail)
    RelativeLayout rlAlertDetail;
    @BindView(R.id.rl_root)
    RelativeLayout rlRoot;

    /**
     * Not a bound view: initData creates a new WebView on every call and stores it here, so this
     * reference changes with each query and is null until init runs.
     */
    WebView webview;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (null == view) {
            view = inflater.inflate(R.layout.home_bottom_fragment3,
                    container, false);
            // Binding happens only with the first inflation; the Unbinder it returns is not kept.
            ButterKnife.bind(this,view);
        }
        CommonUtils.switchLanguage(getActivity());

        // Spaces are removed from the keyword, and the rest is URL-encoded into the query. The
        // progress bar shown here is hidden again by onProgressChanged at 100.
        view.findViewById(R.id.image_reseach).setOnClickListener(view -> {
           // The keyword has its spaces stripped before encoding, so "AB 12" becomes keyword=AB12;
           // the session id comes from preferences with an empty default.
           String url = "https://ibms.example:883/front/battery_h5_android/dist/index.html#/alarmList?sid=" + PreferenceUtil.getString("key_user_sid", "") + "&keyword=" + Uri.encode(etSearch.getText().toString().replace(" ", ""));
            // Language, user key and device key follow the keyword; toUrl, loadUrl and
            // onReceiveSynStatusEvent append the same three parameters in the same order.
            String urlNew = url + "&lang=" + CommonUtils.getLanguage()+"&userkey="+ PreferenceUtil.getString("key_user_userkey","")+"&key="+CommonUtils.getCellphoneKey();
            // initData replaces the WebView before the load, so the page opens in a fresh view
            // with an empty back history.
            initData();
            WebViewCacheInterceptorInst.getInstance().loadUrl(webview, urlNew);
            progressBar.setVisibility(View.VISIBLE);
            progressBar.post(new Runnable() {
                @Override
                public void run() {

                }
            });
        });
        view.findViewById(R.id.ivAlarmDel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When the box held text, setText("") also reaches the watcher's deletion branch,
                // which calls toUrl and hides this icon, so the list is requested there as well as
                // on the next line.
                etSearch.setText("");
                toUrl();
            }
        });
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                LogUtil.d("test","onTextChanged: "+start+"  "+before+"  "+count);
                // The list reloads unfiltered only when a deletion (before > 0) leaves the box empty.
                // Typing alone never reloads; only the search action or button does.
                if(charSequence.toString().length()==0 && before>0) {
                    toUrl();
                    view.findViewById(R.id.ivAlarmDel).setVisibility(View.GONE);
                }
                // The clear icon appears as soon as any text is present, including text set from a
                // scan result.
                if(charSequence.toString().length()>0){
                    view.findViewById(R.id.ivAlarmDel).setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }

        });
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Only the IME search action is consumed; returning false for other actions leaves
                // them to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    toUrl();
                    return true;
                }
                return false;
            }
        });
        view.findViewById(R.id.flBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                back();
            }
        });
        DispatchLinearLayout dispatchView = view.findViewById(R.id.mainRoot);
        // A touch anywhere outside the search box's visible rectangle, compared using the raw
        // touch coordinates, removes focus from the box.
        dispatchView.addDispatchTouchListener(ev -> {
            int x = (int)ev.getRawX();
            int y = (int)ev.getRawY();

            Rect rect = new Rect();
            etSearch.getGlobalVisibleRect(rect);
            if (!rect.contains(x, y)){
                etSearch.clearFocus();
            }
        });
        return view;
    }

    private void back() {
        // The detail panel is hidden even when the WebView has no page to go back to.
        rlAlertDetail.setVisibility(View.GONE);
        if(webview.canGoBack()){
            // On KitKat and later the page's window.removeAllView function runs and the page
            // reloads before stepping back; older versions only step back.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                webview.evaluateJavascript("window.removeAllView()", null);
                webview.reload();
            }
            webview.goBack();
        }
    }

    private void toUrl() {
        // Hiding the keyboard first matters because this runs from the IME search action and from
        // the clear icon.
        CommonUtils.hideSoftKeyboard(getActivity());

        String url = "https://ibms.example:883/front/battery_h5_android/dist/index.html#/alarmList?sid=" + PreferenceUtil.getString("key_user_sid", "") + "&keyword=" + Uri.encode(etSearch.getText().toString().replace(" ", ""));
        String urlNew = url + "&lang=" + CommonUtils.getLanguage()+"&userkey="+ PreferenceUtil.getString("key_user_userkey","")+"&key="+CommonUtils.getCellphoneKey();
        initData();
        WebViewCacheInterceptorInst.getInstance().loadUrl(webview, urlNew);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Paired with the unregister in onDestroy; between the two, scan and back events are
        // delivered here on the main thread.
        EventBus.getDefault().register(this);

        // The settings page opens in a separate Web activity and carries only the session id,
        // without the language, user key and device key that list loads append.
        view.findViewById(R.id.image_reseach_setup).setOnClickListener(view -> {
            String url = "https://ibms.example:883/front/battery_h5_android/dist/index.html#/alarmSettings?sid=" + PreferenceUtil.getString("key_user_sid", "");
            Intent intent = new Intent(getActivity(),Web.class);
            intent.putExtra("title",getString(R.string.alarm_setting));
            intent.putExtra("url",url);
            startActivity(intent);
        });


        // init builds the first WebView, so code that uses webview depends on onActivityCreated
        // having run.
        init();
    }

    private void init() {
        // The first load carries no keyword; loadUrl appends the language, user key and device
        // key.
        String url = "https://ibms.example:883/front/battery_h5_android/dist/index.html#/alarmList?sid=" + PreferenceUtil.getString("key_user_sid", "");
        initData();
        loadUrl(url);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering below stops scan and back events from reaching this fragment once its
        // WebView is gone.
        webview.destroy();
        webview = null;

        EventBus.getDefault().unregister(this);

    }


    @OnClick({R.id.ivScan})
    public void onClick(View view) {
        // Only ivScan is routed here. The "alarm" type extra goes to ScanActivity, and scan
        // results posted on the bus are handled in onReceiveSynStatusEvent.
        switch (view.getId()) {
            case R.id.ivScan:
                Intent intent = new Intent(getActivity(), ScanActivity.class);

                Bundle bundle = new Bundle();
                bundle.putString("type","alarm");
                intent.putExtras(bundle);

                startActivity(intent);
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveSynStatusEvent(ScanResultBean event) {
        // 接受扫码结果
        if(event.getType()==1) {
            // Only events of type 1 get here; any other type is ignored by this fragment.
            String result = event.getResult();
            if (StringUtil.isNotEmpty(result)) {
                // setText triggers the watcher, which shows the clear icon but does not reload
                // because the text is non-empty; the load below then uses the result with spaces
                // removed.
                etSearch.setText(result);
                String url = "https://ibms.example:883/front/battery_h5_android/dist/index.html#/alarmList?sid=" + PreferenceUtil.getString("key_user_sid", "") + "&keyword=" + Uri.encode(event.getResult().replace(" ", ""));
                String urlNew = url + "&lang=" + CommonUtils.getLanguage()+"&userkey="+ PreferenceUtil.getString("key_user_userkey","")+"&key="+CommonUtils.getCellphoneKey();
                initData();
                WebViewCacheInterceptorInst.getInstance().loadUrl(webview, urlNew);
            }
        }
    }

    public void initData(){
        // Old views are removed and the previous WebView destroyed before a new one fills rl_root,
        // so each query starts in a WebView with no history.
        rlRoot.removeAllViews();
        if (webview != null) webview.destroy();
        webview = new WebView(getContext());
        rlRoot.addView(webview,new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        webview.clearHistory();
        webview.clearFormData();
        // clearCache(true) empties the WebView's own cache, disk files included, and that cache is
        // shared by the whole application, so the cache-first mode set below starts empty after
        // each rebuild.
        webview.clearCache(true);
        WebSettings settings = webview.getSettings();
        // JavaScript must stay on because back and toCallbackJS call page functions through
        // evaluateJavascript.
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setUseWideViewPort(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setDisplayZoomControls(false);
        settings.setAllowFileAccess(true);
        settings.setBuiltInZoomControls(true);
        settings.setSupportZoom(false);
        settings.setLoadWithOverviewMode(true);
        settings.setDomStorageEnabled(true);
        settings.setTextZoom(100);


        //设置缓存模式
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

        settings.setDatabaseEnabled(true);
        // The app-private "database" directory is reused as the geolocation database path.
        String dir =  getContext().getDir("database", Context.MODE_PRIVATE).getPath();

        //启用地理定位
        settings.setGeolocationEnabled(true);
        //设置定位的数据库路径
        settings.setGeolocationDatabasePath(dir);
        settings.setBlockNetworkImage(false);
        // 不阻塞加载网络
        settings.setBlockNetworkLoads(false);
        settings.setDomStorageEnabled(true);
        // On Android P and later a data directory suffix is set only when this runs in a process
        // whose name differs from the package name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String processName = CommonUtils.getProcessName(getContext());
            if (!getActivity().getPackageName().equals(processName)){
                WebView.setDataDirectorySuffix(processName);
            }
        }
        // Both overloads return true on every path, so the WebView never follows a link by itself:
        // an aboutinfo link opens the Web activity, and any other URL is loaded again through the
        // cache interceptor into the current webview.
        webview.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String url;
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
                    url = request.getUrl().toString();
                }else {
                    url = request.toString();
                }
                LogUtil.d("test","shouldOverrideUrlLoading: "+url);

                if (toInterceptJsData(url))
                    return true;
                else {
                    WebViewCacheInterceptorInst.getInstance().loadUrl(webview, url);
                    return true;
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtil.d("test","shouldOverrideUrlLoading: "+url);

                if (toInterceptJsData(url))
                    return true;
                else {
                    WebViewCacheInterceptorInst.getInstance().loadUrl(webview, url);
                    return true;
                }
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                return super.shouldInterceptRequest(view, url);
            }
        });
        webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Progress of 100 or more pins the bar at 100 and hides it; only the search button
                // makes it visible again.
                if (newProgress >= 100) {
                    progressBar.setProgress(100);
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setProgress(newProgress);
                }
            }
        });

    }

    private void loadUrl(String url){
        // Parameters are added with "&", so the given URL must already carry a query, as init's
        // sid does.
        String urlNew = url + "&lang=" + CommonUtils.getLanguage()+"&userkey="+ PreferenceUtil.getString("key_user_userkey","")+"&key="+CommonUtils.getCellphoneKey();
        WebViewCacheInterceptorInst.getInstance().loadUrl(webview, urlNew);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveBackEvent(AlarmWebBackBean bean) {
        // Any AlarmWebBackBean on the bus acts like the back button.
        back();
    }
    private boolean toInterceptJsData(String url) {
        LogUtil.e("--toInterceptJsData ",url);
        boolean isIntercept = false;
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        if (scheme.equals("aboutinfo")) {
            isIntercept = true;
            Intent intent = new Intent(getActivity(),Web.class);
            intent.putExtra("title",getString(R.string.alert_detail));
            String params = url.substring(url.lastIndexOf("?")+1);
            String detailUrl ="https://ibms.example:883/front/battery_h5_android/dist/index.html#/alarmList?sid="+PreferenceUtil.getString("key_user_sid","");
            intent.putExtra("url",detailUrl+"&"+params);
            startActivity(intent);
        }
        return isIntercept;
    }

    /**
     * h5回调（刷新）
     */
    private void toCallbackJS(int httpstate) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Calls the page's global refresh function with the status code, so 200 runs
            // refresh(200); the returned value is ignored.
            webview.evaluateJavascript("refresh(" + httpstate + ")", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {

                }
            });
        }
    }
    @Override
    public void onResume() {
        super.onResume();
    }
}
