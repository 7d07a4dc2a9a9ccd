/*
 * Shows one status page of a paged device list, 50 rows per request, and keeps a single selected
 * device across all such pages. Each instance reads its status from the arguments, fetches rows
 * through postGetAppList and fills rowsDataList, which the adapter displays. The static indexes
 * and the parent HomeBottomFragment2's select number record which page and row are chosen, so a
 * reload can check the same device again. Creation, onResume, pull-to-refresh and ListBottomEvent
 * all go through toRefreshData, which fetches only when this page is the parent's current one.
 */
package com.meltatec.ibms;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.meltatec.ibms.base.BaseFragment;
import com.meltatec.ibms.bean.ApplistBeanForList;
import com.meltatec.ibms.bean.DeviceInfoEvent;
import com.meltatec.ibms.bean.ListBottomEvent;
import com.meltatec.ibms.bean.ListCountBean;
import com.meltatec.ibms.loading.LoadingDialog;
import com.meltatec.ibms.okhttp.CallBackUtil;
import com.meltatec.ibms.okhttp.OkhttpUtil;
import com.meltatec.ibms.recyclerview_fastscroll.views.FastScrollRecyclerView;
import com.meltatec.ibms.util.CommonUtils;
import com.meltatec.ibms.util.GsonUtil;
import com.meltatec.ibms.util.LogUtil;
import com.meltatec.ibms.util.PreferenceUtil;
import com.meltatec.ibms.util.ToastUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ListBottomFragment extends BaseFragment {

    /**
     * 设备选择
     */
    static int curFragmentIndex = 0;//选中设备所在的状态页
    private static int curFragmentListIndex = 0;//list中设备所处index

    /**
     * Both indexes are static and shared by every instance, so this resets the remembered
     * selection for all pages to the first row of status page 0.
     */
    public static void resetIndex() {
        curFragmentIndex = 0;
        curFragmentListIndex = 0;
    }

    /**
     * Keeps the page index but moves the remembered row back to 0, which onResponse uses as the
     * row to auto-select when the parent has no select number.
     */
    public static void resetListIndex() {
        curFragmentListIndex = 0;
    }

    @BindView(R.id.ry_all)
    FastScrollRecyclerView mAllrecycler;
    @BindView(R.id.refreshLayout)
    SmartRefreshLayout refreshLayout;

    /**
     * Status code for this page, read from the "statu" argument. It is sent as the status
     * parameter and compared with curFragmentIndex and the parent's current index.
     */
    private int mCurrentStatus;
    private AppListAdapter adapter;
    private Unbinder mUnbinder;
    private int mTopCurPosition = 0;
    private List<ApplistBeanForList.RowsData> rowsDataList = new ArrayList<>();
    /**
     * 1-based page number. Each page holds up to 50 rows, matching the limit parameter and the
     * arithmetic in onLoadmore and onResponse.
     */
    private int mPage = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.list_bottom_fragment1, container, false);
        this.mUnbinder = ButterKnife.bind(this, v);
        // The guard avoids a second registration when the view is recreated while this fragment
        // instance, and its registration, remains; unregistering happens only in onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        initData();
        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Unchecks every row and redraws the list, leaving no row highlighted on this page.
     */
    public void clearSelect() {
        if (rowsDataList != null) {
            for (int i = 0; i < rowsDataList.size(); i++) {
                rowsDataList.get(i).setCheck(false);
            }
        }
        if(adapter != null )
        {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Smooth scroller that aligns the target row with the start edge of the list, vertically and
     * horizontally, instead of scrolling it just into view.
     */
    public class TopSmoothScroller extends LinearSmoothScroller {
        TopSmoothScroller(Context context) {
            super(context);
        }

        @Override
        protected int getVerticalSnapPreference() {
            return LinearSmoothScroller.SNAP_TO_START;
        }

        @Override
        protected int getHorizontalSnapPreference() {
            return SNAP_TO_START;
        }

    }

    private void initData() {
        // getArguments() must be non-null here; a bundle without a "statu" key gives status 0.
        mCurrentStatus = getArguments().getInt("statu");
        LogUtil.d("test", "initData: =====内存地址" + System.identityHashCode(this));
        adapter = new AppListAdapter(R.layout.list_bottom_fragment1_item, rowsDataList);
        mAllrecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        mAllrecycler.setAdapter(adapter);

        View emptyView = getLayoutInflater().inflate(R.layout.no_data_view,null);
        emptyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        // The adapter shows this view while rowsDataList is empty, sized to fill the list area.
        adapter.setEmptyView(emptyView);

        adapter.setOnItemClickListener((BaseQuickAdapter<?, ?> adapter, View view, int positions) -> {
            // Users with identity 0, or identity 2 under company id 1, may select any row.
            // Everyone else gets a toast instead for rows whose status is "8".
            int mIdentity=PreferenceUtil.getInt("key_login_identity",0);
            int mProjectId=PreferenceUtil.getInt("key_login_company_id",0);
            if(mIdentity==0 || (mIdentity==2&&mProjectId==1) ){

            }else {
                if(rowsDataList.get(positions).getStatus().equals("8"))
                {
                    ToastUtil.showMsg(getString(R.string.str_not_enable));
                    return ;
                }
            }

            // Single selection: only the tapped row stays checked.
            for (int i = 0; i < rowsDataList.size(); i++) {
                    rowsDataList.get(i).setCheck(i==positions);
            }
            adapter.notifyDataSetChanged();

            //选中设备图标
            DeviceInfoEvent deviceInfoEvent = new DeviceInfoEvent();
            deviceInfoEvent.setData(rowsDataList.get(positions));
            EventBus.getDefault().post(deviceInfoEvent);
            LogUtil.d("click", "点击");
            // The parent's clearOtherSelectIndex is called with this page's status. Next the
            // static indexes and the parent's select number are updated so later reloads check
            // this device again, and last the activity pager is switched to page 0.
            HomeBottomFragment2 parentFragment = (HomeBottomFragment2) getParentFragment();
            parentFragment.clearOtherSelectIndex(mCurrentStatus);
            curFragmentIndex = mCurrentStatus;
            curFragmentListIndex = positions;
            parentFragment.setSelectNumber(rowsDataList.get(positions).getNumber());
            HomeBottom homeBottom = (HomeBottom) getActivity();
            homeBottom.mViewPager.setCurrentItem(0);
        });

        refreshLayout.setOnRefreshLoadmoreListener(new OnRefreshLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshLayout) {
                HomeBottomFragment2 homeBottomFragment2 = (HomeBottomFragment2) getParentFragment();
                // Loads another page only while the parent's total for this status exceeds the
                // rows already requested. For a total of 120 and mPage 2, 120 > 100, so page 3 is
                // fetched. A total of 100 stops with a toast and ends the load-more spinner.
                if (homeBottomFragment2.getListCountExt(mCurrentStatus) > mPage * 50) {
                    mPage++;
                    postGetAppList();
                } else {
                    ToastUtil.showMsg(getActivity(), getString(R.string.str_msg_no_more));
                    ListBottomFragment.this.refreshLayout.finishLoadmore();
                }
            }

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                toRefreshData();
            }
        });
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadmore(true);
        this.toRefreshData();
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.e("listtest","-----listbottom onResume---");
        // Runs on every resume, in addition to the call at the end of initData, so each return to
        // this screen requests page 1 again if toRefreshData's checks pass.
        this.toRefreshData();
    }

    public void postGetAppList(){
        LogUtil.e("apitest", "---postGetAppList 111");
        Map<String, String> params = new HashMap<>();
        params.put("status",""+mCurrentStatus);
        // Search text, user type and user id come from static fields on HomeBottomFragment2, so
        // every page sends the same filters.
        params.put("device_ion",""+HomeBottomFragment2.searchText);
        params.put("user_type",""+HomeBottomFragment2.user_type);
        params.put("user_id",""+HomeBottomFragment2.user_id);
        params.put("page", String.valueOf(mPage));
        params.put("limit", "50");
        params.putAll(CommonUtils.getCommonParams());
        // The token is computed from all other parameters, the common ones included, so it must
        // follow every other put.
        String token = CommonUtils.getToken(params);
        params.put("token", token);

        // The loading dialog appears only for the visible page and only when the activity's update
        // dialog isn't showing. The callbacks hide it under the same visibility check.
        if(getUserVisibleHint()){//判断当前fragment是否可见
            Fragment parentFragment = getParentFragment();
            if(parentFragment != null) {
                HomeBottom activity = (HomeBottom)parentFragment.getActivity();
                if(!activity.isUpdateDialogShowing()) {
                    LoadingDialog.show(getActivity(), R.string.loadingFromInternet,false,null);
                }
            }
        }

        OkhttpUtil.okHttpPost("https://api.backend.example:883/index.php/app/v1.0/applist/getListExt", params, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                if(getUserVisibleHint()){//判断当前fragment是否可见
                    LoadingDialog.gone();
                    ToastUtil.showMsg(getActivity(), R.string.internetWrong);
                }
                // A failed load-more asks for the same page again next time.
                if (mPage > 1) mPage--;

                // Both finish calls are made because the request may come from either
                // pull-to-refresh or load-more. Any exception from them is printed and ignored.
                if(refreshLayout != null) {
                    try {
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadmore();
                    }catch (Exception e1)
                    {
                        e1.printStackTrace();
                    }
                }}

                @Override
                public void onResponse(String response) {
                    if(getUserVisibleHint()) {//判断当前fragment是否可见
                        LoadingDialog.gone();
                    }

                    if(refreshLayout != null) {
                        try {
                            refreshLayout.finishRefresh();
                            refreshLayout.finishLoadmore();
                        }catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }

                    try {
                        // Parsing and list updates share one try block, so a malformed response or
                        // a failure while restoring the selection is printed, and the list keeps
                        // whatever state it had reached.
                        ApplistBeanForList applistBean = GsonUtil.GsonToBean(response, ApplistBeanForList.class);
                        if (applistBean == null)
                            return;

                        // A first-page response replaces the list, and the list is cleared even
                        // when result is not "1".
                        if (mPage == 1) {
                            rowsDataList.clear();
                            adapter.notifyDataSetChanged();
                        }

                        if (applistBean.getResult().equals("1")) {
                            //翻页不能加重复
                            if(rowsDataList.size() > (mPage -1) * 50 )
                            {
                                // Drops rows already loaded at or past this page's start before
                                // appending it. With mPage 2 and 70 rows held, indices 69 down to
                                // 50 are removed, leaving 50, then the new page is added.
                                for(int i = rowsDataList.size()-1;i>(mPage-1)*50-1;i--)
                                {
                                    rowsDataList.remove(rowsDataList.get(i));
                                }
                            }
                            rowsDataList.addAll(applistBean.getData().getRows());
                            adapter.notifyDataSetChanged();

                            // Only the page whose status matches the remembered page restores the
                            // selection, after calling the parent's clearOtherSelectIndex with
                            // that status.
                            if (mCurrentStatus == ListBottomFragment.curFragmentIndex) {
                                HomeBottomFragment2 parentFragment = (HomeBottomFragment2) getParentFragment();
                                parentFragment.clearOtherSelectIndex(curFragmentIndex);
                                if (rowsDataList.size() > 0) {

                                    // With a stored select number, the row with that number is
                                    // checked and curFragmentListIndex follows it. If no row
                                    // matches, the index keeps its old value and nothing is
                                    // checked.
                                    if(parentFragment.getSelectNumber()!=null){
                                        for (ApplistBeanForList.RowsData rows : rowsDataList) {
                                            if (rows.getNumber().equals(parentFragment.getSelectNumber())) {

                                                curFragmentListIndex = rowsDataList.indexOf(rows);
                                                rowsDataList.get(curFragmentListIndex).setCheck(true);
                                                adapter.notifyDataSetChanged();
                                                break;
                                            }
                                        }
                                    } else {
                                        // With no stored number, the row at curFragmentListIndex
                                        // is selected automatically and announced through
                                        // DeviceInfoEvent. Its number is saved in the parent, so
                                        // later reloads find it by number.
                                        if (parentFragment.getSelectNumber() == null) {
                                            DeviceInfoEvent deviceInfoEvent = new DeviceInfoEvent();
                                            deviceInfoEvent.setData(rowsDataList.get(curFragmentListIndex));
                                            EventBus.getDefault().post(deviceInfoEvent);
                                            rowsDataList.get(curFragmentListIndex).setCheck(true);
                                            parentFragment.setSelectNumber(rowsDataList.get(curFragmentListIndex).getNumber());
                                            adapter.notifyDataSetChanged();
                                        }
                                    }
                                    // scrollFlag is a one-shot request from the parent and is
                                    // cleared here so later reloads don't jump. An offset of 0
                                    // puts the selected row at the top.
                                    if(curFragmentListIndex != -1&&parentFragment.scrollFlag ) {
                                        parentFragment.scrollFlag = false;
                                        mAllrecycler.scrollToPosition(curFragmentListIndex);
                                        ((LinearLayoutManager) mAllrecycler.getLayoutManager()).scrollToPositionWithOffset(curFragmentListIndex, 0);
                                    }

                                }
                            }
                        } else {
                            // Any result other than "1" shows the server's message and leaves the
                            // list as it is, cleared if this was page 1.
                            ToastUtil.showMsg(applistBean.getMessage());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
        });
    }


    @Override
    public void onDestroyView() {
        // Sets the bound view fields to null, so mAllrecycler and refreshLayout must not be used
        // afterwards; the network callbacks check refreshLayout for null before use.
        this.mUnbinder.unbind();
        super.onDestroyView();
    }

    public void toRefreshData() {

        // The page is reset to 1 even when no request follows.
        mPage = 1;
        HomeBottomFragment2 parentFragment = (HomeBottomFragment2) getParentFragment();
        if (parentFragment != null) {
            HomeBottom activity = (HomeBottom) parentFragment.getActivity();
            LogUtil.e("bttest", "----list fragment getCurrIndex()===" + activity.getCurrIndex());
            // Fetches only when this page is the parent's current tab and the activity's current
            // index is 0 or 1. ListCountBean is posted before the request.
            if ((parentFragment.getCurrIndex() == mCurrentStatus)
                    &&( activity.getCurrIndex()== 1 ||activity.getCurrIndex()== 0)) {
                final ListCountBean bean = new ListCountBean();
                EventBus.getDefault().post(bean);
                postGetAppList();
            }
        }
    }

    /**
     * Delivered on the main thread to every registered page. Each stores the position and
     * refreshes, but only a page that passes toRefreshData's checks requests data.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveSynStatusEvent(ListBottomEvent event) {
        if (event != null) {
            mTopCurPosition = event.getCurPosition();
            toRefreshData();
        }
    }
}
