package com.quadalia.freescan.page.arterial;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.quadalia.freescan.R;
import com.quadalia.freescan.fragment.FragmentBase;

/**
 * Base for arterial-age fragments that inflates the shared layout, binds it through a presenter,
 * and redraws on every start. Subclasses must assign arterialAgePresenterBase before onCreateView
 * runs.
 */
public abstract class ArterialAgeFragmentBase extends FragmentBase {

    protected ArterialAgePresenterBase arterialAgePresenterBase;
    protected String headerTitle;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.view_arterial_age, container, false);

        // Dereferences arterialAgePresenterBase, so a subclass that leaves it null fails here.
        arterialAgePresenterBase.initUI(view);
        toolbar = arterialAgePresenterBase.getToolbar();

        initToolbar(getString(R.string.dashboard_arterial_age), true);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Redraws each time the fragment becomes visible, so data changed on other screens is
        // shown.
        arterialAgePresenterBase.updateUI();
    }

    protected void hideConfidenceView(){

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // After a configuration change the title, button text and toolbar title are loaded from
        // resources again for the new configuration; getView() must be non-null here.
        super.onConfigurationChanged(newConfig);

        TextView labelTitle = (TextView)getView().findViewById(R.id.title_arterial_age);
        labelTitle.setText(R.string.unit_yr);

        Button btnQuestionnaire = (Button) getView().findViewById(R.id.btnQuestionnaire);
        btnQuestionnaire.setText(R.string.update_questionnaire);

        setToolbarTitle(getString(R.string.dashboard_arterial_age));
    }

}
