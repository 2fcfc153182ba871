/*
 * Server analysis results for one synced record: AF flag, arterial age, PWV pulse window and
 * arrhythmia.
 */
package com.quadalia.freescan.models;

public class ProcessedRecord {

    public String syncId;

    public Boolean afib;

    public Double ageNonSmooth;

    public String ageSmooth;

    public Integer pwvPulseStartPoint;

    public Integer pwvPulseLength;

    public Integer arrhythmia;
}
