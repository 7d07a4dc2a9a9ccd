/*
 * Lists repairs for one status in pages of ten: pull-to-refresh resets mPage to 1 and reloads,
 * load-more advances mPage and appends, and both go through getRepairsIndex. Rows land in
 * fruitList, which the list view's adapter reads directly, and tapping a row opens Repair_details
 * with that repair's id. The status always comes from the fragment arguments, not from dataBean.
 */
package com.meltatec.ibms;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.meltatec.ibms.base.BaseFragment;
import com.meltatec.ibms.bean.RepairsInfoBean;
import com.meltatec.ibms.bean.SatusCountListBean;
import com.meltatec.ibms.loading.LoadingDialog;
import com.meltatec.ibms.okhttp.CallBackUtil;
import com.meltatec.ibms.okhttp.OkhttpUtil;
import com.meltatec.ibms.util.CommonUtils;
import com.meltatec.ibms.util.GsonUtil;
import com.meltatec.ibms.util.ToastUtil;
import com.meltatec.ibms.widget.QSNotDataNetworkView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * One pager page: the paged repair list for a single status, kept in the arguments. mPage starts
 * at 1.
 */
public class RepairListBottomFragment extends BaseFragment {

    /**
     * Page of the newest request; it is raised before a load-more request and lowered again when
     * that request fails, so it settles on the last page that loaded.
     */
    private int mPage = 1;
    FruitAdapter adapter;
    private List<RepairsInfoBean.DataBean.ItemBean> fruitList = new ArrayList<RepairsInfoBean.DataBean.ItemBean>();
    /**
     * Cached root view: onCreateView inflates and binds only when it is null, so a page whose view
     * is rebuilt reuses the same layout and bound fields.
     */
    View view;
    @BindView(R.id.refreshLayout)
    SmartRefreshLayout refreshLayout;
    @BindView(R.id.qsNoDataView)
    QSNotDataNetworkView qsNoDataView;
    private SatusCountListBean.DataBean dataBean;

    public RepairListBottomFragment() {
    }

    /**
     * Pages are built with this constructor. The status value is kept in the arguments, so a page
     * that the system recreates through the empty constructor asks for the same status.
     */
    public RepairListBottomFragment(SatusCountListBean.DataBean dataBean) {
        this.dataBean = dataBean;
        Bundle args = new Bundle();
        args.putString("status", dataBean.getValue());
        setArguments(args);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.repair_list_bottom_fragment1, null);
            ButterKnife.bind(this, view);
            CommonUtils.switchLanguage(getActivity());
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A new adapter is made each time, but always over the same fruitList, so rows kept from
        // earlier loads reappear at once.
        adapter = new FruitAdapter(getContext(), R.layout.repair_list_bottom_fragment1_item, fruitList);
        ListView listView = view.findViewById(R.id.listView);
        listView.setAdapter(adapter);

        /**
         * item的点击事件
         */
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes fruitList directly, since no header rows are added to this list
                // view.
                RepairsInfoBean.DataBean.ItemBean fruit = fruitList.get(position);
                Intent intent = new Intent(getActivity(), Repair_details.class);
                intent.putExtra("id", fruit.getId());
                startActivity(intent);
            }
        });

        refreshLayout.setOnRefreshLoadmoreListener(new OnRefreshLoadmoreListener() {
            @Override
            public void onLoadmore(final RefreshLayout refreshLayout) {
                // mPage goes up before the request, which reads it; for example page 2 becomes 3
                // and the request asks for page 3.
                mPage++;
                getRepairsIndex();
            }

            @Override
            public void onRefresh(final RefreshLayout refreshLayout) {
                toRefreshData();
            }
        });

        // Only an empty list triggers the first load, so a page whose view comes back with rows
        // already loaded does not fetch again.
        if (fruitList.size() == 0) {
            toRefreshData();
        }
    }

    private void toRefreshData() {
        mPage = 1;
        getRepairsIndex();
    }

    /**
     * 按状态分页获取报修列表
     */
    private void getRepairsIndex() {
        Map<String, String> map = new HashMap<>();
        map.put("page", String.valueOf(mPage));
        map.put("limit", "10");
        map.put("status", getArguments().getString("status"));
        map.putAll(CommonUtils.getCommonParams());
        // The token is added last, after getToken has seen every other parameter in the map.
        map.put("token", CommonUtils.getToken(map));
        OkhttpUtil.okHttpPost("https://api.service.example:883/index.php/app/v1.0/repairs/index", map, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                // A failed load-more steps back, e.g. 3 returns to 2, so the next load-more asks
                // for page 3 again; page 1 never drops below 1.
                if (mPage > 1) mPage--;
                // The null check covers a callback that runs while the bound field is null.
                if (refreshLayout != null) {
                    try {
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadmore();
                    } catch (Exception exp) {
                        exp.printStackTrace();
                    }
                }
            }

            @Override
            public void onResponse(String response) {
                // Both indicators are stopped before parsing, so they end whatever the result.
                if (refreshLayout != null) {
                    try {
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadmore();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                RepairsInfoBean catalog = null;
                try {
                    catalog = GsonUtil.GsonToBean(response, RepairsInfoBean.class);
                    if (catalog == null) {
                        // An unparseable answer only hides the loading dialog and leaves the list
                        // and mPage as they are.
                        LoadingDialog.gone();
                        return;
                    }
                    // Page 1 replaces the list and decides the empty view. Later pages only
                    // append. A failed answer keeps the rows shown.
                    if (mPage == 1 && catalog.getResult().equals("1")) {
                        fruitList.clear();
                        // The empty view shows only when page 1 brings zero rows; later pages
                        // never change it.
                        qsNoDataView.setVisibility(catalog.getData().getRows().size() > 0 ? View.GONE : View.VISIBLE);
                    }
                    // Only result "1" adds rows. Any other result shows the server message,
                    // leaves the list as it is and steps back the page that load-more went on to.
                    if (catalog.getResult().equals("1")) {
                        fruitList.addAll(catalog.getData().getRows());
                        adapter.notifyDataSetChanged();
                    } else {
                        ToastUtil.showMsg(catalog.getMessage());
                        if (mPage > 1) mPage--;
                    }

                } catch (Exception e) {
                    // Parsing or data errors, such as a missing result field, are only printed;
                    // mPage is not stepped back here.
                    e.printStackTrace();
                }
            }
        });
    }


}
