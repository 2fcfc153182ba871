/*
 * Edits a RecordFilter and returns it to the caller. The filter arrives in the intent extra
 * "EXTRA_RECORD_FILTER" and is handed to a DataFilterView built in code. When the view confirms,
 * the chosen filter goes back under the same key with RESULT_OK, two Flurry events are logged and
 * the screen closes. Backing out sets no result.
 */
package com.quadalia.freescan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.flurry.android.FlurryAgent;
import com.quadalia.freescan.R;
import com.quadalia.freescan.page.recordfilter.RecordFilter;
import com.quadalia.freescan.view.DataFilterView;

import java.util.HashMap;
import java.util.Map;

public class DataFilterActivity extends BaseActivity{
    private DataFilterView dataFilterView;
    private RecordFilter recordFilter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view is built before setContentView because its root view becomes the content, and
        // the toolbar is looked up inside it afterwards.
        dataFilterView = new DataFilterView(this, new DataFilterView.OnItemClickListener() {
            @Override
            public void onConfirmed(RecordFilter recordFilter) {
                Intent intent = new Intent();
                intent.putExtra("EXTRA_RECORD_FILTER", recordFilter);
                setResult(RESULT_OK, intent);

                Map<String, String> eventParams = new HashMap<>();
                // The filter's event field is logged as a string under event_id, for example event
                // 2 becomes "2".
                eventParams.put("event_id", String.valueOf(recordFilter.event));
                FlurryAgent.logEvent("event_filter_select", eventParams);

                FlurryAgent.logEvent("event_filter_confirm");
                finish();
            }
        });
        setContentView(dataFilterView.getRootView());
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        initToolbar(getString(R.string.title_data_filter), true);
        // getParcelableExtra returns null when no filter was passed, and that null is handed
        // straight to setRecordFilter.
        recordFilter = (RecordFilter) getIntent().getParcelableExtra("EXTRA_RECORD_FILTER");


        dataFilterView.setRecordFilter(recordFilter);

    }
}
