/*
 * Lays a TreeNode tree out as nested vertical layouts in a ScrollView and keeps what is shown in
 * step with each node's expanded flag. getView builds everything once, walking down from the
 * root's children. Each node gets a view holder, either its own or one made from the default
 * class, and that holder's container receives its children's views. Expanding and collapsing all
 * go through setExpanded, which updates the flag, shows or hides the container and tells the
 * holder. The container style and default holder class must be set before getView; the listener
 * and auto toggle are read on each tap.
 */
package com.meltatec.ibms.treeview.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.meltatec.ibms.treeview.model.TreeNode;

/**
 * Shows a TreeNode tree in a ScrollView. Every node's view is built with the tree; a collapsed
 * node hides the container of its children. A tap on a row reports the node to the click
 * listener (and, with auto toggle, expands or collapses it first).
 */
public class AndroidTreeView {

    /**
     * The root's own view is never built; only its children and their subtrees are shown.
     */
    public TreeNode mRoot;
    private final Context mContext;
    private int containerStyle;
    private Class<? extends TreeNode.BaseNodeViewHolder> defaultViewHolderClass;
    private TreeNode.TreeNodeClickListener nodeClickListener;
    /**
     * Read on every tap, so changing it after the view is built takes effect at once.
     */
    private boolean useAutoToggle = true;
    private ScrollView mView;

    public AndroidTreeView(Context context, TreeNode root) {
        mContext = context;
        mRoot = root;
    }

    /**
     * Style of the children's containers (e.g. their indent).
     */
    public void setDefaultContainerStyle(int style) {
        containerStyle = style;
    }

    public void setDefaultViewHolder(Class<? extends TreeNode.BaseNodeViewHolder> viewHolder) {
        defaultViewHolderClass = viewHolder;
    }

    public void setDefaultNodeClickListener(TreeNode.TreeNodeClickListener listener) {
        nodeClickListener = listener;
    }

    public void setUseAutoToggle(boolean useAutoToggle) {
        this.useAutoToggle = useAutoToggle;
    }

    public View getView() {
        // The tree is built once; nodes added to the model afterwards get no view.
        if (mView == null) {
            mView = new ScrollView(mContext);
            LinearLayout items = new LinearLayout(mContext);
            items.setOrientation(LinearLayout.VERTICAL);
            mView.addView(items, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            for (TreeNode child : mRoot.getChildren()) addNode(items, child);
        }
        return mView;
    }

    private void addNode(ViewGroup container, TreeNode node) {
        TreeNode.BaseNodeViewHolder<?> holder = node.getViewHolder();
        // A node that already has a holder keeps it. Otherwise one is made from the default class,
        // which must be set and have a public (Context) constructor, or this throws
        // IllegalStateException.
        if (holder == null) {
            try {
                holder = defaultViewHolderClass.getConstructor(Context.class).newInstance(mContext);
            } catch (Exception e) {
                throw new IllegalStateException("Cannot create the view holder " + defaultViewHolderClass, e);
            }
            node.setViewHolder(holder);
        }
        // The style must be in place here because the holder's view is built on the next lines and
        // never rebuilt.
        holder.setTreeView(this);
        holder.setContainerStyle(containerStyle);
        ViewGroup nodeView = (ViewGroup) holder.getView();
        container.addView(nodeView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Child 0 of the wrapper is the row. The toggle runs before the listener, so the listener
        // sees the new expanded state.
        nodeView.getChildAt(0).setOnClickListener(v -> {
            if (useAutoToggle) toggleNode(node);
            if (nodeClickListener != null) nodeClickListener.onClick(node, node.getValue());
        });
        // Children go into this node's container, so hiding that container hides the whole
        // subtree.
        for (TreeNode child : node.getChildren()) addNode(holder.getNodeItemsView(), child);
    }

    public void toggleNode(TreeNode node) {
        setExpanded(node, !node.isExpanded());
    }

    public void expandNode(TreeNode node) {
        setExpanded(node, true);
    }

    public void collapseNode(TreeNode node) {
        setExpanded(node, false);
    }

    private void setExpanded(TreeNode node, boolean expanded) {
        // The root always stays expanded; toggling it does nothing.
        if (node.isRoot()) return;
        node.setExpanded(expanded);
        TreeNode.BaseNodeViewHolder<?> holder = node.getViewHolder();
        // Before the view is built only the flag changes; getView reads the flag later to set the
        // container's visibility.
        if (holder != null && holder.getNodeItemsView() != null) {
            holder.getNodeItemsView().setVisibility(expanded ? View.VISIBLE : View.GONE);
            holder.toggle(expanded);
        }
    }

    /**
     * Expands every node down to the given level (see TreeNode.getLevel); 0 leaves the first
     * level showing, each node collapsed.
     */
    public void expandLevel(int level) {
        expandLevel(mRoot, level);
    }

    /**
     * Recurses only into the nodes it expands. With level 1, the first-level nodes are expanded
     * and their level-2 children are left as they were, not collapsed.
     */
    private void expandLevel(TreeNode node, int level) {
        for (TreeNode child : node.getChildren()) {
            if (child.getLevel() <= level) {
                expandNode(child);
                expandLevel(child, level);
            }
        }
    }

    public void expandAll() {
        setAll(mRoot, true);
    }

    public void collapseAll() {
        setAll(mRoot, false);
    }

    /**
     * Walks every node below the root, depth first, and sets each one, leaves included.
     */
    private void setAll(TreeNode node, boolean expanded) {
        for (TreeNode child : node.getChildren()) {
            setExpanded(child, expanded);
            setAll(child, expanded);
        }
    }

    /**
     * Expands each collapsed ancestor of the node, so that the node shows.
     */
    public void expandNodeParent(TreeNode node) {
        // Stops after the root, whose isExpanded is always true, so the root itself is never
        // changed.
        for (TreeNode p = node.getParent(); p != null; p = p.getParent()) {
            if (!p.isExpanded()) expandNode(p);
        }
    }

    /**
     * True when no ancestor is collapsed, meaning the node's row is in an open branch; this always
     * holds for the root and first-level nodes.
     */
    public boolean nodeAllParentExpand(TreeNode node) {
        for (TreeNode p = node.getParent(); p != null; p = p.getParent()) {
            if (!p.isExpanded()) return false;
        }
        return true;
    }
}
