/*
 * Settings screen for a tab: it inflates a list of preference rows, gives each a title and icon,
 * and wires row clicks according to whether the account is authenticated. View setup happens once
 * in onCreateView through initUI, which also chooses the login-dependent listeners. The displayed
 * values (name, pairing state, auto sync, versions) are refreshed in onStart and again whenever a
 * FreeScanPairedFailEvent arrives on the main thread. For signed-out users, rows that need the
 * account open the login screen; signed-in users reach the profile, pairing, event sync and logout
 * flows. Values are read from and written to the PreferenceHelper singleton.
 */
package com.quadalia.freescan.fragment;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.quadalia.freescan.R;
import com.quadalia.freescan.SystemData;
import com.quadalia.freescan.activity.AccountLoginActivity;
import com.quadalia.freescan.activity.DataPolicyActivity;
import com.quadalia.freescan.activity.DevicePairingActivity;
import com.quadalia.freescan.activity.HomeActivity;
import com.quadalia.freescan.activity.SyncPreferredEventsActivity;
import com.quadalia.freescan.activity.UnpairActivity;
import com.quadalia.freescan.db.DatabaseHandler;
import com.quadalia.freescan.event.FreeScanPairedFailEvent;
import com.quadalia.freescan.util.MailUtil;
import com.quadalia.freescan.util.PreferenceHelper;
import com.quadalia.freescan.util.SRAccountInfo;
import com.quadalia.freescan.view.PreferenceLabelView;
import com.quadalia.freescan.view.PreferenceSwitcherView;

import de.greenrobot.event.EventBus;

public class SettingsFragment extends FragmentBase {
	/**
	 * Request code sent with the system Bluetooth-enable intent in the pairing listener, so the
	 * reply to that request can be told apart from other activity results.
	 */
	protected static final int REQUEST_BLUETOOTH_ENABLE = 2;
	private static final String TAG = "SettingFragment";
	
	private TextView logoutButton = null;
	
	private PreferenceLabelView preferenceProfile;
	private PreferenceLabelView preferencePairing;
	private PreferenceLabelView preferenceEvents;
	private PreferenceSwitcherView preferenceCloud;
	private PreferenceLabelView preferenceFaq;
	private PreferenceLabelView preferenceFeedback;
	private PreferenceLabelView preferenceShareApp;
	private PreferenceLabelView preferenceCurrentVersion;
	private PreferenceLabelView preferenceLatestVersion;
	private PreferenceLabelView preferenceDataPolicy;
	private TextView labelVersion;
	
	private SRAccountInfo srAccountInfo;
    /**
     * Default adapter obtained once at construction; the pairing listener checks its enabled state
     * at click time rather than caching it.
     */
    private BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
	/**
	 * Holds the last value the cloud switch wrote to the auto-sync preference; it starts false and
	 * is never read back from preferences, since updateUI uses prefHelper.getAutoSync instead.
	 */
	public boolean isAutoSync = false;
	
	public static SettingsFragment newInstance() {
		SettingsFragment fragment = new SettingsFragment();

		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Created before onCreateView because initUI reads its authenticated flag while building
		// the view.
		srAccountInfo = new SRAccountInfo(getContext());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_settings, container, false);

		initUI(view);
				
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Clears whatever items the header currently holds before setting this screen's title, so
		// nothing from a previously shown page remains.
		headerBar.resetHeaderItems();
		headerBar.setTitle(getResources().getString(R.string.settings));
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		// Fetched before updateUI, which reads every displayed value from this helper.
		prefHelper = PreferenceHelper.getInstance();
		
		// Registration is paired with unregister in onStop, so pairing-failure events are handled
		// only while the fragment is started.
		EventBus.getDefault().register(this);
		
		// Runs on every start, so values changed on other screens, such as pairing or the profile
		// name, show up when the user returns here.
		updateUI();
	}	
	
	@Override
	public void onStop() {
		super.onStop();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Looks up every row and gives it a title. Only rows whose action does not depend on login
	 * (FAQ, feedback, share, data policy) get their listeners here; updateUIByLoginState assigns
	 * the rest at the end.
	 */
	private void initUI(View view) {
		preferenceProfile = (PreferenceLabelView) view.findViewById(R.id.preference_profile);
		preferenceProfile.setTitle(getResources().getString(R.string.profile), R.drawable.btn_profile);

		preferencePairing = (PreferenceLabelView) view.findViewById(R.id.preference_pairing);
		preferencePairing.setTitle(getResources().getString(R.string.freescan_pairing), R.drawable.btn_bluetooth);
		
		preferenceEvents = (PreferenceLabelView) view.findViewById(R.id.preference_events);
		preferenceEvents.setTitle(getResources().getString(R.string.freescan_events), R.drawable.btn_star);

		preferenceCloud = (PreferenceSwitcherView) view.findViewById(R.id.preference_cloud);
		preferenceCloud.setTitle(getResources().getString(R.string.auto_cloud_sync), R.drawable.btn_refresh);

		preferenceFaq = (PreferenceLabelView) view.findViewById(R.id.preference_faq);
		preferenceFaq.setOnClickListener(faqOnClickListener);
		preferenceFaq.setTitle(getResources().getString(R.string.faq), R.drawable.btn_question);

		preferenceFeedback = (PreferenceLabelView) view.findViewById(R.id.preference_send_feedback);
		preferenceFeedback.setOnClickListener(mailUsOnClickListener);
		preferenceFeedback.setTitle(getResources().getString(R.string.send_feedback), R.drawable.btn_mail);
		
		preferenceShareApp = (PreferenceLabelView) view.findViewById(R.id.preference_share_app);
		preferenceShareApp.setOnClickListener(shareAppOnClickListener);
		preferenceShareApp.setTitle(getResources().getString(R.string.share_freescan_app), R.drawable.btn_share);
		
		preferenceCurrentVersion = (PreferenceLabelView)view.findViewById(R.id.preference_current_version);
		preferenceCurrentVersion.setTitle(getResources().getString(R.string.current_version), R.drawable.btn_question);

		preferenceLatestVersion = (PreferenceLabelView)view.findViewById(R.id.preference_latest_version);
		preferenceLatestVersion.setTitle(getResources().getString(R.string.latest_version), R.drawable.btn_question);

		preferenceDataPolicy = (PreferenceLabelView)view.findViewById(R.id.preference_data_policy);
		preferenceDataPolicy.setOnClickListener(dataPolicyOnClickListener);
		preferenceDataPolicy.setTitle(getResources().getString(R.string.data_policy), R.drawable.btn_data_n);
				
		logoutButton = (TextView) view.findViewById(R.id.profile_log_out);
		labelVersion = (TextView)view.findViewById(R.id.label_version);
		
		// Login state is checked only here, once per inflated view, so a later login or logout
		// changes the listeners and the bottom button only after the view is recreated.
		updateUIByLoginState();
	}
	
	/**
	 * Copies the current stored values into the rows. Pairing shows as on when a pass key exists,
	 * and the current version comes from the package manager.
	 */
	private void updateUI(){
		preferenceProfile.setValue(prefHelper.getName());
		preferencePairing.setLabelSwitcher(isFreescanPairing());
		preferenceCloud.setSwitchChecked(prefHelper.getAutoSync());
		preferenceCurrentVersion.setValue(getCurrentVersion());
		preferenceLatestVersion.setValue(prefHelper.getLatestAppVersion());
	}
		
	/**
	 * Signed-in users get the real row actions and a logout button; others get rows that all open
	 * the login screen, a login button and a hidden version label. The cloud switch gets the same
	 * listener in both branches, and that listener checks login itself before saving.
	 */
	private void updateUIByLoginState(){
		if(srAccountInfo.getIsAuthed()){
			
			preferenceProfile.setOnClickListener(profileOnClickListener);
			preferencePairing.setOnClickListener(pairingOnClickListener);
			preferenceEvents.setOnClickListener(eventSettingOnClickListener);
			preferenceCloud.setOnSwitcherClickListener(cloudSyncOnSwitchClickListener);
			
			logoutButton.setText(getResources().getString(R.string.logout));
			logoutButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//logout, warning first if records are not synced yet
					DatabaseHandler dbHandler = new DatabaseHandler();
					// Any record not yet uploaded sends logout through the warning dialog instead;
					// with zero unsynced records the logout proceeds at once.
					int unSynchedCount = dbHandler.getUnsyncedRecordCount();
					if(unSynchedCount > 0) {
						showLogoutWarning();
					} else {
						doAccountLogout();
					}
				}});

			updateUIByVersion();
		}else{
			
			preferenceProfile.setOnClickListener(userWithoutLogin);
			preferencePairing.setOnClickListener(userWithoutLogin);
			preferenceEvents.setOnClickListener(userWithoutLogin);
			preferenceCloud.setOnSwitcherClickListener(cloudSyncOnSwitchClickListener);
			
			logoutButton.setText(getResources().getString(R.string.btn_login_medsense));
			logoutButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), AccountLoginActivity.class);
					// Sends isNeedShowSkip as false, the same value the userWithoutLogin row
					// listener sends.
					intent.putExtra("isNeedShowSkip", false);
					startActivity(intent);
				}});
			
			labelVersion.setVisibility(View.GONE);
		}
	}

	/**
	 * The version label is shown only when the app was launched in the alternate version; its text
	 * is then international_ver or cn_ver, depending on isInternationalVersion.
	 */
	private void updateUIByVersion(){
		if(prefHelper.isLaunchInAlterVer()) {
			labelVersion.setVisibility(View.VISIBLE);
			labelVersion.setText((prefHelper.isInternationalVersion()) ? R.string.international_ver : R.string.cn_ver);
		} else {
			labelVersion.setVisibility(View.GONE);
		}
	}

	/**
	 * Returns the installed package's versionName, or an empty string when the package lookup
	 * throws NameNotFoundException.
	 */
	private String getCurrentVersion() {
		String versionName = "";
		try {
			versionName = this.getContext().getPackageManager().getPackageInfo(this.getContext().getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		return versionName;
	}
	
	/**
	 * Pairing counts as done exactly when a pass key is stored; the pairing row and the events row
	 * both depend on this.
	 */
	private boolean isFreescanPairing(){
		return prefHelper.isPassKeyExist();
	}
	
	/**
	 * click listeners
	 */
	private View.OnClickListener profileOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Pushes the page onto the parent fragment's child fragment manager, the same manager
			// that holds this settings page when TabSettingFragment hosts it, so the new page
			// appears inside the tab.
			switchToNestedFragment(getParentFragment().getChildFragmentManager(),
					ProfileFragment.newInstance(), null, true);
		}
	};
	private View.OnClickListener pairingOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
            // The row's switch state decides the flow. On means paired, so the tap opens
            // unpairing. Off starts pairing, first asking the system to enable Bluetooth if it is
            // off; in that case SystemData.bFromHomeActivity is set false only on the direct path
            // to DevicePairingActivity.
            if(preferencePairing.isSwitchOn()){
                Intent intent = new Intent(getActivity(), UnpairActivity.class);
                startActivity(intent);
            }else{
                if(!mBluetoothAdapter.isEnabled()) {
                    Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(intent, REQUEST_BLUETOOTH_ENABLE);
                }else{
                    SystemData.bFromHomeActivity = false;
                    Intent intent = new Intent(getActivity(), DevicePairingActivity.class);
                    startActivity(intent);
                }
            }
		}
	};
	
	private View.OnClickListener eventSettingOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Event preferences need a paired device; without a pass key, a cancelable alert tells
			// the user to pair first and no activity is started.
			if(isFreescanPairing()){
				Intent intent = new Intent(getActivity(), SyncPreferredEventsActivity.class);
				startActivity(intent);
			}else{
				AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
				dialogBuilder.setMessage(getResources().getString(R.string.do_freescan_pairing_first))
						 .setTitle(getResources().getString(R.string.user_without_pairing_alert))
						 .setIcon(android.R.drawable.ic_dialog_alert)
						 .setCancelable(true);
				AlertDialog alert = dialogBuilder.create();
				alert.show();
			}
		}
	};
	
	private View.OnClickListener mailUsOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			MailUtil.createMailChooser(getActivity());
		}
	};
	
	private View.OnClickListener dataPolicyOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(getActivity(), DataPolicyActivity.class);
			startActivity(intent);
		}
	};

	
	private View.OnClickListener shareAppOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		}
	};
	
	private PreferenceSwitcherView.OnSwitcherClickListener cloudSyncOnSwitchClickListener = new PreferenceSwitcherView.OnSwitcherClickListener() {
		@Override
		public void onSwitchOn() {
			// The host activity must be a HomeActivity or this cast fails. When the user is not
			// logged in the preference stays unchanged, so on the next start updateUI shows the
			// stored value, not the switch position.
			HomeActivity homeActivity = ((HomeActivity)getActivity());
			if (homeActivity.isUserLogin()) {
				isAutoSync = true;
				prefHelper.setAutoSync(isAutoSync);
			} 
		}
		@Override
		public void onSwitchOff() {
			HomeActivity homeActivity = ((HomeActivity)getActivity());
			if (homeActivity.isUserLogin()) {
				isAutoSync = false;
				prefHelper.setAutoSync(isAutoSync);
			}
		}
	};
	
	private View.OnClickListener faqOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switchToNestedFragment(getParentFragment().getChildFragmentManager(),
					FaqFragment.newInstance(), null, true);
		}
	};
	
	/**
	 * Used by login-only rows for signed-out users: opens the login screen and also shows the
	 * user_without_login_alert toast.
	 */
	private View.OnClickListener userWithoutLogin = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(getActivity(), AccountLoginActivity.class);
			intent.putExtra("isNeedShowSkip", false);
			startActivity(intent);
			Toast.makeText(getActivity(), R.string.user_without_login_alert, Toast.LENGTH_LONG).show();
		}
	};
	
	/**
	 * EventBus delivers this on the main thread because of the method name. After a failed
	 * pairing, the rows are refreshed so the pairing switch matches whether a pass key is still
	 * stored.
	 */
	public void onEventMainThread(FreeScanPairedFailEvent event) {
		Log.d(TAG, "prefHelper.isPassKeyExist() = "+prefHelper.isPassKeyExist());
		updateUI();
	}
}
