package com.meltatec.ibms.treeview.holder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.meltatec.ibms.R;
import com.meltatec.ibms.treeview.model.TreeNode;

/**
 * A tree row of an icon (none for 0) and a text (layout tree_node_item).
 */
public class IconTreeItemHolder extends TreeNode.BaseNodeViewHolder<IconTreeItemHolder.IconTreeItem> {

    protected TextView tvValue;
    protected ImageView ivArrow;

    public IconTreeItemHolder(Context context) {
        super(context);
    }

    @Override
    public View createNodeView(TreeNode node, IconTreeItem value) {
        View view = LayoutInflater.from(context).inflate(R.layout.tree_node_item, null, false);
        tvValue = view.findViewById(R.id.node_value);
        tvValue.setText(value.text);
        ImageView ivIcon = view.findViewById(R.id.node_icon);
        if (value.icon != 0) {
            ivIcon.setImageResource(value.icon);
        } else {
            ivIcon.setVisibility(View.GONE);
        }
        ivArrow = view.findViewById(R.id.node_arrow);
        ivArrow.setVisibility(View.GONE);
        return view;
    }

    public TextView getTextView() {
        return tvValue;
    }

    public static class IconTreeItem {
        public int icon;
        public String text;
        public Object obj;

        public IconTreeItem(int icon, String text, Object obj) {
            this.icon = icon;
            this.text = text;
            this.obj = obj;
        }
    }
}
