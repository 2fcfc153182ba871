/*
 * Shared base for the app's screens. onCreate fetches the singletons every subclass uses and
 * registers the screen with the default EventBus. onStart and onStop flip isInvisible, and
 * onDestroy unregisters the screen and dismisses the dialogs it still holds. Accepting the data
 * policy runs two calls in a row: ApiGetDataPolicy, then ApiAcceptDataPolicy with the fetched
 * version; SystemData.isDataPolicySync stays true until one of them ends it. The Bluetooth check
 * tests the adapter, its enable state, the location permission and the location providers in that
 * order, stopping at the first gap and asking the system for it. If a finishing screen pauses with
 * a device error still open, the error is carried in a static field to the next screen that
 * starts.
 */
package com.quadalia.freescan.activity;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.cynovia.api.bluetooth.ADLog;
import com.facebook.login.LoginManager;
import com.quadalia.freescan.BTHandlerService;
import com.quadalia.freescan.FreescanDeviceController;
import com.quadalia.freescan.R;
import com.quadalia.freescan.SystemData;
import com.quadalia.freescan.api.ApiAcceptDataPolicy;
import com.quadalia.freescan.api.ApiGetDataPolicy;
import com.quadalia.freescan.api.ApiLogoutClearToken;
import com.quadalia.freescan.api.base.FreescanApiListener;
import com.quadalia.freescan.event.FreeScanAlertEvent;
import com.quadalia.freescan.event.FreeScanPairedFailEvent;
import com.quadalia.freescan.models.TConst;
import com.quadalia.freescan.util.MeasureRecordManager;
import com.quadalia.freescan.util.NetworkStatusUtil;
import com.quadalia.freescan.util.PreferenceHelper;
import com.quadalia.freescan.util.SRAccountInfo;
import com.quadalia.freescan.view.DataPolicySpannable;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the app's activities: toolbar, progress and alert dialogs, the data-policy and
 * token-expiry gates, logout, Bluetooth and permission checks. Each activity is an EventBus
 * subscriber from onCreate to onDestroy, so its onEventMainThread handlers run while it lives;
 * isInvisible tells whether it is on screen.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Log tag used by doLogout; a subclass sees this value unless it declares its own.
     */
    protected static final String TAG = "BaseActivity";

    /** Request codes: Bluetooth enable 2, location permission 3, location settings 4, camera 5, app settings 16061. */
    private static final int REQUEST_ENABLE_BT = 2;
    private static final int REQUEST_PERMISSION_LOCATION = 3;
    private static final int REQUEST_LOCATION_SETTINGS = 4;
    private static final int REQUEST_PERMISSION_CAMERA = 5;
    private static final int REQUEST_APP_SETTINGS = 16061;

    /**
     * Set to this in onCreate and null before that.
     */
    protected Activity mContext;
    protected PreferenceHelper preferenceHelper;
    protected Toolbar toolbar;
    protected FreescanDeviceController freescanDeviceController;
    protected BluetoothAdapter mBluetoothAdapter;
    /**
     * Starts as true and is false only between onStart and onStop, so a screen that is created but
     * not yet started counts as hidden.
     */
    protected boolean isInvisible = true;

    /**
     * Null whenever this screen shows no progress dialog, because dismissProgressDialog always
     * clears it.
     */
    private ProgressDialog progressDialog;
    private AlertDialog dataPolicyDialog;
    private AlertDialog tokenErrorDialog;
    /**
     * Kept as a field so the fetch's success listener can read the version it fetched.
     */
    private ApiGetDataPolicy apiGetDataPolicy;
    /**
     * The last device-error alert; onPause reads its message text back to hand it on.
     */
    private AlertDialog btErrorDialog;
    /** A device error left open on a screen that closed: the next screen to start shows it. */
    private static String unreadBTErrorMsg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        preferenceHelper = PreferenceHelper.getInstance();
        freescanDeviceController = FreescanDeviceController.getInstance();
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Registering a subscriber that is already registered makes EventBus throw, so the state
        // is checked first.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        isInvisible = false;
        // The message is shown once and then cleared, so only the first screen to start after the
        // finished one sees it.
        if (unreadBTErrorMsg != null) {
            btErrorDialog = showAlertDialog(unreadBTErrorMsg);
            unreadBTErrorMsg = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only a finishing screen hands the error on; a screen that merely goes to the background
        // keeps its own dialog. The text is read from the dialog's standard message view.
        if (isFinishing() && btErrorDialog != null && btErrorDialog.isShowing()) {
            unreadBTErrorMsg = ((TextView) btErrorDialog.findViewById(android.R.id.message)).getText().toString();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        isInvisible = true;
    }

    @Override
    protected void onDestroy() {
        // Unregistering first stops event handlers from opening dialogs while teardown closes
        // them; dialogs left open would outlive the destroyed window.
        EventBus.getDefault().unregister(this);
        dismissProgressDialog();
        if (btErrorDialog != null && btErrorDialog.isShowing()) {
            btErrorDialog.dismiss();
        }
        if (tokenErrorDialog != null && tokenErrorDialog.isShowing()) {
            tokenErrorDialog.dismiss();
        }
        if (dataPolicyDialog != null && dataPolicyDialog.isShowing()) {
            dataPolicyDialog.dismiss();
        }
        super.onDestroy();
    }

    //******************************** Toolbar ********************************

    /**
     * toolbar must be assigned before this call; its layout holds the title view toolbar_title.
     */
    protected void initToolbar(String toolbarTitle, boolean bEnableBackButton) {
        // The action bar's own title and subtitle are cleared so that only the custom
        // toolbar_title view shows text.
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(null);
        getSupportActionBar().setSubtitle(null);
        setToolbarTitle(toolbarTitle);
        // The back icon is always set, and the two calls after it decide whether it shows and
        // responds.
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);
        getSupportActionBar().setHomeButtonEnabled(bEnableBackButton);
        getSupportActionBar().setDisplayHomeAsUpEnabled(bEnableBackButton);
    }

    protected void setToolbarTitle(String title) {
        TextView tv = (TextView) toolbar.findViewById(R.id.toolbar_title);
        tv.setText(title);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up is handled as back.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    //******************************** Dialogs ********************************

    /**
     * One progress dialog per activity: a second call while it shows only changes its texts.
     */
    protected void showProgressDialog(String title, String message) {
        // A finishing activity cannot host a new dialog window, so the call is dropped.
        if (isFinishing()) {
            return;
        }
        // A new dialog is built when none exists or the last one was closed. It is not cancelable,
        // so only dismissProgressDialog closes it.
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = new ProgressDialog(this, R.style.DialogStyle);
            progressDialog.setCancelable(false);
            progressDialog.setTitle(title);
            progressDialog.setMessage(message);
            progressDialog.show();
        } else {
            progressDialog.setTitle(title);
            progressDialog.setMessage(message);
        }
    }

    protected void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Cleared even when nothing was showing, so the next showProgressDialog builds a new
        // dialog.
        progressDialog = null;
    }

    /**
     * Device record progress, e.g. "Syncing... 3/12".
     */
    protected void updateProgressMessage(String message, int index, int total) {
        // Leaves the title empty and reuses the dialog already shown, so each record only updates
        // the text.
        showProgressDialog("", message + " " + index + "/" + total);
    }

    /**
     * Shown while a device record sync, a cloud sync or the data-policy acceptance runs.
     */
    protected void showSyncProgressDialog() {
        // IsRecordSync true picks the device-sync text; every other case gets the cloud-sync text.
        showProgressDialog("", getString(SystemData.IsRecordSync ? R.string.dialog_freescan_sync : R.string.dialog_cloud_sync));
    }

    protected void showLoginDialog() {
        showLoginDialog(getString(R.string.dialog_loading));
    }

    protected void showLoginDialog(String message) {
        showProgressDialog(getString(R.string.header_login), message);
    }

    protected void showCreatingAccountDialog() {
        showProgressDialog(getString(R.string.header_sign_up), getString(R.string.dialog_loading));
    }

    protected void showResettingPWDialog() {
        showProgressDialog(getString(R.string.forgot_passowrd), getString(R.string.dialog_loading));
    }

    /**
     * OK only closes the dialog. The dialog is returned so callers can keep it, as the
     * btErrorDialog assignments do.
     */
    protected AlertDialog showAlertDialog(String message) {
        return new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(R.string.btn_ok, null)
                .show();
    }

    /**
     * The text comes from a string resource id. The dialog has no buttons, and since it is
     * cancelable by default, back closes it.
     */
    public void showIntroduceDialog(int iStringResource) {
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_intro, null);
        TextView description = (TextView) dialogView.findViewById(R.id.description);
        description.setText(iStringResource);
        new AlertDialog.Builder(this).setView(dialogView).show();
    }

    //******************************** Account ********************************

    protected SRAccountInfo getAccountInfo() {
        // A new SRAccountInfo over this context is built on each call, and nothing is cached here.
        return new SRAccountInfo(this);
    }

    protected String getAccountToken() {
        return getAccountInfo().getAccessToken();
    }

    protected boolean isNetworkAvailable(boolean showDialog) {
        return NetworkStatusUtil.isNetworkAvailable(this, showDialog);
    }

    /**
     * The server no longer accepts the token (rc -2): the user can only log in again.
     */
    public void showTokenErrorLogoutWarning() {
        // Several failing calls can each report an expired token; this guard keeps it to one
        // dialog.
        if (tokenErrorDialog != null && tokenErrorDialog.isShowing()) {
            return;
        }
        // Not cancelable, so OK is the only way out, and it always logs out.
        tokenErrorDialog = new AlertDialog.Builder(this)
                .setMessage(R.string.msg_token_expired)
                .setCancelable(false)
                .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        doAccountLogout();
                    }
                })
                .show();
    }

    /**
     * Ends the session on the server, clears this device's account data and opens the login page
     * as the only screen.
     */
    public void doAccountLogout() {
        // The server call has no listener and is not waited for; local data is cleared right after
        // it starts, whatever its result.
        new ApiLogoutClearToken(this, null).start();
        doLogout();

        // NEW_TASK with CLEAR_TASK removes every other screen in the task, so back cannot return
        // into the logged-out app.
        Intent intent = new Intent(this, AccountLoginActivity.class);
        intent.putExtra("isNeedShowSkip", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * Local part of the logout: the Facebook session, the account, the preferences (except the
     * last login name and password) and the records of this account.
     */
    protected void doLogout() {
        SRAccountInfo srAccountInfo = getAccountInfo();
        // Only Facebook accounts end a Facebook session; if that fails, the error is logged and
        // the rest of the logout still runs.
        if ("fb".equals(srAccountInfo.getAccountProvider())) {
            try {
                LoginManager.getInstance().logOut();
            } catch (Exception e) {
                ADLog.d(TAG, "Try to logout facebook error!");
            }
        }
        // The device is disconnected before the account data is cleared.
        freescanDeviceController.disconnectDevice();
        srAccountInfo.ClearAccountInfo();

        // The last login name and password are read before clearShareDb wipes the preferences and
        // are written back after it, so they survive the wipe.
        String lastLoginName = preferenceHelper.getLastLoginName();
        String lastPassword = preferenceHelper.getLastPassword();
        preferenceHelper.clearShareDb();
        preferenceHelper.setLastLoginName(lastLoginName);
        preferenceHelper.setLastPassword(lastPassword);

        // Records are deleted last, after the account and preferences are gone.
        MeasureRecordManager.getInstance().deleteAllRecord();
    }

    protected void exitApp() {
        // Finishes this activity and every activity below it in the task that shares its affinity.
        ActivityCompat.finishAffinity(this);
    }

    protected void startActivity(Class c) {
        startActivity(new Intent(this, c));
    }

    protected void startService(Class<?> c) {
        startService(new Intent(this, c));
    }

    protected void startBTHandlerService() {
        startService(BTHandlerService.class);
    }

    //******************************** Data policy ********************************

    /**
     * The user must accept the current data policy to go on. Accept fetches the server's version
     * and accepts it (onAcceptDataPolicyAPISuccess); decline calls onCancelDataPolicy.
     */
    public void showDataPolicyExpiredDialog(final boolean bCancelable) {
        // If the dialog is already up, a repeated request does nothing, so several expiry reports
        // still give one dialog.
        if (dataPolicyDialog != null && dataPolicyDialog.isShowing()) {
            return;
        }
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_intro, null);
        TextView description = (TextView) dialogView.findViewById(R.id.description);
        // A stored version of 0 or less means no policy was accepted yet, so the first-time text
        // is shown; any higher version gets the update text.
        description.setText(preferenceHelper.getDataPolicyVersion() <= 0
                ? DataPolicySpannable.getDataPolicyYetSpannableString(this)
                : DataPolicySpannable.getDataPolicyUpdateSpannableString(this));
        // the policy words open the data policy page
        description.setMovementMethod(LinkMovementMethod.getInstance());

        // bCancelable is carried through the accept and error paths, so a reshown dialog keeps the
        // same back-key behaviour.
        dataPolicyDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.data_policy)
                .setView(dialogView)
                .setCancelable(bCancelable)
                .setPositiveButton(R.string.btn_accept, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        acceptDataPolicy(bCancelable);
                    }
                })
                .setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onCancelDataPolicy();
                    }
                })
                .show();
    }

    private void acceptDataPolicy(final boolean bCancelable) {
        // With no network the accept is not attempted and the policy dialog is offered again.
        if (!isNetworkAvailable(true)) {
            // the clicked dialog closes after this call, so a new one is shown in its place
            dataPolicyDialog = null;
            showDataPolicyExpiredDialog(bCancelable);
            return;
        }
        // Set before the first call and cleared on every end: on accept success and on either
        // call's error in onDataPolicyAPIError.
        SystemData.isDataPolicySync = true;
        showProgressDialog("", getString(R.string.dialog_loading));

        // The second step is built first so that the fetch's success listener can start it.
        final FreescanApiListener acceptListener = new FreescanApiListener() {
            @Override
            public void onAPISuccess() {
                SystemData.isDataPolicySync = false;
                dismissProgressDialog();
                onAcceptDataPolicyAPISuccess();
            }

            @Override
            public void onAPIError(int errorCode, String errorMessage) {
                onDataPolicyAPIError(errorCode, errorMessage, bCancelable);
            }
        };
        // the version the server reports is the one accepted
        apiGetDataPolicy = new ApiGetDataPolicy(this, new FreescanApiListener() {
            @Override
            public void onAPISuccess() {
                // This runs in the fetch's success callback, so apiGetDataPolicy is assigned by
                // then and holds the fetched version.
                new ApiAcceptDataPolicy(BaseActivity.this, acceptListener, apiGetDataPolicy.version).start();
            }

            @Override
            public void onAPIError(int errorCode, String errorMessage) {
                onDataPolicyAPIError(errorCode, errorMessage, bCancelable);
            }
        });
        apiGetDataPolicy.start();
    }

    private void onDataPolicyAPIError(int errorCode, String errorMessage, boolean bCancelable) {
        SystemData.isDataPolicySync = false;
        dismissProgressDialog();
        // An expired token leads to the logout dialog instead of the policy dialog. Any other
        // error shows the server message as a toast and offers the policy again.
        if (errorCode == TConst.CLOUD_ERROR_TOKEN_EXPIRED) {
            onGetDataPolicyAPIErrorTokenExpired();
        } else {
            Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
            showDataPolicyExpiredDialog(bCancelable);
        }
    }

    /** Declined: the app cannot be used without the policy. */
    protected void onCancelDataPolicy() {
        exitApp();
    }

    protected void onGetDataPolicyAPIErrorTokenExpired() {
        showTokenErrorLogoutWarning();
    }

    /**
     * Hook for subclasses; here, a successful accept only closes the progress dialog.
     */
    protected void onAcceptDataPolicyAPISuccess() {
    }

    //******************************** Bluetooth and permissions ********************************

    /**
     * Bluetooth on, location permission granted and location on. Each missing one is asked for,
     * and its answer comes back through onActivityResult (2, 4, 16061) or onPermissionsGranted (3).
     */
    protected boolean checkAllBluetoothRequirements() {
        // A null default adapter means the device has no Bluetooth, so there is nothing to ask
        // for.
        if (mBluetoothAdapter == null) {
            showAlertDialog(getString(R.string.msg_bt_not_supported));
            return false;
        }
        if (!mBluetoothAdapter.isEnabled()) {
            // Each request returns false right away, and later steps are skipped; the caller has
            // to run the whole check again once the answer arrives.
            startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BT);
            return false;
        }
        if (!checkAppLocationPermission(true)) {
            return false;
        }
        // Either the GPS or the network provider being on counts as location on.
        if (!isGPSEnable()) {
            startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), REQUEST_LOCATION_SETTINGS);
            return false;
        }
        return true;
    }

    protected boolean isGPSEnable() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Despite the method name, network location alone is enough to return true.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * bRequest asks the user for what is missing; false only checks.
     */
    protected boolean checkAppLocationPermission(boolean bRequest) {
        return checkAppPermission(bRequest, REQUEST_PERMISSION_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    protected boolean checkAppCameraPermission(boolean bRequest) {
        // Camera and storage write are checked together and requested under code 5.
        return checkAppPermission(bRequest, REQUEST_PERMISSION_CAMERA,
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private boolean checkAppPermission(boolean bRequest, int requestCode, String... permissions) {
        // The loop stops at the first missing permission and then requests the whole list. For
        // example, if coarse location is missing and fine is granted, both are requested and both
        // come back in the result.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                if (bRequest) {
                    ActivityCompat.requestPermissions(this, permissions, requestCode);
                }
                return false;
            }
        }
        // An empty permission list counts as granted.
        return true;
    }

    /**
     * All granted: onPermissionsGranted. Refused for good ("don't ask again"): the user is offered
     * the app's settings screen, which returns with request code 16061.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        List<String> granted = new ArrayList<>();
        boolean deniedForGood = false;
        // A refusal for which no rationale may be shown means the user chose "don't ask again"; a
        // single such refusal is enough to offer the settings screen.
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                deniedForGood = true;
            }
        }
        // An interrupted request returns empty arrays, which counts as neither granted nor
        // refused, so nothing happens. If coarse is granted and fine is refused with a rationale
        // still allowed, 1 of 2 is granted and deniedForGood stays false, so again nothing is
        // shown.
        if (permissions.length > 0 && granted.size() == permissions.length) {
            onPermissionsGranted(requestCode, granted);
        } else if (deniedForGood) {
            new AlertDialog.Builder(this)
                    .setMessage(R.string.msg_permission_settings)
                    .setPositiveButton(R.string.settings, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Opens this app's details page. Its return arrives in
                            // onActivityResult with code 16061, and the permissions have to be
                            // checked again there.
                            startActivityForResult(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                    Uri.fromParts("package", getPackageName(), null)), REQUEST_APP_SETTINGS);
                        }
                    })
                    .setNegativeButton(R.string.btn_cancel, null)
                    .show();
        }
    }

    /**
     * Hook for subclasses; requestCode 3 or 5 tells which group was granted.
     */
    public void onPermissionsGranted(int requestCode, List<String> perms) {
    }

    //******************************** Device events ********************************

    protected void showBTErrorMsg(String msgError) {
        // Progress is closed even on a hidden screen, so no spinner is left behind the error.
        dismissProgressDialog();
        // A hidden screen drops the message; a visible one shows it and keeps it in btErrorDialog
        // for onPause.
        if (!isInvisible) {
            btErrorDialog = showAlertDialog(msgError);
        }
    }

    protected void showPasskeyFailMsg() {
        showBTErrorMsg(getString(R.string.msg_passkey_fail));
    }

    /**
     * EventBus calls this on the main thread in every registered screen, so each live screen
     * closes its progress, but only a visible one shows the passkey message.
     */
    public void onEventMainThread(FreeScanPairedFailEvent event) {
        dismissProgressDialog();
        showPasskeyFailMsg();
    }

    public void onEventMainThread(FreeScanAlertEvent event) {
        showBTErrorMsg(getString(event.getAlertText()));
    }
}
