/*
 * Holds an inflated filter panel with an event spinner and a confirm button. Confirm writes the
 * selected event into the held RecordFilter and hands it to the listener. setRecordFilter swaps in
 * a filter and moves the spinner to match. The spinner includes the "all events" row, so event =
 * position - 1: "all" is -1, "no event" is 0, and event k sits at position k+1.
 */
package com.quadalia.freescan.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;

import com.quadalia.freescan.R;
import com.quadalia.freescan.page.recordfilter.RecordFilter;

public class DataFilterView {
    public interface OnItemClickListener {
        void onConfirmed(RecordFilter recordFilter);
    }

    private Context context;
    private DataFilterAdapter dataFilterAdapter;
    private View rootView;
    private Spinner eventSpinner;
    private Button btnConfirm;
    private OnItemClickListener onItemClickListener;

    private RecordFilter recordFilter;

    public DataFilterView(Context context, OnItemClickListener onItemClickListener) {
        this.context = context;
        this.onItemClickListener = onItemClickListener;
        // Runs before recordFilter is created; that is fine because the click handler reads the
        // field only when clicked.
        initUI();

        this.recordFilter = new RecordFilter();
    }

    private void initUI() {
        // Inflated without a parent, so layout params on the layout's root are ignored.
        rootView = LayoutInflater.from(context).inflate(R.layout.view_record_filter, null);
        eventSpinner = (Spinner) rootView.findViewById(R.id.event_spinner);
        dataFilterAdapter = new DataFilterAdapter(context, true);
        eventSpinner.setAdapter(dataFilterAdapter);

        btnConfirm = (Button) rootView.findViewById(R.id.btnConfirm);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This changes the same instance given to setRecordFilter, so the caller's object
                // changes too.
                recordFilter.event = eventSpinner.getSelectedItemPosition() - 1;
                onItemClickListener.onConfirmed(recordFilter);
            }
        });
    }

    private void updateRecordFilter() {
        // event -1 selects the "all events" entry at position 0
        eventSpinner.setSelection(recordFilter.event == -1 ? 0 : (recordFilter.event + 1));
    }

    public View getRootView() {
        return rootView;
    }

    /**
     * Must be non-null, since updateRecordFilter reads its event at once.
     */
    public void setRecordFilter(RecordFilter recordFilter) {
        this.recordFilter = recordFilter;
        updateRecordFilter();
    }

    public RecordFilter getRecordFilter() {
        return recordFilter;
    }
}
