/*
 * Intent extras prefill the event picker, the note field and the toolbar title. The sync_id extra
 * identifies the record that MeasureRecordManager.editRecord changes when Done is tapped. Leaving
 * any other way stores nothing and leaves the result unset, so the caller sees RESULT_CANCELED.
 */
package com.quadalia.freescan.page.detail;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import com.quadalia.freescan.R;
import com.quadalia.freescan.activity.BaseActivity;
import com.quadalia.freescan.util.DateFormatHelper;
import com.quadalia.freescan.util.MeasureRecordManager;
import com.quadalia.freescan.view.EventEditDialog;

/**
 * Edits the event and note of one record (extras event, note, date, sync_id). Done stores them,
 * marks the record modified for the next cloud sync and returns RESULT_OK.
 */
public class RecordEditActivity extends BaseActivity {
    private static final int MENU_DONE = 1;

    private EventEditDialog eventEditView;
    private EditText editNote;
    private String syncId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_edit);
        Intent intent = getIntent();
        // The id is kept in a field because it is needed only later, at Done. A missing extra
        // gives null.
        syncId = intent.getStringExtra("sync_id");

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The date extra only titles the screen. When it is absent, the default is 0.
        initToolbar(DateFormatHelper.getSystemLongDateTimeFormat(this, intent.getLongExtra("date", 0)), true);

        eventEditView = (EventEditDialog) findViewById(R.id.event_edit);
        // Without an event extra, the picker starts at event 0.
        eventEditView.setSelectEvent(intent.getIntExtra("event", 0));
        editNote = (EditText) findViewById(R.id.edit_note);
        editNote.setText(intent.getStringExtra("note"));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // SHOW_AS_ACTION_ALWAYS keeps Done in the toolbar rather than in the overflow menu.
        menu.add(Menu.NONE, MENU_DONE, Menu.NONE, R.string.btn_done).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == MENU_DONE) {
            // The note is saved exactly as typed, including an empty string if the field was
            // cleared.
            MeasureRecordManager.getInstance().editRecord(syncId, eventEditView.getSelectedEvent(), editNote.getText().toString());
            // The result is set before finish, so the opening screen receives RESULT_OK and can
            // refresh its list.
            setResult(RESULT_OK);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
