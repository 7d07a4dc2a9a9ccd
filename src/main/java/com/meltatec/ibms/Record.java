/*
 * Shows a fixed record list: onCreate fills fruitList from two hard-coded entries in intFruits,
 * hands that same list to a FruitAdapter333 for the list view, and wires the back image to finish
 * the screen.
 */
package com.meltatec.ibms;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.meltatec.ibms.base.BaseAct;

import java.util.ArrayList;
import java.util.List;

public class Record extends BaseAct {
    private List<Fruit333> fruitList = new ArrayList<Fruit333>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.record);
        addActivity(this);

        // Clearing first means the list holds exactly the two rows intFruits adds each time this
        // runs.
        fruitList.clear();
intFruits();

        // The adapter is created after intFruits returns, so it sees both rows without a change
        // notification.
        FruitAdapter333 adapter = new FruitAdapter333(this, R.layout.list_bottom_fragment1_item333, fruitList);
        ListView listView = findViewById(R.id.listView4);
        listView.setAdapter(adapter);

        ImageView back13=findViewById(R.id.back13);
        back13.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v){
               finish();
            }
        });
    }
    private void intFruits() {

        Fruit333 a1 = new Fruit333("上报时间间隔", "180，0，2", "指令下发成功","2020/05/26 12:50:22");
        fruitList.add(a1);
        Fruit333 a2 = new Fruit333("文本信息下发", "0，测试测试", "指令下发成功","2020/05/26 12:50:22");
        fruitList.add(a2);

    }

}
