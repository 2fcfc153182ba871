/*
 * Concrete waveform detail page that fills the base class's data hooks from the host
 * WaveformActivity, the MeasureRecordManager singleton and the local database. It reacts to cloud
 * and Bluetooth results delivered through the default EventBus. When the base class finds the
 * shown record unsynced or not upgraded, this class either posts a sync request or asks the cloud
 * for ECG data. The matching finish events then redraw the waveform or show an error. Events reach
 * it only between onStart and onStop, while it is registered.
 */
package com.quadalia.freescan.page.detail;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.quadalia.freescan.R;
import com.quadalia.freescan.SystemData;
import com.quadalia.freescan.db.DatabaseHandler;
import com.quadalia.freescan.event.FreeScanBTInitCompleteEvent;
import com.quadalia.freescan.event.FreeScanGetAllRecordFinishEvent;
import com.quadalia.freescan.event.FreeScanSyncAbortEvent;
import com.quadalia.freescan.event.SyncCloudProcessEvent;
import com.quadalia.freescan.event.cloud.CloudRequestEcgDataEvent;
import com.quadalia.freescan.event.cloud.CloudSyncFinishEvent;
import com.quadalia.freescan.event.cloud.CloudgetEcgDataFinishEvent;
import com.quadalia.freescan.models.MeasureRecord;
import com.quadalia.freescan.util.MeasureRecordManager;
import com.quadalia.freescan.util.NetworkStatusUtil;
import com.quadalia.freescan.util.PreferenceHelper;
import com.quadalia.freescan.util.SRAccountInfo;
import com.quadalia.freescan.vo.GetRecordParamVo;
import com.quadalia.freescan.vo.htttpresp.HttpResponseEcgDataVo;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class WaveformFragment extends WaveformFragmentBase {

    private static final String TAG = "WaveformFragment";

    /**
     * Handle to the sync prompt; replaced each time showSyncCloudConfirmDialog runs and closed
     * through dismissWaveformDialog.
     */
    private AlertDialog dialogWaveform;
    /**
     * Created in onCreate and read later for the header title, access token and account uid, so it
     * must exist before onActivityCreated runs.
     */
    private SRAccountInfo srAccountInfo;

    /**
     * Creates the fragment without arguments, so the base class keeps its defaults: index -1, lock
     * off, not the current page.
     */
    public static WaveformFragment newInstance() {
        WaveformFragment fragment = new WaveformFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        srAccountInfo = new SRAccountInfo(getContext());
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Assigned before calling super so the title is already set while the superclass chain's
        // onActivityCreated runs.
        headerTitle = srAccountInfo.getUserName();
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered after the base onStart has loaded and checked the record; the
        // onEventMainThread handlers receive events only while registered.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    protected ArrayList<MeasureRecord> getMeasureRecords() {
        // Casts the host, so this fragment must be attached to a WaveformActivity; the filtered
        // list becomes the pages the base class indexes into.
        return ((WaveformActivity) getActivity()).getDetailMeasureRecordManager().getFilterRecords();
    }

    @Override
    protected int[] getWaveEcgData() {
        // Reads targetRecord, which updateTargetIndex must have set before any waveform is drawn.
        return MeasureRecordManager.getInstance().loadEcgWaveDataForRecord(targetRecord);
    }

    @Override
    protected int[] getWavePulseData() {
        return MeasureRecordManager.getInstance().loadPulseWaveDataForRecord(targetRecord);
    }

    @Override
    protected int getWaveEcgStartPoint() {
        return MeasureRecordManager.getInstance().loadStartPoint(targetRecord);
    }

    /**
     * Looks the record up by its synched id in a fresh DatabaseHandler, not by its list position.
     */
    @Override
    protected boolean isRecordSynced() {
        // 判斷是否同步
        return (new DatabaseHandler()).isRecordSynched(targetRecord.getSynchedId());
    }

    /**
     * Consulted only after isRecordSynced returns true; false sends the base class to
     * onRecordNeedUpdate.
     */
    @Override
    protected boolean isRecordUpdated() {
        // 判斷是否為新資料結構
        return (new DatabaseHandler()).isRecordUpgraded(targetRecord.getSynchedId());
    }

    @Override
    protected void onRecordNeedSync() {
        // Without a network the user gets a retry dialog instead of a sync request.
        if (!NetworkStatusUtil.isNetworkAvailable(getContext())) {
            // 網路未打開，提供重試對話方塊讓使用者重新打開
            showSyncCloudConfirmDialog();
        } else {
            showEmptyView(getString(R.string.msg_waveform_record_sync), false);
            // An expired data policy blocks the sync and shows its dialog; otherwise the sync is
            // posted and CloudSyncFinishEvent reports the outcome.
            if (PreferenceHelper.getInstance().isDataPolicyExpired()) {
                showDataPolicyExpiredDialog(false);
            } else {
                showEmptyView(getString(R.string.msg_waveform_record_sync), false);
                EventBus.getDefault().post(new SyncCloudProcessEvent(true));
            }
        }
    }

    @Override
    protected void onRecordNeedUpdate() {
        showEmptyView(getString(R.string.msg_waveform_record_need_update), false);
        // Identifies the record by access token, account uid and synched id; the reply arrives as
        // CloudgetEcgDataFinishEvent.
        GetRecordParamVo paramVo = new GetRecordParamVo();
        paramVo.setToken(srAccountInfo.getAccessToken());
        paramVo.setAccountUid(srAccountInfo.getAccountUid());
        paramVo.setSynchedId(targetRecord.getSynchedId());
        getEcgData(paramVo);
    }

    @Override
    protected String getAccountUid() {
        return srAccountInfo.getAccountUid();
    }

    private void getEcgData(GetRecordParamVo paramVo) {
        // The request is posted before the progress view is shown, and nothing is awaited here.
        EventBus.getDefault().post(new CloudRequestEcgDataEvent(paramVo));
        showEmptyView(getString(R.string.msg_waveform_updating), true);
    }

    /**
     * Result codes: -1 draws a flat waveform and shows a sync error, -2 warns of a bad token, and
     * any other code redraws from the stored data.
     */
    public void onEventMainThread(CloudgetEcgDataFinishEvent event) {
        HttpResponseEcgDataVo resp = event.getEcgDataVo();
        if (resp.getRc() == -1) {
            setZeroEcgWaveform();
            showEmptyView(getString(R.string.rsp_cloud_sync_error), false);
        } else if (resp.getRc() == -2) {
            showTokenErrorLogoutWarning();
        } else {
            hideEmptyView();
            updateWaveform();
        }
    }

    public void onEventMainThread(CloudSyncFinishEvent event) {
        // Codes 0 and 1 count as success. Otherwise a record that is already synced is still
        // drawn, and only an unsynced one reports -9 as an expired data policy or shows the
        // generic error.
        if (event.getRc() == 0 || event.getRc() == 1) {
            hideEmptyView();
            updateWaveform();
        } else if (isRecordSynced()) {
            updateWaveform();
        } else if (event.getRc() == -9) {
            showDataPolicyExpiredDialog(false);
        } else {
            showEmptyView(getString(R.string.rsp_cloud_sync_error), false);
        }
    }

    private void showSyncCloudConfirmDialog() {
        // Closing any earlier prompt first keeps a second one from stacking over it.
        dismissWaveformDialog();
        dialogWaveform = new AlertDialog.Builder(getContext())
                .setMessage(R.string.dialog_waveform_record_sync)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // The network is checked again on Yes, and the sync is posted only if it
                        // is available now.
                        if (NetworkStatusUtil.isNetworkAvailable(getContext(), true)) {
                            EventBus.getDefault().post(new SyncCloudProcessEvent(false));
                        }
                    }
                })
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        Toast.makeText(getContext(), R.string.msg_waveform_record_sync, Toast.LENGTH_SHORT).show();
                    }
                })
                .show();
    }

    private void dismissWaveformDialog() {
        if (dialogWaveform != null && dialogWaveform.isShowing()) {
            dialogWaveform.dismiss();
        }
    }

    public void onEventMainThread(FreeScanBTInitCompleteEvent event) {
        Log.d(TAG, "FreeScanBTInitCompleteEvent ");
        // The prompt is closed only when SystemData.IsRecordSync is set at the moment Bluetooth
        // init completes.
        if (SystemData.IsRecordSync) {
            dismissWaveformDialog();
        }
    }

    public void onEventMainThread(FreeScanGetAllRecordFinishEvent event) {
        // Reloads the list and jumps to its first record, so at least one record must exist; with
        // auto sync off the waveform check runs at once.
        prepareRecordData();
        updateTargetIndex(0);

        if (!prefHelper.getAutoSync()) {
            checkWaveform();
        }
    }

    /**
     * Handled exactly like a completed record download.
     */
    public void onEventMainThread(FreeScanSyncAbortEvent event) {
        prepareRecordData();
        updateTargetIndex(0);

        if (!prefHelper.getAutoSync()) {
            checkWaveform();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean isSelected = true;
        // Item id 1 opens the editor with the record's event, note, date in milliseconds and
        // synched id; it is started from the activity with request code 8005, so the result
        // returns there.
        if (menuItem.getItemId() == 1) {
            FlurryAgent.logEvent("detail_edit");
            Intent intent = new Intent(getContext(), RecordEditActivity.class);
            intent.putExtra("event", targetRecord.getEventId());
            intent.putExtra("note", targetRecord.getNote());
            intent.putExtra("date", targetRecord.getDate().getTime());
            intent.putExtra("sync_id", targetRecord.getSynchedId());
            getActivity().startActivityForResult(intent, 8005);
        } else {
            isSelected = super.onOptionsItemSelected(menuItem);
        }

        return isSelected;
    }

    /**
     * True only when auto sync is on and the database holds at least one unsynced record.
     */
    private boolean checkNeedToSyncData() {
        return prefHelper.getAutoSync() &&
                (new DatabaseHandler()).getUnsyncedRecordCount() > 0;
    }

}
