/*
 * Placeholder row for an empty record list; its message depends on whether a filter is active and
 * is fixed at construction.
 */
package com.quadalia.freescan.page.list;

import android.view.View;
import android.widget.TextView;

import com.quadalia.freescan.R;
import com.quadalia.freescan.models.MeasureRecord;

public class EmptyViewHolder extends RecordViewHolder {

    private TextView labelEmpty;

    public EmptyViewHolder(View itemView,boolean isFiltered) {
        super(itemView);
        // Relies on labelEmpty having been assigned by initUI before this line runs.
        labelEmpty.setText((isFiltered?R.string.msg_no_data_under_condition:R.string.msg_no_data));

    }

    @Override
    protected void initUI(View viewHolder) {
        labelEmpty = (TextView)viewHolder.findViewById(R.id.msg_empty);
    }

    /**
     * Nothing to bind, since the adapter skips binding for placeholder rows.
     */
    @Override
    public void bindView(MeasureRecord data) {
    }

}
