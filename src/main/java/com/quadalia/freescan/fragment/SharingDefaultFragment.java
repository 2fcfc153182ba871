/*
 * Screen with a single switch for the default-sharing setting, which is stored as an integer where
 * any non-zero value means on. When the network is available, each toggle saves 1 or 0 locally and
 * posts a CloudUpdateDefaultSharingEvent carrying the HomeActivity token. The reply comes back as
 * a CloudUpdateDefaultSharingFinishEvent, handled on the main thread while the fragment is between
 * onStart and onStop.
 */
package com.quadalia.freescan.fragment;

import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.quadalia.freescan.R;
import com.quadalia.freescan.activity.HomeActivity;
import com.quadalia.freescan.event.cloud.CloudUpdateDefaultSharingEvent;
import com.quadalia.freescan.event.cloud.CloudUpdateDefaultSharingFinishEvent;
import com.quadalia.freescan.util.PreferenceHelper;

import de.greenrobot.event.EventBus;

public class SharingDefaultFragment extends FragmentBase {
	private static final String TAG = "SharingDefault Fragment";

	private SwitchCompat switchCompat;

	public static SharingDefaultFragment newInstance() {
		SharingDefaultFragment fragment = new SharingDefaultFragment();
		return fragment;
	}


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sharing_default, container, false);
        initUI(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initHeaderBar();
    }


	@Override
	public void onStart() {
		super.onStart();

		EventBus.getDefault().register(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EventBus.getDefault().unregister(this);
	}

	private void initHeaderBar() {
		headerBar.resetHeaderItems();
		headerBar.setTitle(getResources().getString(R.string.sharing_default));
		headerBar.addBackButton(getActivity());
	}

	private void initUI(View view) {
		prefHelper = PreferenceHelper.getInstance();
		switchCompat = (SwitchCompat) view.findViewById(R.id.my_switch);
		switchCompat.setChecked(prefHelper.getDefaultSharing() != 0);

		switchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
				// Offline, the switch is set back to the stored value. That call re-enters this
				// listener once, and the second pass sets the same state again, which fires no
				// further change, so it stops. Example: stored 0, user turns it on offline, the
				// switch returns to off and nothing is saved or posted.
				if(!isNetworkAvailable(true)) {
					// offline: revert the switch to the stored setting
					switchCompat.setChecked(prefHelper.getDefaultSharing() != 0);
				}
				else {
					// The local preference is written before the cloud request, so the stored
					// value changes even if the upload later fails.
					if (isChecked) {
						prefHelper.setDefaultSharing(1);
						EventBus.getDefault().post(new CloudUpdateDefaultSharingEvent(((HomeActivity) getActivity()).getToken(), (isChecked ? 1 : 0)));
					} else {
						prefHelper.setDefaultSharing(0);
						EventBus.getDefault().post(new CloudUpdateDefaultSharingEvent(((HomeActivity) getActivity()).getToken(), (isChecked ? 1 : 0)));
					}
				}
			}
		});
	}

    public void onEventMainThread(CloudUpdateDefaultSharingFinishEvent event) {
		Log.v(TAG, "upload profile rc: " + event.getHttpResponseVo().getRc() + ", msg: " + event.getHttpResponseVo().getMsg());
		// Only an rc of -2 is acted on, by showing the token-error logout warning; every other
		// result is only logged.
		if( event.getHttpResponseVo().getRc() == -2 ) {
			showTokenErrorLogoutWarning();
		}

	}
}
