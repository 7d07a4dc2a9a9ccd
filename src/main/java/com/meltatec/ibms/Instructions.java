/*
 * Shows an instructions screen whose images each open a pop-up explaining one item, plus buttons
 * to go back or to open the history record screen. All the wiring happens in onCreate. Each of the
 * six images builds a fresh AlertDialog from its own layout, and tapping the text inside that
 * layout cancels the dialog.
 */
package com.meltatec.ibms;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.meltatec.ibms.base.BaseAct;

public class Instructions extends BaseAct {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.instructions);

		// Registers this activity through BaseAct's addActivity before any listeners are set up.
		addActivity(this);

		ImageView instructions_back = this.findViewById(R.id.back12);
		instructions_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		TextView history_record = this.findViewById(R.id.record);
		history_record.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The record screen replaces this one: calling finish() after startActivity
				// removes Instructions from the back stack, so pressing back in Record does not
				// return here.
				Intent intent =new Intent(Instructions.this, Record.class);
				startActivity(intent);
				finish();

			}
		});

		ImageView text1 = this.findViewById(R.id.instructions_text1);
		text1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A new dialog is built on every tap; nothing is kept between taps.
				AlertDialog myDialog = new AlertDialog.Builder(Instructions.this).create();
				// Inflated with no parent and with the context returned by
				// BitmapDescriptorFactory.getContext() rather than the activity, so the layout's
				// root layout parameters are not applied.
				View view = View.inflate(BitmapDescriptorFactory.getContext(), R.layout.toast4, null);
				myDialog.setView(view);
				// A transparent window background leaves only the inflated layout visible, without
				// the default dialog frame.
				myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				// The closing text belongs to the inflated view, so it is looked up there rather
				// than in the activity.
				TextView text = view.findViewById(R.id.text_toast3);
				text.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						myDialog.cancel();
					}
				});
				// show() is called only after the view and the cancel listener are in place.
				myDialog.show();
			}
		});
		ImageView text2 = this.findViewById(R.id.instructions_text2);
		text2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same pattern as the first image, pairing toast5 with text_toast5 as its close
				// control.
				AlertDialog myDialog = new AlertDialog.Builder(Instructions.this).create();
				View view = View.inflate(BitmapDescriptorFactory.getContext(), R.layout.toast5, null);
				myDialog.setView(view);
				myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				TextView text = view.findViewById(R.id.text_toast5);
				text.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						myDialog.cancel();
					}
				});
				myDialog.show();
			}
		});
		ImageView text3 = this.findViewById(R.id.instructions_text3);
		text3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same pattern, with toast6 closed by text_toast7.
				AlertDialog myDialog = new AlertDialog.Builder(Instructions.this).create();
				View view = View.inflate(BitmapDescriptorFactory.getContext(), R.layout.toast6, null);
				myDialog.setView(view);
				myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				TextView text = view.findViewById(R.id.text_toast7);
				text.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						myDialog.cancel();
					}
				});
				myDialog.show();
			}
		});
		ImageView text4 = this.findViewById(R.id.instructions_text4);
		text4.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same pattern, with toast7 closed by text_toast9.
				AlertDialog myDialog = new AlertDialog.Builder(Instructions.this).create();
				View view = View.inflate(BitmapDescriptorFactory.getContext(), R.layout.toast7, null);
				myDialog.setView(view);
				myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				TextView text = view.findViewById(R.id.text_toast9);
				text.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						myDialog.cancel();
					}
				});
				myDialog.show();
			}
		});
		ImageView text5 = this.findViewById(R.id.instructions_text5);
		text5.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same pattern, with toast8 closed by text_toast11.
				AlertDialog myDialog = new AlertDialog.Builder(Instructions.this).create();
				View view = View.inflate(BitmapDescriptorFactory.getContext(), R.layout.toast8, null);
				myDialog.setView(view);
				myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				TextView text = view.findViewById(R.id.text_toast11);
				text.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						myDialog.cancel();
					}
				});
				myDialog.show();
			}
		});
		ImageView text6 = this.findViewById(R.id.instructions_text6);
		text6.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same pattern, with toast9 closed by text_toast13. Each layout must contain its
				// paired close id, or findViewById returns null and attaching the listener fails.
				AlertDialog myDialog = new AlertDialog.Builder(Instructions.this).create();
				View view = View.inflate(BitmapDescriptorFactory.getContext(), R.layout.toast9, null);
				myDialog.setView(view);
				myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				TextView text = view.findViewById(R.id.text_toast13);
				text.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						myDialog.cancel();
					}
				});
				myDialog.show();
			}
		});
	}
}
