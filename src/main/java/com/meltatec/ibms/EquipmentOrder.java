/*
 * Shows the equipment order layout and gives it two exits: the back18 image opens HomeBottom and
 * finishes this activity, while flBack only finishes it, returning to whatever screen lies below
 * on the back stack.
 */
package com.meltatec.ibms;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.meltatec.ibms.base.BaseAct;

public class EquipmentOrder extends BaseAct {
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.equipment_order);
        ImageView goBack = findViewById(R.id.back18);
            goBack.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    Intent intent = new Intent(EquipmentOrder.this, HomeBottom.class);
                    EquipmentOrder.this.startActivity(intent);
                    // Finishing after starting HomeBottom means this screen does not stay
                    // underneath it.
                    EquipmentOrder.this.finish();
                }
            });

        findViewById(R.id.flBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

}
