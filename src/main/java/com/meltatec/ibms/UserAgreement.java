/*
 * Shows the agreement screen, where either of two back controls closes it and two rows each open
 * the Web activity. Each row passes a title from string resources as the "title" extra and a page
 * address as the "url" extra. The activity registers itself through BaseAct's addActivity right
 * after its layout is set.
 */
package com.meltatec.ibms;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.meltatec.ibms.base.BaseAct;

public class UserAgreement extends BaseAct {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_agreement);
        addActivity(this);

        ImageView back=findViewById(R.id.back9);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // A second back target with the same effect as back9, so both close this screen.
        findViewById(R.id.flBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        RelativeLayout userAgreement=findViewById(R.id.relativeLayout3);
        userAgreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The two rows build the same kind of intent and differ only in the title resource
                // and the route after "#/" in the address.
                Intent in=new Intent(UserAgreement.this,Web.class);
                in.putExtra("title",getString(R.string.user_agreement_title));
                in.putExtra("url","https://app.vendor.example:883/front/battery_h5_android/dist/index.html#/userAgreement?");
                startActivity(in);
            }
        });

        RelativeLayout privacyPolicy=findViewById(R.id.relativeLayout4);
        privacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent in=new Intent(UserAgreement.this,Web.class);
                in.putExtra("title",getString(R.string.privacy_policy_title));
                in.putExtra("url","https://app.vendor.example:883/front/battery_h5_android/dist/index.html#/privacy?");
                startActivity(in);
            }
        });
    }

}
