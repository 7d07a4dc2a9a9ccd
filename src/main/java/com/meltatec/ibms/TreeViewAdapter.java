/*
 * Feeds a two-level expandable list from a list of TreeNode entries: each node's parent object
 * becomes a group row and its childs become the rows under it. Every row object's toString is
 * split on ":", with the first part shown as text and the second part choosing an operator,
 * manufacturer or store icon. Group rows get one PaddingLeft step of left indent and child rows
 * get two, both converted through DensityUtil and the owning fragment's context. Callers replace
 * or clear the data with UpdateTreeNode or RemoveAll, and neither method notifies the list, so the
 * caller must trigger a refresh.
 */
package com.meltatec.ibms;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.meltatec.ibms.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class TreeViewAdapter extends BaseExpandableListAdapter {

    public static final int ItemHeight = 40;

    /**
     * Indent step in dp, passed to DensityUtil.dip2px; groups use it once and children use the
     * converted value doubled.
     */
    public static final int PaddingLeft = 20;

    private int myPaddingLeft = 0;
    /**
     * Drawables and padding both come from this fragment's getContext(), so rows are built while
     * the fragment supplies a context.
     */
    HomeBottomFragment2 parentContext;
    /**
     * One group. parent is the group's row object and childs holds its child row objects; childs
     * starts empty, so a group with no children reports a count of zero.
     */
    public static class  TreeNode
    {
        Object parent;
        List<Object> childs = new ArrayList<>();
    }
    /**
     * List order is display order, so group position n is treeNodes.get(n).
     */
    List<TreeNode> treeNodes = new ArrayList<>();
    public TreeViewAdapter(HomeBottomFragment2 pContext,int leftMargin) {

        parentContext = pContext;
        myPaddingLeft = leftMargin;
    }

    /**
     * Returns the live list rather than a copy, so edits made through it change what the adapter
     * shows.
     */
    public List<TreeNode> GetTreeNode() {
        return treeNodes;
    }

    /**
     * Keeps the caller's list reference, so later changes to that list show up here too.
     */
    public void UpdateTreeNode(List<TreeNode> nodes)
    {
        treeNodes = nodes;
    }

    public void RemoveAll()
    {
        // Clears in place, which also empties any list that was handed in earlier through
        // UpdateTreeNode.
        treeNodes.clear();
    }
    //获取组的个数
    @Override
    public int getGroupCount() {
        return treeNodes.size();
    }

    //获取指定组中的子元素个数
    @Override
    public int getChildrenCount(int groupPosition)
    {
        return treeNodes.get(groupPosition).childs.size();

    }
    //获取指定组中的数据
    @Override
    public Object getGroup(int groupPosition) {

        return treeNodes.get(groupPosition).parent;
    }
    //获取指定组中的指定子元素数据。
    @Override
    public Object getChild(int groupPosition, int childPosition) {

        return treeNodes.get(groupPosition).childs.get(childPosition);
    }
    /**
     * Ids are plain positions, which fits hasStableIds returning false.
     */
    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }
    //指定位置相应的组视图
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View groupCovertView, ViewGroup viewGroup) {

        GroupViewHolder holder;

        // Inflates only when no recycled view is given; the padding is set once here because it is
        // the same for every group.
        if (groupCovertView == null)
        {
            groupCovertView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.expand_parent_item,viewGroup,false);

            holder = new GroupViewHolder();
            holder.parent_tv = groupCovertView.findViewById(R.id.parent_tv);
            holder.parent_image = groupCovertView.findViewById(R.id.parent_image);
            holder.parent_type_image = groupCovertView.findViewById(R.id.parent_type_image);
            groupCovertView.setTag(holder);
            groupCovertView.setPadding(DensityUtil.dip2px(parentContext.getContext(), PaddingLeft), 0, 0, 0);
        }
        else
        {
           holder = (GroupViewHolder)(groupCovertView.getTag());

        }
        // For example, "Plant A:store" shows "Plant A". A value with no colon has no element at
        // index 1, so the type lookup below throws.
        holder.parent_tv.setText(getGroup(groupPosition).toString().split(":")[0]);
        holder.parent_tv.setTextColor(Color.parseColor("#FF333333"));
        holder.parent_tv.setTextSize(15);
        holder.parent_tv.setLines(1);
        holder.parent_tv.setEllipsize(TextUtils.TruncateAt.END);
        //处理类型符号
        String type=getGroup(groupPosition).toString().split(":")[1];
        // For any other type no icon is set, so a recycled view keeps the image it already had.
        if (type.equals("operator"))
        {
            holder.parent_type_image.setImageDrawable(ContextCompat.getDrawable(parentContext.getContext(), R.drawable.type_operator));
        }
        else if (type.equals("manufacturer"))
        {
            holder.parent_type_image.setImageDrawable(ContextCompat.getDrawable(parentContext.getContext(), R.drawable.type_manufacturer));
        }
        else if (type.equals("store"))
        {
            holder.parent_type_image.setImageDrawable(ContextCompat.getDrawable(parentContext.getContext(), R.drawable.type_store));
        }
        // Expanded groups show expand_icon_right, collapsed ones expand_icon_down.
        if (isExpanded)
        {
            holder.parent_image.setImageDrawable(ContextCompat.getDrawable(parentContext.getContext(), R.drawable.expand_icon_right));
        }
        else
        {
            holder.parent_image.setImageDrawable(ContextCompat.getDrawable(parentContext.getContext(), R.drawable.expand_icon_down));

        }
        // A new listener is attached on every bind so it carries this row's group position, not
        // the position the recycled view first showed.
        holder.parent_tv.setOnClickListener(new TextViewListener(groupPosition,parentContext));
        return groupCovertView;
    }

    /**
     * Cached on the row through setTag so recycled group views skip the findViewById lookups.
     */
    static class GroupViewHolder {
        TextView parent_tv;
        ImageView parent_image;
        ImageView parent_type_image;

    }


    //指定位置相应的子视图
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean b, View childCovertView, ViewGroup viewGroup) {

        ChildViewHolder holder;
        if (childCovertView == null)
        {
            childCovertView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.expand_chidren_item,viewGroup,false);
            holder = new ChildViewHolder();
            holder.child_tv = childCovertView.findViewById(R.id.child_tv);
            holder.child_type_image = childCovertView.findViewById(R.id.child_type_image);
            childCovertView.setTag(holder);
            // Children are indented by twice the group step, which places them one level deeper.
            childCovertView.setPadding(DensityUtil.dip2px(parentContext.getContext(), PaddingLeft)*2, 0, 0, 0);
        }
        else
        {
            holder =(ChildViewHolder)(childCovertView.getTag());

        }
        // Uses the same "label:type" parsing as the group rows, so the same colon rule applies.
        holder.child_tv.setText(getChild(groupPosition,childPosition).toString().split(":")[0]);
        holder.child_tv.setTextColor(Color.parseColor("#FF333333"));
        holder.child_tv.setTextSize(15);
        holder.child_tv.setLines(1);
        holder.child_tv.setEllipsize(TextUtils.TruncateAt.END);

        //处理类型符号
        String type=getChild(groupPosition,childPosition).toString().split(":")[1];
        if (type.equals("operator"))
        {
            holder.child_type_image.setImageDrawable(ContextCompat.getDrawable(parentContext.getContext(), R.drawable.type_operator));
        }
        else if (type.equals("manufacturer"))
        {
            holder.child_type_image.setImageDrawable(ContextCompat.getDrawable(parentContext.getContext(), R.drawable.type_manufacturer));
        }
        else if (type.equals("store"))
        {
            holder.child_type_image.setImageDrawable(ContextCompat.getDrawable(parentContext.getContext(), R.drawable.type_store));
        }
        return childCovertView;
    }

    /**
     * Cached on the child row through setTag, like GroupViewHolder.
     */
    static class ChildViewHolder {
        TextView child_tv;
        ImageView child_type_image;
    }

    //指定组位置的子元素是否可选择
    @Override
    public boolean isChildSelectable(int i, int i1) {
        return true;
    }

    //组和子元素是否持有稳定的id，即底层数据的改变会不会影响到它们。
    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * Holds the group position and fragment that were captured when the row was bound.
     */
    class TextViewListener implements View.OnClickListener{

        private int groupPosition;
        private HomeBottomFragment2 mActivity;

        public TextViewListener(int groupPosition, HomeBottomFragment2 mActivity) {
            this.groupPosition = groupPosition;
            this.mActivity = mActivity;
        }

        @Override
        public void onClick(View v) {

        }
    }


}
