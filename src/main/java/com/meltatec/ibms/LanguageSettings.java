/*
 * Shows a two-row language picker, marks the active language, and on a pick saves it and restarts
 * the home screen under it. The first marking comes from CommonUtils.isZH_CN(). Each row click
 * repeats the same marking, saves a locale code, calls CommonUtils.switchLanguage, runs onCreate
 * again, then starts HomeBottom in a fresh task. The two back controls differ: back7 opens
 * HomeBottom with id 6 before finishing, while flBack only finishes.
 */
package com.meltatec.ibms;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltatec.ibms.base.BaseAct;
import com.meltatec.ibms.util.CommonUtils;

public class LanguageSettings extends BaseAct{

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.languagesettings);
		addActivity(this);

		findViewById(R.id.back7).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent=new Intent(LanguageSettings.this, HomeBottom.class);
				intent.putExtra("id",6);
				startActivity(intent);
				finish();
			}
		});

		findViewById(R.id.flBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		TextView language1 = findViewById(R.id.languageSettings_text1);
		TextView language2 = findViewById(R.id.languageSettings_text2);
		TextView language3 = findViewById(R.id.languageSettings_text3);
		TextView language4 = findViewById(R.id.languageSettings_text4);

		// Both branches mirror each other. The chosen row's label gets the language1 colour and
		// its sibling view the icon_adress_yes background. The other row gets language2 and
		// background 0, which removes any drawable.
		if (CommonUtils.isZH_CN()) {
			language1.setTextColor(getResources().getColorStateList(R.color.language1));
			language2.setBackgroundResource(R.drawable.icon_adress_yes);
			language3.setTextColor(getResources().getColorStateList(R.color.language2));
			language4.setBackgroundResource(0);
		} else {
			language1.setTextColor(getResources().getColorStateList(R.color.language2));
			language2.setBackgroundResource(0);
			language3.setTextColor(getResources().getColorStateList(R.color.language1));
			language4.setBackgroundResource(R.drawable.icon_adress_yes);
		}

		RelativeLayout languageSettings_relative1 = findViewById(R.id.languageSettings_relative1);
		RelativeLayout languageSettings_relative2 = findViewById(R.id.languageSettings_relative2);

		languageSettings_relative1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				language1.setTextColor(getResources().getColorStateList(R.color.language1));
				language2.setBackgroundResource(R.drawable.icon_adress_yes);
				language3.setTextColor(getResources().getColorStateList(R.color.language2));
				language4.setBackgroundResource(0);

				CommonUtils.saveLanguage("zh_CN");
				// The code is saved before switchLanguage runs, and onCreate is called again after
				// that so setContentView inflates this screen anew and its listeners are set
				// again.
				CommonUtils.switchLanguage(LanguageSettings.this);
				//并刷新本Activity语言
				LanguageSettings.this.onCreate(null);

				Intent intent=new Intent(LanguageSettings.this, HomeBottom.class);
				intent.putExtra("id",10);
				// NEW_TASK together with CLEAR_TASK removes every activity in the task, this one
				// included, so HomeBottom starts fresh with id 10 rather than the 6 sent by back7.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
			}
		});
		languageSettings_relative2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				language1.setTextColor(getResources().getColorStateList(R.color.language2));
				language2.setBackgroundResource(0);
				language3.setTextColor(getResources().getColorStateList(R.color.language1));
				language4.setBackgroundResource(R.drawable.icon_adress_yes);

				CommonUtils.saveLanguage("en_US");
				CommonUtils.switchLanguage(LanguageSettings.this);
				//并刷新本Activity语言
				LanguageSettings.this.onCreate(null);

				Intent intent=new Intent(LanguageSettings.this, HomeBottom.class);
				intent.putExtra("id",10);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
			}
		});
	}
}
