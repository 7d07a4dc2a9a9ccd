/*
 * Shows an empty-state placeholder, an image above a message, inflated into this LinearLayout.
 * Every constructor calls init, which inflates the layout and then applies type -1 so that the
 * default text and image appear at once. The setters return this so calls can be chained.
 * setCurrentType always resets both the text and the image, so custom content has to be set after
 * it.
 */
package com.meltatec.ibms.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.meltatec.ibms.R;

public class QSNotDataNetworkView extends LinearLayout {


    //    电子围栏
    public static final int TYPE_ELECTRONIC_FENCE = 1;
    private ImageView ivImage;
    private TextView tvContent;

    /**
     * Only stored and then read by the switch in setCurrentType.
     */
    private int mCurrentType = 0;


    public QSNotDataNetworkView(Context context) {
        super(context);
        init(context);
    }

    public QSNotDataNetworkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public QSNotDataNetworkView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_qs_not_network_widget, this);
        ivImage = findViewById(R.id.ivImage);
        tvContent = findViewById(R.id.tvContent);
        // -1 matches no constant, so the default branch supplies the starting text.
        setCurrentType(-1);
    }


    public QSNotDataNetworkView setCurrentType(int type) {
        mCurrentType = type;
        // Both branches load the same string, so TYPE_ELECTRONIC_FENCE currently looks the same as
        // any other type.
        switch (mCurrentType) {
            case TYPE_ELECTRONIC_FENCE:
                setContent(getContext().getString(R.string.default_no_data));
                break;
            default:
                setContent(getContext().getString(R.string.default_no_data));
                break;
        }
        // Runs for every type, so a call such as setImageResource(x).setCurrentType(1) ends up
        // showing new_icon_nothing, not x.
        setImageResource(R.drawable.new_icon_nothing);
        return this;
    }


    public QSNotDataNetworkView setImageResource(int id) {
        // Glide loads the drawable resource into ivImage asynchronously, so the image may appear a
        // moment after the call returns.
        Glide
                .with(ivImage.getContext())
                .load(id)
                .apply(new RequestOptions())
                .into(ivImage);
        return this;
    }

    public QSNotDataNetworkView setContent(String text) {
        tvContent.setText(text);
        return this;
    }

    public QSNotDataNetworkView getInstance() {
        return this;
    }
}
