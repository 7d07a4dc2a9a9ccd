package com.meltatec.ibms.treeview.holder;

import android.content.Context;
import android.view.View;

import com.meltatec.ibms.R;
import com.meltatec.ibms.treeview.model.TreeNode;

/**
 * A tree row with an arrow: a tap on the arrow expands or collapses the node, a tap on the row
 * selects it (the tree view's click listener).
 */
public class ArrowExpandSelectableHeaderHolder extends IconTreeItemHolder {

    public ArrowExpandSelectableHeaderHolder(Context context) {
        super(context);
    }

    @Override
    public View createNodeView(TreeNode node, IconTreeItem value) {
        View view = super.createNodeView(node, value);
        ivArrow.setVisibility(node.isLeaf() ? View.INVISIBLE : View.VISIBLE);
        ivArrow.setOnClickListener(v -> getTreeView().toggleNode(node));
        toggle(node.isExpanded());
        return view;
    }

    @Override
    public void toggle(boolean expanded) {
        if (ivArrow != null) ivArrow.setImageResource(expanded ? R.drawable.expand_icon_down : R.drawable.expand_icon_right);
    }
}
