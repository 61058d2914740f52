/*
 * Backs an expandable list whose groups come by index from the title list and whose rows come from
 * the map entry under that title, so each title needs a list in the map or getChild and
 * getChildrenCount throw. Views are inflated only when no recycled view is passed in, and each is
 * then refilled with the row's name and value. setExpandableListDetail swaps the map in place; the
 * list shows the new rows once notifyDataSetChanged is called.
 */
package com.jalvovia.premioconnectapp.Helper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.jalvovia.premioconnectapp.R;

import java.util.HashMap;
import java.util.List;

/**
 * Shows each group title, and below it each row's name and value.
 */
public class CustomExpandableListAdapter extends BaseExpandableListAdapter {
    private final Context context;
    private final List<String> expandableListTitle;
    /**
     * Not final so setExpandableListDetail can replace it while the titles stay fixed.
     */
    private HashMap<String, List<HelperCustomHashMap>> expandableListDetail;

    public CustomExpandableListAdapter(Context context, List<String> expandableListTitle,
                                       HashMap<String, List<HelperCustomHashMap>> expandableListDetail) {
        this.context = context;
        this.expandableListTitle = expandableListTitle;
        this.expandableListDetail = expandableListDetail;
    }

    public void setExpandableListDetail(HashMap<String, List<HelperCustomHashMap>> expandableListDetail) {
        this.expandableListDetail = expandableListDetail;
    }

    @Override
    public HelperCustomHashMap getChild(int groupPosition, int childPosition) {
        // Two lookups: group index to title, then title to its row list, then the row by index.
        return expandableListDetail.get(expandableListTitle.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions, which is why hasStableIds reports false.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Only a fresh view is inflated; a recycled one keeps its layout and just gets new
            // text below.
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item, parent, false);
        }
        HelperCustomHashMap row = getChild(groupPosition, childPosition);
        ((TextView) convertView.findViewById(R.id.listItemName)).setText(row.getName());
        ((TextView) convertView.findViewById(R.id.listItemValue)).setText(row.getValue());
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Same title lookup as getChild, so the count always matches the rows getChild can return.
        return expandableListDetail.get(expandableListTitle.get(groupPosition)).size();
    }

    @Override
    public String getGroup(int groupPosition) {
        return expandableListTitle.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return expandableListTitle.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_group, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.listTitle)).setText(getGroup(groupPosition));
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // Positions shift when the map changes, so the ids cannot stay bound to the same rows.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
