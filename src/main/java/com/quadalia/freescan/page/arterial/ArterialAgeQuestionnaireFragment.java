/*
 * Asks the user to fill in the arterial-age questionnaire and, once a filled result comes back,
 * replaces itself with ArterialAgeFragment inside its parent fragment. The button starts the
 * questionnaire activity for a result, onActivityResult only records a successful answer in a
 * flag, and onResume performs the swap. The fragment relies on being nested, because onResume uses
 * getParentFragment()'s child manager.
 */
package com.quadalia.freescan.page.arterial;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.quadalia.freescan.R;
import com.quadalia.freescan.fragment.FragmentBase;
import com.quadalia.freescan.page.questionnaire.ArterialAgeQuestionnaireActivity;

public class ArterialAgeQuestionnaireFragment extends FragmentBase{
    private Button btnQuestionnaire;
    private boolean backResultFromQuestionnaireOK = false;

    public static ArterialAgeQuestionnaireFragment newInstance() {
        ArterialAgeQuestionnaireFragment fragment = new ArterialAgeQuestionnaireFragment();
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.view_arterial_age_questionnaire, container, false);
        initUI(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The swap waits for onResume, which follows the result callback, so that the fragment
        // transaction stays out of it. The flag is cleared afterwards, so the swap runs once.
        if (backResultFromQuestionnaireOK) {
            // The parent's child manager is used because this fragment is itself one of the
            // parent's children.
            switchToNestedFragment(getParentFragment().getChildFragmentManager(), ArterialAgeFragment.newInstance(), null, false);
            backResultFromQuestionnaireOK = false;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any other request or result code leaves the flag unchanged, so the screen stays on the
        // questionnaire prompt.
        switch (requestCode) {
            // questionnaire activity request
            case 8003: {
                switch (resultCode) {
                    // questionnaire filled
                    case 2002:
                        backResultFromQuestionnaireOK = true;
                        break;
                }
            }
            default:
                break;

        }
    }

    private void initUI(View view) {
        // toolbar is a FragmentBase field, assigned here before initToolbar is called.
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        initToolbar(getString(R.string.dashboard_arterial_age), true);
        btnQuestionnaire = (Button) view.findViewById(R.id.btnUpdateQuestionnaire);
        btnQuestionnaire.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An analytics event is logged before the questionnaire opens.
                FlurryAgent.logEvent("arterial_age_start");
                startQuestionnaireActivity();
            }
        });
    }

    private void startQuestionnaireActivity() {
        // Started from this fragment, so the host activity hands request 8003's result back here.
        startActivityForResult(new Intent(getActivity(), ArterialAgeQuestionnaireActivity.class), 8003);
    }

    @Override
    public boolean prepareMenu(Menu menu) {
        // onActivityOptionsItemSelected matches this item by its id, Menu.FIRST, to open the
        // introduction dialog.
        MenuItem introItem = menu.add(0, Menu.FIRST, 0, "info");
        introItem.setIcon(R.drawable.menu_intro);
        introItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return true;
    }

    @Override
    public boolean onActivityOptionsItemSelected(MenuItem item) {
        // Stays true only for the info item; any other id returns false.
        boolean processed = true;
        int id = item.getItemId();
        if (id == Menu.FIRST) {
            showIntroduceDialog(R.string.arterial_age_intro);
        }
        else processed = false;

        return processed;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The button, the prompt label and the toolbar title are reloaded from resources so they
        // show the strings for the new configuration, such as after a language change.
        super.onConfigurationChanged(newConfig);
        ((TextView)getView().findViewById(R.id.btnUpdateQuestionnaire)).setText(R.string.arterial_age_fill_questionnaire);
        ((TextView)getView().findViewById(R.id.labelFillQuestionnaire)).setText(R.string.dialog_fill_questionnaire);
        setToolbarTitle(getString(R.string.dashboard_arterial_age));
    }
}
