/*
 * Converts blood-pressure records between the server's transfer objects and the app's
 * MeasureRecord model in both directions. The list converter turns a whole server reply into a
 * TOpResult, using the per-record converter for each entry. Inbound records have their date string
 * parsed and their processed waveform strings expanded into integer lists. Outbound records have
 * their date formatted and are stamped with the device's time zone.
 */
package com.quadalia.freescan.network;

import com.cynovia.api.bluetooth.ADLog;
import com.quadalia.freescan.models.MeasureRecord;
import com.quadalia.freescan.models.TOpResult;
import com.quadalia.freescan.util.IntArrayUtil;
import com.quadalia.freescan.vo.BpRecordVo;
import com.quadalia.freescan.vo.htttpresp.HttpResponseBpRecordVo;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class HttpResponseProcess {

    static String TAG = "WebClient";

    /**
     * A non-zero rc becomes a failure carrying the server's code and message with a null result.
     * With rc 0, getData() must return a list, which may be empty, and is converted in order.
     */
    static public TOpResult<List<MeasureRecord>> transferHttpRecordVoToTOpResult(HttpResponseBpRecordVo vo) {
        TOpResult<List<MeasureRecord>> opResult = new TOpResult<>();

        if (vo.getRc() != 0) {
            opResult.Fail(vo.getRc(), vo.getMsg());
        } else {
            List<MeasureRecord> measureRecords = new ArrayList<>();

            List<BpRecordVo> bpRecordVos = vo.getData();
            for (BpRecordVo bpRecordVo : bpRecordVos) {
                measureRecords.add(transferBpRecordVoToMeasureRecord(bpRecordVo));
            }
            ADLog.d(TAG,"total records="+measureRecords.size());
            opResult.Success(measureRecords);
        }

        return opResult;
    }

    /**
     * Builds a new MeasureRecord from a server record. It copies the scalar fields one for one and
     * derives the date and processed waveform lists.
     */
    static public MeasureRecord transferBpRecordVoToMeasureRecord(BpRecordVo bpRecordVo) {

        // The current time is the fallback date, so a missing or malformed date string gives a
        // record stamped "now" instead of failing.
        final Calendar c = Calendar.getInstance();
        // Parses in the device's default locale with the pattern yyyyMMddHHmmss, so
        // "20240105083000" becomes 5 Jan 08:30:00 in the device's time zone.
        final DateFormat df = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());

        MeasureRecord record = new MeasureRecord();
        Date date = c.getTime();
        try {
            ADLog.v(TAG, bpRecordVo.getDate());
            date = df.parse(bpRecordVo.getDate());
            ADLog.v(TAG, String.valueOf(date));
        } catch (Exception e) {
            ADLog.d(TAG,"Trans Exception");
        }

        record.setSbp( bpRecordVo.getSbp());
        record.setDbp( bpRecordVo.getDbp());
        record.setHr( bpRecordVo.getHr());
        record.setErrorCode( bpRecordVo.getError_code());
        record.setEventId( bpRecordVo.getEvent_id());
        record.setHrvLevel( bpRecordVo.getHrv_level());
        record.setBpStatus( bpRecordVo.getBp_status());
        record.setPtt( bpRecordVo.getPtt());
        record.setWeight( bpRecordVo.getWeight());
        record.setHeight( bpRecordVo.getHeight());
        record.setArteryAge( bpRecordVo.getArtery_age());
        record.setDate( date);
        record.setOriginalDate( bpRecordVo.getOriginal_date());
        record.setNote( bpRecordVo.getNote());
        record.setSynchedId( bpRecordVo.getSynched_id());
        record.setSynchedAt( bpRecordVo.getSynched_at());
        record.setEcgDataString( bpRecordVo.getEcg_data());
        record.setPulsewaveDataString( bpRecordVo.getPulsewave_data());
        record.setFw_version( bpRecordVo.getFw_version());
        record.setIsCalibrated( bpRecordVo.getIsCalibrated());
        record.setBpResultFrom( bpRecordVo.getBpResultFrom());
        record.setPulseIndicatorFrom( bpRecordVo.getPulseIndicatorFrom());
        record.setDeviceSN( bpRecordVo.getDeviceSN());
        record.setProcessedEcgDataString( bpRecordVo.getProcessedEcg());
        record.setProcessedPulsewaveDataString( bpRecordVo.getProcessedPulse());
        record.setEcgPlotVersion( bpRecordVo.getEcgPlotVersion());
        record.setEcgStartPoint( bpRecordVo.getEcgStartPoint());
        record.setPwv(bpRecordVo.getPwv());
        record.setArterialAgeSmoothed(bpRecordVo.getArterialAgeSmoothed());
        record.setArterialAgeNotSmoothed(bpRecordVo.getArterialAgeNotSmoothed());

        record.afib = bpRecordVo.afib;
        record.arrhythmia = bpRecordVo.arrhythmia;
        record.pwvPulseStartPoint = bpRecordVo.pwvPulseStartPoint;
        record.pwvPulseLength = bpRecordVo.pwvPulseLength;



        // The processed pulse-wave string is turned into an int array with the fixed length 2560
        // passed to IntArrayUtil. It is then boxed element by element into a list, because the
        // setter takes List<Integer>.
        int [] int_array = IntArrayUtil.intArrayFromStringLength(record.getProcessedPulsewaveDataString(), 2560);

        ArrayList<Integer> int_list = new ArrayList<>();
        for (int i : int_array) {
            int_list.add(i);
        }

        // The same conversion and fixed length are applied to the processed ECG string.
        int [] int_array2 = IntArrayUtil.intArrayFromStringLength(record.getProcessedEcgDataString(), 2560);

        ArrayList<Integer> int_list2 = new ArrayList<>();
        for (int i : int_array2) {
            int_list2.add(i);
        }

        record.setProcessedPulsewaveData(int_list);
        record.setProcessedEcgData(int_list2);

        return record;
    }


    /**
     * The date is formatted with the same pattern used for parsing, in Locale.US so the server
     * gets ASCII digits, so a record survives the round trip. getDate must be set.
     */
    static public BpRecordVo transferMeasureRecordToBpRecordVo(MeasureRecord measureRecord) {

        // The default zone is read once here and again when taking the ID below. Both calls
        // normally return the same zone.
        TimeZone tz = TimeZone.getDefault();
        final DateFormat df = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);

        final BpRecordVo record = new BpRecordVo();
        // Throws if getDate() is null, which is why the date is a precondition.
        final String nowdate = df.format(measureRecord.getDate());

        record.setSbp( measureRecord.getSbp());
        record.setDbp( measureRecord.getDbp());
        record.setHr( measureRecord.getHr());
        record.setError_code( measureRecord.getErrorCode());
        record.setEvent_id( measureRecord.getEventId());
        record.setHrv_level( measureRecord.getHrvLevel());
        record.setBp_status( measureRecord.getBpStatus());
        record.setPtt( measureRecord.getPtt());
        record.setArtery_age( measureRecord.getArteryAge());
        record.setDate( nowdate);
        record.setOriginal_date( measureRecord.getOriginalDate());
        record.setNote( measureRecord.getNote());
        record.setSynched_id( measureRecord.getSynchedId());
        record.setSynched_at( measureRecord.getSynchedAt());
        record.setEcg_data( measureRecord.getEcgDataString());
        record.setPulsewave_data( measureRecord.getPulsewaveDataString());
        // The second pulse-wave string is only attached when the record carries a non-zero error
        // code. Otherwise the field stays at whatever BpRecordVo starts with.
        if(record.getError_code() !=0) {
            record.setPulsewave_data2( measureRecord.getPulsewaveData2String());
        }
        record.setNote( measureRecord.getNote());
        record.setGender( measureRecord.getGender());
        record.setAge( measureRecord.getAge());
        record.setWeight( measureRecord.getWeight());
        record.setHeight( measureRecord.getHeight());
        record.setFw_version( measureRecord.getFw_version());
        record.setIsCalibrated( measureRecord.getIsCalibrated());
        record.setBpResultFrom( measureRecord.getBpResultFrom());
        record.setPulseIndicatorFrom( measureRecord.getPulseIndicatorFrom());
        record.setDeviceSN( measureRecord.getDeviceSN());
        record.setTimeZoneId( TimeZone.getDefault().getID());
        // getRawOffset excludes daylight saving and is in milliseconds. For UTC+8 it returns
        // 28,800,000, so 28800 seconds are sent.
        record.setTimeZoneSecondOffset( tz.getRawOffset()/1000);

        record.setPwv(measureRecord.getPwv());
        record.isAdvEcg = measureRecord.isAdvancedECG;

        return record;
    }


}
