/*
 * Holds a tree of values and ties each node to the holder that builds its view. Nodes are linked
 * both ways: addChildren sets each child's parent, and isRoot, getLevel and isExpanded rely on
 * that link. setViewHolder binds a holder to its node. The holder's getView then builds, once, a
 * vertical wrapper whose first child is the row from createNodeView and whose second is the
 * container that receives the children's views. The expanded flag is only a model value;
 * AndroidTreeView reads it to show or hide that container.
 */
package com.meltatec.ibms.treeview.model;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.meltatec.ibms.treeview.view.AndroidTreeView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A node of the account tree. The root (root()) holds no value and is always expanded, so the
 * first-level nodes always have an expanded parent.
 */
public class TreeNode {

    /**
     * Null for a node made by root(). getView casts it to the holder's type and passes it to
     * createNodeView.
     */
    private final Object mValue;
    private TreeNode mParent;
    /**
     * Kept in insertion order, which is the order in which the tree view lays the children out.
     */
    private final List<TreeNode> mChildren = new ArrayList<>();
    private boolean mExpanded;
    private BaseNodeViewHolder<?> mViewHolder;

    public interface TreeNodeClickListener {
        void onClick(TreeNode node, Object value);
    }

    public static TreeNode root() {
        TreeNode root = new TreeNode(null);
        // Redundant for a parentless node, since isExpanded already reports true for any node
        // without a parent.
        root.mExpanded = true;
        return root;
    }

    public TreeNode(Object value) {
        mValue = value;
    }

    /**
     * Appends each child in the collection's iteration order and points its parent here. Returns
     * this so calls can be chained.
     */
    public TreeNode addChildren(Collection<TreeNode> children) {
        for (TreeNode child : children) {
            child.mParent = this;
            mChildren.add(child);
        }
        return this;
    }

    public List<TreeNode> getChildren() {
        // The live list, not a copy; anything added to it directly gets no parent link, so isRoot
        // would report true for it.
        return mChildren;
    }

    public TreeNode getParent() {
        return mParent;
    }

    public boolean isRoot() {
        // True for any node with no parent, including one that was never added to a tree.
        return mParent == null;
    }

    /**
     * Depth below the root: 0 for the root, 1 for a first-level node.
     */
    public int getLevel() {
        int level = 0;
        // Counts parent links up to the root, e.g. root -> A -> B gives 2 for B.
        for (TreeNode p = mParent; p != null; p = p.mParent) level++;
        return level;
    }

    public boolean isExpanded() {
        // A parentless node always reports expanded, whatever mExpanded holds.
        return isRoot() || mExpanded;
    }

    public void setExpanded(boolean expanded) {
        mExpanded = expanded;
    }

    public boolean isLeaf() {
        return mChildren.isEmpty();
    }

    public Object getValue() {
        return mValue;
    }

    public BaseNodeViewHolder<?> getViewHolder() {
        return mViewHolder;
    }

    public void setViewHolder(BaseNodeViewHolder<?> viewHolder) {
        mViewHolder = viewHolder;
        // The back-link lets getView know which node and value to render. A null holder leaves the
        // previous holder's link as it was.
        if (viewHolder != null) viewHolder.mNode = this;
    }

    /**
     * The node's view: a vertical group whose child 0 is the node's row and child 1 the
     * container of its children. Null until the tree view has been built.
     */
    public View getNodeView() {
        return mViewHolder == null ? null : mViewHolder.getView();
    }

    /**
     * Makes the row of a node (createNodeView) and wraps it with the container of the children.
     * Subclasses need a public (Context) constructor: AndroidTreeView creates them by reflection.
     */
    public abstract static class BaseNodeViewHolder<E> {
        protected final Context context;
        /**
         * Set by TreeNode.setViewHolder; until then getView returns null.
         */
        protected TreeNode mNode;
        private AndroidTreeView mTreeView;
        /**
         * Passed as the container's default style resource, so it must be set before the first
         * getView; the view is built once and not rebuilt.
         */
        private int mContainerStyle;
        private View mView;
        private ViewGroup mNodeItems;

        public BaseNodeViewHolder(Context context) {
            this.context = context;
        }

        public abstract View createNodeView(TreeNode node, E value);

        /**
         * Told when the node is expanded (true) or collapsed.
         */
        public void toggle(boolean expanded) {
        }

        @SuppressWarnings("unchecked")
        public View getView() {
            // Builds only once, and only after a node is bound; later calls return the same view,
            // so later changes to the style or the value are not applied.
            if (mView == null && mNode != null) {
                LinearLayout wrapper = new LinearLayout(context);
                wrapper.setOrientation(LinearLayout.VERTICAL);
                wrapper.addView(createNodeView(mNode, (E) mNode.getValue()), new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                LinearLayout items = new LinearLayout(context, null, 0, mContainerStyle);
                items.setOrientation(LinearLayout.VERTICAL);
                // Starts hidden for a collapsed node; later changes come through AndroidTreeView's
                // setExpanded.
                items.setVisibility(mNode.isExpanded() ? View.VISIBLE : View.GONE);
                wrapper.addView(items, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                mNodeItems = items;
                mView = wrapper;
            }
            return mView;
        }

        /**
         * Null until getView has built the view.
         */
        public ViewGroup getNodeItemsView() {
            return mNodeItems;
        }

        public AndroidTreeView getTreeView() {
            return mTreeView;
        }

        public void setTreeView(AndroidTreeView treeView) {
            mTreeView = treeView;
        }

        public void setContainerStyle(int style) {
            mContainerStyle = style;
        }
    }
}
