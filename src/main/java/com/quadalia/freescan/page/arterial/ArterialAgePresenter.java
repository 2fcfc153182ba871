/*
 * Supplies the user's own records and profile values to the arterial-age presenter and decides
 * which empty message to show. updateUI takes recent records and keeps those that are synced and
 * carry a smoothed arterial age. It shows one of two empty messages when none qualify. Otherwise
 * it passes control to the base presenter's drawing.
 */
package com.quadalia.freescan.page.arterial;

import android.content.Context;

import com.quadalia.freescan.R;
import com.quadalia.freescan.models.MeasureRecord;
import com.quadalia.freescan.util.MeasureRecordFilterUtil;
import com.quadalia.freescan.util.MeasureRecordManager;
import com.quadalia.freescan.util.PreferenceHelper;

import java.util.ArrayList;

public class ArterialAgePresenter extends ArterialAgePresenterBase {

    private PreferenceHelper preferenceHelper = PreferenceHelper.getInstance();

    public ArterialAgePresenter(Context context) {
        super(context);
    }

    @Override
    protected ArrayList<MeasureRecord> getMeasureRecords() {
        // Uses all locally managed records, narrowed by MeasureRecordFilterUtil.get30DaysRecords.
        ArrayList<MeasureRecord> prunedRecords = MeasureRecordFilterUtil.get30DaysRecords(MeasureRecordManager.getInstance().getAllRecords());
        return prunedRecords;
    }

    @Override
    protected String getBirth() {
        return preferenceHelper.getBirthday();
    }

    @Override
    protected int getQuestionnaireVersion() {
        return preferenceHelper.getQuestionnaireVersion();
    }

    @Override
    protected void updateUI() {
        // Cleared first so each call rebuilds the list instead of appending to the previous
        // result.
        measureRecords.clear();
        ArrayList<MeasureRecord> prunedRecords = getMeasureRecords();

        if (prunedRecords.isEmpty()) {
            showEmptyUI(context.getString(R.string.msg_start_measure));
        } else {

            boolean hasVaidRecords = false;
            boolean needSync = false;

            for (MeasureRecord measureRecord : prunedRecords) {
                // An unsynced record is skipped without its arterial age being checked, but it
                // marks that an upload message may be needed.
                if(measureRecord.getSynchedAt() == null){
                    needSync = true;
                    continue;
                }
                if(measureRecord.arterialAgeSmoothed != null && measureRecord.arterialAgeSmoothed.length() > 0){
                    hasVaidRecords = true;
                    measureRecords.add(measureRecord);
                }
            }

            // Example: one unsynced record and one synced record with an empty arterialAgeSmoothed
            // give hasVaidRecords false and needSync true, so the upload message appears. With
            // only the second record, the start-measure message appears.
            if(!hasVaidRecords) {
                if(needSync)
                    showEmptyUI(context.getString(R.string.msg_uplaod_records));
                else
                    showEmptyUI(context.getString(R.string.msg_start_measure));
            } else
                super.updateUI();
        }
    }
}
