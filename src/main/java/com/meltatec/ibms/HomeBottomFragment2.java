/*
 * Runs a device-list screen built from three parts: a drawer holding a tree of accounts, a
 * horizontal row of status tabs with counts, and a view pager with one ListBottomFragment page per
 * tab. The tree comes from a left-menu request, and getChildNode turns that reply into TreeNode
 * objects. Tapping a node saves it as currTreeNode and turns its type and id into the static
 * user_type and user_id through getUserTypeAndId, which then asks the current page to reload. Tab
 * counts come from getListCount, and its first successful reply creates the pages. The main search
 * box keeps recent terms in preferences and shows them in a drop-down popup. The drawer search
 * steps through matching nodes one at a time, expanding, scrolling to and coloring each.
 */
package com.meltatec.ibms;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.navigation.NavigationView;
import com.lxj.easyadapter.CommonAdapter;
import com.lxj.easyadapter.MultiItemTypeAdapter;
import com.lxj.easyadapter.ViewHolder;
import com.meltatec.ibms.adapter.PopupWindowAdapter;
import com.meltatec.ibms.adapter.ViewPagerAdapter;
import com.meltatec.ibms.base.BaseFragment;
import com.meltatec.ibms.bean.LeftMenuBean;
import com.meltatec.ibms.bean.ListBottomEvent;
import com.meltatec.ibms.bean.ListCountBean;
import com.meltatec.ibms.bean.SatusCountListBean;
import com.meltatec.ibms.bean.ScanResultBean;
import com.meltatec.ibms.loading.LoadingDialog;
import com.meltatec.ibms.okhttp.CallBackUtil;
import com.meltatec.ibms.okhttp.OkhttpUtil;
import com.meltatec.ibms.treeview.holder.ArrowExpandSelectableHeaderHolder;
import com.meltatec.ibms.treeview.holder.IconTreeItemHolder;
import com.meltatec.ibms.treeview.model.TreeNode;
import com.meltatec.ibms.treeview.view.AndroidTreeView;
import com.meltatec.ibms.util.CommonUtils;
import com.meltatec.ibms.util.GsonUtil;
import com.meltatec.ibms.util.LogUtil;
import com.meltatec.ibms.util.PreferenceUtil;
import com.meltatec.ibms.util.ToastUtil;
import com.meltatec.ibms.widget.DispatchLinearLayout;
import com.meltatec.ibms.zxingnew.ScanActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The view field keeps the inflated layout for the fragment's whole life, so ButterKnife-bound
 * fields and listeners stay on one view tree. onActivityCreated reads that field, so it relies on
 * onCreateView having run first, as the fragment lifecycle orders it.
 */
public class HomeBottomFragment2 extends BaseFragment {
    @BindView(R.id.mainRoot)
    DispatchLinearLayout mainRoot;
    @BindView(R.id.rootTreeView)
    ViewGroup rootTreeView;
    @BindView(R.id.text_16_1)
    TextView tvLeftTitle;
    @BindView(R.id.text_16_2)
    RelativeLayout text_16_2;
    /**
     * Adapter for the status tab row, built over mTitleList, so filling that list and calling
     * notifyDataSetChanged redraws the tabs.
     */
    private CommonAdapter<SatusCountListBean.DataBean> titleAdapter;
    private FragmentManager fragmentManager;
    private ViewPager mViewPager;
    private DrawerLayout mDrawerLayout;
    /**
     * Last parsed left-menu reply. Its data is the root account, and the child accounts in its
     * array become tree rows. When it is null or has no data, the menu has not loaded, and the
     * title click uses that to ask again.
     */
    private LeftMenuBean mLeftMenuBean;
    /**
     * Root view, inflated once in onCreateView and reused on later calls; it is null only before
     * the first inflate.
     */
    private View view;
    /**
     * Stops checkNodeList after the first match. The recursion cannot return out of the outer
     * loops by itself, so changeLeftMenu sets this back to true before each walk.
     */
    private boolean checkNodeFlag = true;
    /**
     * Drawer tree widget. It is rebuilt on each successful menu reply, and refreshLeftMenu sets it
     * to null until its reply arrives.
     */
    public AndroidTreeView tView;
    /**
     * Type and id of the account marked for highlighting, set by node clicks and by checkNodeList
     * when the matching node has no view yet.
     */
    public String highLight_type = "";
    public String highLight_id = "";
    /**
     * Node last chosen in the drawer. Opening the drawer uses it to expand its parents and scroll
     * to it. Clicks compare against it with equals, so choosing the same node again does not reset
     * the list index.
     */
    public TreeNode currTreeNode = null;
    /**
     * View currently painted with the selected background; it is turned transparent before another
     * view takes the selection.
     */
    private View preView;
    /**
     * Index of the selected status tab and pager page, 0 to 4 once counts have arrived. Tab clicks
     * and onPageSelected keep it in step with the pager.
     */
    private int currIndex = 0;
    @BindView(R.id.iv_nav_del)
    ImageView iv_nav_del;
    @BindView(R.id.iv_nav_refresh)
    ImageView iv_nav_refresh;
    @BindView(R.id.iv_nav_search)
    ImageView iv_nav_search;
    @BindView(R.id.btn_fab)
    Button btn_fab;
    @BindView(R.id.et_nav_search)
    EditText et_nav_search;
    @BindView(R.id.etSearch)
    EditText etSearch;
    @BindView(R.id.nav_view)
    NavigationView nav_view;
    /**
     * Tab entries in fixed order: all, online, offline, overdue, not enabled. Page i is given
     * statu i, so this order is also the order of the pages.
     */
    private List<SatusCountListBean.DataBean> mTitleList = new ArrayList<>();
    /**
     * Pager pages, built once from mTitleList on the first successful count reply. Until then it
     * is null, and getListAndTitle returns early on that.
     */
    private ArrayList<Fragment> fragmentArrayList;
    @BindView(R.id.titleRV)
    RecyclerView titleRV;
    public boolean scrollFlag = false;
    /**
     * Drawer nodes whose label contains the drawer search term, in depth-first order.
     * navSearchListIndex points to the match shown now.
     */
    private List<TreeNode> navSearchList = new ArrayList<>();
    private int navSearchListIndex = 0;
    @BindView(R.id.ivListMore)
    ImageView ivListMore;
    /**
     * Type, id and name of the root account from the last menu reply. changeLeftMenu compares
     * against these to treat a request for the root account as a return to it.
     */
    public String loginType = "";
    public String loginId = "";
    public String loginName = "";
    private PopupWindow mPopupWindow;
    private ListView popupListView;
    private PopupWindowAdapter mPopupAdapter;
    /**
     * Recent main-search terms, newest first and capped at ten by the add paths. They are saved as
     * the list's toString without brackets and read back by initPopupWindowData.
     */
    private ArrayList<String> popupStringList = new ArrayList<>();
    /**
     * Account filter code, "1", "2", "3" or empty for no filter, set only through getUserTypeAndId
     * or resetIndex. getListCount sends it, and the recharge page URL carries it.
     */
    public static String user_type = "";
    public static String user_id = "";
    public static String selectNumber;
    /**
     * Main search text with spaces removed. It is emptied once a search activity is started, and
     * it carries a scanned value into the ListBottomEvent.
     */
    public static String searchText = "";
    public static String navSearchText = "";
    /**
     * True while a getLeftMenu request is in flight; a second call during that time only shows the
     * loading dialog and sends nothing.
     */
    private boolean isGettingLeftMenu = false;
    /**
     * Set when scrollNodeView had to expand a match's parents instead of scrolling. The next
     * search tap then shows the same match again instead of moving on.
     */
    public boolean expandToastFlag = false;
    TextView btnNormal, btnExpand;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Clears the static filter and search state here and the list state in ListBottomFragment.
     * Because these are static, they would otherwise carry over to the next instance of this
     * fragment.
     */
    public static void resetIndex() {
        user_type = "";
        user_id = "";
        searchText = "";
        selectNumber = null;
        navSearchText = "";
        ListBottomFragment.resetIndex();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The kept view already has its listeners from the first call.
        if (mDrawerLayout != null) return;
        // Uses the kept view field, so onCreateView must already have set it.
        mDrawerLayout = view.findViewById(R.id.drawer_layout);

        // Locked closed, so users cannot swipe the drawer open; it opens only through openDrawer,
        // here called from the title click.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        // Closing the drawer ends any drawer search. The text, coloring and match list are reset,
        // so the next search starts again from the first match.
        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                //清空查询内容
                navSearchText = "";
                et_nav_search.setText("");

                // Coloring is removed before the list is cleared because both helpers look the
                // nodes up in navSearchList by index.
                clearPreHighlightSearchWord(navSearchListIndex);//清除前一次搜索点亮
                clearCurrHighlightSearchWord(navSearchListIndex);
                navSearchList.clear();
                navSearchListIndex = 0;
            }
        });

        int loginIdentity = PreferenceUtil.getInt("key_login_identity", 0);
        int companyId = PreferenceUtil.getInt("key_login_company_id", 0);
        String specialAuth = PreferenceUtil.getString("login_specialAuth", "");

        // && binds tighter than ||, so each identity-2 test is one unit. Identity 0, identity 1,
        // identity 2 with company 1, and identity 2 with another company but no "renew" in
        // specialAuth all hide the button. Identity 2 with company 5 and "renew" in specialAuth
        // shows it, and so does identity 3.
        if (loginIdentity == 0 || loginIdentity == 2 && companyId == 1 || loginIdentity == 1
                || loginIdentity == 2 && companyId != 1 && !specialAuth.contains("renew")
        ) {
            btn_fab.setVisibility(View.GONE);
        } else {
            btn_fab.setVisibility(View.VISIBLE);
            // The English locale gets the smaller 12 text size, every other locale gets 15.
            if (CommonUtils.getLanguage().equals("en_US")) {
                btn_fab.setTextSize(12f);
            } else {
                btn_fab.setTextSize(15f);
            }
        }
        //充值
        btn_fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Identity, filter and session id are read at click time, so the recharge page
                // opens for whichever account the drawer currently has selected.
                int loginType = PreferenceUtil.getInt("key_login_identity", 0);
                String user_type = HomeBottomFragment2.user_type;
                String user_id = HomeBottomFragment2.user_id;

                // The page query carries the stored session id, the current user_type and user_id,
                // and the login identity.
                String sid = PreferenceUtil.getString("key_user_sid", "");
                Intent intent = new Intent(getActivity(), Web.class);
                intent.putExtra("title", getString(R.string.recharge));
                intent.putExtra("url", "https://app.server.example:883/front/battery_h5_android/dist/index.html#/recharge?" +
                        "sid=" + sid + "&user_type=" + user_type + "&user_id=" + user_id + "&loginType=" + loginType);
                startActivity(intent);
            }
        });

        // Opening the drawer expands the parents of the last chosen node and scrolls to it. The
        // first child of rootTreeView, the tree view added by the menu reply, is cast to
        // ScrollView for that.
        tvLeftTitle.setOnClickListener(view -> {
            mDrawerLayout.openDrawer(GravityCompat.START);
            if (currTreeNode != null) {
                tView.expandNodeParent(currTreeNode);
                ScrollView scrollView = (ScrollView) rootTreeView.getChildAt(0);
                // Posted so the scroll is measured after the newly expanded rows have been laid
                // out.
                scrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        scrollNodeView(currTreeNode);
                    }
                });
            }
            // Asks for the menu again when none is held, except for login identity 4, which never
            // requests it from this click.
            if ((mLeftMenuBean == null || mLeftMenuBean.getData() == null)
                    && PreferenceUtil.getInt("key_login_identity", -1) != 4) {
                getLeftMenu();
            }
        });
        btnNormal = view.findViewById(R.id.btnNormal);
        // Returns to the whole list. It restores the root title, removes the node highlight and
        // selection, and empties the filter with getUserTypeAndId("", ""), which also reloads the
        // current page.
        btnNormal.setOnClickListener(view -> {
            mDrawerLayout.closeDrawers();
            if (mLeftMenuBean != null && mLeftMenuBean.getData() != null) {
                tvLeftTitle.setText(mLeftMenuBean.getData().getName());
                refreshPopupWindow();
            }
            if (preView != null) {
                preView.setBackgroundColor(view.getResources().getColor(R.color.transparent));
            }
            if (currTreeNode != null) {
                currTreeNode = null;
            }
            getUserTypeAndId("", "");
        });
        btnExpand = view.findViewById(R.id.btnExpand);
        // The button's own text is the state: the label is compared with the expand and collapse
        // strings to choose the action. Nothing happens before the menu has loaded.
        btnExpand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mLeftMenuBean != null && mLeftMenuBean.getData() != null) {
                    if (btnExpand.getText().toString().equals(getString(R.string.str_collapse_all))) {
                        tView.collapseAll();
                        btnExpand.setText(getString(R.string.str_expand_all));
                    } else if (btnExpand.getText().toString().equals(getString(R.string.str_expand_all))) {
                        tView.expandAll();
                        btnExpand.setText(getString(R.string.str_collapse_all));
                    }
                }
            }
        });
        btnExpand.setVisibility(View.GONE);

        // Refresh drops the tree and selection and asks for the menu again through
        // refreshLeftMenu.
        iv_nav_refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refreshLeftMenu();
            }
        });

        // Any touch on the root outside the search box's visible rectangle takes focus away from
        // the box. The touch's raw coordinates are compared with the box's global visible
        // rectangle.
        mainRoot.addDispatchTouchListener(ev -> {
            int eventX = (int) ev.getRawX();
            int eventY = (int) ev.getRawY();
            Rect rect = new Rect();
            etSearch.getGlobalVisibleRect(rect);
            if (!rect.contains(eventX, eventY)) {
                etSearch.clearFocus();
            }
            LogUtil.d("test", "onActivityCreated: ");
        });
    }

    /**
     * Turns a node type into the filter code: operator gives "1", store gives "2", and
     * manufacturer or maufacturer gives "3". Any other type, including empty, clears both type and
     * id, so the id is kept only for known types. Example: ("store", "42") sets user_type "2" and
     * user_id "42"; ("", "") empties both. A null type makes the String switch throw
     * NullPointerException, and the catch then empties both.
     */
    private void getUserTypeAndId(String type, String id) {
        try {
            user_type = type;
            user_id = id;
            switch (type) {
                case "operator":
                    user_type = "1";
                    break;
                case "store":
                    user_type = "2";
                    break;
                case "maufacturer":
                    user_type = "3";
                    break;
                case "manufacturer":
                    user_type = "3";
                    break;
                default:
                    user_type = "";
                    user_id = "";
            }
        } catch (Exception e) {
            user_type = "";
            user_id = "";
            e.printStackTrace();
        }
        // Runs after both the switch and the catch, so the current page always reloads with
        // whatever filter was just set.
        getListAndTitle();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The view is kept across calls. Inflating, binding and the text watchers happen only on
        // the first call, and later calls only set the listeners again. EventBus registration
        // pairs with the unregister in onDestroyView, so it happens on every call.
        boolean firstView = view == null;
        if (view == null) {
            view = inflater.inflate(R.layout.home_bottom_fragment2, container, false);
            ButterKnife.bind(this, view);

            // Posted so the search row text_16_2 has been laid out and its width is known; the
            // popup is sized to that width.
            view.post(new Runnable() {
                @Override
                public void run() {
                    int popupWidth = text_16_2.getWidth();
                    int right = text_16_2.getRight();
                    int screenWidth = CommonUtils.getScreenWidth(getContext());
                    int popupMargin = screenWidth - right;
                    initPopupWindow(popupWidth, popupMargin);
                }
            });
        }
        EventBus.getDefault().register(this);

        //扫码
        view.findViewById(R.id.ivScan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the scanner with type "list" in its extras.
                Intent intent = new Intent(getActivity(), ScanActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("type", "list");
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });



        //模糊查询
        View searchImg = view.findViewById(R.id.image_reseach);
        // Strips spaces, then moves the term to the front of the history. A new term is inserted
        // first and the oldest is dropped past ten; a known term moves to the front. Example:
        // history [a, b] and term b gives [b, a]. The history is then saved, the box is emptied,
        // and ListSearchActivity opens with the current tab index as statu.
        searchImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchText = etSearch.getText().toString().replaceAll(" ", "");
                searchText = searchText.replace(" ", "");
                if (searchText.length() > 0) {
                    if (!popupStringList.contains(searchText)) {
                        popupStringList.add(0, searchText);
                        if (popupStringList.size() > 10) {
                            popupStringList.remove(popupStringList.size() - 1);
                        }
                    } else {
                        popupStringList.remove(searchText);
                        popupStringList.add(0, searchText);
                    }
                    // Saved as toString without brackets, so [b, a] is stored as "b, a".
                    // initPopupWindowData removes the spaces and splits on commas, so a term that
                    // contains a comma comes back as two entries.
                    PreferenceUtil.commitString("str_search_list", popupStringList.toString().replaceAll("\\[|\\]", ""));

                    Intent intent = new Intent(getActivity(), ListSearchActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("statu", currIndex);
                    bundle.putString("search_string", searchText);
                    intent.putExtras(bundle);
                    // Emptied before the activity starts; the term now travels only in the bundle.
                    searchText = "";
                    etSearch.setText("");
                    startActivity(intent);
                } else {
                    ToastUtil.showMsg(getString(R.string.str_input_number));
                }
            }
        });

        //清空输入的内容
        View deleteSearch = view.findViewById(R.id.ivListDelete);
        deleteSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                etSearch.setText("");
            }
        });


        if (firstView) etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                LogUtil.d("test", "onTextChanged: " + start + "  " + before + "  " + count);
                // Hides the clear icon when a deletion empties the box and shows it whenever there
                // is text. An empty change with before 0 leaves the icon as it is.
                if ((charSequence.toString().length() == 0) && (before > 0)) {
                    searchText = "";
                    view.findViewById(R.id.ivListDelete).setVisibility(View.GONE);
                }
                if (charSequence.toString().length() > 0) {
                    view.findViewById(R.id.ivListDelete).setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });


        // The keyboard search action repeats the icon click path and also hides the keyboard. It
        // returns true only for the search action, so other editor actions keep their default
        // handling.
        etSearch.setOnEditorActionListener((view, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                searchText = etSearch.getText().toString();
                searchText = searchText.replace(" ", "");
                if (searchText.length() > 0) {
                    if (!popupStringList.contains(searchText)) {
                        popupStringList.add(0, searchText);
                        if (popupStringList.size() > 10) {
                            popupStringList.remove(popupStringList.size() - 1);
                        }
                    } else {
                        popupStringList.remove(searchText);
                        popupStringList.add(0, searchText);
                    }
                    PreferenceUtil.commitString("str_search_list", popupStringList.toString().replaceAll("\\[|\\]", ""));
                    CommonUtils.hideSoftKeyboard(getActivity());

                    Intent intent = new Intent(getActivity(), ListSearchActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("statu", currIndex);
                    bundle.putString("search_string", searchText);
                    intent.putExtras(bundle);
                    searchText = "";
                    etSearch.setText("");
                    startActivity(intent);
                } else {
                    ToastUtil.showMsg(getString(R.string.str_input_number));
                }
                return true;
            }
            return false;
        });

        // Any edit of the drawer search text drops the match list and its coloring. The next
        // search therefore walks the tree with the new term instead of stepping through old
        // matches.
        if (firstView) et_nav_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if ((s.toString().length() == 0) && (before > 0)) {
                    navSearchText = "";
                    view.findViewById(R.id.iv_nav_del).setVisibility(View.GONE);
                }
                //显示删除按钮
                if (s.toString().length() > 0) {
                    view.findViewById(R.id.iv_nav_del).setVisibility(View.VISIBLE);
                }
                //  清空之前数据
                clearPreHighlightSearchWord(navSearchListIndex);//清除前一次搜索点亮
                clearCurrHighlightSearchWord(navSearchListIndex);                  //清除当前搜素点亮
                navSearchList.clear();            //清空搜索足迹
                navSearchListIndex = 0;
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        // The drawer's search action and search icon both call searchNavList. Repeated calls with
        // unchanged text step to the next match, because the match list survives until the text
        // changes.
        et_nav_search.setOnEditorActionListener((view, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                navSearchText = et_nav_search.getText().toString();
                navSearchText = navSearchText.replace(" ", "");
                if (navSearchText.length() > 0) {
                    searchNavList(navSearchText);
                    CommonUtils.hideSoftKeyboard(getActivity());
                } else {
                    ToastUtil.showMsg(getString(R.string.str_input_operator_or_store));
                }
                return true;
            }
            return false;
        });

        iv_nav_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //清空显示内容
                et_nav_search.setText("");
                //  清空之前数据
                clearPreHighlightSearchWord(navSearchListIndex);//清除前一次搜索点亮
                clearCurrHighlightSearchWord(navSearchListIndex);//清除当前搜索点亮
                navSearchList.clear();            //清空搜索足迹
                navSearchListIndex = 0;
            }
        });
        iv_nav_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //数据查询
                //获取搜索关键词
                navSearchText = et_nav_search.getText().toString();
                navSearchText = navSearchText.replace(" ", "");
                if (navSearchText.length() > 0) {
                    //  搜索
                    searchNavList(navSearchText);
                    CommonUtils.hideSoftKeyboard(getActivity());
                } else {
                    ToastUtil.showMsg(getString(R.string.str_input_operator_or_store));
                }
            }
        });

        // Loads the saved history into popupStringList before the posted initPopupWindow builds
        // the popup adapter from it.
        initPopupWindowData();


        // Shows a toast when the history is empty, otherwise toggles the drop-down under the
        // search row. mPopupWindow exists only after the posted initPopupWindow has run.
        ivListMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popupStringList.size() == 0) {
                    ToastUtil.showMsg(getString(R.string.str_no_hisData));
                    return;
                }
                if (mPopupWindow.isShowing()) {
                    mPopupWindow.dismiss();
                } else {
                    mPopupWindow.showAsDropDown(text_16_2, 0, 0);
                }
            }
        });


        fragmentManager = getChildFragmentManager();
        mViewPager = view.findViewById(R.id.vPager2);


        //预加载后台
        mViewPager.setOffscreenPageLimit(6);
        mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
        // Moves back to the kept tab index when the view is reused.
        mViewPager.setCurrentItem(currIndex);


        ViewGroup.LayoutParams params = nav_view.getLayoutParams();
        // Example: a 1080 px wide screen gives 720 px. The multiplication happens first so integer
        // division does not round 2/3 down to zero.
        params.width = (getResources().getDisplayMetrics().widthPixels) * 2 / 3;// 侧滑栏宽度设为屏幕宽度的2/3
        nav_view.setLayoutParams(params);
        return view;
    }

    /**
     * Runs after every onCreateView, so the tab adapter is rebuilt and both the menu and the
     * counts are requested each time the view is created. initTitleAdapter also puts currIndex
     * back to 0.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initTitleAdapter();
        getLeftMenu();
        getListCount();
    }


    /**
     * Pairs with the register in onCreateView. EventBus refuses to register a subscriber that is
     * already registered, so the next onCreateView needs this unregister.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * initPopupWindowData creates a new list object, so the popup is rebuilt after layout to give
     * its adapter the current list instead of the old one.
     */
    @Override
    public void onResume() {
        super.onResume();
        initPopupWindowData();
        refreshPopupWindow();
    }

    /**
     * Creates one ListBottomFragment per tab with its index as statu, then installs the pager
     * adapter. Later count replies return at the null check, so the pages survive count refreshes.
     */
    private void initTitleView() {
        if (fragmentArrayList != null) {
            return;
        }
        fragmentArrayList = new ArrayList<>();
        for (int i = 0; i < mTitleList.size(); i++) {
            ListBottomFragment fragment = new ListBottomFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("statu", i);
            fragment.setArguments(bundle);
            fragmentArrayList.add(fragment);
        }
        initViewPager();
    }

    /**
     * Each tab shows title(count). The tab at currIndex is bold, darker and has viewLine visible.
     * A click moves the pager and redraws every tab. mTitleList starts empty, so the row fills
     * only after getListCount replies.
     */
    private void initTitleAdapter() {
        if (mTitleList == null) return;
        (titleAdapter = new CommonAdapter<SatusCountListBean.DataBean>(R.layout.adapter_repair_title, mTitleList) {
            @Override
            protected void bind(ViewHolder holder, SatusCountListBean.DataBean item, int position) {
                holder.setText(R.id.tv_title, item.getTitle() + "(" + item.getCount() + ")");
                TextView textView = (TextView) holder.getView(R.id.tv_title);
                textView.getPaint().setFakeBoldText(currIndex == position);
                textView.setTextColor(currIndex == position ? getResources().getColor(R.color.textColor333333) : getResources().getColor(R.color.textColorGray666666));

                holder.getView(R.id.viewLine).setVisibility(currIndex == position ? View.VISIBLE : View.INVISIBLE);
            }
        }).setOnItemClickListener(new MultiItemTypeAdapter.SimpleOnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                currIndex = position;
                mViewPager.setCurrentItem(position);
                titleAdapter.notifyDataSetChanged();
                titleRV.smoothScrollToPosition(currIndex);
            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        titleRV.setLayoutManager(layoutManager);
        // The selection goes back to the first tab each time the adapter is rebuilt.
        currIndex = 0;
        titleRV.setHasFixedSize(true);
        titleRV.setAdapter(titleAdapter);
    }

    //清除除当前碎片外的选项
    public void clearOtherSelectIndex(int currIndex) {
        // Calls clearSelect on every page except the one at the given index. It needs
        // fragmentArrayList, which exists only after the first count reply.
        for (int i = 0; i < fragmentArrayList.size(); i++) {
            if (i != currIndex) {
                ListBottomFragment listBottomFragment = (ListBottomFragment) (fragmentArrayList.get(i));
                listBottomFragment.clearSelect();
            }
        }
    }


    /**
     * Keeps the tabs in step with swipes, and on each selection reloads that page's list and asks
     * for all counts again.
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        /**
         * Also runs for tab clicks, because setCurrentItem on a different page fires this
         * callback.
         */
        @Override
        public void onPageSelected(int position) {
            currIndex = position;
            titleAdapter.notifyDataSetChanged();
            titleRV.smoothScrollToPosition(currIndex);
            //重新获取数据
            ((ListBottomFragment) fragmentArrayList.get(position)).postGetAppList();
            getListCount();
        }

    }

    /**
     * Uses the child fragment manager from onCreateView, so the pages are nested in this fragment.
     */
    private void initViewPager() {
        ViewPagerAdapter adapter = new ViewPagerAdapter(fragmentManager);
        adapter.setFragmentList(fragmentArrayList);
        mViewPager.setAdapter(adapter);
    }

    /**
     * Always sends a request. Before sending, it clears the highlight, selection, tree and
     * highlight keys. On success it also sets the filter back to the whole list through
     * getUserTypeAndId. It does not read or change isGettingLeftMenu.
     */
    private void refreshLeftMenu() {
        Map<String, String> map = CommonUtils.getCommonParams();
        String token = CommonUtils.getToken(map);
        map.put("token", token);

        LoadingDialog.show(getActivity(), R.string.loadingFromInternet, false, null);
        if (preView != null) {
            preView.setBackgroundColor(view.getResources().getColor(R.color.transparent));
        }
        rootTreeView.removeAllViews();
        tView = null;
        preView = null;
        currTreeNode = null;
        highLight_type = "";
        highLight_id = "";
        // The tree was already removed, so a failed request leaves the drawer empty until another
        // refresh.
        OkhttpUtil.okHttpPost("https://app.server.example:883/index.php/app/v1.0/applist/getLeftMenu", map,
                new CallBackUtil.CallBackString() {
                    @Override
                    public void onFailure(Call call, Exception e) {
                        LoadingDialog.gone();
                        ToastUtil.showMsg(getActivity(), R.string.internetWrong);
                    }

                    @Override
                    public void onResponse(String response) {
                        LoadingDialog.gone();
                        try {
                            //  响应内容在response中
                            mLeftMenuBean = GsonUtil.GsonToBean(response, LeftMenuBean.class);
                            // A null bean or one without data ends silently. Only result "1"
                            // builds the tree; any other result shows the server's message.
                            if (mLeftMenuBean == null) return;

                            if (mLeftMenuBean.getData() == null) return;

                            if (mLeftMenuBean.getResult().equals("1")) {
                                tvLeftTitle.setText(mLeftMenuBean.getData().getName());

                                refreshPopupWindow();

                                // The whole-list button shows the root name with its count, for
                                // example name A and num 12 give "A(12)".
                                btnNormal.setText(mLeftMenuBean.getData().getName() + "(" + mLeftMenuBean.getData().getNum() + ")");
                                loginType = mLeftMenuBean.getData().getType();
                                loginId = mLeftMenuBean.getData().getId();
                                loginName = mLeftMenuBean.getData().getName();

                                // The root's children become the top-level rows. The root account
                                // itself gets no row; the whole-list button stands in for it.
                                TreeNode root = TreeNode.root();
                                List<TreeNode> list = new ArrayList<>();
                                List<TreeNode> nodes = getChildNode(list, mLeftMenuBean.getData());
                                root.addChildren(nodes);

                                tView = new AndroidTreeView(getActivity(), root);
                                tView.setDefaultContainerStyle(R.style.TreeNodeStyleCustom);
                                // For a leaf the node view itself is painted, otherwise only its
                                // first child. A different node resets the list index in
                                // ListBottomFragment; choosing the same node again keeps it.
                                tView.setDefaultNodeClickListener((node, value) -> {
                                    ViewGroup rootView = (ViewGroup) node.getNodeView();
                                    View selectedView = node.isLeaf() ? rootView : rootView.getChildAt(0);
                                    if (preView != null) {
                                        preView.setBackgroundColor(rootView.getResources().getColor(R.color.transparent));
                                    }
                                    preView = selectedView;
                                    if (currTreeNode == null || !currTreeNode.equals(node)) {
                                        currTreeNode = node;
                                        ListBottomFragment.resetListIndex();
                                    }
                                    Drawable drawable = getResources().getDrawable(R.drawable.shape_shape_corners_5);
                                    selectedView.setBackground(drawable);
                                    // item.obj holds the LeftMenuBean.DataBean that getChildNode
                                    // stored for this node.
                                    IconTreeItemHolder.IconTreeItem item = ((IconTreeItemHolder.IconTreeItem) node.getValue());

                                    LeftMenuBean.DataBean leftMenuBean = (LeftMenuBean.DataBean) item.obj;
                                    mDrawerLayout.closeDrawers();
                                    if (leftMenuBean != null) {
                                        tvLeftTitle.setText(leftMenuBean.getName());
                                        refreshPopupWindow();
                                    }
                                    // Sets the filter and reloads the current page, then records
                                    // the node's type and id as the highlight keys.
                                    getUserTypeAndId(leftMenuBean.getType(), leftMenuBean.getId());
                                    //设置列表选中高亮的人
                                    setTreeNodeHighlight(leftMenuBean.getType(), leftMenuBean.getId());
                                });
                                tView.setDefaultViewHolder(ArrowExpandSelectableHeaderHolder.class);
                                rootTreeView.addView(tView.getView());
                                // Auto toggle is turned off, so a click on a node runs only the
                                // listener set above.
                                tView.setUseAutoToggle(false);
                                tView.expandLevel(0);
                                getUserTypeAndId("", "");
                            } else {
                                ToastUtil.showMsg(mLeftMenuBean.getMessage());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * isGettingLeftMenu stops parallel requests: a call while one is pending only shows the
     * loading dialog, and the pending reply hides it. The dialog is skipped while the host's
     * update dialog is showing, and the host must be a HomeBottom for the cast. On success the
     * tree is replaced and currTreeNode cleared, but unlike refreshLeftMenu the filter is left as
     * it was.
     */
    private void getLeftMenu() {
        if (isGettingLeftMenu) {
            LoadingDialog.show(getActivity(), R.string.loadingFromInternet, false, null);
        } else {
            Map<String, String> map = CommonUtils.getCommonParams();
            String token = CommonUtils.getToken(map);
            map.put("token", token);
            if (!((HomeBottom) getActivity()).isUpdateDialogShowing())
                LoadingDialog.show(getActivity(), R.string.loadingFromInternet, false, null);
            isGettingLeftMenu = true;
            OkhttpUtil.okHttpPost("https://app.server.example:883/index.php/app/v1.0/applist/getLeftMenu", map,
                    new CallBackUtil.CallBackString() {
                        @Override
                        public void onFailure(Call call, Exception e) {
                            LoadingDialog.gone();
                            ToastUtil.showMsg(getActivity(), R.string.internetWrong);
                            isGettingLeftMenu = false;
                        }

                        @Override
                        public void onResponse(String response) {
                            LoadingDialog.gone();
                            // Cleared before parsing, so a parse failure still lets a later call
                            // send again; onFailure clears it too.
                            isGettingLeftMenu = false;
                            try {
                                //  响应内容在response中
                                mLeftMenuBean = GsonUtil.GsonToBean(response, LeftMenuBean.class);
                                if (mLeftMenuBean == null) return;

                                if (mLeftMenuBean.getData() == null) return;

                                if (mLeftMenuBean.getResult().equals("1")) {
                                    tvLeftTitle.setText(mLeftMenuBean.getData().getName());
                                    refreshPopupWindow();
                                    btnNormal.setText(mLeftMenuBean.getData().getName() + "(" + mLeftMenuBean.getData().getNum() + ")");
                                    loginType = mLeftMenuBean.getData().getType();
                                    loginId = mLeftMenuBean.getData().getId();
                                    loginName = mLeftMenuBean.getData().getName();

                                    TreeNode root = TreeNode.root();
                                    List<TreeNode> list = new ArrayList<>();
                                    List<TreeNode> nodes = getChildNode(list, mLeftMenuBean.getData());
                                    root.addChildren(nodes);

                                    tView = new AndroidTreeView(getActivity(), root);
                                    tView.setDefaultContainerStyle(R.style.TreeNodeStyleCustom);
                                    tView.setDefaultNodeClickListener((node, value) -> {
                                        ViewGroup rootView = (ViewGroup) node.getNodeView();
                                        View selectedView = node.isLeaf() ? rootView : rootView.getChildAt(0);
                                        if (preView != null) {
                                            preView.setBackgroundColor(rootView.getResources().getColor(R.color.transparent));
                                        }
                                        preView = selectedView;
                                        if (currTreeNode == null || !currTreeNode.equals(node)) {
                                            currTreeNode = node;
                                            ListBottomFragment.resetListIndex();
                                        }
                                        Drawable drawable = getResources().getDrawable(R.drawable.shape_shape_corners_5);
                                        selectedView.setBackground(drawable);
                                        IconTreeItemHolder.IconTreeItem item = ((IconTreeItemHolder.IconTreeItem) node.getValue());

                                        LeftMenuBean.DataBean leftMenuBean = (LeftMenuBean.DataBean) item.obj;
                                        mDrawerLayout.closeDrawers();
                                        if (leftMenuBean != null) {
                                            tvLeftTitle.setText(leftMenuBean.getName());
                                            refreshPopupWindow();
                                        }
                                        getUserTypeAndId(leftMenuBean.getType(), leftMenuBean.getId());
                                        //设置列表选中高亮的人
                                        setTreeNodeHighlight(leftMenuBean.getType(), leftMenuBean.getId());
                                    });
                                    tView.setDefaultViewHolder(ArrowExpandSelectableHeaderHolder.class);
                                    // The old tree is removed only when the new one is ready, so
                                    // the drawer keeps showing the previous tree while the request
                                    // runs.
                                    rootTreeView.removeAllViews();
                                    currTreeNode = null;
                                    rootTreeView.addView(tView.getView());
                                    tView.setUseAutoToggle(false);
                                    tView.expandLevel(0);
                                } else {
                                    ToastUtil.showMsg(mLeftMenuBean.getMessage());
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
        }
    }

    /**
     * Depth-first recursion. Each child becomes a node labeled name(num) with its DataBean as the
     * item's obj, and its own children are built into a fresh list and attached to it. Example: a
     * root with child A (num 3), which has child B (num 1), gives one top-level node "A(3)" with
     * one child "B(1)". A bean whose array is null or empty adds nothing, and the passed list is
     * returned.
     */
    private List<TreeNode> getChildNode(List<TreeNode> nodes, LeftMenuBean.DataBean data) {
        if (data.getArray() != null && data.getArray().size() != 0) {
            for (LeftMenuBean.DataBean childData : data.getArray()) {
                String name = childData.getName() + "(" + childData.getNum() + ")";
                TreeNode childNode = new TreeNode(new IconTreeItemHolder.IconTreeItem(0, name, childData));
                nodes.add(childNode);
                List<TreeNode> children = new ArrayList<>();
                getChildNode(children, childData);
                childNode.addChildren(children);
            }
        }
        return nodes;
    }

    /**
     * Only stores the keys; it changes no view.
     */
    public void setTreeNodeHighlight(String type, String id) {
        this.highLight_type = type;
        this.highLight_id = id;
    }

    public String getTreeNodeHighlightType() {
        return highLight_type;
    }

    public String getTreeNodeHighLightId() {
        return highLight_id;
    }

    public View getPreView() {
        return preView;
    }

    public void setPreView(View preView) {
        this.preView = preView;
    }

    public void setCurrTreeNode(TreeNode currTreeNode) {
        this.currTreeNode = currTreeNode;
    }

    /**
     * Selects an account from outside the drawer. For the root account it restores the root title
     * and filter and unpaints preView. For any other account checkNodeList searches the tree.
     * tView must exist, so this needs the menu to have loaded.
     */
    public void changeLeftMenu(String type, String id) {
        List<TreeNode> rootList = tView.mRoot.getChildren();
        if (type.equals(loginType) && id.equals(loginId)) {
            tvLeftTitle.setText(loginName);
            refreshPopupWindow();
            getUserTypeAndId(loginType, loginId);
            if (preView != null) {
                preView.setBackgroundColor(view.getResources().getColor(R.color.transparent));
            }
            return;
        } else {
            checkNodeFlag = true;
            checkNodeList(type, id, rootList);
        }
    }

    /**
     * Depth-first search on type and id, parent before children. The first match sets
     * checkNodeFlag to false, and every loop checks the flag at the top of each turn, so the
     * enclosing loops stop as well. A match updates the title, filter and selection. When the node
     * has no view yet, preView becomes null and the keys are stored with setTreeNodeHighlight
     * instead of painting.
     */
    public void checkNodeList(String type, String id, List<TreeNode> rootList) {
        for (TreeNode node : rootList) {
            if (!checkNodeFlag) return;
            LeftMenuBean.DataBean leftMenuBean = ((LeftMenuBean.DataBean) (((IconTreeItemHolder.IconTreeItem) node.getValue()).obj));
            LogUtil.e("listtest", "----111--" + leftMenuBean.getType() + "-------" + leftMenuBean.getId() + "---" + leftMenuBean.getName());
            if (leftMenuBean.getType().equals(type) && leftMenuBean.getId().equals(id)) {
                checkNodeFlag = false;
                if (preView != null) {
                    preView.setBackgroundColor(view.getResources().getColor(R.color.transparent));
                }
                LogUtil.e("listtest", "---222---" + leftMenuBean.getName());
                tvLeftTitle.setText(leftMenuBean.getName());
                refreshPopupWindow();
                getUserTypeAndId(leftMenuBean.getType(), leftMenuBean.getId());
                ViewGroup rootView = (ViewGroup) node.getNodeView();
                // A leaf, or a node whose view is null, uses rootView itself, which is null in the
                // second case. A node that has a view and is not a leaf paints only its first
                // child.
                View selectedView = node.isLeaf() || rootView == null ? rootView : rootView.getChildAt(0);
                preView = selectedView;
                if (selectedView != null) {
                    Drawable drawable = getResources().getDrawable(R.drawable.shape_shape_corners_5);
                    preView.setBackground(drawable);
                    setCurrTreeNode(node);
                } else {
                    setTreeNodeHighlight(type, id);
                }
                break;
            }
            checkNodeList(type, id, node.getChildren());
        }
    }

    /**
     * Asks the page at currIndex to reload. Before the pages exist it does nothing.
     */
    public void getListAndTitle() {
        if (fragmentArrayList == null) return;
        ((ListBottomFragment) (fragmentArrayList.get(currIndex))).toRefreshData();
    }


    /**
     * Sends the current filter. On result "1" it rebuilds mTitleList with five entries in tab
     * order, redraws the tabs and creates the pages on the first success. Network failures are
     * ignored.
     */
    public void getListCount() {
        Map<String, String> map = CommonUtils.getCommonParams();
        map.put("user_type", user_type);
        map.put("user_id", user_id);
        // The token is computed from the params after user_type and user_id are put, and only then
        // added itself, so it is built from the filter values.
        String token = CommonUtils.getToken(map);
        map.put("token", token);
        OkhttpUtil.okHttpPost("https://app.server.example:883/index.php/app/v1.0/applist/getListCount", map,
                new CallBackUtil.CallBackString() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            //  响应内容在response中
                            ListCountBean listCountBean = GsonUtil.GsonToBean(response, ListCountBean.class);
                            if (listCountBean == null) return;
                            if (listCountBean.getResult().equals("1")) {
                                mTitleList.clear();
                                SatusCountListBean.DataBean countBean = new SatusCountListBean.DataBean();
                                countBean.setTitle(getString(R.string.res_all));
                                countBean.setCount(listCountBean.getData().getAll());
                                mTitleList.add(countBean);
                                countBean = new SatusCountListBean.DataBean();
                                countBean.setTitle(getString(R.string.res_online));
                                countBean.setCount(listCountBean.getData().getOnline());
                                mTitleList.add(countBean);
                                countBean = new SatusCountListBean.DataBean();
                                countBean.setTitle(getString(R.string.res_offline));
                                countBean.setCount(listCountBean.getData().getOffline());
                                mTitleList.add(countBean);
                                countBean = new SatusCountListBean.DataBean();
                                countBean.setTitle(getString(R.string.res_overdue));
                                countBean.setCount(listCountBean.getData().getExpire());
                                mTitleList.add(countBean);
                                countBean = new SatusCountListBean.DataBean();
                                countBean.setTitle(getString(R.string.res_not_enabled));
                                countBean.setCount(listCountBean.getData().getInitail());
                                mTitleList.add(countBean);
                                titleAdapter.notifyDataSetChanged();
                                initTitleView();
                            } else {
                                ToastUtil.showMsg(listCountBean.getMessage());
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

    /**
     * Returns the parsed count for tab statu, or 0 before counts load. statu must lie in 0 to 4; a
     * count that is not a number throws NumberFormatException. Example: with offline count "7",
     * getListCountExt(2) returns 7.
     */
    public int getListCountExt(int statu) {
        if (mTitleList != null && mTitleList.size() > 0) {
            return Integer.parseInt(mTitleList.get(statu).getCount());
        }
        return 0;
    }

    /**
     * Handles only scan results of type 2. The box shows the result with the cursor at its end,
     * and the result is posted as the keyword of a ListBottomEvent.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveSynStatusEvent(ScanResultBean scanResultBean) {
        if (scanResultBean == null) return;
        if (scanResultBean.getType() != 2) return;
        //  获取扫描内容给搜索框显示的同时刷新列表
        searchText = scanResultBean.getResult();
        etSearch.setText(searchText);
        etSearch.setSelection(searchText.length());
        toRefreshFrg();
    }

    /**
     * Any non-null ListCountBean event triggers a fresh count request; the event's contents are
     * not read.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void reflushCountList(ListCountBean listCountBean) {
        LogUtil.e("kadun", "-------reflushCountList----");
        if (null != listCountBean) {
            //  更新设备的页面数值
            getListCount();
        }
    }

    /**
     * The event carries the keyword and the pager's current item.
     */
    private void toRefreshFrg() {
        ListBottomEvent event = new ListBottomEvent();
        event.setKeyword(searchText);
        event.setCurPosition(mViewPager.getCurrentItem());
        EventBus.getDefault().post(event);
    }

    /**
     * Emptying the box fires the watcher, but the watcher clears searchText only when characters
     * were removed. Setting it here also covers a box that was already empty.
     */
    public void clearSearch() {
        this.etSearch.setText("");
        searchText = "";
    }

    public void setSelectNumber(String number) {
        HomeBottomFragment2.selectNumber = number;
    }

    public String getSelectNumber() {
        return HomeBottomFragment2.selectNumber;
    }


    //收集左边树形列表中名称包含关键词的节点
    public void navListCheckNode(String searchText, List<TreeNode> rootList) {
        for (TreeNode node : rootList) {
            IconTreeItemHolder.IconTreeItem treeItem = (IconTreeItemHolder.IconTreeItem) node.getValue();
            String name = treeItem.text;
            // String.contains is case-sensitive and matches anywhere in the node's label. Every
            // subtree is walked, so matches keep depth-first order.
            if (name.contains(searchText)) {
                navSearchList.add(node);// 选出节点加入List列表 方便后面进行高亮和滚动显示
            }
            //继续遍历 ：所有节点无论是否匹配 都需要遍历完所有子树
            navListCheckNode(searchText, node.getChildren());
        }
    }


    /**
     * With no matches held, it collects them and shows the first, or shows a toast when there are
     * none. Otherwise it steps. Right after an expand it shows the same match again; otherwise it
     * moves to the next match and wraps. Example: with three matches at index 2, the next call
     * goes to index 0. A single match that is already shown is left alone. The term is used only
     * to collect, since the watcher empties the list whenever the text changes.
     */
    public void searchNavList(String navSearchText) {
        if (navSearchList == null || navSearchList.size() <= 0) {       //如果目前还没有 搜索的内容 就先 寻找内容  并高亮 并且显示高亮首位
            if (tView == null) return;
            navListCheckNode(navSearchText, tView.mRoot.getChildren());
            if (navSearchList.size() > 0) {
                //高亮滚动
                scrollNodeView(navSearchList.get(navSearchListIndex), navSearchText);//滚动显示到中位 并 高亮
            } else {
                ToastUtil.showMsg(getString(R.string.str_search_error));
            }
        } else {     //目前已经有内容 需要判断 点击的时候 之说高亮搜索的内容 还是 整个树 并显示
            if (expandToastFlag) {    //Toast提醒又闭合的内容 第一次只会显示Toast 第二次页面才能显示 所以需要额外高亮1次
                scrollNodeView(navSearchList.get(navSearchListIndex), navSearchText);
                expandToastFlag = false;
            } else {
                if (navSearchList.size() == 1 && navSearchListIndex == 0) {//只有一个并且是显示 就不进行高亮
                    return;
                }
                if (navSearchListIndex < navSearchList.size() - 1) {
                    navSearchListIndex++;
                } else {
                    navSearchListIndex = 0;
                }
                scrollNodeView(navSearchList.get(navSearchListIndex), navSearchText);
            }
        }
    }


    //显示滚动节点
    public void scrollNodeView(TreeNode searchNode, String searchText) {
        // When any ancestor is collapsed, it expands them and shows a toast instead of scrolling.
        // expandToastFlag then makes the next search call show this same node again.
        if (!tView.nodeAllParentExpand(searchNode)) {
            tView.expandNodeParent(searchNode);
            expandToastFlag = true;
            ToastUtil.showMsg(getString(R.string.str_list_expand));
        } else {
            scrollNodeViewExt(searchNode, searchText);
        }
    }

    /**
     * Compares the node view's on-screen y with the scroll area's visible rectangle. The node
     * counts as visible when y minus 60 is less than the rectangle's height and y is positive.
     * Then it colors the match at once and uncolors the previous match. Otherwise it scrolls after
     * a post and colors afterwards. Nothing happens when the node's parent is collapsed.
     */
    private void scrollNodeViewExt(TreeNode node, String searchText) {
        ScrollView scrollView = (ScrollView) rootTreeView.getChildAt(0);

        Rect outRect = new Rect();                  //包围矩形
        scrollView.getGlobalVisibleRect(outRect);
        int bottom = outRect.bottom;
        int top = outRect.top;

        int[] location = new int[2];
        if (node != null && node.getParent().isExpanded()) {
            node.getNodeView().getLocationOnScreen(location);
            if (location[1] - 60 < outRect.bottom - outRect.top && location[1] > 0) {    //不需要滚动,在可视区域内
                highlightSearchWord(node, searchText);
                clearPreHighlightSearchWord(navSearchListIndex);
            } else {       //需要滚动
                if (location[1] < 0) {  //节点在上方

                    // Above the area. Example: top 200, bottom 1400 and y -300 give -300 - 1200 +
                    // 200 = -1300, so it scrolls 1300 px up.
                    int scrollHeight = location[1] - (bottom - top) + 200;   //滚动距离
                    final int finalHeight = scrollHeight;
                    scrollView.post(new Runnable() {
                        @Override
                        public void run() {
                            scrollView.scrollBy(0, finalHeight);
                            highlightSearchWord(node, searchText);
                            clearPreHighlightSearchWord(navSearchListIndex);
                        }
                    });
                } else {//节点位于下方
                    // Below the area. Example: y 1800, measured height 1200 and top 200 give 1800
                    // - 1200 + 200 + 200 = 1000 px down.
                    int scrollHeight = location[1] - scrollView.getMeasuredHeight() + 200 + top;
                    final int finalHeight = scrollHeight;
                    scrollView.post(new Runnable() {
                        @Override
                        public void run() {
                            scrollView.scrollBy(0, finalHeight);
                            highlightSearchWord(node, searchText);
                            clearPreHighlightSearchWord(navSearchListIndex);
                        }
                    });
                }
            }
        }
    }

    //获取布局 并对布局内容进行 聚焦
    final void scrollNodeView(TreeNode scrollNode) {
        // Uses the same visibility test and scroll amounts as scrollNodeViewExt but changes no
        // coloring. Opening the drawer uses it to bring currTreeNode into view.
        ScrollView scrollView = (ScrollView) rootTreeView.getChildAt(0);
        Rect inRect = new Rect();
        Rect outRect = new Rect();                  //包围矩形
        scrollView.getLocalVisibleRect(inRect);
        scrollView.getGlobalVisibleRect(outRect);
        int bottom = outRect.bottom;
        int top = outRect.top;
        int[] location = new int[2];
        if (scrollNode != null && scrollNode.getParent().isExpanded()) {
            scrollNode.getNodeView().getLocationOnScreen(location);
            if (location[1] - 60 < outRect.bottom - outRect.top && location[1] > 0) {    //不需要滚动,在可视区域内
            } else {       //需要滚动
                if (location[1] < 0) {  //节点在上方
                    int scrollHeight = location[1] - (bottom - top) + 200;   //滚动距离
                    final int finalHeight = scrollHeight;
                    scrollView.post(new Runnable() {
                        @Override
                        public void run() {
                            scrollView.scrollBy(0, finalHeight);
                        }
                    });
                } else {//节点位于下方
                    int scrollHeight = location[1] - scrollView.getMeasuredHeight() + 200 + top;
                    final int finalHeight = scrollHeight;
                    scrollView.post(new Runnable() {
                        @Override
                        public void run() {
                            scrollView.scrollBy(0, finalHeight);
                        }
                    });
                }
            }
        }
    }


    //  对搜索对内容进行 蓝色高亮
    private void highlightSearchWord(TreeNode node, String searchText) {
        // Colors the first occurrence of the term in the row's text blue. The holder is cast to
        // ArrowExpandSelectableHeaderHolder, the default holder set when the tree is built.
        ArrowExpandSelectableHeaderHolder viewHolder = (ArrowExpandSelectableHeaderHolder) (node.getViewHolder());
        TextView textView = viewHolder.getTextView();
        String result = textView.getText().toString();
        int searchWordIndex = result.indexOf(searchText);
        SpannableString styledText = new SpannableString(result);
        styledText.setSpan(new ForegroundColorSpan(Color.BLUE), searchWordIndex, searchWordIndex + searchText.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        textView.setText(styledText);
    }

    //清除之前高亮对内容
    private void clearPreHighlightSearchWord(int currTreeNodeIndex) {
        // Uncolors the match before the given index. Index 0 wraps to the last match when there
        // are at least two, so index 0 of three uncolors entry 2. Setting the text to its own
        // plain string drops the spans.
        if (currTreeNodeIndex > 0) {
            ArrowExpandSelectableHeaderHolder viewHolder = (ArrowExpandSelectableHeaderHolder) navSearchList.get(currTreeNodeIndex - 1).getViewHolder();
            TextView textView = viewHolder.getTextView();
            String result = textView.getText().toString();
            textView.setText(result);
        } else if (currTreeNodeIndex == 0 && navSearchList.size() > 1) {
            ArrowExpandSelectableHeaderHolder viewHolder = (ArrowExpandSelectableHeaderHolder) navSearchList.get(navSearchList.size() - 1).getViewHolder();
            if (viewHolder != null) {
                TextView textView = viewHolder.getTextView();
                String result = textView.getText().toString();
                textView.setText(result);
            }
        }
    }

    //清除当前的高亮
    private void clearCurrHighlightSearchWord(int currTreeNodeIndex) {
        // Uncolors the match at the index when it is in range; with an empty list it does nothing.
        if (currTreeNodeIndex >= 0 && currTreeNodeIndex < navSearchList.size()) {
            ArrowExpandSelectableHeaderHolder viewHolder = (ArrowExpandSelectableHeaderHolder) navSearchList.get(currTreeNodeIndex).getViewHolder();
            TextView textView = viewHolder.getTextView();
            String result = textView.getText().toString();
            textView.setText(result);
        }
    }


    public int getCurrIndex() {
        return currIndex;
    }

    /**
     * PopupWindow
     */

    //  弹窗口
    private void initPopupWindowData() {
        // Rebuilds the history from preferences, removing all spaces before splitting on commas,
        // so a stored "b, a" gives [b, a]. Each call creates a new list object, so adapters built
        // on the old list stop seeing changes.
        String str_string_list = PreferenceUtil.getString("str_search_list", "");
        str_string_list = str_string_list.replace(" ", "");
        if (!TextUtils.isEmpty(str_string_list)) {
            String[] strings = str_string_list.split(",");
            popupStringList = new ArrayList<>(Arrays.asList(strings));
        } else {
            popupStringList = new ArrayList<>();
        }
    }

    /**
     * Builds a new popup and adapter over popupStringList at the given width, replacing the
     * previous ones on each call. Deleting an entry removes it and saves the history. Choosing an
     * entry moves it to the front, saves, and puts it in the search box with focus, without
     * starting a search.
     */
    private void initPopupWindow(int popupWidth, int popupMargin) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.popup_list_view, null);
        mPopupAdapter = new PopupWindowAdapter(getContext(), popupStringList);
        mPopupAdapter.setDismissListener(new PopupWindowAdapter.onDismissListener() {
            @Override
            public void onDismissListener() {
                mPopupWindow.dismiss();
            }
        });
        mPopupAdapter.setDelitemListener(new PopupWindowAdapter.onDelitemListener() {
            @Override
            public void onDelitemListener(String deltext) {
                if (!TextUtils.isEmpty(deltext)) {
                    if (popupStringList.size() == 0) {
                        return;
                    }
                    popupStringList.remove(deltext);
                    PreferenceUtil.commitString("str_search_list",
                            popupStringList.toString().replaceAll("\\[|\\]", ""));
                }
            }
        });
        popupListView = view.findViewById(R.id.lv_popup_window);
        popupListView.setAdapter(mPopupAdapter);
        popupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                String inputSearch = ((TextView) view.findViewById(R.id.popup_item_text)).getText().toString();
                mPopupWindow.dismiss();
                popupStringList.remove(i);
                popupStringList.add(0, inputSearch);
                LogUtil.e("------test 3----", popupStringList.toString());
                PreferenceUtil.commitString("str_search_list",
                        popupStringList.toString().replaceAll("\\[|\\]", ""));
                mPopupAdapter.notifyDataSetChanged();
                etSearch.setText(inputSearch);
                if (inputSearch.length() > 0) {
                    etSearch.setSelection(inputSearch.length());
                    etSearch.setFocusable(true);
                    etSearch.setFocusableInTouchMode(true);
                    etSearch.requestFocus();
                }
            }
        });
        mPopupWindow = new PopupWindow(view, popupWidth, ViewGroup.LayoutParams.WRAP_CONTENT, true);//wrap_content
        mPopupWindow.setOutsideTouchable(true);    //设置触摸外面时消失
        mPopupWindow.setContentView(view);         //设置要显示的view
        mPopupWindow.setFocusable(true);
    }


    /**
     * Posted so text_16_2 has its laid-out width. It is called after each title change and on
     * resume, and each call replaces the popup.
     */
    private void refreshPopupWindow() {
        tvLeftTitle.post(new Runnable() {
            @Override
            public void run() {
                int popupWidth = text_16_2.getWidth();
                int right = text_16_2.getRight();
                int screenWidth = CommonUtils.getScreenWidth(getContext());
                int popupMargin = screenWidth - right;
                initPopupWindow(popupWidth, popupMargin);
            }
        });
    }
}
