/*
 * Hosts a three-page ViewPager of fragments under three tab labels, with a cursor image that
 * slides under the selected tab and a timestamp that is refreshed by tapping an image. onCreate
 * runs the init steps in a fixed order: labels and cursor geometry first, then the fragment list
 * and manager, then the pager that needs both. Every page change, from a swipe or from a label tap
 * through setCurrentItem, arrives at MyOnPageChangeListener, which restyles the labels, shows one
 * indicator view and animates the cursor. The fields currIndex, position_one and position_two are
 * the state shared between setup and that listener.
 */
package com.meltatec.ibms;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.meltatec.ibms.util.CommonUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class BMSBottom extends FragmentActivity {
    public static final String TAG = "MainActivity";
    public Context context;
    private ViewPager mViewPager;//页卡内容
    private ImageView cursor;//动画图片
    private TextView textView1, textView2,textView3  ;//页卡头标
    private int offset = 0;//动画图片偏移量
    /**
     * Index of the page the cursor was last moved to. onPageSelected reads it as the start of the
     * slide and only then overwrites it, so it starts at 0 to match the first page shown.
     */
    private int currIndex = 0;//当前页卡编号
    private int bmpW;//动画图片宽度
    private ArrayList<Fragment> fragmentArrayList;
    private FragmentManager fragmentManager;
    /**
     * Cursor x-offset in pixels for the second tab, which is one fifth of the screen width;
     * position_two is twice that, for the third tab, and the first tab sits at offset.
     */
    private int position_one;
    private int position_two;
    @SuppressLint("SimpleDateFormat")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bms_bottom);
        context = this;
        BaseApplication.instance.addActivity(this);
        CommonUtils.switchLanguage(this);
        // The order of these calls matters: initViewPager uses the labels from initTextView and
        // the list and manager from initFragment, and the page listener it installs relies on the
        // cursor and positions set by initImageView.
        initTextView();
        initImageView();
        initFragment();
        initViewPager();
        initAnimation();
    }
    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }
    //返回主界面的操作
    @Override
    protected void onResume() {
        super.onResume();
        // The back handler is set again on every resume; setOnClickListener replaces any earlier
        // listener, so repeated resumes still leave a single handler that opens HomeBottom.
        ImageView image = findViewById(R.id.back11);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(BMSBottom.this,HomeBottom.class));
            }
        });
    }
    //获取widget的textView控件ID值
    private void initTextView() {
        textView1 = findViewById(R.id.textView1);
        textView2 = findViewById(R.id.textView2);
        textView3 = findViewById(R.id.textView3);
        // Each label gets a listener holding its page index, 0 to 2, which matches the order the
        // fragments are added in initFragment.
        textView1.setOnClickListener(new MyOnClickListener(0));
        textView2.setOnClickListener(new MyOnClickListener(1));
        textView3.setOnClickListener(new MyOnClickListener(2));
    }
    //获取widget的ViewPager控件ID值进行页面滑动事件监听
    private void initViewPager() {
        mViewPager = findViewById(R.id.vPager);
        mViewPager.setAdapter(new BMSBottomFragmentPagerAdapter(fragmentManager,fragmentArrayList));
        // A limit of 4 exceeds the two other pages, so all three fragments stay created while the
        // user pages between them.
        mViewPager.setOffscreenPageLimit(4);
        mViewPager.setCurrentItem(0);
        // Page 0 is shown first, so the first tab starts bold and dark and the other tabs start
        // grey.
        this.resetTextViewTextColor();
        textView1.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        textView1.setTextColor(Color.parseColor("#FF333333"));
        // The listener is attached after setCurrentItem(0), so the initial selection never reaches
        // onPageSelected and currIndex stays 0.
        mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
    }
    /**
     * 初始化动画
     */
    private void initImageView() {
        cursor = findViewById(R.id.cursor);
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenW = dm.widthPixels;// 获取分辨率宽度
        // Integer division gives the cursor one fifth of the screen width: a 1080 px screen gives
        // 216 px, and a 1082 px screen also gives 216.
        bmpW = screenW / 5;
        this.setBmpW(cursor, bmpW);
        offset = 0;
        // Truncating the double gives the same value as bmpW, so the tab slots sit exactly one
        // cursor width apart: on a 1080 px screen position_one is 216 and position_two is 432.
        position_one = (int) (screenW / 5.0);
        position_two = position_one * 2;
    }
    /**
     * 初始化Fragment，将三个fragment加入到集合中
     */
    private void initFragment() {
        //1、新建fragmentArrayList 设置到ViewPager中
        fragmentArrayList = new ArrayList<>();
        fragmentArrayList.add(new BMSBottomFragment1());
        fragmentArrayList.add(new BMSBottomFragment2());
        fragmentArrayList.add(new BMSBottomFragment3());
        //2、新建FragmentManager管理Fragment
        fragmentManager = getSupportFragmentManager();

    }
    //动画
    @SuppressLint("SimpleDateFormat")
    private void initAnimation() {
        //第1步：显示当前时间
        TextView tv_monitor_time = findViewById(R.id.text_0_2);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//小写的mm表示的是分钟
        Date date = new Date(System.currentTimeMillis());//系统当前时间
        tv_monitor_time.setText(sdf.format(date));
        //第2步：监控界面刷新监控时间动画
        final Animation myAnimation = AnimationUtils.loadAnimation(this, R.anim.myanimation);
        // Fill-after keeps the image at the animation's final frame instead of snapping back when
        // the animation ends.
        myAnimation.setFillAfter(true);
        final ImageView myImageView = findViewById(R.id.animation_imageview);
        myImageView.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("SimpleDateFormat")
            @Override
            public void onClick(View view) {
                // Each tap replays the animation and rewrites the label with a freshly formatted
                // current time, using the same pattern as the first display.
                myImageView.startAnimation(myAnimation);
                TextView tv_monitor_time = findViewById(R.id.text_0_2);
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//小写的mm表示的是分钟
                Date date = new Date(System.currentTimeMillis());//系统当前时间
                tv_monitor_time.setText(sdf.format(date));
            }
        });
    }
    /**
     * 设置图片宽度
     */
    private void setBmpW(ImageView cursor, int bmpW) {
        ViewGroup.LayoutParams para;
        // The layout params that the inflated layout already gave the cursor are edited in place
        // and set back, which requests a new layout at the new width.
        para = cursor.getLayoutParams();
        para.width = bmpW;
        cursor.setLayoutParams(para);
    }
    /**
     * Puts all three labels back to normal weight and the grey color, so the caller can then
     * highlight just one.
     */
    private void resetTextViewTextColor() {
        textView1.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        textView1.setTextColor(Color.parseColor("#FF8D8D8D"));
        textView2.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        textView2.setTextColor(Color.parseColor("#FF8D8D8D"));
        textView3.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        textView3.setTextColor(Color.parseColor("#FF8D8D8D"));
    }
    private void resetOtherIconColor(){

        // Hides all three indicator views; the matching setfragment method then shows the one for
        // the new page.
        findViewById(R.id.textView_1view).setVisibility(View.INVISIBLE);
        findViewById(R.id.textView_2view).setVisibility(View.INVISIBLE);
        findViewById(R.id.textView_3view).setVisibility(View.INVISIBLE);
    }
    /**
     * 页卡切换监听
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int state) {
            //不写，仅仅需要覆写
        }
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            //不写，仅仅需要处理onPageSelected
        }
        @Override
        public void onPageSelected(int position) {
            // Each case builds a horizontal TranslateAnimation from the slot being left, taken
            // from currIndex, to the new slot. It then clears every label and indicator before
            // highlighting the new page. For example, going from page 0 to page 2 on a 1080 px
            // screen slides the cursor from 0 to 432 px.
            Animation animation = null;
            switch (position) {
                case 0:
                    if (currIndex == 1) {
                        animation = new TranslateAnimation(position_one, 0, 0, 0);
                        resetTextViewTextColor();
                        resetOtherIconColor();
                        this.setfragment1();
                    } else if (currIndex == 2) {
                        animation = new TranslateAnimation(position_two, 0, 0, 0);
                        resetTextViewTextColor();
                        resetOtherIconColor();
                        this.setfragment1();
                    }
                    break;
                case 1:
                    if (currIndex == 0) {
                        animation = new TranslateAnimation(offset, position_one, 0, 0);
                        resetTextViewTextColor();
                        resetOtherIconColor();
                        this.setfragment2();
                    } else if (currIndex == 2) {
                        animation = new TranslateAnimation(position_two, position_one, 0, 0);
                        resetTextViewTextColor();
                        resetOtherIconColor();
                        this.setfragment2();

                    }
                    break;
                case 2:
                    if (currIndex == 0) {
                        resetTextViewTextColor();
                        animation = new TranslateAnimation(offset, position_two, 0, 0);
                        resetOtherIconColor();

                        this.setfragment3();
                    } else if (currIndex == 1) {
                        animation = new TranslateAnimation(position_one, position_two, 0, 0);
                        resetTextViewTextColor();
                        resetOtherIconColor();
                        this.setfragment3();
                    }
                    break;


            }
            // currIndex is updated only after the switch, because every case reads it as the page
            // being left.
            currIndex = position;
            // Fill-after holds the cursor at the target slot. The animation only moves where the
            // cursor is drawn while its layout position stays at offset, which is why each slide
            // starts from the previous slot's value and not from 0.
            animation.setFillAfter(true);
            animation.setDuration(300);
            cursor.startAnimation(animation);
        }
        private void setfragment1() {
            textView1.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            textView1.setTextColor(Color.parseColor("#FF333333"));
            findViewById(R.id.textView_1view).setVisibility(View.VISIBLE);
        }
        private void setfragment2() {
            textView2.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            textView2.setTextColor(Color.parseColor("#FF333333"));
            findViewById(R.id.textView_2view).setVisibility(View.VISIBLE);
        }
        private void setfragment3() {

            textView3.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            textView3.setTextColor(Color.parseColor("#FF333333"));
            findViewById(R.id.textView_3view).setVisibility(View.VISIBLE);
        }
    }
    /**
     * 头标点击监听
     */
    public class MyOnClickListener implements View.OnClickListener {
        private int index = 0;
        public MyOnClickListener(int i) {
            index = i;
        }
        @Override
        public void onClick(View v) {
            // Only changes the page; the pager then calls onPageSelected, which does the restyling
            // and moves the cursor.
            mViewPager.setCurrentItem(index);
        }
    }

}
