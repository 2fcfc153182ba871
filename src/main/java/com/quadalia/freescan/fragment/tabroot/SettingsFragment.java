/*
 * Builds the settings tab: it inflates the layout, gives each preference row a title, icon and
 * click handler, and most handlers log an analytics event and open another screen. The profile,
 * pairing and history rows and the bottom button depend on login state. Authenticated users get
 * their screens and a logout button; otherwise all four open the login screen. While started, the
 * fragment is registered on the default EventBus, so a paired-fail event refreshes the profile
 * name. Registration in onStart and unregistration in onStop must stay paired.
 */
package com.quadalia.freescan.fragment.tabroot;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.quadalia.freescan.R;
import com.quadalia.freescan.activity.AboutUsActivity;
import com.quadalia.freescan.activity.AccountLoginActivity;
import com.quadalia.freescan.activity.DataPolicyActivity;
import com.quadalia.freescan.activity.FaqActivity;
import com.quadalia.freescan.activity.ProductionListActivity;
import com.quadalia.freescan.activity.ProfileActivity;
import com.quadalia.freescan.activity.ReminderActivity;
import com.quadalia.freescan.db.DatabaseHandler;
import com.quadalia.freescan.event.FreeScanPairedFailEvent;
import com.quadalia.freescan.fragment.FragmentBase;
import com.quadalia.freescan.page.history.HistoryActivity;
import com.quadalia.freescan.util.MailUtil;
import com.quadalia.freescan.util.PreferenceHelper;
import com.quadalia.freescan.util.SRAccountInfo;
import com.quadalia.freescan.view.preference.PreferenceLabelView;

import de.greenrobot.event.EventBus;

public class SettingsFragment extends FragmentBase
{

    /**
     * Used as the log tag for the debug output in onEventMainThread.
     */
    private static final String TAG = "SettingFragment";

    protected static final int REQUEST_BLUETOOTH_ENABLE = 2;

    private PreferenceLabelView preferenceProfile;
    private PreferenceLabelView preferencePairing;
    private PreferenceLabelView preferenceHistory;
    private PreferenceLabelView preferenceReminder;
    private PreferenceLabelView preferenceFeedback;
    private PreferenceLabelView preferenceAboutUs;
    private PreferenceLabelView preferenceFaq;
    private PreferenceLabelView preferenceDataPolicy;

    private TextView logoutButton = null;
    private TextView labelVersion;

    private SRAccountInfo srAccountInfo;

    private BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

    public boolean isAutoSync = false;

    /**
     * Attached to the profile row only when the account is authenticated; otherwise that row opens
     * login instead.
     */
    private View.OnClickListener profileOnClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            FlurryAgent.logEvent("user_profile");
            Intent intent = new Intent(getActivity(), ProfileActivity.class);
            startActivity(intent);
        }
    };

    private View.OnClickListener pairingOnClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view) {
            FlurryAgent.logEvent("bluetooth_setting");
            Intent intent = new Intent(getActivity(), ProductionListActivity.class);
            startActivity(intent);
        }
    };

    private View.OnClickListener historyOnClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            FlurryAgent.logEvent("History");
            Intent intent = new Intent(getActivity(), HistoryActivity.class);
            startActivity(intent);
        }
    };

    private View.OnClickListener reminderOnClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            FlurryAgent.logEvent("reminder");
            Intent intent = new Intent(getActivity(), ReminderActivity.class);
            startActivity(intent);
        }
    };

    /**
     * MailUtil reports whether a mail chooser could be opened, and the logged event name records
     * which of the two outcomes happened.
     */
    private View.OnClickListener mailUsOnClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            boolean success = MailUtil.createMailChooser(getContext());

            if (success) {
                FlurryAgent.logEvent("feedback");
            } else {
                FlurryAgent.logEvent("feedback_no_email");
            }
        }
    };

    private View.OnClickListener dataPolicyOnClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            FlurryAgent.logEvent("data_policy");
            // setClass on an empty Intent builds the same explicit intent as the two-argument
            // constructor used elsewhere in this class.
            Intent intent = new Intent();
            intent.setClass(getActivity(), DataPolicyActivity.class);
            startActivity(intent);
        }
    };

    private View.OnClickListener aboutUsOnClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            FlurryAgent.logEvent("about_us");
            Intent intent = new Intent();
            intent.setClass(getActivity(), AboutUsActivity.class);
            startActivity(intent);
        }
    };

    private View.OnClickListener faqOnClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view) {
            FlurryAgent.logEvent("faq");
            startActivity(new Intent(getContext(), FaqActivity.class));
        }
    };

    //client no login
    private View.OnClickListener userWithoutLogin = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            // Builds the same login intent as the logged-out bottom button, with isNeedShowSkip
            // set to false.
            Intent intent = new Intent(getActivity(), AccountLoginActivity.class);
            intent.putExtra("isNeedShowSkip", false);
            startActivity(intent);
        }
    };

    /**
     * No arguments bundle is attached, so the fragment needs no saved state to be recreated.
     */
    public static SettingsFragment newInstance()
    {
        SettingsFragment fragment = new SettingsFragment();
        return fragment;
    }

    /**
     * The framework recreates fragments through a public no-argument constructor, so this must
     * stay.
     */
    public SettingsFragment()
    {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Created once per fragment; the login check that reads it runs whenever views are built
        // (onCreateView, onConfigurationChanged), not on every start.
        srAccountInfo = new SRAccountInfo(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        // initUI runs before the toolbar lookup; toolbar is an inherited field and must be
        // assigned before initToolbar is called.
        initUI(view);

        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        initToolbar(getResources().getString(R.string.settings), false);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Fetched before registering and before updateUI, because updateUI and the event handler
        // both read prefHelper.
        prefHelper = PreferenceHelper.getInstance();
        EventBus.getDefault().register(this);
        // Runs on every start, so a name changed in ProfileActivity shows when the user comes back
        // to this tab.
        updateUI();
    }

    @Override
    public void onStop()
    {
        super.onStop();
        // Matches the register in onStart so events are only delivered while the fragment is
        // started.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Profile, pairing and history rows get no listener here; updateUIByLoginState assigns them by
     * login state. Reminder, FAQ, feedback, data policy and about rows get the same handler
     * whatever the login state.
     */
    private void initUI(View rootView)
    {
        preferenceProfile = (PreferenceLabelView) rootView.findViewById(R.id.preference_profile);
        preferenceProfile.setTitle(getResources().getString(R.string.profile),
                R.drawable.btn_profile);

        preferencePairing = (PreferenceLabelView) rootView.findViewById(R.id.preference_pairing);
        preferencePairing.setTitle(getResources().getString(R.string.pref_bt_setting),
                R.drawable.btn_bluetooth);

        preferenceHistory = (PreferenceLabelView) rootView.findViewById(R.id.preference_history);
        preferenceHistory.setTitle(getResources().getString(R.string.pref_history),
                R.drawable.btn_history);

        preferenceReminder = (PreferenceLabelView) rootView.findViewById(R.id.preference_reminder);
        preferenceReminder.setTitle(getResources().getString(R.string.reminder),
                R.drawable.btn_reminder);
        preferenceReminder.setOnClickListener(reminderOnClickListener);

        preferenceFaq = (PreferenceLabelView) rootView.findViewById(R.id.preference_faq);
        preferenceFaq.setOnClickListener(faqOnClickListener);
        preferenceFaq.setTitle(getResources().getString(R.string.faq), R.drawable.btn_question);

        preferenceFeedback = (PreferenceLabelView) rootView.findViewById(R.id.preference_send_feedback);
        preferenceFeedback.setOnClickListener(mailUsOnClickListener);
        preferenceFeedback.setTitle(getResources().getString(R.string.pref_send_feedback),
                R.drawable.btn_mail);

        preferenceDataPolicy = (PreferenceLabelView) rootView.findViewById(R.id.preference_data_policy);
        preferenceDataPolicy.setOnClickListener(dataPolicyOnClickListener);
        preferenceDataPolicy.setTitle(getResources().getString(R.string.data_policy),
                R.drawable.btn_data);

        preferenceAboutUs   = (PreferenceLabelView) rootView.findViewById(R.id.preference_about_us);
        preferenceAboutUs.setOnClickListener(aboutUsOnClickListener);
        preferenceAboutUs.setTitle(getString(R.string.pref_about), R.drawable.icon_about_us);
        logoutButton = (TextView) rootView.findViewById(R.id.profile_log_out);
        labelVersion = (TextView) rootView.findViewById(R.id.label_version);
        // Must come after the lookups above, since it dereferences logoutButton and labelVersion.
        updateUIByLoginState();
    }

    private void updateUI()
    {
        preferenceProfile.setValue(prefHelper.getName());
    }

    private void updateUIByLoginState()
    {
        // Rebinds the three account-dependent rows and the bottom button; calling it again
        // replaces earlier listeners rather than stacking them.
        if(srAccountInfo.getIsAuthed())
        {
            //Normal User
            preferenceProfile.setOnClickListener(profileOnClickListener);
            preferencePairing.setOnClickListener(pairingOnClickListener);
            preferenceHistory.setOnClickListener(historyOnClickListener);

            logoutButton.setText(getResources().getString(R.string.btn_logout));
            logoutButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FlurryAgent.logEvent("logout");

                    // Counts records not yet synced; for example, 3 pending records lead to
                    // showLogoutWarning instead of an immediate logout, while 0 logs out at once.
                    DatabaseHandler dbHandler = new DatabaseHandler();
                    int recordCount = dbHandler.getUnsyncedRecordCount();

                    if (recordCount > 0)
                    {
                        showLogoutWarning();
                    }
                    else
                    {
                        doAccountLogout();
                    }
                }
            });
            // The version label is only considered for logged-in users; the logged-out branch
            // always hides it.
            updateUIByVersion();
        }
        else
        {
            //Client Without Login
            preferenceProfile.setOnClickListener(userWithoutLogin);
            preferencePairing.setOnClickListener(userWithoutLogin);
            preferenceHistory.setOnClickListener(userWithoutLogin);

            logoutButton.setText(getResources().getString(R.string.btn_login));
            logoutButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), AccountLoginActivity.class);
                    intent.putExtra("isNeedShowSkip", false);
                    startActivity(intent);
                }
            });
            labelVersion.setVisibility(View.GONE);
        }
    }

    private void updateUIByVersion()
    {
        // When launched in the alternate version, the label is shown with either the international
        // or the CN text; otherwise it is hidden.
        if(prefHelper.isLaunchInAlterVer())
        {
            labelVersion.setVisibility(View.VISIBLE);
            int stringRes = prefHelper.isInternationalVersion() ? R.string.international_ver : R.string.cn_ver;
            labelVersion.setText(stringRes);
        }
        else
        {
            labelVersion.setVisibility(View.GONE);
        }
    }

    //region Bluetooth Pairing States
    public void onEventMainThread(FreeScanPairedFailEvent event)
    {
        // EventBus calls onEventMainThread on the UI thread by its naming convention, so touching
        // views here is allowed; the handler only logs passkey presence and refreshes the name.
        Log.d(TAG, "prefHelper.isPassKeyExist() = " + prefHelper.isPassKeyExist());

        updateUI();
    }
    //endregion

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        // Re-runs initUI on the existing view, reapplying titles and listeners and re-checking
        // login state, then resets the toolbar title.
        this.initUI(getView());
        setToolbarTitle(getString(R.string.settings));
    }
}
