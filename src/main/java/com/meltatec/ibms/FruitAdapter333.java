/*
 * Builds list rows from Fruit333 items. Each getView call inflates the constructor's layout,
 * copies four texts into four text views, and recolours the third view when its text contains 成功.
 */
package com.meltatec.ibms;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class FruitAdapter333 extends ArrayAdapter<Fruit333> {
    private int resourceId;



    public FruitAdapter333(Context context, int textViewResourceId, List<Fruit333> objects) {
        super(context, textViewResourceId, objects);
        resourceId = textViewResourceId;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Fruit333 fruit333 = getItem(position);

        // convertView is ignored here as well, and a fresh row is inflated each time.
        View view = LayoutInflater.from(getContext()).inflate(resourceId,parent,false);

        TextView textView1 = view.findViewById(R.id.textView43);
        TextView textView2 = view.findViewById(R.id.textView44);
        TextView textView3 = view.findViewById(R.id.textView45);
        TextView textView4 = view.findViewById(R.id.textView46);


        textView1.setText(fruit333.gettext1());
        textView2.setText(fruit333.gettext2());
        textView3.setText(fruit333.gettext3());
        textView4.setText(fruit333.gettext4());

        // Reads back the text just set, so the check tests gettext3's value; rows without the
        // substring keep the layout's text colour.
        String jieguo = textView3.getText().toString();

        if (jieguo.contains("成功")){
            // 蓝色 FF0384E6
           textView3.setTextColor(Color.parseColor("#FF0384E6"));

        }

        return view;

    }

}
