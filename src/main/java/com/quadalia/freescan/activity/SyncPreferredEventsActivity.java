/*
 * Shows a grid of event items, one per MedSenseEvents label, and lets the user select at most six
 * of them. On Save it passes the selection to UpdateFreescanEventActivity to be written to the
 * device. selectedEvent holds 1-based ids as strings and is kept in step with the selected flags
 * on eventItems. markPresetEvents seeds both from the stored user events. Save first checks the
 * Bluetooth requirements; onActivityResult and onPermissionsGranted click Save again after the
 * user returns from a prompt, and a success result from the update screen closes this one.
 */
package com.quadalia.freescan.activity;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.cynovia.api.bluetooth.ADLog;
import com.flurry.android.FlurryAgent;
import com.quadalia.freescan.R;
import com.quadalia.freescan.adapter.SyncEventGridAdapter;
import com.quadalia.freescan.util.IntArrayUtil;
import com.quadalia.freescan.util.MedSenseEvents;
import com.quadalia.freescan.util.PreferenceHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SyncPreferredEventsActivity extends BaseActivity {

    private static final String TAG = "SyncPreferredEventsActivity";

    /**
     * Acts both as the cap on taps and as the minimum for Save, so a sync from taps alone needs
     * exactly six events.
     */
    private static final int  MAX_EVENTS = 6;

    /**
     * Holds ids as strings, one above the item index; for example, the item at index 0 is stored
     * as "1".
     */
    private ArrayList<String> selectedEvent = new ArrayList<>();
    private ArrayList<SyncEventGridAdapter.EventItem> eventItems = new ArrayList<>();
    private SyncEventGridAdapter syncEventGridAdapter =  null;

    private GridView gridEvents;
    private View btnClear;
    private View btnSave;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sync_event);
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // The order matters: the adapter in initUI wraps eventItems, and markPresetEvents calls
        // notifyDataSetChanged on that adapter, which is null until initUI runs.
        initEventList();
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        initToolbar(getString(R.string.header_freescan_events), true);
        initUI();

        markPresetEvents();
    }

    @Override
    public void onBackPressed() {
        // Back leaves without saving; nothing from this screen is stored unless a sync succeeds.
        handleCancelBtnPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 8002 is the request code that trySync uses; a success from the update screen closes this
        // screen as well.
        if (requestCode==8002&&resultCode==UpdateFreescanEventActivity.RESULT_SYNC_SUCCESS) {
            finish();
        }

        // Each request code is paired with the condition that must now hold, and Save is clicked
        // again so that checkAllBluetoothRequirements runs once more.
        if (requestCode == 16061 && checkAppLocationPermission(false)) {
            btnSave.performClick();
        }

        if (requestCode == 4 && isGPSEnable()) {
            btnSave.performClick();
        }

        if (requestCode == 2 && mBluetoothAdapter.isEnabled()) {
            btnSave.performClick();
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

        if (requestCode == 3) {
            btnSave.performClick();
        }
    }

    private void initEventList() {
        String[] events = MedSenseEvents.getEventLabels(SyncPreferredEventsActivity.this);
        int eventSize = events.length;
        for (int i = 0; i < eventSize; i++) {
            // The icon array is indexed with the same i as the labels, so it must have at least as
            // many entries as there are labels; each item's id is its index.
            SyncEventGridAdapter.EventItem eventItem = new SyncEventGridAdapter.EventItem(i, MedSenseEvents.EVENT_RESOURCE_LIST[i], events[i], false);
            eventItems.add(eventItem);
        }
    }

    private void initUI() {
        btnClear = findViewById(R.id.btn_clear_selection);
        gridEvents =  (GridView)findViewById(R.id.event_grid);

        syncEventGridAdapter = new SyncEventGridAdapter(this, eventItems);
        gridEvents.setAdapter(syncEventGridAdapter);

        btnClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FlurryAgent.logEvent("event_setting_clear");

                for (SyncEventGridAdapter.EventItem eventItem : eventItems) {
                    eventItem.selected = false;
                    syncEventGridAdapter.notifyDataSetChanged();
                }
                selectedEvent.clear();
            }
        });

        btnSave = findViewById(R.id.btn_update_event);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both the analytics event and the selection-count check run only after the
                // requirement check passes.
                if (checkAllBluetoothRequirements()) {
                    FlurryAgent.logEvent("event_setting_update");
                    handleSyncBtnPressed();
                }
            }
        });

        gridEvents.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SyncEventGridAdapter.EventItem eventItem = syncEventGridAdapter.getItem(position);
                selectEventItem(eventItem);
                syncEventGridAdapter.notifyDataSetChanged();
            }
        });
    }

    private void selectEventItem(SyncEventGridAdapter.EventItem eventItem) {

        // Tapping a selected item removes its id string by equality. Tapping an unselected item
        // adds it only below the cap: with six already chosen, a seventh tap shows a toast and the
        // item stays unselected.
        if (eventItem.selected) {
            eventItem.selected = false;
            selectedEvent.remove(String.valueOf(eventItem.id + 1));
        }
        else {
            if (selectedEvent.size() >= MAX_EVENTS) {
                Toast.makeText(mContext, R.string.msg_event_insufficient, Toast.LENGTH_SHORT).show();
            } else {
                Map<String, String> eventParams = new HashMap<>();
                eventParams.put("event_type", String.valueOf(eventItem.id + 1));
                FlurryAgent.logEvent("event_setting_select", eventParams);

                eventItem.selected = true;
                selectedEvent.add(String.valueOf(eventItem.id + 1));
            }
        }
    }

    private void trySync() {

        ADLog.d(TAG, "trySync()");

        Intent intent = new Intent();
        intent.setClass(this, UpdateFreescanEventActivity.class);

        Bundle bundle = new Bundle();
        bundle.putStringArrayList("event_list", selectedEvent);
        intent.putExtra("data", bundle);

        startActivityForResult(intent, 8002);
    }

    private void handleSyncBtnPressed() {

        ADLog.d(TAG, "handleSyncBtnPressed()");
        // Fewer than six is rejected; taps cannot go past six, but stored presets are not capped.
        if (selectedEvent.size() < MAX_EVENTS) {
            Toast.makeText(mContext, R.string.msg_event_insufficient, Toast.LENGTH_LONG).show();
        } else {
            trySync();
        }
    }

    private void handleCancelBtnPressed() {

        finish();
    }

    private void markPresetEvents() {

        ADLog.d(TAG, "markPresetEvents()");
        // The update screen stores this value as Arrays.toString output, for example "[1, 3, 5]".
        String str_events = PreferenceHelper.getInstance().getUserEvents();
        int[] int_arr_events = IntArrayUtil.intArrayFromString(str_events);

        // init all to be not-selected
        for (SyncEventGridAdapter.EventItem eventItem : eventItems) {
            eventItem.selected = false;
        }

        if (int_arr_events != null && int_arr_events.length > 0) {
            for (int i = 0; i < int_arr_events.length; i++) {
                // Only values from 1 to eventItems.size() are used; with 10 items, 0 and 11 are
                // skipped and 10 selects index 9.
                if (int_arr_events[i] <= 0 || int_arr_events[i] > eventItems.size()) {
                    continue;
                }
                selectedEvent.add(String.valueOf(int_arr_events[i]));

                // stored event values are 1-based
                eventItems.get(int_arr_events[i] - 1).selected = true;
            }
        }

        syncEventGridAdapter.notifyDataSetChanged();
    }
}
