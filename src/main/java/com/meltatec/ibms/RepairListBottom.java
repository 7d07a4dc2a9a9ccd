/*
 * Shows repairs grouped by status as tabs: onCreate asks the server for the status list with
 * counts, and on success initTitleView builds a horizontal title strip plus one
 * RepairListBottomFragment page per status in a ViewPager. A title click moves the pager and a
 * page swipe moves the strip. Both go through currIndex, which the strip's bind reads to highlight
 * one title. Nothing in the strip or pager exists until the response arrives, so mViewPager and
 * titleAdapter stay null before then.
 */
package com.meltatec.ibms;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lxj.easyadapter.CommonAdapter;
import com.lxj.easyadapter.MultiItemTypeAdapter;
import com.lxj.easyadapter.ViewHolder;
import com.meltatec.ibms.adapter.ViewPagerAdapter;
import com.meltatec.ibms.bean.SatusCountListBean;
import com.meltatec.ibms.loading.LoadingDialog;
import com.meltatec.ibms.okhttp.CallBackUtil;
import com.meltatec.ibms.okhttp.OkhttpUtil;
import com.meltatec.ibms.util.CommonUtils;
import com.meltatec.ibms.util.GsonUtil;
import com.meltatec.ibms.util.StatusBarUtil;
import com.meltatec.ibms.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class RepairListBottom extends FragmentActivity {

    public Context context;

    private ViewPager mViewPager;

    private ArrayList<Fragment> fragmentArrayList;

    private FragmentManager fragmentManager;

    /**
     * Index of the selected tab, shared by the title bind, the title click and the pager listener;
     * 0 matches the first page that initViewPager selects.
     */
    private int currIndex = 0;

    @BindView(R.id.titleRV)
    RecyclerView titleRV;
    private CommonAdapter<SatusCountListBean.DataBean> titleAdapter;
    /**
     * Null until a successful status response; title position i and pager page i both come from
     * entry i.
     */
    private List<SatusCountListBean.DataBean> mTitleList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.repair_list_bottom);
        context = this;
        CommonUtils.switchLanguage(this);
        BaseApplication.instance.addActivity(this);

        // Binding must come after setContentView, since it looks titleRV up in the inflated
        // layout.
        ButterKnife.bind(this);
        StatusBarUtil.darkMode(this, true);
        ImageView back4 = findViewById(R.id.back4);
        back4.setOnClickListener(new View.OnClickListener() {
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
        // Starts the status request; the screen shows only the loading dialog and back buttons
        // until it answers.
        getSatusCountlist();
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initTitleView() {
        // Nothing is built without a list; an empty list gives an empty strip and a pager with no
        // pages.
        if (mTitleList == null) return;
        titleAdapter = new CommonAdapter<SatusCountListBean.DataBean>(R.layout.adapter_repair_title, mTitleList) {
            @Override
            protected void bind(ViewHolder holder, SatusCountListBean.DataBean dataBean, int position) {
                // The label is the title plus the count in brackets, e.g. title A with count 3
                // gives A(3).
                holder.setText(R.id.tv_title, dataBean.getTitle()+"("+dataBean.getCount()+")");
                TextView tv_title= ( TextView)holder.getView(R.id.tv_title);
                // Only the item at currIndex gets bold text, the dark colour and a visible
                // underline; the others get grey text and an invisible line that still keeps its
                // space.
                tv_title.getPaint().setFakeBoldText(currIndex == position);
                tv_title.setTextColor(currIndex == position ? getResources().getColor(R.color.textColor333333) : getResources().getColor(R.color.textColorGray8d8d8d));
                holder.getView(R.id.viewLine).setVisibility(currIndex == position ? View.VISIBLE : View.INVISIBLE);
            }
        };

        titleAdapter.setOnItemClickListener(new MultiItemTypeAdapter.SimpleOnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // currIndex is set first so the rebind below highlights the clicked title; when
                // the page really changes, setCurrentItem also fires onPageSelected, which repeats
                // the same refresh.
                currIndex = position;
                mViewPager.setCurrentItem(currIndex);
                titleAdapter.notifyDataSetChanged();
                titleRV.smoothScrollToPosition(currIndex);
            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        titleRV.setLayoutManager(layoutManager);
        titleRV.setHasFixedSize(true);
        titleRV.setAdapter(titleAdapter);
        fragmentArrayList = new ArrayList<>();
        Fragment fragment;
        // Pages are added in title order, which is what lets one index serve both views.
        for (SatusCountListBean.DataBean dataBean : mTitleList) {
            fragment = new RepairListBottomFragment(dataBean);
            fragmentArrayList.add(fragment);
        }
        fragmentManager = getSupportFragmentManager();
        initViewPager();
    }

    private void initViewPager() {
        mViewPager = findViewById(R.id.vPager1);
        // Keeps up to three pages on each side of the current one, so those fragments keep their
        // views while the user swipes nearby.
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.setAdapter(new ViewPagerAdapter(fragmentManager, fragmentArrayList));
        mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
        mViewPager.setCurrentItem(0);
    }

    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // A swipe updates the strip the same way a title click updates the pager.
            currIndex = position;
            titleAdapter.notifyDataSetChanged();
            titleRV.smoothScrollToPosition(currIndex);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    private void getSatusCountlist() {
        LoadingDialog.show(this, R.string.loadingFromInternet, false, null);
        Map<String, String> map = new HashMap<>();
        map.putAll(CommonUtils.getCommonParams());
        // getToken receives the map after the common parameters are added, so it sees them but not
        // the token key itself.
        map.put("token", CommonUtils.getToken(map));
        OkhttpUtil.okHttpPost("https://api.service.example:883/index.php/app/v1.0/repairs/satusCountList", map, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                // On failure only the dialog is hidden; no message is shown and the tabs are never
                // built.
                LoadingDialog.gone();
            }

            @Override
            public void onResponse(String response) {
                LoadingDialog.gone();
                SatusCountListBean catalog = null;
                try {
                    catalog = GsonUtil.GsonToBean(response, SatusCountListBean.class);
                    if (catalog == null) {
                        LoadingDialog.gone();
                        ToastUtil.showMsg(RepairListBottom.this, R.string.internetWrong);
                    } else if (catalog.getResult().equals("1")) {
                        mTitleList = catalog.getData();
                        initTitleView();
                    } else {
                        ToastUtil.showMsg(catalog.getMessage());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.showMsg(RepairListBottom.this, R.string.internetWrong);
                }
            }
        });
    }

}
