/*
 * Lets the user choose a cholesterol unit from two checkboxes that act as a mutually exclusive
 * pair, and hands the choice back to the caller. onCreate seeds the choice from the
 * EXTRA_UNIT_MGDL extra, and updateCheckStatus keeps the two boxes in sync after that and after
 * every click. The confirm menu item (id 1) returns the unit under RESULT_UNIT_MGDL with
 * RESULT_OK. The home button returns RESULT_CANCELED with no data.
 */
package com.quadalia.freescan.page.questionnaire;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;

import com.quadalia.freescan.R;
import com.quadalia.freescan.activity.BaseActivity;

public class ArterialAgeQuestionnaireUnitActivity extends BaseActivity {
    private CheckBox checkMgDl;
    private CheckBox checkMmoL;
    /**
     * Null means no choice has been made yet. updateCheckStatus shows null as mg/dL, but
     * confirming without a click returns null.
     */
    private String unit = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_cholesterol_unit);
        checkMgDl = (CheckBox) findViewById(R.id.checkMgDl);
        checkMmoL = (CheckBox) findViewById(R.id.checkMmoL);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        initToolbar(getString(R.string.unit), true);

        // This is null when the caller sent no extra.
        unit= getIntent().getStringExtra("EXTRA_UNIT_MGDL");
        updateCheckStatus();

        checkMgDl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unit="mg/dL";
                updateCheckStatus();
            }
        });

        checkMmoL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unit="mmol/L";
                updateCheckStatus();
            }
        });
    }

    private void updateCheckStatus(){
        // Null or "mg/dL" checks mg/dL. Any other string, such as "mmol/L", leaves mg/dL
        // unchecked.
        checkMgDl.setChecked(unit== null || (unit!=null&&unit.equals("mg/dL")));
        // Derived from the first box, so exactly one of the two is always checked.
        checkMmoL.setChecked(!checkMgDl.isChecked());
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Clearing first stops a duplicate confirm item from being added each time the menu is
        // prepared.
        menu.clear();
        // Item id 1 is the value that case 1 in onOptionsItemSelected matches.
        MenuItem itemOk = menu.add(Menu.NONE, 1, 0, getString(R.string.btn_confirm));
        itemOk.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                // The result is set before onBackPressed, which finishes the activity.
                setResult(RESULT_CANCELED);
                onBackPressed();
                break;
            case 1: {
                Intent intent =new Intent();
                intent.putExtra("RESULT_UNIT_MGDL", unit);
                setResult(RESULT_OK,intent);
                finish();
                break;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }
}
