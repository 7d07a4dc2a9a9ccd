/*
 * Shows per-day mileage for one device as a bar chart, with a total in a text view. onCreate reads
 * the device id from the launching intent, builds the date picker and sends a first request with
 * no date. Choosing a date stores it in mCurrenteDate and sends the request again for that day. A
 * successful response goes through initEntriesAndLabelData, which refills the shared entries,
 * labels and max fields. show then builds a new data set from those fields, so it must run after
 * they are filled.
 */
package com.meltatec.ibms;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.meltatec.ibms.base.BaseAct;
import com.meltatec.ibms.bean.MileageBean;
import com.meltatec.ibms.datepicker.CustomDatePicker;
import com.meltatec.ibms.datepicker.DateFormatUtils;
import com.meltatec.ibms.loading.LoadingDialog;
import com.meltatec.ibms.okhttp.CallBackUtil;
import com.meltatec.ibms.okhttp.OkhttpUtil;
import com.meltatec.ibms.util.CommonUtils;
import com.meltatec.ibms.util.GsonUtil;
import com.meltatec.ibms.util.LogUtil;
import com.meltatec.ibms.util.ToastUtil;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class MileageStatistics extends BaseAct implements View.OnClickListener {


	public BarChart barChart;
	public BarDataSet dataset;
	/**
	 * One bar per returned day, created as BarEntry(value, i), so the bar at x-index i pairs with
	 * labels.get(i).
	 */
	public ArrayList<BarEntry> entries = new ArrayList<>();
	/**
	 * Day strings from the response, kept index-aligned with entries and handed to BarData as the
	 * x-axis labels.
	 */
	public ArrayList<String> labels = new ArrayList<>();
	@BindView(R.id.textView56)
	TextView totalTextView;
	@BindView(R.id.flBack)
	FrameLayout flBack;
	private TextView il_time;
	/**
	 * Chosen day in epoch milliseconds; it stays 0 until the picker reports a choice, and while it
	 * is 0 postGetMileage sends no date.
	 */
	private long mCurrenteDate;
	private CustomDatePicker mDatePicker, mTimerPicker;
	/**
	 * Largest unrounded daily mileage in the latest response, which show uses to size the left
	 * axis; an empty list leaves it at 0.
	 */
	private float max;
	/**
	 * Replaced in onCreate by the "device_id" intent extra and sent with every mileage request.
	 */
	private String device_id = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mileage_statistics);
		ButterKnife.bind(this);

		flBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		Intent intent = getIntent();
		device_id = intent.getStringExtra("device_id");

		// Runs before ll_time gets its click listener, so mDatePicker already exists whenever
		// onClick can call show on it.
		initDatePicker();

		il_time = findViewById(R.id.ll_time);
		il_time.setOnClickListener(this);

		barChart = findViewById(R.id.bar_chart);

		barChart.setNoDataText(getString(R.string.str_chart_nodata));
		// The first request carries no date, because mCurrenteDate is still 0 at this point.
		postGetMileage();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ll_time:

				// The picker always opens at the current time, not at a day chosen earlier.
				mDatePicker.show(System.currentTimeMillis());
				break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 不需要它们了，需要主动去销毁
		mDatePicker.onDestroy();
	}


	private void initDatePicker() {
		// The selectable range runs from the start of 2009 up to the moment the activity was
		// created.
		long beginTime = DateFormatUtils.str2Long("2009-01-01", false);
		long endTime = System.currentTimeMillis();//就是当前时间

		// 通过时间戳初始化日期，毫秒级别
		mDatePicker = new CustomDatePicker(this, new CustomDatePicker.Callback() {
			@Override
			public void onTimeSelected(long timestamp) {
				String pattern = "yyyy-MM-dd";
				SimpleDateFormat format = new SimpleDateFormat(pattern);
				String data = format.format(timestamp);

				il_time = findViewById(R.id.ll_time);

				il_time.setText(data);
				// Stored before the request so that postGetMileage formats the same timestamp with
				// the same pattern.
				mCurrenteDate = timestamp;

				postGetMileage();

			}
		}, beginTime, endTime);
		// 允许点击屏幕或物理返回键关闭
		mDatePicker.setCancelable(true);
		// 显示时和分
		mDatePicker.setCanShowPreciseTime(true);
		// 允许循环滚动
		mDatePicker.setScrollLoop(true);
		// 允许滚动动画
		mDatePicker.setCanShowAnim(true);
	}

	/**
	 * Builds a second picker from yyyy-MM-dd HH:mm strings and writes the current time into
	 * ll_time as soon as it runs.
	 */
	private void initTimerPicker() {
		String beginTime = "2018-01-01 00:00";
		String endTime = DateFormatUtils.long2Str(System.currentTimeMillis(), true);

		il_time.setText(endTime);

		// 通过日期字符串初始化日期，格式请用：yyyy-MM-dd HH:mm
		mTimerPicker = new CustomDatePicker(this, new CustomDatePicker.Callback() {
			@Override
			public void onTimeSelected(long timestamp) {
				il_time = findViewById(R.id.ll_time);
				il_time.setText(DateFormatUtils.long2Str(timestamp, true));

			}
		}, beginTime, endTime);
		// 允许点击屏幕或物理返回键关闭
		mTimerPicker.setCancelable(true);
		// 显示时和分
		mTimerPicker.setCanShowPreciseTime(true);
		// 允许循环滚动
		mTimerPicker.setScrollLoop(true);
		// 允许滚动动画
		mTimerPicker.setCanShowAnim(true);
	}


	@Override
	protected void onResume() {
		super.onResume();

		ImageView backBtn = findViewById(R.id.back19);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});


	}


	private void postGetMileage() {
		Map<String, String> map = new HashMap<>();
		// With no chosen date the request map has no "date" key at all.
		if (mCurrenteDate != 0) {
			String pattern = "yyyy-MM-dd";
			SimpleDateFormat format = new SimpleDateFormat(pattern);
			String data = format.format(mCurrenteDate);
			map.put("date", data);
		}

		map.put("device_id", device_id);
		// Common parameters are merged before getToken, so the token covers device_id, the
		// optional date and the common values; the token itself is added last and is not part of
		// its own input.
		map.putAll(CommonUtils.getCommonParams());
		String token = CommonUtils.getToken(map);
		map.put("token", token);
		LogUtil.e("mileage", map.keySet().toString());


		OkhttpUtil.okHttpPost("https://app.service.example:883/index.php/app/v1.0/mileage/index", map, new CallBackUtil.CallBackString() {
			@Override
			public void onFailure(Call call, Exception e) {
				ToastUtil.showMsg(MileageStatistics.this, R.string.internetWrong);

			}

			@Override
			public void onResponse(String response) {
				try {
					final MileageBean mileageBean = GsonUtil.GsonToBean(response, MileageBean.class);
					// A null bean gets the same toast as a network failure.
					if (mileageBean == null) {
						LoadingDialog.gone();
						ToastUtil.showMsg(MileageStatistics.this, R.string.internetWrong);
						return;
					}
					// Only result "1" is drawn; any other result shows the server's message
					// instead.
					if (mileageBean.getResult().equals("1")) {
						LoadingDialog.gone();
						//行程数据
						initEntriesAndLabelData(mileageBean);
					} else {
						LoadingDialog.gone();
						ToastUtil.showMsg(mileageBean.getMessage());
					}
				} catch (Exception e) {
					LoadingDialog.gone();
					ToastUtil.showMsg(MileageStatistics.this, R.string.internetWrong);
					e.printStackTrace();
				}
			}
		});


	}


	/**
	 * Rebuilds entries, labels and the axis maximum from scratch, so the chart shows only the
	 * latest response.
	 */
	public void initEntriesAndLabelData(MileageBean mileageby) {

		entries.clear();
		labels.clear();
		max = 0;

		for (int i = 0; i < mileageby.getData().getData().size(); i++) {
			float todayMileage = mileageby.getData().getData().get(i).getTodayMileage();

			// The float is widened to an exact double and then rounded half-up to two places, for
			// example 3.456 becomes 3.46 and 3.451 becomes 3.45.
			BigDecimal bigDecimal = new BigDecimal(todayMileage);
			float val = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();

			entries.add(new BarEntry(val, i));
			labels.add(mileageby.getData().getData().get(i).getDay());

			// The comparison uses the unrounded value, so the axis is sized from the raw mileage.
			if (max < todayMileage) {
				max = todayMileage;
			}
		}

		// The total text is posted through runOnUiThread, which runs it at once if this code is
		// already on the UI thread.
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				totalTextView.setText(mileageby.getData().getTotal());
			}
		});


		show();

	}


	public void show() {
		// Each call wraps the shared entries list in a new data set, replacing the one from the
		// previous response.
		dataset = new BarDataSet(entries, "");
		dataset.setColor(Color.parseColor("#FF0384E6"));
		dataset.setValueTextSize(15.f);
		dataset.setValueFormatter(new ValueFormatter() {
			@Override
			public String getFormattedValue(float v, Entry entry, int i, ViewPortHandler viewPortHandler) {
				// Bar values are printed unformatted, so 3.5 shows as "3.5" and 3.0 as "3.0".
				return Float.toString(v);
			}
		});
		BarData data = new BarData(labels, dataset);

		barChart.getAxisRight().setEnabled(false);
		// The axis top is rounded up to the next multiple of 20: a max of 47.3 gives ceil 48,
		// which climbs to 60. A max of 40 stays 40, and 0 stays 0.
		int maxMileage = (int) Math.ceil(max);
		while (maxMileage % 20 != 0) {    //以20为单位补余
			maxMileage++;
		}
		barChart.getAxisLeft().setAxisMaxValue(maxMileage);
		// Asks for 15 left-axis labels without forcing that exact count.
		barChart.getAxisLeft().setLabelCount(15, false);
		barChart.setScaleEnabled(false);
		barChart.setBackgroundColor(Color.parseColor("#FFFFFFFF"));
		barChart.getXAxis().setDrawGridLines(false);
		barChart.getAxisLeft().setDrawGridLines(false);
		barChart.getXAxis().setLabelRotationAngle(-70f);
		barChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
		// The data is set after the axis limits are configured, and animateY then grows the bars
		// over 500 ms.
		barChart.setData(data);
		barChart.animateY(500);
		barChart.setDescription("");
		barChart.getLegend().setEnabled(false);
		barChart.setGridBackgroundColor(Color.parseColor("#FFFFFFFF"));
		barChart.setDescriptionTextSize(15f);
		barChart.setDescriptionColor(Color.BLACK);
		Legend legend = barChart.getLegend();
		legend.setForm(Legend.LegendForm.LINE);
		legend.setEnabled(false);
	}

}
