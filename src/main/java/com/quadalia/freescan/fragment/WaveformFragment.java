/*
 * Supplies the record data and cloud-sync handling for the waveform screen of the base class.
 * Record lists, wave arrays and start points come from MeasureRecordManager, and sync and upgrade
 * state comes from DatabaseHandler. When the base class finds the shown record unsynced, this code
 * either posts a sync event, asks the user to confirm, or asks them to sign a data policy,
 * depending on the network and on preferences. When a record is synced but not upgraded, it posts
 * a request for its ECG data. Replies arrive as EventBus events handled on the main thread, and
 * only while the fragment sits between onStart and onStop.
 */
package com.quadalia.freescan.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import com.quadalia.freescan.R;
import com.quadalia.freescan.activity.DataPolicyActivity;
import com.quadalia.freescan.db.DatabaseHandler;
import com.quadalia.freescan.event.SyncCloudProcessEvent;
import com.quadalia.freescan.event.cloud.CloudRequestEcgDataEvent;
import com.quadalia.freescan.event.cloud.CloudSyncFinishEvent;
import com.quadalia.freescan.event.cloud.CloudgetEcgDataFinishEvent;
import com.quadalia.freescan.util.App;
import com.quadalia.freescan.models.MeasureRecord;
import com.quadalia.freescan.util.MeasureRecordManager;
import com.quadalia.freescan.util.PreferenceHelper;
import com.quadalia.freescan.util.SRAccountInfo;
import com.quadalia.freescan.vo.GetRecordParamVo;
import com.quadalia.freescan.vo.htttpresp.HttpResponseEcgDataVo;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class WaveformFragment extends WaveformFragmentBase {
    private static final String TAG = "WaveformFragment";
    private SRAccountInfo srAccountInfo;

    public static WaveformFragment newInstance() {
        WaveformFragment fragment = new WaveformFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Set after super.onCreate so headerTitle is filled before onActivityCreated in the base
        // puts it in the header bar; onRecordNeedUpdate later reads the token and uid from this
        // same object.
        srAccountInfo = new SRAccountInfo(getContext());
        headerTitle = srAccountInfo.getUserName();
    }

    @Override
    public void onStart(){
        super.onStart();
        // Registering here and unregistering in onStop means the onEventMainThread handlers run
        // only while the fragment is started; a finish event posted while it is stopped is not
        // delivered to this fragment.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop(){
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    protected ArrayList<MeasureRecord> getMeasureRecords() {
        return MeasureRecordManager.getInstance().getAllRecords();
    }

    @Override
    protected int[] getWaveEcgData() {
        return MeasureRecordManager.getInstance().loadEcgWaveDataForRecord(targetRecord);
    }

    @Override
    protected int[] getWavePulseData() {
        return MeasureRecordManager.getInstance().loadPulseWaveDataForRecord(targetRecord);
    }

    @Override
    protected int getWaveEcgStartPoint(){
        return MeasureRecordManager.getInstance().loadStartPoint(targetRecord);
    }

    @Override
    protected boolean isRecordSynced() {
        // A new DatabaseHandler is built on each call and looks the record up by its synched id,
        // so targetRecord must already be set, as setWaveform does before calling this.
        return new DatabaseHandler().isRecordSynched(targetRecord.getSynchedId());
    }

    @Override
    protected boolean isRecordUpdated() {
        return new DatabaseHandler().isRecordUpgraded(targetRecord.getSynchedId());
    }

    @Override
    protected void onRecordNeedSync() {
        App networkInfo = new App();
        // With a network, the need-sync message is shown first and may be replaced below. With
        // auto sync on, a stored data policy version of -1 opens the sign dialog instead of
        // syncing; any other version posts SyncCloudProcessEvent(true). With auto sync off, the
        // confirm dialog decides, and its yes button posts SyncCloudProcessEvent(false).
        if (networkInfo != null && networkInfo.isNetworkAvailable() ) {
            showEmptyView(getString(R.string.data_need_sync_to_cloud),false);
            if (PreferenceHelper.getInstance().getAutoSync()) {
                if (PreferenceHelper.getInstance().getDataPolicyVersion() == -1) {
                    showEmptyView(getString(R.string.need_to_sign_datapolicy),false);
                    showSignDataPolicyDialog();
                } else {
                    showEmptyView(getString(R.string.data_need_to_upgrade),false);
                    EventBus.getDefault().post(new SyncCloudProcessEvent(true));
                }
            } else {
                showSyncCloudConfirmDialog();
            }
        } else {
            showEmptyView(getString(R.string.no_network),false);
        }
    }

    @Override
    protected void onRecordNeedUpdate(){
        showEmptyView(getString(R.string.data_need_to_upgrade), false);
        // Paging stays off until CloudgetEcgDataFinishEvent turns it back on, so targetRecord does
        // not change while the request for its data is outstanding.
        setBtnPageClickable(false);

        GetRecordParamVo paramVo = new GetRecordParamVo();
        paramVo.setToken(srAccountInfo.getAccessToken());
        paramVo.setAccountUid(srAccountInfo.getAccountUid());
        paramVo.setSynchedId(targetRecord.getSynchedId());
        getEcgData(paramVo);
    }

    private void getEcgData(GetRecordParamVo paramVo){
        // The request goes out over EventBus and its result returns through the
        // CloudgetEcgDataFinishEvent handler below; the progress message stays up until then.
        EventBus.getDefault().post(new CloudRequestEcgDataEvent(paramVo));
        showEmptyView(getString(R.string.need_to_upgrade_pulse_wave), true);
    }

    /**
     * Buttons are re-enabled whatever the outcome. An rc of -1 draws flat zero waveforms under a
     * network-failure message, -2 shows the token-error logout warning, and any other rc hides the
     * message and draws the returned ECG and pulse data.
     */
    public void onEventMainThread(CloudgetEcgDataFinishEvent event){
        setBtnPageClickable(true);

        HttpResponseEcgDataVo resp = event.getEcgDataVo();

        if(resp.getRc() == -1){
            setZeroEcgWaveform();
            showEmptyView(getString(R.string.fail_to_connect_to_network),false);
        }else if(resp.getRc() == -2){
            /* access_token error, logout request*/
            showTokenErrorLogoutWarning();
        }else {
            hideEmptyView();
            setCloudEcg(resp.getEcgData());
            setCloudPulse(resp.getPulseData());
        }
    }

    public void onEventMainThread(CloudSyncFinishEvent event){
        // After a successful or already-done sync, records are reloaded from the database so
        // MeasureRecordManager's list reflects the sync before the local waveform is drawn. On
        // other codes, a record the database already shows as synced is still drawn; -9 asks for
        // the data policy, and anything else shows the network-failure message.
        if(event.getRc() == 0 || event.getRc() == 1) { /* 0: success sync, 1: already sync */
            MeasureRecordManager.getInstance().loadRecordsFromDB();
            hideEmptyView();
            updateWaveform();
        }else if(isRecordSynced()){
            updateWaveform();
        }else if(event.getRc() == -9){
            showEmptyView(getString(R.string.need_to_sign_datapolicy),false);
        }else{
            showEmptyView(getString(R.string.fail_to_connect_to_network),false);
        }
    }

    private void showSyncCloudConfirmDialog(){
        // Yes starts a sync with a false flag, unlike the true flag used by auto sync; no leaves
        // the need-sync message in place.
        new AlertDialog.Builder(getContext())
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(R.string.upload)
                .setMessage(R.string.reallyupload)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        EventBus.getDefault().post(new SyncCloudProcessEvent(false));
                    }
                })
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showEmptyView(getString(R.string.data_need_sync_to_cloud),false);
                    }
                })
                .show();
    }

    private void showSignDataPolicyDialog(){
        // The dialog cannot be dismissed by back or outside taps, so the user must pick; yes opens
        // DataPolicyActivity and no keeps the sign-policy message showing.
        new AlertDialog.Builder(getContext())
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(R.string.datapolicy_expired)
                .setMessage(R.string.need_to_sign_datapolicy)
                .setCancelable(false)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), DataPolicyActivity.class);
                        startActivity(intent);
                    }
                })
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showEmptyView(getString(R.string.need_to_sign_datapolicy),false);
                    }
                })
                .show();
    }
}
