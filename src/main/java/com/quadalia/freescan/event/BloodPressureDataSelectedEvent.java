package com.quadalia.freescan.event;

import com.quadalia.freescan.models.MeasureRecord;

import java.util.Date;

/**
 * Posted when a point of the blood-pressure graph is tapped; carries that point's record.
 */
public class BloodPressureDataSelectedEvent {
    private MeasureRecord record;

    public BloodPressureDataSelectedEvent(MeasureRecord record) {
        this.record = record;
    }

    public Date getDate() {
        return record.getDate();
    }

    public int getSbp() {
        return record.getSbp();
    }

    public int getDbp() {
        return record.getDbp();
    }

    public int getPulse() {
        return record.getHr();
    }
}
