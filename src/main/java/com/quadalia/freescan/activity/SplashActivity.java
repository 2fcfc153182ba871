/*
 * Shows a splash screen and decides where the user goes next: home, welcome or login. onCreate
 * starts the cloud service and, when the intent carries the vendor action, compares the vendor
 * extras with stored preferences. It may post a vendor-user check and set isCheckVendorUser, which
 * makes onStart skip its usual routing. Otherwise onStart either runs an upgrade, whose outcome
 * arrives through a broadcast receiver, or schedules a two-second timer that routes by login
 * state. EventBus result handlers act on the server's binding condition, and any logout path
 * rewrites the vendor preferences afterwards.
 */
package com.quadalia.freescan.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.cynovia.api.bluetooth.ADLog;
import com.facebook.login.LoginManager;
import com.quadalia.freescan.CloudService;
import com.quadalia.freescan.FreescanManager;
import com.quadalia.freescan.R;
import com.quadalia.freescan.db.DatabaseHandler;
import com.quadalia.freescan.event.cloud.CloudBindVendorUserEvent;
import com.quadalia.freescan.event.cloud.CloudBindVendorUserFinishEvent;
import com.quadalia.freescan.event.cloud.CloudCheckVendorUserEvent;
import com.quadalia.freescan.event.cloud.CloudCheckVendorUserFinishEvent;
import com.quadalia.freescan.event.cloud.CloudSyncEvent;
import com.quadalia.freescan.event.cloud.CloudSyncFinishEvent;
import com.quadalia.freescan.models.TOpResult;
import com.quadalia.freescan.upgrade.UpgradeHandler;
import com.quadalia.freescan.util.App;
import com.quadalia.freescan.util.AppPreferences;
import com.quadalia.freescan.util.MeasureRecordManager;
import com.quadalia.freescan.util.NetworkStatusUtil;
import com.quadalia.freescan.util.PreferenceHelper;
import com.quadalia.freescan.util.SRAccountInfo;
import com.quadalia.freescan.vo.BindingVendorAccountInfoVo;
import com.quadalia.freescan.vo.VendorMappingVo;

import de.greenrobot.event.EventBus;

import java.util.Timer;
import java.util.TimerTask;

public class SplashActivity extends BaseActivity {
    /**
     * Milliseconds the splash timer waits in onStart before routing.
     */
    private static final long DELAY = 2000;
    /**
     * Keys of the intent extras that checkLaunchFrom3rdPartyApp reads from a vendor launch.
     */
    private static final String VENDOR_ID = "vendor_id";
	private static final String VENDOR_KEY = "vendor_key";
	private static final String VENDOR_USER_ID = "vendor_user_id";
	private static final String VENDOR_USER_NAME = "vendor_user_name";
	private static final String VENDOR_SERVER_URL = "vendor_server_url";
	private static final String VENDOR_SERVER_NAMESPACE = "vendor_server_namespace";
	private static final String VENDOR_AUTO_CREATE_ACCOUNT = "vendor_auto_create";


	private Timer splashTimer;
    /**
     * Set once a timer task is scheduled, so onDestroy knows to cancel it.
     */
    private boolean scheduled = false;
    /**
     * True between onStop and onStart; the timer task checks it so a splash hidden before the
     * delay ends does not navigate.
     */
    private boolean isHiden = false;
    private TextView labelUpgrading;
    private UpgradeHandler upgradeHandler;
    /**
     * Set when a vendor check or a vendor-forced logout is under way; onStart then returns early,
     * and the sync-finish handler only reacts while it is set.
     */
    private boolean isCheckVendorUser = false;
    private VendorMappingVo vendorMappingVo = new VendorMappingVo();
    private BindingVendorAccountInfoVo bindingVendorAccountInfoVo = new BindingVendorAccountInfoVo();

    /**
     * "No" answer to the unsynced-data warning: log out without uploading.
     */
    private DialogInterface.OnClickListener mLogoutListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            doAccountLogout();
        }
    };

    /**
     * "Yes" answer: uploads first by posting a sync event with the current token and uid; the
     * CloudSyncFinishEvent handler logs out once the sync succeeds.
     */
    private DialogInterface.OnClickListener uploadListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            showProgressDialog(getString(R.string.dialog_cloud_sync), "...");

            SRAccountInfo srAccountInfo = getAccountInfo();
            EventBus.getDefault().post(new CloudSyncEvent(srAccountInfo.getAccessToken(), srAccountInfo.getAccountUid()));
        }
    };

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // Called only for its side effect; the returned instance is discarded.
        MeasureRecordManager.getInstance();
        labelUpgrading = (TextView)findViewById(R.id.label_upgrade);
        upgradeHandler = UpgradeHandler.getInstance(this);

        App.startService(CloudService.class);

		// Runs in onCreate, before the first onStart, so isCheckVendorUser is already set when
		// onStart decides whether to start the timer.
		if((getIntent().getAction()) != null && getIntent().getAction().equals("quadalia.freescan.intent.action.VENDOR")){
			checkLaunchFrom3rdPartyApp();
		}

		//show update notification
		FreescanManager.getInstance(this).isUpdateNotificationShown = false;
    }

	/**
	 * Returns true only when both vendorId and vendorUserId are non-empty, and toasts for the
	 * first one that fails; for example, an empty vendorId shows "VendorId is invalid!" and
	 * returns false.
	 */
	private boolean isAllowLaunch(String vendorId, String vendorUserId, String vendorUserName) {
    	boolean isAllow = false;

    	if(vendorId == null || vendorId.length() == 0 ) {
			Toast.makeText(this, (String)"VendorId is invalid!",
					Toast.LENGTH_SHORT).show();
		}
		else if(vendorUserId == null || vendorUserId.length() == 0) {
			Toast.makeText(this, (String)"VendorUserId is invalid!",
					Toast.LENGTH_SHORT).show();
		}
		else {
    		isAllow = true;
		}

		return isAllow;
	}

	/**
	 * Missing extras or invalid ids leave every flag untouched, so onStart falls through to the
	 * normal timed routing.
	 */
	private void checkLaunchFrom3rdPartyApp() {
    	Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            String vendorId = bundle.getString(VENDOR_ID);
            String vendorKey = bundle.getString(VENDOR_KEY);
            String vendorUserId = bundle.getString(VENDOR_USER_ID);
            String vendorUserName = bundle.getString(VENDOR_USER_NAME);
            String vendorServerUrl = bundle.getString(VENDOR_SERVER_URL);
            String vendorServerNamespace = bundle.getString(VENDOR_SERVER_NAMESPACE);
            // getBoolean yields false when the extra is absent, so auto-create must be requested
            // explicitly.
            boolean autoCreateAccount = bundle.getBoolean(VENDOR_AUTO_CREATE_ACCOUNT);

            boolean isAllowLaunchFrom3rdPartyApp = isAllowLaunch(vendorId, vendorUserId, vendorUserName);
            if(isAllowLaunchFrom3rdPartyApp) {
				vendorMappingVo.setVendorId(vendorId);
            	vendorMappingVo.setVendorKey(vendorKey);
            	vendorMappingVo.setVendorUserId(vendorUserId);
            	vendorMappingVo.setVendorUserName(vendorUserName);
            	vendorMappingVo.setVendorServerUrl(vendorServerUrl);
            	vendorMappingVo.setVendorServerNamespace(vendorServerNamespace);
            	vendorMappingVo.setAutoCreateAccount(autoCreateAccount);

				final SRAccountInfo srAccountInfo = new SRAccountInfo(SplashActivity.this);
				// Re-evaluates only when nobody is logged in or the vendor id, key, user id or
				// auto-create flag differs from what is stored; TextUtils.equals is used for the
				// key because both sides may be null. A matching authed session changes nothing,
				// and the splash continues normally.
				if(!srAccountInfo.getIsAuthed() ||
						!vendorMappingVo.getVendorId().equals(preferenceHelper.getVendorId()) ||
						!TextUtils.equals(vendorMappingVo.getVendorKey(), preferenceHelper.getVendorKey()) ||
						!vendorMappingVo.getVendorUserId().equals(preferenceHelper.getVendorUserId()) ||
						(vendorMappingVo.isAutoCreateAccount()!=preferenceHelper.isVendorUserAutoCreate()) ) {

					// Auto-create skips the server check: the mapping is stored at once and the
					// current account is logged out, with the upload prompt shown when unsynced
					// records exist.
					if(vendorMappingVo.isAutoCreateAccount()) {
						writeVendorMappingInfo();

						doLogoutWithUploadWarningReWriteVendorInfo();

						isCheckVendorUser = true;
					}
					else {
						// The current account uid is sent only when logged in, so the server can
						// compare it with any existing binding.
						if(srAccountInfo.getIsAuthed()) {
							vendorMappingVo.setAccountUid(srAccountInfo.getAccountUid());
						}

						final CloudCheckVendorUserEvent clickEvent = new CloudCheckVendorUserEvent(vendorMappingVo);
						EventBus.getDefault().post(clickEvent);

						isCheckVendorUser = true;
						// Dismissed by the CloudCheckVendorUserFinishEvent handler.
						this.showProgressDialog(this.getString(R.string.msg_checking_user_account), "...");
					}
				}
			}
        }
	}

	@Override
	protected void onStart() {
		super.onStart();
        isHiden = false;
        // Leaving here stops the timer from navigating away while a vendor check or an upgrade is
        // still pending.
        if(isCheckVendorUser || upgradeHandler.isUpgrading()) {
			return;
		}

		// The upgrade path never shows the welcome screen, so it is marked read now; finishUpgrade
		// then routes straight to home or login.
		if(upgradeHandler.isNeedUpgradeTask()) {
			AppPreferences.getAppPref(this).setWelcomeRead(true);
            upgrade();
		} else {
			// Cancelling any earlier timer keeps at most one pending routing task when onStart
			// runs again after the activity returns from the background.
			if (splashTimer != null) {
				splashTimer.cancel();
			}
			splashTimer = new Timer();
			// The task runs on the Timer's background thread once DELAY has passed.
			splashTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					if(!isHiden) {
						finish();
						Intent intent = new Intent();
						SRAccountInfo srAccountInfo = new SRAccountInfo(SplashActivity.this);
						PreferenceHelper ph = PreferenceHelper.getInstance();
						// Authed users go to login after a forced logout when the data policy has
						// expired on a first-time login, and to home otherwise; users who are not
						// authed see the welcome screen until it has been read, then the login
						// screen with skip enabled.
						if(srAccountInfo.getIsAuthed()) {
							if(preferenceHelper.isDataPolicyExpired() && preferenceHelper.isFirstTimeLogin()) {
								logoutDueToNoPermission();

								intent.setClass(SplashActivity.this, AccountLoginActivity.class);
							} else {
								preferenceHelper.setName(srAccountInfo.getUserName());
								ph.setEmail(srAccountInfo.getEmail());

								intent.setClass(SplashActivity.this, HomeActivity.class);
							}
							AppPreferences.getAppPref(SplashActivity.this).setWelcomeRead(true);
						}
						else if(!AppPreferences.getAppPref(SplashActivity.this).isWelcomeRead()) {
							intent.setClass(SplashActivity.this, WelcomeActivity.class);
						}
						else {
							intent.setClass(SplashActivity.this, AccountLoginActivity.class);
							intent.putExtra("isNeedShowSkip", true);
						}
						startActivity(intent);
						finish();
					}
				}
			}, DELAY);
			scheduled = true;
		}
	}

	/**
	 * Signs out of Facebook for "fb" accounts, clears the stored account, and wipes shared
	 * preferences while keeping the last login name and password so the login screen can still
	 * prefill them.
	 */
	private void logoutDueToNoPermission() {
		SRAccountInfo srAccountInfo = new SRAccountInfo(SplashActivity.this);
		String accountProvider = srAccountInfo.getAccountProvider();
		if(accountProvider.equals("fb")) {
			try {
				LoginManager.getInstance().logOut();
			} catch (Exception e) {
				ADLog.d(TAG, "Try to logout facebook error!");
			}
		}

		//clear account info
		srAccountInfo.ClearAccountInfo();

		//clear preference data
		PreferenceHelper prefHelper = PreferenceHelper.getInstance();
		// Read before clearShareDb, because the wipe would otherwise lose them.
		String loginName = prefHelper.getLastLoginName();
		String loginPassword = prefHelper.getLastPassword();
		prefHelper.clearShareDb();
		prefHelper.setLastLoginName(loginName);
		prefHelper.setLastPassword(loginPassword);
	}

	@Override
	protected void onStop() {
		super.onStop();
        isHiden = true;
	}

	@Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterUpgradeReceiver();
        labelUpgrading.setVisibility(View.GONE);
        // Cancel is called only after a task has been scheduled, meaning splashTimer has been
        // created.
        if (scheduled) {
            splashTimer.cancel();
        }
        if (splashTimer != null) {
            splashTimer.purge();
        }
    }

	/**
	 * Copies the credentials returned by the server into preferences only for binding condition 3.
	 * The user name is written only when non-empty, so it does not overwrite the vendor user name
	 * stored by writeVendorMappingInfo.
	 */
	private void writeVendorUserAccountInfo() {
		if(bindingVendorAccountInfoVo!=null) {
			if(bindingVendorAccountInfoVo.getBindingCondition() == 3) {
				preferenceHelper.setVendorUserAuthId(bindingVendorAccountInfoVo.getAuthId());
				preferenceHelper.setVendorUserProvider(bindingVendorAccountInfoVo.getProvider());

				if(bindingVendorAccountInfoVo.getUserName()!=null && bindingVendorAccountInfoVo.getUserName().length()>0)
					preferenceHelper.setVendorUserName(bindingVendorAccountInfoVo.getUserName());
				preferenceHelper.setVendorUserEmail(bindingVendorAccountInfoVo.getEmail());
				preferenceHelper.setVendorUserPassword(bindingVendorAccountInfoVo.getPassword());
			}
		}
	}

	private void writeVendorMappingInfo() {
    	if(vendorMappingVo != null) {
    		preferenceHelper.setCheckLaunchFromVendor(true);
    		preferenceHelper.setVendorId(vendorMappingVo.getVendorId());
    		preferenceHelper.setVendorKey(vendorMappingVo.getVendorKey());
    		preferenceHelper.setVendorUserId(vendorMappingVo.getVendorUserId());
    		preferenceHelper.setVendorUserName(vendorMappingVo.getVendorUserName());
    		preferenceHelper.setVendorUserAutoCreate(vendorMappingVo.isAutoCreateAccount());
    		preferenceHelper.setVendorServerUrl(vendorMappingVo.getVendorServerUrl());
    		preferenceHelper.setVendorServerNamespace(vendorMappingVo.getVendorServerNamespace());
		}
	}

    /**
     * On failure this toasts and closes. On success it stores the mapping and the server result,
     * then branches on the binding condition. Condition 1 sends a logged-out user to login and
     * asks a logged-in user whether to bind the current account. Condition 2 logs out. Condition 3
     * goes home when the bound uid matches the current one, logs out when it does not, and sends a
     * logged-out user to login. Any other value does nothing.
     */
    public void onEventMainThread(CloudCheckVendorUserFinishEvent event) {
        dismissProgressDialog();

        TOpResult<BindingVendorAccountInfoVo> result = event.getResult();
        if (!result.isSuccess()) {
            Toast.makeText(this, (String) result.getErrMessage(),
                    Toast.LENGTH_SHORT).show();
            this.finish();
        }
        else {

			writeVendorMappingInfo();

			final SRAccountInfo srAccountInfo = new SRAccountInfo(SplashActivity.this);
			bindingVendorAccountInfoVo = result.getResult();
			writeVendorUserAccountInfo();

			if(bindingVendorAccountInfoVo.getBindingCondition() == 1) {
				if(!srAccountInfo.getIsAuthed()) {
					this.startActivity(AccountLoginActivity.class);
				}
				else {

					final PreferenceHelper ph = PreferenceHelper.getInstance();
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
					alertDialog.setTitle(R.string.app_name);
					alertDialog.setMessage(this.getString(R.string.msg_binding_current_login_user)+"("+ph.getName()+")?")
							.setCancelable(false)
							.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface di, int id) {
									// The result arrives in the CloudBindVendorUserFinishEvent
									// handler, which goes home on success.
									vendorMappingVo.setAccountUid(srAccountInfo.getAccountUid());
									final CloudBindVendorUserEvent clickEvent = new CloudBindVendorUserEvent(vendorMappingVo);
									EventBus.getDefault().post(clickEvent);

									SplashActivity.this.showProgressDialog(SplashActivity.this.getString(R.string.msg_binding_user_account), "...");
								}
							}).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface di, int id) {
							doLogoutWithUploadWarningReWriteVendorInfo();
						}
					});
					AlertDialog alert = alertDialog.create();
					alert.show();

				}
			}
			else if(bindingVendorAccountInfoVo.getBindingCondition() == 2) {
				doLogoutWithUploadWarningReWriteVendorInfo();
			}
			else if(bindingVendorAccountInfoVo.getBindingCondition() == 3) {
				if(srAccountInfo.getIsAuthed()) {
					String currentAccUid = srAccountInfo.getAccountUid();
					String bindingAccUid = bindingVendorAccountInfoVo.getAccountUid();
					if(currentAccUid.equals(bindingAccUid)) {
						this.startActivity(HomeActivity.class);
					}
					else {
						doLogoutWithUploadWarningReWriteVendorInfo();
					}
				}
				else {

					this.startActivity(AccountLoginActivity.class);
				}
			}
        }
    }

    protected void showLogoutDataWarning(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.dialog_upload_unsynched_data);
        builder.setPositiveButton(R.string.yes, uploadListener);
        builder.setNegativeButton(R.string.no, mLogoutListener);
        builder.show();
    }

    /**
     * With unsynced records, for example three, the user is first asked whether to upload them;
     * with none, logout happens at once.
     */
    protected void doLogoutWithUploadWarningReWriteVendorInfo() {
        DatabaseHandler handler = new DatabaseHandler();

        if (handler.getUnsyncedRecordCount() > 0) {
            showLogoutDataWarning();
        }
        else {
            doAccountLogout();
        }

    }

    /**
     * The vendor mapping and account info are written again after the base logout, so the
     * preferences still hold them once logout is done.
     */
    @Override
    protected void doLogout() {
		super.doLogout();

		writeVendorMappingInfo();
		writeVendorUserAccountInfo();
	}

    public void onEventMainThread(CloudBindVendorUserFinishEvent event) {
        dismissProgressDialog();

        TOpResult<String> result = event.getResult();
        if (result.isSuccess()) {
            this.startActivity(HomeActivity.class);
        }
        else {
            Toast.makeText(this, (String)result.getErrMessage(),
                    Toast.LENGTH_SHORT).show();
            this.finish();
        }
    }

    public void onEventMainThread(CloudSyncFinishEvent event) {
        // Sync results are ignored outside the vendor flow. There, an rc of zero or more counts as
        // success and leads to logout, while a negative rc toasts the error and closes.
        if(isCheckVendorUser) {
			dismissProgressDialog();
			if (event.getRc() >= 0) {
				doAccountLogout();
			} else {
				Toast.makeText(this, (String) event.getErrMsg(),
						Toast.LENGTH_SHORT).show();
				this.finish();
			}
		}
    }

    /**
     * Every navigation made through this overload also closes the splash.
     */
    @Override
    protected void startActivity(Class c) {
        super.startActivity(c);
        finish();
    }

    /**
     * Guards against registering twice, and against unregisterReceiver being called on a receiver
     * that was never registered, which throws IllegalArgumentException.
     */
    private boolean isUpgradeRegistered = false;
    private void registerUpgradeReceiver() {
        if (!isUpgradeRegistered) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.quadalia.freescan.ACTION_UPGRADE_FINISHED");
            intentFilter.addAction("com.quadalia.freescan.ACTION_UPGRADE_FAILED");
            registerReceiver(this.processedUpgradeReceiver, intentFilter);
            isUpgradeRegistered = true;
        }
    }

    private void unregisterUpgradeReceiver() {
        if (isUpgradeRegistered) {
            unregisterReceiver(this.processedUpgradeReceiver);
            isUpgradeRegistered = false;
        }
    }

    /**
     * A finished upgrade routes on through finishUpgrade. On failure, err_code -2 shows the
     * token-error logout warning, and any other code, including the default -1, offers a retry.
     */
    private BroadcastReceiver processedUpgradeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action.equals("com.quadalia.freescan.ACTION_UPGRADE_FINISHED")) {
                labelUpgrading.setVisibility(View.GONE);
                finishUpgrade();
            } else if (action.equals("com.quadalia.freescan.ACTION_UPGRADE_FAILED")) {
                int err_code = intent.getIntExtra("err_code", -1);
                if(err_code==-2) {
                    showTokenErrorLogoutWarning();
                }
                else
                    showUpgradeDialog();
                labelUpgrading.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Mirrors the timer's authed branch: a forced logout to login on an expired data policy at
     * first login, otherwise caching the user's name and email and going home.
     */
    private void finishUpgrade() {
		SRAccountInfo srAccountInfo = new SRAccountInfo(SplashActivity.this);

        labelUpgrading.setVisibility(View.INVISIBLE);
        if(preferenceHelper.isDataPolicyExpired() && preferenceHelper.isFirstTimeLogin()) {
			logoutDueToNoPermission();

            //goto login page
			Intent intent = new Intent();
			intent.setClass(this, AccountLoginActivity.class);
			startActivity(intent);
			finish();
        } else {
            preferenceHelper.setName(srAccountInfo.getUserName());
            preferenceHelper.setEmail(srAccountInfo.getEmail());
            Intent intent = new Intent();
            intent.setClass(this, HomeActivity.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Not cancelable, so the user must either retry, which calls upgrade again, or cancel, which
     * closes the app screen.
     */
    private void showUpgradeDialog() {
        new android.support.v7.app.AlertDialog.Builder(this)
            .setCancelable(false)
            .setMessage(R.string.msg_upgrade_failed)
            .setPositiveButton(R.string.dialog_try_again, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    upgrade();
                }
            })
            .setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            })
            .show();
    }

    /**
     * Without a network, the retry dialog appears instead, so the user loops between the two until
     * online or until they cancel. The upgrading label stays visible until the receiver hides it.
     */
    private void upgrade() {
        if(NetworkStatusUtil.isNetworkAvailable(this, true)) {
            registerUpgradeReceiver();
            upgradeHandler.upgradeVersion(AppPreferences.getAppPref(this).getAppVersion());
            labelUpgrading.setVisibility(View.VISIBLE);
        } else {
            showUpgradeDialog();
        }
    }
}
