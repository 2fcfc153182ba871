/*
 * Race picker that lists every Ethnicity constant, marks the one passed in EXTRA_ETHNICITY (Asian
 * if the extra is absent) and returns the chosen one. Confirming returns its ordinal as
 * RESULT_ETHNICITY with Activity.RESULT_OK; the Up button returns RESULT_CANCELED.
 */
package com.quadalia.freescan.page.questionnaire;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.quadalia.freescan.R;
import com.quadalia.freescan.activity.BaseActivity;
import com.quadalia.freescan.adapter.RaceAdapter;
import com.quadalia.freescan.view.questionnaire.QuestionnaireUtils;

import java.util.ArrayList;

public class ArterialAgeQuestionnaireRaceActivity extends BaseActivity {

    private RecyclerView listRace;
    private RaceAdapter raceAdapter;
    private QuestionnaireUtils.Ethnicity ethnicity = QuestionnaireUtils.Ethnicity.Asian;
    private ArrayList<RaceAdapter.EthnicityItem> raceItems = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_race);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        listRace = (RecyclerView) findViewById(R.id.listRace);

        initToolbar(getString(R.string.edit_race_header), true);

        // Falls back to the field's initial value, Asian, when the caller sent no ordinal.
        ethnicity = QuestionnaireUtils.getEthnicityByOrdinal(getIntent().getIntExtra(ArterialAgeQuestionnaireActivity.EXTRA_ETHNICITY, ethnicity.ordinal()));

        // Adds one item per constant in declaration order, so each list index equals that
        // constant's ordinal. The preselection on the next lines depends on this.
        raceItems = new ArrayList<RaceAdapter.EthnicityItem>();
        for (int i = 0; i < QuestionnaireUtils.Ethnicity.values().length; i++) {
            RaceAdapter.EthnicityItem raceItem = new RaceAdapter.EthnicityItem();
            raceItem.ethnicity = QuestionnaireUtils.Ethnicity.values()[i];
            raceItems.add(raceItem);
        }
        raceItems.get(ethnicity.ordinal()).isSelected = true;

        raceAdapter = new RaceAdapter(this, raceItems);
        listRace.setLayoutManager(new LinearLayoutManager(this));
        listRace.setAdapter(raceAdapter);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Rebuilds the menu with a single always-visible confirm item whose id, 1, is handled in
        // onOptionsItemSelected.
        menu.clear();
        menu.add(Menu.NONE, 1, Menu.NONE, getString(R.string.btn_confirm)).setShowAsAction(
                MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;

        switch (item.getItemId()) {
            case android.R.id.home: {
                setResult(RESULT_CANCELED);
                onBackPressed();
                break;
            }
            case 1: {
                Intent intent = new Intent();
                // Returns the ordinal of the item the adapter reports as selected; the caller
                // reads it with Asian as its default.
                intent.putExtra("RESULT_ETHNICITY", raceAdapter.getSelectedEthnicityItem().ethnicity.ordinal());
                // RESULT_OK here is the inherited Activity.RESULT_OK, which the questionnaire
                // screen compares against by its full name.
                setResult(RESULT_OK, intent);
                finish();
                break;
            }
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }
}
