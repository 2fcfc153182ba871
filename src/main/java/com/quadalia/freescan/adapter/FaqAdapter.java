/*
 * Feeds an ExpandableListView from two caller-owned collections. The question list gives the order
 * and the group count, and each question's text is its key into the answer map, so answers are
 * found by text, not by position. Group and child rows both go through bindText, which reuses an
 * offered row and renders the text as HTML.
 */
package com.quadalia.freescan.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * FAQ as an expandable list: each question is a group whose one child is its answer (HTML).
 * The lists are the caller's, refilled in place before notifyDataSetChanged.
 */
public class FaqAdapter extends BaseExpandableListAdapter {
    private Context context;
    private ArrayList<String> questions;
    private HashMap<String, String> answers;

    public FaqAdapter(Context context, ArrayList<String> questions, HashMap<String, String> answers) {
        this.context = context;
        this.questions = questions;
        this.answers = answers;
    }

    @Override
    public int getGroupCount() {
        return questions.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Every question has exactly one child, even when the map holds no answer for it.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return questions.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Two questions with the same text share one answer.
        return answers.get(questions.get(groupPosition));
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are positions, which change when the lists are refilled, so they are not stable.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        return bindText(convertView, parent, android.R.layout.simple_expandable_list_item_1, (String) getGroup(groupPosition));
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        return bindText(convertView, parent, android.R.layout.simple_list_item_1, (String) getChild(groupPosition, childPosition));
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Answers cannot be selected, so taps on them are not reported as child clicks.
        return false;
    }

    /**
     * A missing answer (null) is shown as an empty row instead of being passed to Html.fromHtml.
     */
    private View bindText(View convertView, ViewGroup parent, int layout, String html) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(layout, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(Html.fromHtml(html == null ? "" : html));
        return convertView;
    }
}
