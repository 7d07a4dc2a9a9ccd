/*
 * Runs a device search screen: the typed, scanned or passed-in query is sent with a status and
 * page number to a paged list service, and the returned rows fill a pull-to-refresh list. Each
 * search moves its query to the front of a history list of at most ten entries, kept in
 * preferences and shown in a dropdown popup. Choosing a row posts a DeviceInfoEvent and closes the
 * screen. searchStr, mStatus and mPage are shared by every request, so each search path sets them
 * before calling getSearchList.
 */
package com.meltatec.ibms;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.meltatec.ibms.adapter.PopupWindowAdapter;
import com.meltatec.ibms.base.BaseAct;
import com.meltatec.ibms.bean.ApplistBeanForList;
import com.meltatec.ibms.bean.DeviceInfoEvent;
import com.meltatec.ibms.bean.ScanResultBean;
import com.meltatec.ibms.loading.LoadingDialog;
import com.meltatec.ibms.okhttp.CallBackUtil;
import com.meltatec.ibms.okhttp.OkhttpUtil;
import com.meltatec.ibms.recyclerview_fastscroll.views.FastScrollRecyclerView;
import com.meltatec.ibms.util.CommonUtils;
import com.meltatec.ibms.util.GsonUtil;
import com.meltatec.ibms.util.LogUtil;
import com.meltatec.ibms.util.PreferenceUtil;
import com.meltatec.ibms.util.ToastUtil;
import com.meltatec.ibms.widget.QSNotDataNetworkView;
import com.meltatec.ibms.zxingnew.ScanActivity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ListSearchActivity extends BaseAct {
    @BindView(R.id.iv_lsf_back)
    ImageView iv_lsf_back;
    @BindView(R.id.et_lsf_search)
    EditText et_lsf_search;
    @BindView(R.id.iv_lsf_sacn)
    ImageView iv_lsf_sacn;
    @BindView(R.id.iv_lsf_del)
    ImageView iv_lsf_del;
    @BindView(R.id.iv_lsf_more)
    ImageView iv_lsf_more;
    @BindView(R.id.iv_lsf_search)
    ImageView iv_lsf_search;

    @BindView(R.id.smartRL_lsf)
    SmartRefreshLayout smartRL_lsf;

    @BindView(R.id.ry_lsf)
    FastScrollRecyclerView ry_lsf;
    protected Unbinder mBinder;
    @BindView(R.id.qsNoDataView_lsf)
    QSNotDataNetworkView qsNoDataView_lsf;

    @BindView(R.id.rl_lsf)
    RelativeLayout rl_lsf;
    @BindView(R.id.rl_lsf1)
    RelativeLayout rl_lsf1;

    private AppListAdapter adapter;
    /**
     * One-based page of the next request; reset to 1 for a new query or refresh, raised by
     * load-more, and lowered again when a request fails.
     */
    private int mPage = 1;

    /**
     * The space-free query sent as "device_ion" on every request, including refresh and load-more.
     */
    private String searchStr = "";
    /**
     * Sent as "status"; it is 0 when the screen starts without extras and otherwise comes from the
     * "statu" extra.
     */
    private int mStatus = -1;

    /**
     * The adapter holds this same list, so rows are changed here and then followed by
     * notifyDataSetChanged.
     */
    private List<ApplistBeanForList.RowsData> rowsDataList = new ArrayList<>();

    private PopupWindowAdapter mPopupAdapter;
    private PopupWindow mPopupWindow;
    private ListView popupListView;
    /**
     * Search history, newest first. It is the same list the popup adapter shows, so any edit here
     * appears in the dropdown.
     */
    private ArrayList<String> popupStringList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_search_fragment);
        mBinder = ButterKnife.bind(this);
        // Registration lets onReceiveScanResultBean get scan results; onDestroy unregisters it.
        EventBus.getDefault().register(this);

        initEditSearch();
        initSmartRefreshLayout();
        addActivity(this);

        // History is loaded before the popup is built, so the popup adapter starts with the saved
        // entries.
        initPopupWindowData();
        iv_lsf_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no history only a toast shows; otherwise the button toggles the dropdown
                // under rl_lsf1.
                if (popupStringList.size() == 0) {
                    ToastUtil.showMsg(getString(R.string.str_no_hisData));
                } else if (mPopupWindow.isShowing()) {
                    mPopupWindow.dismiss();
                } else {
                    mPopupWindow.showAsDropDown(rl_lsf1, 0, 0);
                }
            }
        });

        // Posting waits for layout, so rl_lsf1 has a real width. The popup takes that width and
        // does not exist until this runs.
        iv_lsf_more.post(new Runnable() {
            @Override
            public void run() {
                int width = rl_lsf1.getWidth();
                int right = rl_lsf1.getRight();
                int screenWidth = CommonUtils.getScreenWidth(getBaseContext());
                int mRight = screenWidth - right;

                initPopupWindow(width, mRight);
            }
        });

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            searchStr = bundle.getString("search_string", "");
            // getInt returns 0 when "statu" is missing from the extras.
            mStatus = bundle.getInt("statu");

            // A non-empty passed-in query is searched at once behind a loading dialog; otherwise
            // the list stays empty until the user searches.
            if (searchStr.length() > 0) {
                et_lsf_search.setText(searchStr);

                LoadingDialog.show(this, R.string.loadingFromInternet, false,null);
                getSearchList();
            }
        } else {
            searchStr = "";
            mStatus = 0;
        }
    }

    public void initEditSearch() {
        // Only the keyboard's search action is consumed; returning false for other actions leaves
        // them to the default handling.
        et_lsf_search.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                searchStr = et_lsf_search.getText().toString();
                // Spaces are removed so that the saved history, which is also stripped of spaces
                // when loaded, reads back as the same entries.
                searchStr = searchStr.replace(" ", "");

                if (searchStr.length() > 0) {
                    // Example: with history [a, b, c], searching "b" gives [b, a, c]. A new "d" is
                    // put first, and if that makes 11 entries the oldest is dropped. An existing
                    // entry is only moved, so the size does not change.
                    if (!popupStringList.contains(searchStr)) {
                        popupStringList.add(0, searchStr);
                        if (popupStringList.size() > 10) {
                            popupStringList.remove(popupStringList.size() - 1);
                        }
                    } else {
                        popupStringList.remove(searchStr);
                        popupStringList.add(0, searchStr);
                    }

                    // The list's toString with brackets removed is saved, e.g. [b, a, c] becomes
                    // "b, a, c"; initPopupWindowData strips the spaces and splits on commas.
                    PreferenceUtil.commitString("str_search_list", popupStringList.toString().replaceAll("\\[|\\]", ""));

                    CommonUtils.hideSoftKeyboard(this);
                    mPage = 1;
                    getSearchList();
                } else {
                    ToastUtil.showMsg(getString(R.string.str_input_number));
                }
                return true;
            }
            return false;
        });

        et_lsf_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // before > 0 means characters were removed, so the rows clear only when the field
                // is emptied by deleting, including the delete button's setText("").
                if (s.toString().length() == 0 && before > 0) {
                    clearList();
                    iv_lsf_del.setVisibility(View.GONE);
                }

                if (s.toString().length() > 0) {
                    iv_lsf_del.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    public void initSmartRefreshLayout() {
        // The adapter is given rowsDataList itself, so clearList and onResponse change its data
        // directly.
        adapter = new AppListAdapter(R.layout.list_bottom_fragment1_item, rowsDataList);
        ry_lsf.setLayoutManager(new LinearLayoutManager(this));

        ry_lsf.setAdapter(adapter);
        View emptyView = getLayoutInflater().inflate(R.layout.no_data_view, null);
        emptyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        adapter.setEmptyView(emptyView);

        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                // The position indexes rowsDataList directly, because the adapter shows that same
                // list.
                ApplistBeanForList.RowsData rowsData = rowsDataList.get(position);
                int mLoginSel = PreferenceUtil.getInt("key_login_identity", 0);
                int mCompanyIdSel = PreferenceUtil.getInt("key_login_company_id",0);
                // Identity 0, or identity 2 with company id 1, may open any row. Other users are
                // stopped by a toast on rows whose status is "8".
                if (mLoginSel == 0 || ((mLoginSel == 2) && (mCompanyIdSel == 1))) {
                    DeviceInfoEvent deviceInfoEvent = new DeviceInfoEvent();
                    deviceInfoEvent.setData(rowsData);
                    deviceInfoEvent.setType(2);
                    EventBus.getDefault().post(deviceInfoEvent);
                    finish();
                } else {
                    if (rowsData.getStatus().equals("8")) {
                        ToastUtil.showMsg(getString(R.string.str_not_enable));
                    } else {
                        DeviceInfoEvent ev = new DeviceInfoEvent();
                        ev.setData(rowsData);
                        ev.setType(2);
                        EventBus.getDefault().post(ev);
                        finish();
                    }
                }
            }
        });

        smartRL_lsf.setOnRefreshLoadmoreListener(new OnRefreshLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // If this page fails, onFailure lowers mPage again, so the next load-more asks for
                // the same page.
                mPage++;
                getSearchList();
            }

            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                mPage = 1;
                getSearchList();
            }
        });

        smartRL_lsf.setEnableRefresh(true);//启用刷新
        smartRL_lsf.setEnableLoadmore(true);//启用加载
    }

    public void initPopupWindowData() {
        // Reverses the saving format: "b, a, c" becomes "b,a,c" and is split into [b, a, c]. An
        // empty value keeps the empty list.
        String searhLists = PreferenceUtil.getString("str_search_list", "").replace(" ", "");

        if (!TextUtils.isEmpty(searhLists)) {
            popupStringList = new ArrayList<String>(Arrays.asList(searhLists.split(",")));
        }
    }

    //初始化PopupWindow
    private void initPopupWindow(int width, int mRight) {
        //自定义布局
        View popupView = LayoutInflater.from(this).inflate(R.layout.popup_list_view, null);
        // The adapter shares popupStringList, so deletions in the listener below change the list
        // it shows.
        mPopupAdapter = new PopupWindowAdapter(this, popupStringList);
        mPopupAdapter.setDismissListener(new PopupWindowAdapter.onDismissListener() {
            @Override
            public void onDismissListener() {
                mPopupWindow.dismiss();
            }
        });

        mPopupAdapter.setDelitemListener(new PopupWindowAdapter.onDelitemListener() {
            @Override
            public void onDelitemListener(String s) {
                // Nothing is removed or saved for an empty string or an empty history.
                if (TextUtils.isEmpty(s) || popupStringList.size() == 0) {
                    return;
                }

                popupStringList.remove(s);

                PreferenceUtil.commitString("str_search_list", popupStringList.toString().replaceAll("\\[|\\]", ""));
            }
        });
        popupListView = popupView.findViewById(R.id.lv_popup_window);
        popupListView.setAdapter(mPopupAdapter);
        popupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                TextView textView = view.findViewById(R.id.popup_item_text);
                String s = textView.getText().toString();

                mPopupWindow.dismiss();

                // The entry at the tapped position is moved to the front and saved, then the
                // adapter is told the order changed.
                popupStringList.remove(i);
                popupStringList.add(0, s);
                LogUtil.e("------test 3----", popupStringList.toString());
                PreferenceUtil.commitString("str_search_list", popupStringList.toString().replaceAll("\\[|\\]", ""));

                mPopupAdapter.notifyDataSetChanged();

                // Only the field is filled and focused; the search runs when the user triggers it.
                et_lsf_search.setText(s);
                if (s.length() > 0) {
                    et_lsf_search.setSelection(s.length());//将光标设置到内容末尾
                    et_lsf_search.setFocusable(true);
                    et_lsf_search.setFocusableInTouchMode(true);
                    et_lsf_search.requestFocus();
                }
            }
        });

        // A focusable popup takes touches, so together with setOutsideTouchable a tap outside it
        // closes the popup.
        mPopupWindow = new PopupWindow(popupView, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setOutsideTouchable(true);//点击外边可消失

        mPopupWindow.setContentView(popupView);
        mPopupWindow.setFocusable(true);
    }

    @OnClick({R.id.iv_lsf_back, R.id.iv_lsf_sacn, R.id.iv_lsf_del, R.id.iv_lsf_search})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_lsf_back:
                finish();
                break;
            case R.id.iv_lsf_del:
                // Clearing the text fires the TextWatcher, which empties the rows and hides this
                // button.
                et_lsf_search.setText("");
                break;
            case R.id.iv_lsf_sacn:
                Intent intent = new Intent(this, ScanActivity.class);
                Bundle bundle = new Bundle();
                // The "searchlist" type is handed to ScanActivity; the scanned code returns
                // through onReceiveScanResultBean.
                bundle.putString("type", "searchlist");
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case R.id.iv_lsf_search:
                searchStr = et_lsf_search.getText().toString();
                searchStr = searchStr.replace(" ", "");

                if (searchStr.length() > 0) {
                    if (!popupStringList.contains(searchStr)) {
                        popupStringList.add(0, searchStr);
                        if (popupStringList.size() > 10) {
                            popupStringList.remove(popupStringList.size() - 1);
                        }
                    } else {
                        popupStringList.remove(searchStr);
                        popupStringList.add(0, searchStr);
                    }

                    PreferenceUtil.commitString("str_search_list", popupStringList.toString().replaceAll("\\[|\\]", ""));
                    // Unlike the keyboard search path, this button shows the loading dialog that
                    // the callbacks later hide.
                    LoadingDialog.show(this, R.string.loadingFromInternet, false,null);
                    mPage = 1;
                    getSearchList();
                } else {
                    ToastUtil.showMsg(getString(R.string.str_input_number));
                }
                break;
            default:
                break;
        }
    }

    public void getSearchList() {
        Map<String, String> map = new HashMap<>();
        map.put("status", "" + mStatus);
        map.put("device_ion", "" + searchStr);
        map.put("page", String.valueOf(mPage));
        map.put("limit", 20 + "");
        // The common parameters are merged in before the token, so the token is computed over
        // every request parameter.
        map.putAll(CommonUtils.getCommonParams());
        // The token is derived from the map as it stands, so any parameter added after this line
        // is not covered by it.
        map.put("token", CommonUtils.getToken(map));

        OkhttpUtil.okHttpPost("https://api.example:883/index.php/app/v1.0/applist/getListExt", map, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                LoadingDialog.gone();

                ToastUtil.showMsg(getString(R.string.internetWrong));
                // Rolls back a failed load-more, e.g. mPage 3 returns to 2, so the lost page is
                // asked for again. A failed first page stays at 1.
                if (mPage > 1) mPage--;
                if (smartRL_lsf != null) {
                    try {
                        // Both are finished because the request may have come from either a
                        // refresh or a load-more. The null check covers a callback that arrives
                        // after the views are unbound.
                        smartRL_lsf.finishRefresh();
                        smartRL_lsf.finishLoadmore();
                    } catch (Exception ea) {
                        ea.printStackTrace();
                    }
                }
            }

            @Override
            public void onResponse(String response) {
                if (smartRL_lsf != null) {
                    try {
                        smartRL_lsf.finishRefresh();
                        smartRL_lsf.finishLoadmore();
                    } catch (Exception ea) {
                        ea.printStackTrace();
                    }
                }

                try {
                    // A null parse result, and any exception thrown below (such as missing data),
                    // both end in the generic network error toast.
                    ApplistBeanForList applistBean = GsonUtil.GsonToBean(response, ApplistBeanForList.class);
                    if (applistBean == null) {
                        LoadingDialog.gone();
                        ToastUtil.showMsg(getString(R.string.internetWrong));
                        return;
                    }

                    // "1" means success; any other result shows the server message. Page 1 replaces
                    // the rows; an empty later page keeps them and only shows a no-more toast.
                    if (applistBean.getResult().equals("1")) {
                        LoadingDialog.gone();
                        if (mPage == 1) {
                            // Page 1 replaces the rows. When page 1 has no rows the list stays
                            // empty and the adapter shows its empty view.
                            clearList();
                        }
                        if (applistBean.getData().getRows().size() > 0) {
                            rowsDataList.addAll(applistBean.getData().getRows());
                            adapter.notifyDataSetChanged();
                        } else {
                            ToastUtil.showMsg(getString(R.string.str_msg_no_more));
                        }
                    } else {
                        LoadingDialog.gone();
                        ToastUtil.showMsg(applistBean.getMessage());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LoadingDialog.gone();
                    ToastUtil.showMsg(getString(R.string.internetWrong));
                }
            }
        });
    }

    /**
     * Used by page-1 responses and by the text watcher, which also calls it when the field is
     * emptied.
     */
    public void clearList() {
        rowsDataList.clear();
        adapter.notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveScanResultBean(ScanResultBean result) {
        if (result == null) {
            return;
        }
        // Only type 3 results are handled here. The result resets to page 1 and searches without
        // saving it to history or showing the loading dialog.
        if (result.getType() == 3) {
            searchStr = result.getResult();
            et_lsf_search.setText(searchStr);
            et_lsf_search.setSelection(searchStr.length());

            mPage = 1;
            getSearchList();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinding nulls the bound views; the smartRL_lsf null checks in the request callbacks
        // rely on this.
        mBinder.unbind();
        EventBus.getDefault().unregister(this);
    }
}
