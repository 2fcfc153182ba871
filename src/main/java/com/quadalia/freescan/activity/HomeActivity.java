package com.quadalia.freescan.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTabHost;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import com.cynovia.api.bluetooth.ADLog;
import com.flurry.android.FlurryAgent;
import com.quadalia.freescan.CloudService;
import com.quadalia.freescan.FreescanManager;
import com.quadalia.freescan.R;
import com.quadalia.freescan.SystemData;
import com.quadalia.freescan.api.ApiGetNotifications;
import com.quadalia.freescan.api.ApiUpdateUserNotifiesStatus;
import com.quadalia.freescan.api.base.FreescanApiListener;
import com.quadalia.freescan.api.vo.NotificationVo;
import com.quadalia.freescan.db.DatabaseHandler;
import com.quadalia.freescan.event.FreeScanBTInitCompleteEvent;
import com.quadalia.freescan.event.FreeScanGetAllRecordFinishEvent;
import com.quadalia.freescan.event.FreeScanGetRecordEvent;
import com.quadalia.freescan.event.FreeScanPairedFailEvent;
import com.quadalia.freescan.event.FreeScanSyncAbortEvent;
import com.quadalia.freescan.event.FreescanUpdateUnReadNotificationCountEvent;
import com.quadalia.freescan.event.MeasureRecordLoadCompletedEvent;
import com.quadalia.freescan.event.cloud.CloudDownloadFinishEvent;
import com.quadalia.freescan.event.cloud.CloudIsCloudSyncEvent;
import com.quadalia.freescan.event.cloud.CloudRequestDownloadEvent;
import com.quadalia.freescan.event.cloud.CloudSyncFinishEvent;
import com.quadalia.freescan.fragment.FragmentBase;
import com.quadalia.freescan.fragment.tabcontainer.TabCoachFragment;
import com.quadalia.freescan.fragment.tabcontainer.TabMeasureFragment;
import com.quadalia.freescan.fragment.tabcontainer.TabMyGroupFragment;
import com.quadalia.freescan.fragment.tabcontainer.TabSettingFragment;
import com.quadalia.freescan.models.MeasureRecord;
import com.quadalia.freescan.models.TOpResult;
import com.quadalia.freescan.util.AppPreferences;
import com.quadalia.freescan.util.CustomMessageUtil;
import com.quadalia.freescan.util.FlurryUtils;
import com.quadalia.freescan.util.MeasureRecordManager;
import com.quadalia.freescan.util.NetworkStatusUtil;
import com.quadalia.freescan.util.SRAccountInfo;
import com.quadalia.freescan.vo.GetRecordParamVo;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import q.rorbin.badgeview.QBadgeView;

public class HomeActivity extends FreescanActivityBase {

    private final static String TAG = "HomeActivity";


    private boolean isNeedCheckDownloadCloud = true;
    private boolean isDownloadDialogClicked = false;

    private AlertDialog dialogUpdateNotification;
    private AlertDialog downloadDialog;

    private FragmentTabHost fragmentTabHost;
    QBadgeView badgeView;
    ImageView imageViewMessage;
    private String preTab = null;
    private ProgressDialog progressBarDialog = null;
    private ImageView imgSync;
    private TextView labelSync;
    private FreescanManager freescanManager;

    /**
     * Both outcomes refresh the badge from the local unread count, so it stays current even when
     * the fetch fails.
     */
    private FreescanApiListener apiNotificationListener = new FreescanApiListener() {

        @Override
        public void onAPISuccess() {
            badgeView.setBadgeNumber(new DatabaseHandler().getNotificationUnReadCount());
        }

        @Override
        public void onAPIError(int rc, String msg) {
            badgeView.setBadgeNumber(new DatabaseHandler().getNotificationUnReadCount());
        }
    };

    private ArrayList<NotificationVo> notificationVos = new ArrayList<>();
    private ApiGetNotifications apiGetNotifications;
    private ApiUpdateUserNotifiesStatus apiUpdateUserNotifiesStatus;


    /**
     * Built here so it exists before onResume starts it. Its callbacks use badgeView, which
     * onCreate assigns through initTab.
     */
    public HomeActivity() {
        apiGetNotifications = new ApiGetNotifications(this, apiNotificationListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Must follow setContentView, because it looks up views in that layout.
        initUIComponent();


        freescanManager = FreescanManager.getInstance(this);

        freescanManager.updateAccountInfo();
        freescanManager.updateLatestVersion();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each handled request code re-clicks the sync button only if the condition it checks now
        // holds. resultCode is ignored and the state is read again instead. Any other code goes to
        // the base class.
        switch (requestCode) {
            case 2:
                if (mBluetoothAdapter.isEnabled()) {
                    imgSync.performClick();
                }
                break;

            case 4:
                if (isGPSEnable()) {
                    imgSync.performClick();
                }
                break;

            case 16061:
                if (checkAppLocationPermission(false)) {
                    imgSync.performClick();
                }
                break;

            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> list) {
        // Other request codes are ignored here and are not passed on.
        switch (requestCode) {
            // enable bluetooth permission only in home page
            case 3:
                imgSync.performClick();
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        FlurryAgent.onStartSession(this);
        startBTHandlerService();
        startService(CloudService.class);
        // Pairing can change in other activities, such as the pairing list, so the label is
        // refreshed each time the activity starts.
        updatePairStatus();
    }

    @Override
    protected void onResume() {
        Log.d(TAG, "onResume");
        super.onResume();
        // greenrobot EventBus throws when the same subscriber is registered twice, so registration
        // is guarded on every resume.
        if (!EventBus.getDefault().isRegistered(mContext)) {
            EventBus.getDefault().register(mContext);
        }
        checkDataStatus();
        queryNotificationUnReadCount();

    }


    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    /**
     * The data-policy dialog takes precedence over everything else. The critical-update dialog is
     * shown at most once per FreescanManager instance, and never after the user ticks "don't
     * show". While that dialog is up, the sync check is left to its dismiss listener.
     */
    private void checkDataStatus() {
        if (!isNeedToShowDataPolicy()) {
            if (!AppPreferences.getAppPref(HomeActivity.this).isCriticalUpdateRead() && !freescanManager.isUpdateNotificationShown) {
                showUpdateNotification();
            } else {
                if (!isUpdateNotificationShowing()) {
                    checkDataSyncStatus();
                }
            }
            // Set on every pass that gets past the data-policy check, including when the dialog
            // was not needed.
            freescanManager.isUpdateNotificationShown = true;
        }
    }

    private boolean isUpdateNotificationShowing() {
        return dialogUpdateNotification != null && dialogUpdateNotification.isShowing();
    }

    /**
     * The progress dialog stays up while any of the three sync flags is set. The download prompt
     * is checked only for a logged-in account, but the first-login flag is cleared either way.
     */
    private void checkDataSyncStatus() {
        if (freescanManager.isLoggedIn()) {
            if (SystemData.IsRecordSync || SystemData.getIsCloudSync() || SystemData.isDataPolicySync) {
                showSyncProgressDialog();
            } else {
                dismissProgressDialog();
            }

            if (SystemData.isCloudUpload) {

            }
            checkDownloadCloud();
        }
        preferenceHelper.setFirstTimeLogin(false);

    }

    /**
     * The guard prevents stacking a second copy. Any kind of dismissal runs the listener: a ticked
     * box persists the "don't show" choice, and the sync check then resumes.
     */
    private void showUpdateNotification() {
        if (!isUpdateNotificationShowing()) {
            View view = LayoutInflater.from(this).inflate(R.layout.dialog_update_notification, null);
            TextView labelContent = (TextView) view.findViewById(R.id.dialog_content);
            labelContent.setText(CustomMessageUtil.getHtmlSpanned(this,
                    R.string.critical_update_content, R.dimen.dialog_spannable_icon_size));
            final CheckBox viewCheck = (CheckBox) view.findViewById(R.id.dialog_check);

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.critical_update_notification);
            builder.setView(view);
            builder.setCancelable(true);
            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (viewCheck.isChecked()) {
                        FlurryAgent.logEvent("update_dont_show");
                        AppPreferences.getAppPref(HomeActivity.this).setCriticalUpdateRead(true);
                    }
                    checkDataSyncStatus();
                }
            });
            dialogUpdateNotification = builder.show();
        }
    }


    @Override
    public void onBackPressed() {
        // Nested fragments are popped first. When nothing pops and a device is connected, the user
        // is asked to disconnect instead of the app exiting. Otherwise the app exits.
        if (!popNestedFragment()) {
            if (freescanDeviceController.isConnected()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setMessage(R.string.dialog_disconnect_freescan);
                builder.setPositiveButton(R.string.btn_disconnect, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                disableSyncLock();
                                freescanDeviceController.disconnectDevice();
                            }
                        });

                    }
                });
                builder.setNegativeButton(R.string.btn_cancel, null);
                builder.create().show();
            } else {
                Log.d(TAG, "exitApp");
                exitApp();
            }
        }
    }

    /**
     * Walks from the current tab's fragment down through each fragment hosted in
     * R.id.nested_fragment to the deepest one. If that fragment's parent has back-stack entries,
     * one is popped. When the parent holds exactly one entry and its arguments carry "root" =
     * true, the grandparent's stack is popped instead, so the whole root container goes. Otherwise
     * the tab container is popped only when it holds more than one entry, which keeps its first
     * entry. Returns true when something was popped.
     */
    private boolean popNestedFragment() {
        boolean isTopFragment = false;
        Fragment currentTabFragment = getSupportFragmentManager().findFragmentById(R.id.realtabcontent);

        FragmentManager currentTabNestedFragmentManager = currentTabFragment.getChildFragmentManager();
        Fragment childRootFragment = currentTabNestedFragmentManager.findFragmentById(R.id.nested_fragment);
        FragmentManager childRootFragmentManager = childRootFragment.getChildFragmentManager();
        Fragment nestedChildFragment = childRootFragmentManager.findFragmentById(R.id.nested_fragment);

        while (nestedChildFragment != null) {
            FragmentManager nestedChildFragmentManager = nestedChildFragment.getChildFragmentManager();
            Fragment nestedChildFragmentTemp = nestedChildFragmentManager.findFragmentById(R.id.nested_fragment);
            if (nestedChildFragmentTemp != null)
                nestedChildFragment = nestedChildFragmentTemp;
            else
                break;
        }

        if (nestedChildFragment != null && nestedChildFragment.getParentFragment().getChildFragmentManager().getBackStackEntryCount() > 0) {
            Fragment parentFragment = nestedChildFragment.getParentFragment();
            if (parentFragment.getChildFragmentManager().getBackStackEntryCount() == 1 && parentFragment.getArguments().getBoolean("root", false)) {
                parentFragment.getParentFragment().getChildFragmentManager().popBackStack();
            } else {
                parentFragment.getChildFragmentManager().popBackStack();
            }
            isTopFragment = true;
        } else if (childRootFragment != null && childRootFragment.getParentFragment().getChildFragmentManager().getBackStackEntryCount() > 1) {
            childRootFragment.getParentFragment().getChildFragmentManager().popBackStack();
            isTopFragment = true;
        }

        return isTopFragment;
    }

    /**
     * Shows the expired-policy dialog as a side effect and returns true so the caller stops. After
     * the policy is accepted, onAcceptDataPolicyAPISuccess runs checkDataStatus again.
     */
    private boolean isNeedToShowDataPolicy() {
        boolean isExpired = false;
        if (preferenceHelper.isDataPolicyExpired()) {
            showDataPolicyExpiredDialog(false);
            isExpired = true;
        }
        return isExpired;
    }

    @Override
    protected void onGetDataPolicyAPIErrorTokenExpired() {
        showTokenErrorLogoutWarning();
    }

    @Override
    protected void onAcceptDataPolicyAPISuccess() {
        checkDataStatus();
    }

    /**
     * The prompt appears only while bNeedDownload is set, and both answers clear the flag, so it
     * is asked once. If "yes" finds no network, the flag is already cleared and the prompt does
     * not come back. It cannot be cancelled, so the user must choose.
     */
    private void checkDownloadCloud() {
        if (SystemData.bNeedDownload) {

            if (downloadDialog == null || !downloadDialog.isShowing()) {
                isDownloadDialogClicked = false;
                downloadDialog = new AlertDialog.Builder(HomeActivity.this)
                        .setMessage(getString(R.string.dialog_download_records))
                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                SystemData.bNeedDownload = false;
                                ADLog.d(TAG, "SystemData.bNeedDownload = " + SystemData.bNeedDownload);
                                if (NetworkStatusUtil.isNetworkAvailable(HomeActivity.this, true)) { //check network
                                    Log.d(TAG, "without network in download status");
                                    // Set before the request is posted so the three-flag sync
                                    // check keeps the progress dialog up during the download.
                                    SystemData.setIsCloudSync(true);
                                    Log.d(TAG, "start download, set SystemData.isCloudSync=true");
                                    doDownloadProcess();
                                }
                            }
                        })
                        .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                                SystemData.bNeedDownload = false;
                            }
                        })
                        .setCancelable(false)
                        .show();

            }

        }
    }


    /**
     * Posts the download request on the EventBus. The outcome comes back as
     * CloudDownloadFinishEvent.
     */
    private void doDownloadProcess() {
        SRAccountInfo srAccountInfo = new SRAccountInfo(mContext);

        GetRecordParamVo paramVo = new GetRecordParamVo();
        paramVo.setToken(srAccountInfo.getAccessToken());
        paramVo.setAccountUid(srAccountInfo.getAccountUid());

        EventBus.getDefault().post(new CloudRequestDownloadEvent(paramVo));
    }

    private void showDownloadRecords(List<MeasureRecord> records) {
        MeasureRecordManager.getInstance().setRecords(records);
        ADLog.d(TAG, "showDownloadRecords=" + (records != null ? records.size() : 0));
    }


    /**
     * The progress dialog is kept while a device record sync is still running.
     */
    private void disableSyncLock() {
        Log.d(TAG, "GGG disableSyncLock...");
        if (!SystemData.IsRecordSync) {
            dismissProgressDialog();
        }
    }

    /**
     * Brings the progress dialog back if a device record sync is in progress, and refreshes the
     * pair label.
     */
    public void onEventMainThread(FreeScanBTInitCompleteEvent event) {
        Log.d(TAG, "FreeScanBTInitCompleteEvent show sync dialog " + SystemData.IsRecordSync);
        if (SystemData.IsRecordSync) {
            showSyncProgressDialog();
        } else {
            disableSyncLock();
        }
        updatePairStatus();
    }

    public void onEventMainThread(FreescanUpdateUnReadNotificationCountEvent event) {
        badgeView.setBadgeNumber(new DatabaseHandler().getNotificationUnReadCount());
    }

    public void onEventMainThread(FreeScanGetRecordEvent event) {
        updateProgressMessage(getString(R.string.dialog_freescan_sync), freescanDeviceController.getFetchIndex(true), freescanDeviceController.getTotalCount(true));
    }

    public void onEventMainThread(FreeScanGetAllRecordFinishEvent event) {
        disableSyncLock();
    }

    public void onEventMainThread(FreeScanSyncAbortEvent event) {
        ADLog.d(TAG, "FreeScanSyncAbortEvent");
        disableSyncLock();

    }


    public void onEventMainThread(MeasureRecordLoadCompletedEvent event) {
        Log.d(TAG, "GGG MeasureRecordLoadCompletedEvent");
        dismissProgressDialog();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onEventMainThread(final FreeScanPairedFailEvent event) {
        Log.d(TAG, "GGG FreeScanPairedFailEvent");
        dismissProgressDialog();
    }

    /**
     * rc 0 toasts the number of downloaded records and stores them, with a null list counted as 0
     * (for example "<msg_download> 12 <msg_record>"). rc -1 shows a sync error and rc -2 the
     * token-expired logout warning. Unlisted codes are only logged.
     */
    public void onEventMainThread(CloudDownloadFinishEvent event) {
        ADLog.d(TAG, "CloudDownloadFinishEvent");
        TOpResult<List<MeasureRecord>> result = event.getOpResult();
        switch (result.getRc()) {
            case 0:
                List<MeasureRecord> m_records = result.getResult();
                int recordCount = (m_records != null) ? m_records.size() : 0;
                Toast.makeText(mContext, getString(R.string.msg_download) + " " + recordCount + " " + getString(R.string.msg_record), Toast.LENGTH_LONG).show();


                showDownloadRecords(m_records);

                break;
            case -1:
                Toast.makeText(HomeActivity.this, R.string.rsp_cloud_sync_error, Toast.LENGTH_LONG).show();
                break;
            case -2:
                showTokenErrorLogoutWarning();
                break;
            case -25:
                Toast.makeText(HomeActivity.this, R.string.no_network, Toast.LENGTH_SHORT).show();
            default:
                Log.d(TAG, "CloudDownloadFinishEvent rc " + result.getRc());
        }
        Log.d(TAG, "finish download, set SystemData.isCloudSync=false");
    }

    /**
     * The progress dialog is dismissed whatever the result. rc -9 brings up the data-policy dialog
     * only while the activity is visible.
     */
    public void onEventMainThread(CloudSyncFinishEvent event) {
        Log.d(TAG, "GGG CloudSyncFinishEvent");
        dismissProgressDialog();
        if (event.getRc() == -2) {
            showTokenErrorLogoutWarning();
        } else if (event.getRc() == -9) {
            if (!isInvisible) {// only while the activity is visible
                showDataPolicyExpiredDialog(false);
            }
        }
    }

    /**
     * The same three-flag rule as in checkDataSyncStatus.
     */
    public void onEventMainThread(CloudIsCloudSyncEvent event) {
        if (SystemData.IsRecordSync || SystemData.getIsCloudSync() || SystemData.isDataPolicySync) {
            showSyncProgressDialog();
        } else {
            dismissProgressDialog();
        }
    }


    private void initUIComponent() {
        labelSync = (TextView) findViewById(R.id.label_tab_sync);
        imgSync = (ImageView) findViewById(R.id.img_tab_sync);

        initTab();

        // When paired (a pass key exists), the Bluetooth requirements are checked before the sync
        // page opens. Requirement screens come back through onActivityResult or
        // onPermissionsGranted, which click this button again. When unpaired, the product list
        // opens so a device can be paired.
        imgSync.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (HomeActivity.this.preferenceHelper.isPassKeyExist()) {
                    FlurryAgent.logEvent("tab_sync");

                    if (checkAllBluetoothRequirements())     ///if no permission , come back again after when dialog appears.
                        launchInBTSyncPage();
                } else {
                    FlurryAgent.logEvent("tab_unpair");

                    Intent intent = new Intent(HomeActivity.this, ProductionListActivity.class);
                    startActivity(intent);
                }
            }
        });

    }

    /**
     * The badge is bound to the whole tab widget at START|TOP, then shifted right onto the third
     * tab's icon (index 2, the MY_PLAN tab). The shift is the icon's right edge in tab-host
     * coordinates minus a quarter of its width: with a right edge at 540 px and a width of 96 px,
     * the offset is 540 - 24 = 516.
     */
    private void initBadgeUnReadNotificaionCount(final int nUnReadCount) {
        TabWidget tabWidget = fragmentTabHost.getTabWidget();
        imageViewMessage = (ImageView) fragmentTabHost.getTabWidget().getChildAt(2).findViewById(R.id.img_tab);
        ViewTreeObserver vto = imageViewMessage.getViewTreeObserver();
        // This runs on a later draw pass, after badgeView has been assigned below, and removes
        // itself after the first pass. The offset is therefore computed once and never updated on
        // later layouts.
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                int iconWidth = imageViewMessage.getWidth();
                Rect offsetViewBounds = new Rect();
                imageViewMessage.getDrawingRect(offsetViewBounds);
                fragmentTabHost.offsetDescendantRectToMyCoords(imageViewMessage, offsetViewBounds);
                badgeView.setGravityOffset(offsetViewBounds.right - iconWidth / 4, 0, false);
                imageViewMessage.getViewTreeObserver().removeOnPreDrawListener(this);
                return true;
            }
        });

        // Badge
        badgeView = new QBadgeView(this);
        badgeView.bindTarget(tabWidget);
        badgeView.setBadgeNumber(nUnReadCount);
        badgeView.setBadgeGravity(Gravity.START | Gravity.TOP);
    }

    /**
     * Sends the locally modified notifications (read or removed) to the server. Only on success is
     * each one marked synced, with removal taking precedence over read. A notification that is
     * neither removed nor read "Y" stays as it is. On error nothing is marked, so the same entries
     * are sent again on the next call.
     */
    public void updateNotificationStatus() {
        if (new DatabaseHandler().getNotificationModifiedCount() != 0) {
            // Captured once, so the success handler marks exactly the entries that were sent.
            final List<NotificationVo> listVo = new DatabaseHandler().getNotificationModifiedList();
            apiUpdateUserNotifiesStatus = new ApiUpdateUserNotifiesStatus(this, new FreescanApiListener() {

                @Override
                public void onAPISuccess() {
                    DatabaseHandler databaseHandler = new DatabaseHandler();
                    for (NotificationVo vo : listVo) {
                        if (vo.isNotificationRemoved == 1) {
                            databaseHandler.updateNotificationStatusRemovedSynced(vo.msgId);
                        } else {
                            if (vo.read.equals("Y")) {
                                databaseHandler.updateNotificationStatusReadSynced(vo.msgId);
                            }
                        }
                    }
                }

                @Override
                public void onAPIError(int rc, String msg) {
                    Log.w(TAG, "updateNotificationStatus error: " + msg);
                }
            });

            String accountUid = new SRAccountInfo(this).getAccountUid();
            apiUpdateUserNotifiesStatus.setRequestData(accountUid, listVo);
            apiUpdateUserNotifiesStatus.start();
        }
    }

    private void initTab() {
        fragmentTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        FragmentTabHost tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        tabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);

        fragmentTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            public void onTabChanged(String tabId) {

                // Leaving MY_PLAN pushes locally modified notification states to the server.
                if (preTab != null && preTab.equals("MY_PLAN") && !tabId.equals("MY_PLAN")) {
                    updateNotificationStatus();
                }

                ADLog.d(TAG, "onTabChanged fragmentTabHost.getCurrentTab() = " + tabId);
                // Signed-out users cannot stay on MEASUREMENT or MY_GROUP: the host is sent back
                // to preTab and the login page opens. That nested setCurrentTabByTag re-enters
                // this listener. preTab changes only on accepted tabs.
                if (!getAccountInfo().getIsAuthed() && (tabId.equals("MEASUREMENT") || tabId.equals("MY_GROUP"))) {
                    fragmentTabHost.setCurrentTabByTag(preTab);
                    launchInAppLoginPage();
                } else {
                    preTab = fragmentTabHost.getCurrentTabTag();
                }
                FlurryUtils.logTabEvent(tabId);
            }
        });

        // The order of these addTab calls fixes the child indexes: initBadgeUnReadNotificaionCount
        // uses 2, and onConfigurationChanged relabels 0 to 3.
        fragmentTabHost.addTab(
                fragmentTabHost.newTabSpec("MEASUREMENT").setIndicator(getViewIndicator(R.drawable.selector_tab_mydata, R.string.tab_my_data)),
                TabMeasureFragment.class, null);
        fragmentTabHost.addTab(
                fragmentTabHost.newTabSpec("MY_GROUP").setIndicator(getViewIndicatorLeft(R.drawable.selector_tab_friends, R.string.title_friend)),
                TabMyGroupFragment.class, null);
        fragmentTabHost.addTab(
                fragmentTabHost.newTabSpec("MY_PLAN").setIndicator(getViewIndicatorRight(R.drawable.selector_tab_coach, R.string.header_message)),
                TabCoachFragment.class, null);
        fragmentTabHost.addTab(
                fragmentTabHost.newTabSpec("SETTINGS").setIndicator(getViewIndicator(R.drawable.selector_tab_settings, R.string.settings)),
                TabSettingFragment.class, null);
        setDefaultTab();
        // Must run after all four tabs are added, since it reads tab child 2.
        initBadgeUnReadNotificaionCount(new DatabaseHandler().getNotificationUnReadCount());
    }

    /**
     * The createTimestamp of the last stored notification is sent as the since-point, or null when
     * none are stored.
     */
    private void queryNotificationUnReadCount() {

        notificationVos.clear();
        notificationVos.addAll(new DatabaseHandler().getNotificationList());

        String accountUid = new SRAccountInfo(mContext).getAccountUid();
        if (notificationVos.isEmpty()) {
            apiGetNotifications.setRequestData(accountUid, null);
        } else {
            apiGetNotifications.setRequestData(accountUid, notificationVos.get(notificationVos.size() - 1).createTimestamp);
        }
        apiGetNotifications.start();
    }

    /**
     * The sync button shows "sync" when a pass key exists and "pair" otherwise.
     */
    private void updatePairStatus() {
        if (preferenceHelper.isPassKeyExist()) {
            labelSync.setText(getString(R.string.tab_sync));
            imgSync.setSelected(true);
        } else {
            labelSync.setText(getString(R.string.tab_pair));
            imgSync.setSelected(false);
        }
    }

    /**
     * Signed-out users start on MY_PLAN because the other two data tabs need a login. preTab
     * matches the start tab so redirects return there.
     */
    private void setDefaultTab() {
        if (!getAccountInfo().getIsAuthed()) {
            fragmentTabHost.setCurrentTabByTag("MY_PLAN");
            preTab = "MY_PLAN";
        } else {
            fragmentTabHost.setCurrentTabByTag("MEASUREMENT");
            preTab = "MEASUREMENT";
        }
    }

    private void launchInAppLoginPage() {
        Intent returnIntent = new Intent(this, AccountLoginActivity.class);
        returnIntent.putExtra("isNeedShowSkip", false);
        startActivity(returnIntent);
    }

    private void launchInBTSyncPage() {
        Intent returnIntent = new Intent(this, BTConnectActivity.class);
        startActivity(returnIntent);
    }

    private View getViewIndicator(int iconRes, int stringRes) {
        View viewIndicator = getLayoutInflater().inflate(R.layout.view_indicator, null);
        ImageView tabIcon = (ImageView) viewIndicator.findViewById(R.id.img_tab);
        TextView tabString = (TextView) viewIndicator.findViewById(R.id.label_tab);
        tabIcon.setImageResource(iconRes);
        tabString.setText(stringRes);

        return viewIndicator;
    }

    private View getViewIndicatorLeft(int iconRes, int stringRes) {
        View viewIndicator = getLayoutInflater().inflate(R.layout.view_indicator_left, null);
        ImageView tabIcon = (ImageView) viewIndicator.findViewById(R.id.img_tab);
        TextView tabString = (TextView) viewIndicator.findViewById(R.id.label_tab);
        tabIcon.setImageResource(iconRes);
        tabString.setText(stringRes);

        return viewIndicator;
    }

    private View getViewIndicatorRight(int iconRes, int stringRes) {
        View viewIndicator = getLayoutInflater().inflate(R.layout.view_indicator_right, null);
        ImageView tabIcon = (ImageView) viewIndicator.findViewById(R.id.img_tab);
        TextView tabString = (TextView) viewIndicator.findViewById(R.id.label_tab);
        tabIcon.setImageResource(iconRes);
        tabString.setText(stringRes);

        return viewIndicator;
    }

    /**
     * The menu is rebuilt from scratch by the current tab's fragment each time. The cast requires
     * every tab fragment to be a FragmentBase.
     */
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.clear();
        FragmentBase currentTabFragment = (FragmentBase) getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
        if (currentTabFragment != null) {
            currentTabFragment.onActivityPrepareOptionMenu(menu);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        FragmentBase currentTabFragment = (FragmentBase) getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
        if (currentTabFragment != null) {
            currentTabFragment.onActivityOptionsItemSelected(menuItem);
        }
        return super.onOptionsItemSelected(menuItem);
    }


    /**
     * Tab labels are set again by index for the new configuration's strings. The indexes must
     * match the addTab order.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ((TextView) fragmentTabHost.getTabWidget().getChildAt(0).findViewById(R.id.label_tab)).setText(R.string.tab_my_data);
        ((TextView) fragmentTabHost.getTabWidget().getChildAt(1).findViewById(R.id.label_tab)).setText(R.string.title_friend);
        ((TextView) fragmentTabHost.getTabWidget().getChildAt(2).findViewById(R.id.label_tab)).setText(R.string.header_message);
        ((TextView) fragmentTabHost.getTabWidget().getChildAt(3).findViewById(R.id.label_tab)).setText(R.string.settings);


        updatePairStatus();
    }

    /** The signed-in account's cloud token, for the fragments hosted here. */
    public String getToken() {
        return freescanManager.getToken();
    }

    public boolean isUserLogin() {
        return freescanManager.isLoggedIn();
    }

}
