/*
 * Adapts MyGroupAdapter to the ListView BaseAdapter API. Count and items come from its
 * getItemCount, getItem and getItemAtPosition, and each row is bound through its inner
 * MyGroupViewHolder, so both list kinds share one row binding.
 */
package com.quadalia.freescan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.quadalia.freescan.R;
import com.quadalia.freescan.friends.FriendData;

import java.util.ArrayList;

/**
 * MyGroupAdapter's rows for the screens that list friends in a SwipeMenuListView (the list makes
 * the swipe menu itself). The list is the caller's own, so notifyDataSetChanged shows changes.
 */
public class MyGroupListAdapter extends BaseAdapter {

    private final Context context;
    private final MyGroupAdapter rows;

    public MyGroupListAdapter(Context context, ArrayList<FriendData> friendDataList) {
        this.context = context;
        // Built with null as its third argument; only its item access and its holder are used
        // here.
        rows = new MyGroupAdapter(context, friendDataList, null);
    }

    @Override
    public int getCount() {
        return rows.getItemCount();
    }

    @Override
    public FriendData getItem(int position) {
        return rows.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position serves as the id.
        return position;
    }

    public FriendData getItemAtPosition(int position) {
        return rows.getItemAtPosition(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_share_friend, parent, false);
        }
        // A new holder is created on every call, even for a reused row, and binds the item at
        // once; no holder is stored on the view.
        rows.new MyGroupViewHolder(convertView).bindView(getItem(position));
        return convertView;
    }
}
