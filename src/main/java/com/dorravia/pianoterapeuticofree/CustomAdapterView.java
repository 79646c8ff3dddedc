/*
 * Feeds a list of GroupInfo into an ExpandableListView. Each group row shows the group's name in
 * group_items, and each child row shows one ChildInfo name in child_items. The constructor keeps
 * the caller's list reference and reads it on every call, so counts and texts follow its current
 * contents.
 */
package com.dorravia.pianoterapeuticofree;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Shows GroupInfo groups and their ChildInfo texts in an ExpandableListView.
 */
public class CustomAdapterView extends BaseExpandableListAdapter {
    private final Context context;
    private final ArrayList<GroupInfo> groupList;

    public CustomAdapterView(Context context, ArrayList<GroupInfo> groupList) {
        this.context = context;
        this.groupList = groupList;
    }

    @Override
    public int getGroupCount() {
        return groupList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The child count is the size of the group's product list, so an empty list gives a group
        // with nothing to expand.
        return groupList.get(groupPosition).getProductList().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groupList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return groupList.get(groupPosition).getProductList().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Group and child ids are their positions, so the stable-id promise below holds only while
        // items keep their positions.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup parent) {
        // A new row is inflated only when there is no recycled view; otherwise just its text is
        // reset.
        if (view == null)
            view = LayoutInflater.from(context).inflate(R.layout.group_items, parent, false);
        ((TextView) view.findViewById(R.id.heading)).setText(groupList.get(groupPosition).getName());
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup parent) {
        if (view == null)
            view = LayoutInflater.from(context).inflate(R.layout.child_items, parent, false);
        // The cast always holds because every product list is typed ArrayList<ChildInfo>.
        ChildInfo detailInfo = (ChildInfo) getChild(groupPosition, childPosition);
        ((TextView) view.findViewById(R.id.childItem)).setText(detailInfo.getName());
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true lets child clicks reach the list's child click listener.
        return true;
    }
}
