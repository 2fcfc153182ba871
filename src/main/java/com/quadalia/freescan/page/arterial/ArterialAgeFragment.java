/*
 * Shows the user's own arterial age and keeps it current. onCreate installs an
 * ArterialAgePresenter before the base class builds the view, and makes the questionnaire button
 * log an analytics event and open the questionnaire screen. While started, the fragment is
 * registered on the EventBus, and cloud sync completion, new device records and Bluetooth init
 * completion each trigger a redraw. The host activity's options menu gets an info item that logs
 * and shows the introduction dialog.
 */
package com.quadalia.freescan.page.arterial;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Menu;
import android.view.MenuItem;

import com.flurry.android.FlurryAgent;
import com.quadalia.freescan.R;
import com.quadalia.freescan.event.FreeScanBTInitCompleteEvent;
import com.quadalia.freescan.event.FreeScanGetRecordEvent;
import com.quadalia.freescan.event.cloud.CloudSyncFinishEvent;
import com.quadalia.freescan.page.questionnaire.ArterialAgeQuestionnaireActivity;

import de.greenrobot.event.EventBus;

public class ArterialAgeFragment extends ArterialAgeFragmentBase {

    boolean isInitialed = false;

    public static ArterialAgeFragment newInstance() {

        ArterialAgeFragment fragment = new ArterialAgeFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must be set here because ArterialAgeFragmentBase.onCreateView calls initUI on this
        // presenter and would fail on null.
        arterialAgePresenterBase = new ArterialAgePresenter(getContext());
        arterialAgePresenterBase.setArterialAgePresenter(new ArterialAgePresenterBase.ArterialAgePresenterListener() {
            @Override
            public void onQuestionnaireClick() {

                FlurryAgent.logEvent("arterial_age_edit");

                // Started through the activity, so result code 8003 arrives in the activity's
                // onActivityResult, not this fragment's.
                getActivity().startActivityForResult(new Intent(getActivity(), ArterialAgeQuestionnaireActivity.class), 8003);
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // headerTitle is assigned before the superclass call runs, so it is already set during
        // that call.
        headerTitle = prefHelper.getName();
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        isInitialed = true;
        // Registration in onStart pairs with unregistration in onStop, so events reach the
        // handlers only while the fragment is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * greenrobot EventBus delivers onEventMainThread handlers on the main thread, so the presenter
     * can touch views directly.
     */
    public void onEventMainThread(CloudSyncFinishEvent event) {
        arterialAgePresenterBase.updateUI();
    }

    public void onEventMainThread(FreeScanGetRecordEvent event) {
        arterialAgePresenterBase.updateUI();
    }

    public void onEventMainThread(FreeScanBTInitCompleteEvent event) {
        arterialAgePresenterBase.updateUI();
    }

    @Override
    public boolean prepareMenu(Menu menu) {
        MenuItem itemIntro = menu.add(Menu.NONE, Menu.FIRST, Menu.NONE, "info");
        itemIntro.setIcon(R.drawable.menu_intro);
        itemIntro.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onActivityOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == Menu.FIRST) {

            FlurryAgent.logEvent("arterial_age_faq");

            showIntroduceDialog(R.string.arterial_age_intro);
            return true;
        }
        // Returning false for other items lets the host handle them.
        return false;
    }

}
