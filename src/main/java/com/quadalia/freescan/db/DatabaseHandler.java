/*
 * Keeps the app's measurement data in one local SQLite database, reached through a singleton
 * SQLiteOpenHelper nested at the end: measured and error records, per-record processed results,
 * device error statistics and notifications. Writes turn model objects into ContentValues through
 * the prepare helpers and insert or update rows by row id or by synched_id. Reads query with
 * column sets from DatabaseConst and map each cursor row back through the make and mapping
 * helpers, so a read's projection must hold every column its mapper asks for. A measure_record row
 * and its processed_record row share one synched_id; adds and deletes touch both, and
 * getAllMeasureRecords joins them in memory. Sync state lives in synched_at and record_status,
 * where 0 means in step with the server, 1 edited and 2 marked for deletion.
 */
package com.quadalia.freescan.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cynovia.api.bluetooth.ADLog;
import com.cynovia.vitascan.api.ADErrorStatistics;
import com.cynovia.vitascan.api.ADVitascanData;
import com.quadalia.freescan.algorithm.RecordAlgorithmUtil;
import com.quadalia.freescan.api.vo.NotificationVo;
import com.quadalia.freescan.api.vo.ProcessedRecordVo;
import com.quadalia.freescan.models.ErrorStatistics;
import com.quadalia.freescan.models.MeasureRecord;
import com.quadalia.freescan.models.ProcessedRecord;
import com.quadalia.freescan.util.App;
import com.quadalia.freescan.vo.BpRecordSimpleVo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Handling database operations
 */
public class DatabaseHandler {
    /**
     * Log tag taken from the nested helper class name, so messages from this handler and from the
     * helper's upgrade steps carry the same tag.
     */
    private static String TAG = DatabaseHelper.class.getSimpleName();
    /**
     * File name handed to SQLiteOpenHelper; a different value would open a separate database file
     * with none of the stored rows.
     */
    private static final String DATABASE_NAME = "bpManager";
    /**
     * Every handler instance uses the one helper from getInstance, built with the application
     * context, so all instances work on the same database.
     */
    private DatabaseHelper mDatabaseHelper = DatabaseHelper.getInstance(App.getAppContext());

    /**
     * Builds the full row for a new record in measure_record or error_record; addMeasureRecord and
     * addErrorRecord both insert what this returns.
     */
    private ContentValues prepareContentValuesForNewRecord(MeasureRecord measureRecord) {
        // is_synced is kept as 1 or 0; mappingWithoutWaveRecord reads it back as true only for 1.
        int synched = measureRecord.isRecordSynced() ? 1 : 0;

        // Stays 0 when the record has no date, so such a row reads back as the epoch instant
        // rather than as a missing date.
        long date_in_millisec = 0;
        if (measureRecord.getDate() != null) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(measureRecord.getDate());
            date_in_millisec = cal.getTimeInMillis();
        }

        // Artery age is only kept for records with error code 0; any error record stores 0
        // whatever the object holds.
        int artery_age = (measureRecord.getErrorCode() == 0) ? measureRecord.getArteryAge() : 0;
        ContentValues values = new ContentValues();
        values.put("data_source", measureRecord.getDataSource());
        values.put("is_synced", synched);
        values.put("sbp", measureRecord.getSbp());
        values.put("dbp", measureRecord.getDbp());
        values.put("hr", measureRecord.getHr());
        values.put("error_code", measureRecord.getErrorCode());
        values.put("event_id", measureRecord.getEventId());
        values.put("hrv_level", measureRecord.getHrvLevel());
        values.put("bp_status", measureRecord.getBpStatus());
        values.put("ptt", measureRecord.getPtt());
        values.put("artery_age", artery_age);
        values.put("date", date_in_millisec);
        values.put("original_date", measureRecord.getOriginalDate());
        values.put("ecg_data", measureRecord.getEcgDataString());
        values.put("pulsewave_data", measureRecord.getPulsewaveDataString());

        // The second pulse wave is written only for error records; for a normal record the key is
        // left out, so the column takes its table default.
        if (measureRecord.getErrorCode() != 0) {
            values.put("pulsewave_data2", measureRecord.getPulsewaveData2String());
        }

        values.put("key_note", measureRecord.getNote());
        values.put("name", measureRecord.getName());
        values.put("synched_id", measureRecord.getSynchedId());
        values.put("synched_at", measureRecord.getSynchedAt());
        values.put("gender", measureRecord.getGender());
        values.put("age", measureRecord.getAge());
        values.put("weight", measureRecord.getWeight());
        values.put("height", measureRecord.getHeight());

        // fw_version comes from the device name reported by ADVitascanData at insert time, not
        // from a field of the record.
        values.put("fw_version", ADVitascanData.getDeviceName());

        values.put("is_calibrated", measureRecord.getIsCalibrated());
        values.put("bp_result_from", measureRecord.getBpResultFrom());
        values.put("pulse_indicator_from", measureRecord.getPulseIndicatorFrom());
        values.put("device_sn", measureRecord.getDeviceSN());

        values.put("processed_ecg_data", measureRecord.getEcgProcessedDataString());
        values.put("processed_pulse_data", measureRecord.getProcessedPulsewaveDataString());
        values.put("ecgplot_version", measureRecord.getEcgPlotVersion());
        values.put("start_point", measureRecord.getEcgStartPoint());

        ADLog.d(TAG,"record.getEcgProcessedDataString() = " + measureRecord.getEcgProcessedDataString());

        // PWV is stored as the text form of the value, e.g. 7.25 becomes "7.25", and
        // mappingWithoutWaveRecord parses it back with Double.parseDouble.
        values.put("key_pwv", String.valueOf(measureRecord.getPwv()));

        //advanced ECG
        values.put("key_is_adv_ecg", String.valueOf(measureRecord.isAdvancedECG));
        // The flag goes in as text; key_is_adv_ecg was added as an INTEGER column, so SQLite's
        // type affinity stores numeric text such as "1" as the integer the reader fetches with
        // getInt.
        return values;
    }

    /**
     * Builds the processed_record row linked to a record by synched_id; used both for the insert
     * in addMeasureRecord and for the updates keyed on synched_id.
     */
    private ContentValues prepareContentValuesForProcessedRecord(MeasureRecord measureRecord) {
        ContentValues values = new ContentValues();
        values.put("synched_id", measureRecord.getSynchedId());
        // The unsmoothed age is written as its text form; getAllMeasureRecords parses it with
        // Double.valueOf and turns text it cannot parse into null.
        values.put("arterial_age_not_smoothed", String.valueOf(measureRecord.getArterialAgeNotSmoothed()));

        // Each nullable field stays NULL in the row when the record has no value, so readers can
        // tell "not computed" apart from 0.
        values.put("arterial_age_smoothed", measureRecord.getArterialAgeSmoothed() == null ? null : measureRecord.getArterialAgeSmoothed());
        values.put("afib", measureRecord.afib == null ? null : (measureRecord.afib ? 1 : 0)); // bool to 1 / 0
        values.put("arrhythmia", measureRecord.arrhythmia == null ? null : measureRecord.arrhythmia);
        values.put("pwv_pulse_start_point", measureRecord.pwvPulseStartPoint == null ? null : measureRecord.pwvPulseStartPoint);
        values.put("pwv_pulse_length", measureRecord.pwvPulseLength == null ? null : measureRecord.pwvPulseLength);

        return values;
    }

    /**
     * Maps the device id, serial, user and the seven per-code counters to the key_ columns of
     * error_statistics; makeErrorStatisticsInstance reads the same columns back.
     */
    private ContentValues prepareContentValuesForErrorStatistics(ADErrorStatistics adErrorStatistics) {
        ContentValues values = new ContentValues();
        values.put("key_device_id", adErrorStatistics.deviceID);
        values.put("key_device_sn", adErrorStatistics.deviceSN);
        values.put("key_user", adErrorStatistics.user);
        values.put("key_e01", adErrorStatistics.e01);
        values.put("key_e02", adErrorStatistics.e02);
        values.put("key_e03", adErrorStatistics.e03);
        values.put("key_e04", adErrorStatistics.e04);
        values.put("key_e05", adErrorStatistics.e05);
        values.put("key_e06", adErrorStatistics.e06);
        values.put("key_e07", adErrorStatistics.e07);

        return values;
    }

    /**
     * Maps a notification to the notifications table for addNotification; makeNotificationInstance
     * is the reverse mapping.
     */
    private ContentValues prepareContentValuesForNotification(NotificationVo notificationVo ) {
        ContentValues values = new ContentValues();
        values.put("msg_id", notificationVo.msgId);
        values.put("subject", notificationVo.subject);
        values.put("content", notificationVo.content);
        values.put("type", notificationVo.type);
        values.put("category", notificationVo.category);
        values.put("from_id", notificationVo.fromId);
        values.put("from_name", notificationVo.fromName);
        values.put("expire_date", notificationVo.expireDate);
        values.put("create_date", notificationVo.createDate);
        values.put("is_active", notificationVo.isActive);
        values.put("remark", notificationVo.remark);
        values.put("create_timestamp", notificationVo.createTimestamp);
        values.put("content_en", notificationVo.contentEn );
        // contentTc is stored in content_tw and contentSc in content_cn; getMessageContent relies
        // on this pairing when it picks a language.
        values.put("content_tw", notificationVo.contentTc );
        values.put("content_cn", notificationVo.contentSc );
        values.put("content_de", notificationVo.contentDe );
        // Only the exact text "Y" marks the row read; any other value stores 0, and read must not
        // be null because equals is called on it.
        values.put("is_read", (notificationVo.read.equals("Y") ) ? 1 : 0 );
        values.put("is_removed", notificationVo.isNotificationRemoved);
        values.put("is_modified", notificationVo.isNotificationModified);

        return values;
    }

    /**
     * Holds only the sync and edit fields, so updateMeasureRecord and updateErrorRecord leave
     * measured values and wave data untouched.
     */
    private ContentValues prepareContentValuesForUpdate(MeasureRecord measureRecord) {
        int synched = measureRecord.isRecordSynced() ? 1 : 0;

        ContentValues values = new ContentValues();
        values.put("is_synced", synched);
        // Every update through this helper marks the row edited (status 1), which is what
        // getAllModifiedRecords and getUnsynchedModifiedMeasureRecords select on.
        values.put("record_status", 1);
        values.put("event_id", measureRecord.getEventId());
        values.put("key_note", measureRecord.getNote());
        values.put("synched_id", measureRecord.getSynchedId());
        values.put("synched_at", measureRecord.getSynchedAt());

        return values;
    }

    /**
     * Builds a record from the current cursor row: scalar columns through
     * mappingWithoutWaveRecord, raw wave strings only when withWaveData is set, and the second
     * pulse wave only when errRecord is also set. Every column read here must be in the cursor's
     * projection.
     */
    private MeasureRecord makeRecordInstance(Cursor cursor, boolean withWaveData, boolean errRecord) {
        String strEcgData = null;
        String strPulsewaveData = null;
        String strPulsewaveData2 = null;

        MeasureRecord rec = mappingWithoutWaveRecord(cursor);

        if (withWaveData) {
            strEcgData = cursor.getString(cursor.getColumnIndex("ecg_data"));
            strPulsewaveData = cursor.getString(cursor.getColumnIndex("pulsewave_data"));
            // Only error records carry pulsewave_data2; for normal records it stays null.
            if (errRecord)
                strPulsewaveData2 = cursor.getString(cursor.getColumnIndex("pulsewave_data2"));
        }
        // The name is read in every case, so any projection used with this method must include the
        // name column.
        String strUsername = cursor.getString(cursor.getColumnIndex("name"));

        rec.setEcgDataString(strEcgData);
        rec.setPulsewaveDataString(strPulsewaveData);
        rec.setPulsewaveData2String(strPulsewaveData2);
        rec.setName(strUsername);

        return rec;
    }

    /**
     * Builds a record for display: scalar columns plus the processed ECG and pulse strings, plot
     * version and ECG start point, without raw waves; getAllMeasureRecords uses it with
     * KEYS_WITH_PROCESSED_WAVE_NORMAL_DATA.
     */
    private MeasureRecord makeDisplayRecordInstance(Cursor cursor) {
        String strProcessedECGData = null;
        String strProcessedPulsewaveData = null;
        String strEcgPlotVersion = null;
        int startPoint = 0 ;

        strProcessedECGData = cursor.getString(cursor.getColumnIndex("processed_ecg_data"));
        strProcessedPulsewaveData = cursor.getString(cursor.getColumnIndex("processed_pulse_data"));
        strEcgPlotVersion = cursor.getString(cursor.getColumnIndex("ecgplot_version"));
        startPoint = cursor.getInt(cursor.getColumnIndex("start_point"));

        MeasureRecord rec = mappingWithoutWaveRecord(cursor);
        rec.setEcgPlotVersion(strEcgPlotVersion);
        rec.setProcessedPulsewaveDataString(strProcessedPulsewaveData);
        rec.setProcessedEcgDataString(strProcessedECGData);
        rec.setEcgStartPoint(startPoint);

        return rec;
    }

    /**
     * Maps the scalar columns shared by every record read; both makeRecordInstance and
     * makeDisplayRecordInstance start from the object returned here.
     */
    private MeasureRecord mappingWithoutWaveRecord(Cursor cursor) {
        int id = cursor.getInt(cursor.getColumnIndex("id"));
        int synched = cursor.getInt(cursor.getColumnIndex("is_synced"));
        int sbp = cursor.getInt(cursor.getColumnIndex("sbp"));
        int dbp = cursor.getInt(cursor.getColumnIndex("dbp"));
        int hr = cursor.getInt(cursor.getColumnIndex("hr"));
        int error_code = cursor.getInt(cursor.getColumnIndex("error_code"));
        int event_id = cursor.getInt(cursor.getColumnIndex("event_id"));
        int hrv_level = cursor.getInt(cursor.getColumnIndex("hrv_level"));
        int bp_status = cursor.getInt(cursor.getColumnIndex("bp_status"));
        int ptt = cursor.getInt(cursor.getColumnIndex("ptt"));
        int artery_age = cursor.getInt(cursor.getColumnIndex("artery_age"));
        // Dates are kept as epoch milliseconds; the Calendar below turns them back into a Date, so
        // a stored 0 becomes the epoch instant.
        long date_in_millisec = cursor.getLong(cursor.getColumnIndex("date"));
        String original_date = cursor.getString(cursor.getColumnIndex("original_date"));
        String note = cursor.getString(cursor.getColumnIndex("key_note"));
        String synched_id = cursor.getString(cursor.getColumnIndex("synched_id"));
        String synched_at = cursor.getString(cursor.getColumnIndex("synched_at"));
        int gender = cursor.getInt(cursor.getColumnIndex("gender"));
        int age = cursor.getInt(cursor.getColumnIndex("age"));
        int weight = cursor.getInt(cursor.getColumnIndex("weight"));
        int height = cursor.getInt(cursor.getColumnIndex("height"));
        String fw_version = cursor.getString(cursor.getColumnIndex("fw_version"));
        int is_calibrated = cursor.getInt(cursor.getColumnIndex("is_calibrated"));
        String bpResultfrom = cursor.getString(cursor.getColumnIndex("bp_result_from"));
        String pulseIndicatorfrom = cursor.getString(cursor.getColumnIndex("pulse_indicator_from"));
        String device_sn = cursor.getString(cursor.getColumnIndex("device_sn"));

        // key_pwv is NULL for rows that existed before the column was added in schema step 9.
        String pwvString = cursor.getString(cursor.getColumnIndex("key_pwv"));

        // Read as an int; the insert path writes the flag's text form, which the INTEGER column
        // stores as a number.
        int advECG = cursor.getInt(cursor.getColumnIndex("key_is_adv_ecg"));

        MeasureRecord rec = new MeasureRecord();

        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(date_in_millisec);
        rec.setID(id);
        // Any stored value other than 1 reads back as not synced.
        rec.setIsRecordSynced(synched == 1);
        rec.setSbp(sbp);
        rec.setDbp(dbp);
        rec.setHr(hr);
        rec.setErrorCode(error_code);
        rec.setEventId(event_id);
        rec.setHrvLevel(hrv_level);
        rec.setBpStatus(bp_status);
        rec.setPtt(ptt);
        rec.setArteryAge(artery_age);
        rec.setDate(cal.getTime());
        rec.setOriginalDate(original_date);
        rec.setNote(note);
        rec.setSynchedId(synched_id);
        rec.setSynchedAt(synched_at);
        rec.setGender(gender);
        rec.setAge(age);
        rec.setWeight(weight);
        rec.setHeight(height);
        rec.setFw_version(fw_version);
        rec.setIsCalibrated(is_calibrated);
        rec.setBpResultFrom(bpResultfrom);
        rec.setPulseIndicatorFrom(pulseIndicatorfrom);
        rec.setDeviceSN(device_sn);

        // Rows without a stored PWV get one computed from the row's ptt and height through
        // RecordAlgorithmUtil; rows written by the insert path always carry the text form and take
        // the parse branch.
        if (pwvString == null) {
            double pwv = RecordAlgorithmUtil.calculatePWV(ptt, height);
            rec.setPwv(pwv);
        }
        else{
            rec.setPwv(Double.parseDouble(pwvString));
        }

        rec.isAdvancedECG = advECG;
        return rec;
    }

    /**
     * Maps one error_statistics row including its id, which deleteErrorStateStatisticsList later
     * uses to delete exactly the rows that were read.
     */
    private ErrorStatistics makeErrorStatisticsInstance(Cursor cursor) {
        int id = cursor.getInt(cursor.getColumnIndex("id"));
        String deviceID = cursor.getString(cursor.getColumnIndex("key_device_id"));
        String deviceSN = cursor.getString(cursor.getColumnIndex("key_device_sn"));
        String user = cursor.getString(cursor.getColumnIndex("key_user"));
        int e01 = cursor.getInt(cursor.getColumnIndex("key_e01"));
        int e02 = cursor.getInt(cursor.getColumnIndex("key_e02"));
        int e03 = cursor.getInt(cursor.getColumnIndex("key_e03"));
        int e04 = cursor.getInt(cursor.getColumnIndex("key_e04"));
        int e05 = cursor.getInt(cursor.getColumnIndex("key_e05"));
        int e06 = cursor.getInt(cursor.getColumnIndex("key_e06"));
        int e07 = cursor.getInt(cursor.getColumnIndex("key_e07"));

        ErrorStatistics errorStatistics = new ErrorStatistics();
        errorStatistics.id = id;
        errorStatistics.deviceID = deviceID;
        errorStatistics.deviceSN = deviceSN;
        errorStatistics.user = user;
        errorStatistics.e01 = e01;
        errorStatistics.e02 = e02;
        errorStatistics.e03 = e03;
        errorStatistics.e04 = e04;
        errorStatistics.e05 = e05;
        errorStatistics.e06 = e06;
        errorStatistics.e07 = e07;
        return errorStatistics;
    }

    /**
     * Reverse of prepareContentValuesForNotification; expects a cursor over all notification
     * columns, as the null projections in the notification queries give.
     */
    private NotificationVo makeNotificationInstance(Cursor cursor) {
        cursor.getInt(cursor.getColumnIndex("id"));
        String msgId = cursor.getString(cursor.getColumnIndex("msg_id"));
        String subject = cursor.getString(cursor.getColumnIndex("subject"));
        String content = cursor.getString(cursor.getColumnIndex("content"));
        String type = cursor.getString(cursor.getColumnIndex("type"));
        String category = cursor.getString(cursor.getColumnIndex("category"));
        String fromId = cursor.getString(cursor.getColumnIndex("from_id"));
        String fromName = cursor.getString(cursor.getColumnIndex("from_name"));
        String expiredDate = cursor.getString(cursor.getColumnIndex("expire_date"));
        String createDate = cursor.getString(cursor.getColumnIndex("create_date"));
        String isActive = cursor.getString(cursor.getColumnIndex("is_active"));
        String remark = cursor.getString(cursor.getColumnIndex("remark"));
        String createTimestamp = cursor.getString(cursor.getColumnIndex("create_timestamp"));
        String contentEn = cursor.getString(cursor.getColumnIndex("content_en"));
        String contentTw = cursor.getString(cursor.getColumnIndex("content_tw"));
        String contentCn = cursor.getString(cursor.getColumnIndex("content_cn"));
        String contentDe = cursor.getString(cursor.getColumnIndex("content_de"));
        int isRead = cursor.getInt(cursor.getColumnIndex("is_read"));
        int isRemoved = cursor.getInt(cursor.getColumnIndex("is_removed"));
        int isModified = cursor.getInt(cursor.getColumnIndex("is_modified"));

        NotificationVo notificationVo = new NotificationVo();

        notificationVo.msgId = msgId;
        notificationVo.subject = subject;
        notificationVo.content = content;
        notificationVo.type = type;
        notificationVo.category = category;
        notificationVo.fromId = fromId;
        notificationVo.fromName = fromName;
        notificationVo.expireDate = expiredDate;
        notificationVo.createDate = createDate;
        notificationVo.isActive = isActive;
        notificationVo.remark = remark;
        notificationVo.createTimestamp = createTimestamp;
        notificationVo.contentEn = contentEn;
        notificationVo.contentTc = contentTw;
        notificationVo.contentSc = contentCn;
        notificationVo.contentDe = contentDe;
        // is_read 1 becomes "Y" and any other value "N", matching the text convention the insert
        // helper reads.
        notificationVo.read = ( isRead == 1 ) ? "Y" : "N";
        notificationVo.isNotificationRemoved = isRemoved;
        notificationVo.isNotificationModified = isModified;

        return notificationVo;
    }



    /**
     * Add multiple record
     */
    public void addMeasureRecords(List<MeasureRecord> recordList) {
        // One writable database is fetched and each record goes through addMeasureRecord; there is
        // no surrounding transaction, so records inserted before a failing one stay in the table.
        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();

        for (MeasureRecord rec : recordList) {
            this.addMeasureRecord(rec, db);
        }
    }

    /**
     * Inserts a record into measure_record and a linked row into processed_record. The record
     * object is changed in place: it receives a synched_id when it has none and the new row id.
     */
    public void addMeasureRecord(MeasureRecord record, SQLiteDatabase db) {
        String uniqueUUID = record.getSynchedId();
        // A null or empty synched_id is replaced by a random UUID, since this id is the only link
        // between the two tables and the key that sync and edit updates use.
        if (uniqueUUID == null || uniqueUUID.length() == 0) {
            UUID uuid = UUID.randomUUID();
            record.setSynchedId(String.valueOf(uuid));
        }

        ADLog.d(TAG,"addMeasureRecord " + record.getSynchedId());

        ContentValues valuesMeasureRecord = prepareContentValuesForNewRecord(record);

        // SQLiteDatabase.insert returns the new row id, or -1 when the insert fails, so a failed
        // insert leaves the record with id -1.
        long resultId = db.insert("measure_record", null, valuesMeasureRecord);
        record.setID((int) resultId);


        ////// insert processed record
        ContentValues valuesProcessedRecord = prepareContentValuesForProcessedRecord(record);

        // A processed_record row is created even when every processed field is null, so later
        // updates by synched_id, such as updateProcessedRecords, find a row to change.
        resultId = db.insert("processed_record", null, valuesProcessedRecord);

        ADLog.d(TAG,"addMeasureRecord " + resultId + ", " + valuesProcessedRecord.keySet().toString());
    }

    /**
     * Convenience overload that opens the writable database itself.
     */
    public void addMeasureRecord(MeasureRecord record) {
        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
        addMeasureRecord(record, db);
    }

    /**
     * Delegates straight to addMeasureRecord.
     */
    public void addMeasureRecordCheckExist(MeasureRecord record) {
        addMeasureRecord(record);
    }

    /**
     * Add Error record
     */
    public void addErrorRecord(MeasureRecord record) {
        // Same UUID step as addMeasureRecord, but writes only error_record; no processed_record
        // row is made for error records, so processed-record updates by their synched_id change
        // nothing.
        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();

        String uniqueUUID = record.getSynchedId();
        if (uniqueUUID == null || uniqueUUID.length() == 0) {
            UUID uuid = UUID.randomUUID();
            record.setSynchedId(String.valueOf(uuid));
        }

        ContentValues values = prepareContentValuesForNewRecord(record);

        long resultId = db.insert("error_record", null, values);
        record.setID((int) resultId);
    }

    /**
     * Counts rows that match a record on sbp, dbp, hr and original_date, picking error_record for
     * a nonzero error code and measure_record otherwise.
     */
    private boolean isDataExist(MeasureRecord record) {
        String TABLE = (record.getErrorCode() == 0) ? "measure_record" : "error_record";

        // The three integers are put into the SQL text directly, while original_date is bound as a
        // parameter; a null date is bound as the text "null".
        String countQuery = "SELECT COUNT(*) FROM " + TABLE + " WHERE " +
                "sbp" + "=" + record.getSbp() + " AND " +
                "dbp" + "=" + record.getDbp() + " AND " +
                "hr" + "=" + record.getHr() + " AND " +
                "original_date" + "=?";

        SQLiteDatabase db = mDatabaseHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, new String[]{String.valueOf(record.getOriginalDate())});

        int count = 0;
        // COUNT(*) yields exactly one row; the loop keeps its value and leaves 0 if no row came
        // back.
        while (cursor.moveToNext()) {
            count = cursor.getInt(0);
        }
        cursor.close();

        return (count > 0) ? true : false;
    }

    /**
     * Delegates straight to addErrorRecord.
     */
    public void addErrorRecordCheckExist(MeasureRecord record) {
        addErrorRecord(record);
    }


    /**
     * Collects records never uploaded, meaning synched_at is NULL or empty, with raw wave data for
     * the upload. record_status is not tested, so a never-synced row marked for deletion is
     * included too.
     */
    public List<MeasureRecord> getUnsynchedMeasureRecords() {
        List<MeasureRecord> recordList = new ArrayList<MeasureRecord>();

        SQLiteDatabase db = mDatabaseHelper.getReadableDatabase();
        Cursor cursor = db.query("measure_record", DatabaseConst.KEYS_WITH_WAVE_NORMAL_DATA,
                "synched_at" + " is null or " + "synched_at" + "=?", new String[]{""}, null, null, null, null);

        if (cursor != null) {
            while (cursor.moveToNext()) {
                MeasureRecord record = makeRecordInstance(cursor, true, false);
                recordList.add(record);
            }
        }

        cursor.close();
        return recordList;
    }

    /**
     * Collects records synced once (synched_at not NULL) and edited since (status 1). An empty
     * synched_at is not NULL, so a status-1 row with "" matches both this query and
     * getUnsynchedMeasureRecords.
     */
    public List<MeasureRecord> getUnsynchedModifiedMeasureRecords() {
        List<MeasureRecord> recordList = new ArrayList<MeasureRecord>();

        SQLiteDatabase db = mDatabaseHelper.getReadableDatabase();
        Cursor cursor = db.query("measure_record", DatabaseConst.KEYS_WITH_WAVE_NORMAL_DATA,
                "synched_at" + " is not null" + " and " + "record_status" + "=1", null,
                null, null, null, null);

        if (cursor != null) {
            while (cursor.moveToNext()) {
                MeasureRecord record = makeRecordInstance(cursor, true, false);
                recordList.add(record);
            }

        }
        cursor.close();
        return recordList;
    }

    /**
     * Collects rows marked for deletion (status 2), whatever their synched_at value, with raw
     * waves.
     */
    public List<MeasureRecord> getUnsynchedDeleteMeasureRecords() {
        List<MeasureRecord> recordList = new ArrayList<MeasureRecord>();
        SQLiteDatabase db = mDatabaseHelper.getReadableDatabase();
        Cursor cursor = db.query("measure_record", DatabaseConst.KEYS_WITH_WAVE_NORMAL_DATA,
                "record_status" + "=2", null, null, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                MeasureRecord record = makeRecordInstance(cursor, true, false);
                recordList.add(record);
            }
        }
        cursor.close();
        return recordList;
    }

    /**
     * Same selection as getUnsynchedMeasureRecords on error_record; errRecord is true so the
     * second pulse wave is loaded as well.
     */
    public List<MeasureRecord> getUnsynchedErrorRecords() {
        List<MeasureRecord> recordList = new ArrayList<MeasureRecord>();

        SQLiteDatabase db = mDatabaseHelper.getReadableDatabase();
        Cursor cursor = db.query("error_record", DatabaseConst.KEYS_WITH_WAVE_ERROR_DATA,
                "synched_at" + " is null or " + "synched_at" + "=?", new String[]{""}, null, null, null, null);

        if (cursor != null) {
            while (cursor.moveToNext()) {
                MeasureRecord record = makeRecordInstance(cursor, true, true);
                recordList.add(record);
            }
        }

        cursor.close();
        return recordList;
    }

    /**
     * Get a measute record by ID
     */
    public MeasureRecord getMeasureRecord(int id) {
        // Loads one record by row id without wave data. The mapping reads the cursor after
        // moveToFirst whether or not a row was found, so callers must pass an id that exists.
        SQLiteDatabase db = mDatabaseHelper.getReadableDatabase();
        Cursor cursor = db.query("measure_record", DatabaseConst.KEYS_WITHOUT_WAVE_DATA,
                "id" + "=?", new String[]{String.valueOf(id)}, null, null, null, null);

        if (cursor != null) {
            cursor.moveToFirst();
        }

        MeasureRecord record = makeRecordInstance(cursor, false, false);
        cursor.close();
        return record;
    }


    /**
     * Get a Error record by ID
     */
    public MeasureRecord getErrorRecord(int id) {
        // Same as getMeasureRecord on error_record; the second pulse wave is not read because
        // withWaveData is false.
        SQLiteDatabase db = mDatabaseHelper.getReadableDatabase();
        Cursor cursor = db.query("error_record", DatabaseConst.KEYS_WITHOUT_WAVE_DATA,
                "id" + "=?", new String[]{String.valueOf(id)}, null, null, null, null);

        if (cursor != null) {
            cursor.moveToFirst();
        }

        MeasureRecord record = makeRecordInstance(cursor, false, true);
        cursor.close();
        return record;
    }

    /**
     * Builds the display list in two passes: first the measure_record rows not marked deleted,
     * kept only for error code 0, then every processed_record row, parsed and copied onto the
     * record with the same synched_id.
     */
    public List<MeasureRecord> getAllMeasureRecords() {
        List<MeasureRecord> recordList = new ArrayList<MeasureRecord>();

        ADLog.d(TAG, "getAllMeasureRecords <<");

        SQLiteDatabase db = mDatabaseHelper.getReadableDatabase();

        Cursor cursor = db.query("measure_record", DatabaseConst.KEYS_WITH_PROCESSED_WAVE_NORMAL_DATA,
                "record_status" + " is not 2", null, null, null, null, null);

        if (cursor != null) {
            while (cursor.moveToNext()) {
                MeasureRecord record = makeDisplayRecordInstance(cursor);
                if( record.getErrorCode() == 0 )
                    recordList.add(record);
            }
            cursor.close();
        }

        List<ProcessedRecord> processedRecordList = new ArrayList<ProcessedRecord>();

        // All processed rows are read without a filter; those whose record was dropped in the
        // first pass simply find no match below.
        cursor = db.query("processed_record", DatabaseConst.KEYS_PROCESSED_RECORD,
                null, null, null, null, null, null);

        if (cursor != null) {
            while (cursor.moveToNext()) {
                ProcessedRecord processedRecord = new ProcessedRecord();
                processedRecord.syncId = cursor.getString(cursor.getColumnIndex("synched_id"));
                processedRecord.ageSmooth = cursor.getString(cursor.getColumnIndex("arterial_age_smoothed"));

                String strAgeNonSmooth = cursor.getString(cursor.getColumnIndex("arterial_age_not_smoothed"));
                // Each processed column is stored as text or number; it is parsed here, and text
                // that does not parse becomes null rather than failing the whole list.
                if( strAgeNonSmooth != null ) {
                    try {
                        processedRecord.ageNonSmooth = Double.valueOf(strAgeNonSmooth);
                    }catch (NumberFormatException e) {
                        processedRecord.ageNonSmooth = null;
                    }
                }

                String afib = cursor.getString(cursor.getColumnIndex("afib"));
                if( afib != null ) {
                    try {
                        // A stored 1 or "1" gives true; any other integer gives false.
                        processedRecord.afib = Integer.valueOf(afib) == 1;
                    }catch (NumberFormatException e) {
                        processedRecord.afib = null;
                    }
                }

                String arrhythmia = cursor.getString(cursor.getColumnIndex("arrhythmia"));
                if( arrhythmia != null ) {
                    try {
                        processedRecord.arrhythmia = Integer.valueOf(arrhythmia);
                    }catch (NumberFormatException e) {
                        processedRecord.arrhythmia = null;
                    }
                }

                String pwvPulseStartPoint = cursor.getString(cursor.getColumnIndex("pwv_pulse_start_point"));
                if( pwvPulseStartPoint != null ) {
                    try {
                        processedRecord.pwvPulseStartPoint = Integer.valueOf(pwvPulseStartPoint);
                    }catch (NumberFormatException e) {
                        processedRecord.pwvPulseStartPoint = null;
                    }
                }

                String pwvPulseLength = cursor.getString(cursor.getColumnIndex("pwv_pulse_length"));
                if( pwvPulseLength != null ) {
                    try {
                        processedRecord.pwvPulseLength = Integer.valueOf(pwvPulseLength);
                    }catch (NumberFormatException e) {
                        processedRecord.pwvPulseLength = null;
                    }
                }

                processedRecordList.add(processedRecord);
            }
        }

        cursor.close();

        // Nested match by synched_id costs processed rows times records; for example 500 of each
        // means up to 250,000 comparisons. Every processed_record row must carry a synched_id,
        // since equals is called on it.
        for(ProcessedRecord processed : processedRecordList) {
            for (MeasureRecord mr : recordList) {
                if( processed.syncId.equals(mr.getSynchedId()) ) {
                    mr.setArterialAgeNotSmoothed(processed.ageNonSmooth);
                    mr.setArterialAgeSmoothed(processed.ageSmooth);
                    mr.afib = processed.afib;
                    mr.arrhythmia = processed.arrhythmia;
                    mr.pwvPulseStartPoint = processed.pwvPulseStartPoint;
                    mr.pwvPulseLength = processed.pwvPulseLength;
                    // Stops at the first matching record, so each processed row fills at most one
                    // record.
                    break;
                }
            }
        }

        ADLog.d(TAG, "getAllMeasureRecords >>");
        return recordList;
    }

    /**
     * Loads every error record without wave data and without a status filter.
     */
    public List<MeasureRecord> getAllErrorRecords() {
        List<MeasureRecord> recordList = new ArrayList<MeasureRecord>();

        SQLiteDatabase db = mDatabaseHelper.getReadableDatabase();

        Cursor cursor = db.query("error_record", DatabaseConst.KEYS_WITHOUT_WAVE_DATA,
                null, null, null, null, null, null);

        if (cursor != null) {
            while (cursor.moveToNext()) {
                MeasureRecord record = makeRecordInstance(cursor, false, true);
                recordList.add(record);
            }
        }

        cursor.close();
        return recordList;
    }

    /**
     * Collects rows never synced (synched_at NULL only; an empty string does not match here) that
     * are marked edited, keeping only those with error code 0.
     */
    public List<MeasureRecord> getAllModifiedRecords() {
        List<MeasureRecord> modifiedRecords = new ArrayList<MeasureRecord>();

        SQLiteDatabase db = mDatabaseHelper.getReadableDatabase();
        Cursor cursor = db.query("measure_record", DatabaseConst.KEYS_WITHOUT_WAVE_DATA,
                "synched_at" + " is null and " + "record_status" + " = 1",
                null, null, null, null, null);

        if (cursor != null) {
            while (cursor.moveToNext()) {
                MeasureRecord record = makeRecordInstance(cursor, false, false);
                if( record.getErrorCode() == 0 )  // why need this ??
                    modifiedRecords.add(record);
            }
        }

        cursor.close();
        return modifiedRecords;
    }

    /**
     * Loads error records for one user name; a null name is bound as the text "null" and matches
     * only rows holding that text.
     */
    public List<MeasureRecord> getAllErrorRecordsByName(String name) {
        List<MeasureRecord> recordList = new ArrayList<MeasureRecord>();

        SQLiteDatabase db = mDatabaseHelper.getReadableDatabase();
        Cursor cursor = db.query("error_record", DatabaseConst.KEYS_WITHOUT_WAVE_DATA,
                "name" + "=?", new String[]{String.valueOf(name)}, null, null, null, null);

        if (cursor != null) {
            while (cursor.moveToNext()) {
                MeasureRecord record = makeRecordInstance(cursor, false, true);
                recordList.add(record);
            }
        }

        cursor.close();
        return recordList;
    }


    /**
     * Returns the processed ECG string for a row id, or null when no row exists or the column is
     * NULL. This overload reads processed_ecg_data while the String overload reads raw ecg_data.
     */
    public String loadEcgWaveDataForRecord(int record_ID) {
        SQLiteDatabase db = mDatabaseHelper.getReadableDatabase();
        String str_ecg_data = null;

        Cursor cursor = db.query("measure_record", new String[]{"processed_ecg_data"},
                "id" + "=?", new String[]{String.valueOf(record_ID)}, null, null, null, null);

        if (cursor != null && cursor.moveToFirst()) {
            str_ecg_data = cursor.getString(0);
        }
        cursor.close();

        return str_ecg_data;
    }

    /**
     * Returns the raw ECG string for a synched_id, or null when there is no such row.
     */
    public String loadEcgWaveDataForRecord(String syncID) {
        SQLiteDatabase db = mDatabaseHelper.getReadableDatabase();
        String str_ecg_data = null;

        Cursor cursor = db.query("measure_record", new String[]{"ecg_data"},
                "synched_id" + "=?", new String[]{String.valueOf(syncID)}, null, null, null, null);

        if (cursor != null && cursor.moveToFirst()) {
            str_ecg_data = cursor.getString(0);
        }
        cursor.close();

        return str_ecg_data;
    }

    /**
     * Returns the processed pulse string for a row id, or null when there is none.
     */
    public String loadPulseWaveDataForRecord(int record_ID) {
        SQLiteDatabase db = mDatabaseHelper.getReadableDatabase();
        String str_pulsewave_data = null;

        Cursor cursor = db.query("measure_record", new String[]{"processed_pulse_data"},
                "id" + "=?", new String[]{String.valueOf(record_ID)}, null, null, null, null);

        if (cursor != null && cursor.moveToFirst()) {
            str_pulsewave_data = cursor.getString(0);
        }
        cursor.close();

        return str_pulsewave_data;
    }

    /**
     * Returns the stored ECG start point for a row id, 0 when no row exists.
     */
    public int loadStartPoint(int record_ID) {
        SQLiteDatabase db = mDatabaseHelper.getReadableDatabase();
        int startPoint = 0;

        Cursor cursor = db.query("measure_record", new String[]{"start_point"},
                "id" + "=?", new String[]{String.valueOf(record_ID)}, null, null, null, null);

        if (cursor != null && cursor.moveToFirst()) {
            startPoint = cursor.getInt(0);
        }
        cursor.close();

        return startPoint;
    }

    /**
     * Writes the sync and edit fields by row id and returns the number of rows changed, 0 when the
     * id is unknown.
     */
    public int updateMeasureRecord(MeasureRecord record) {
        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();

        ContentValues values = prepareContentValuesForUpdate(record);

        int nRet = db.update("measure_record", values, "id" + " = ?",
                new String[]{String.valueOf(record.getID())});

        return nRet;
    }

    /**
     * Applies a user edit by synched_id and marks the row edited. synched_at is left as it is, so
     * an already synced row is then picked up by getUnsynchedModifiedMeasureRecords.
     */
    public int updateMeasureRecordEdit(String record_syncedID, int event_id, String note) {

        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("record_status", 1);
        values.put("event_id", event_id);
        values.put("key_note", note);

        int nRet = db.update("measure_record", values, "synched_id" + " = ?",
                new String[]{String.valueOf(record_syncedID)});
        return nRet;
    }

    /**
     * Rewrites only the height by synched_id; the stored key_pwv is not recomputed here.
     */
    public int upgradeMeasureRecordHeight(MeasureRecord record) {

        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("height", record.getHeight());

        int nRet = db.update("measure_record", values, "synched_id" + " = ?",
                new String[]{String.valueOf(record.getSynchedId())});
        return nRet;
    }

    /**
     * Rewrites the processed fields by synched_id from the record; returns 0 when no
     * processed_record row exists for it, as for error records.
     */
    public int updateProcessedMeasureRecord(MeasureRecord record) {
        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();

        ContentValues values = prepareContentValuesForProcessedRecord(record);

        int nRet = db.update("processed_record", values, "synched_id" + " = ?",
                new String[]{String.valueOf(record.getSynchedId())});

        return nRet;
    }

    /**
     * Same as updateMeasureRecord on error_record, including setting record_status to 1.
     */
    public int updateErrorRecord(MeasureRecord record) {
        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();

        ContentValues values = prepareContentValuesForUpdate(record);

        int nRet = db.update("error_record", values, "id" + " = ?",
                new String[]{String.valueOf(record.getID())});

        return nRet;
    }

    /**
     * Stores the result of an upload: the server's synched_at, the processed waves and start
     * point, and status 0, which clears the edited flag. isNormalData selects measure_record or
     * error_record.
     */
    public int updateSynchedAtRecords(String synchedAt, String synchedId, String processedECGData, String processedPulseData, int startPoint, boolean isNormalData) {
        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();

        ContentValues args = new ContentValues();
        args.put("synched_at", synchedAt);
        args.put("processed_ecg_data", processedECGData);
        args.put("processed_pulse_data", processedPulseData);
        args.put("start_point", startPoint);
        args.put("record_status", 0);

        String db_select = (isNormalData) ? "measure_record" : "error_record";

        int return_int = db.update(db_select, args, "synched_id" + "= ?", new String[]{synchedId});

        return return_int;
    }


    /**
     * Writes processed waves and start point to measure_record by synched_id; record_status and
     * synched_at are left alone.
     */
    public int updatePulseECG(ProcessedRecordVo processedRecordVo) {
        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();

        ContentValues args = new ContentValues();
        args.put("processed_ecg_data", processedRecordVo.processedEcg);
        args.put("processed_pulse_data", processedRecordVo.processedPulse);
        args.put("start_point", processedRecordVo.ecgStartPoint);

        String db_select = "measure_record";
        return db.update(db_select, args, "synched_id" + "= ?", new String[]{processedRecordVo.synched_id});
    }

    /**
     * Stores processed results received for one record in processed_record; numbers are written as
     * text, and null getters leave the column NULL.
     */
    public int updateProcessedRecords(String synchedID, BpRecordSimpleVo bpRecordSimpleVo) {
        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();

        ContentValues args = new ContentValues();

        args.put("arterial_age_smoothed", bpRecordSimpleVo.getArterialAgeSmoothed());
        args.put("arterial_age_not_smoothed",
                bpRecordSimpleVo.getArterialAgeNotSmoothed() == null ? null : String.valueOf(bpRecordSimpleVo.getArterialAgeNotSmoothed()) );
        args.put("afib", bpRecordSimpleVo.getAfib() == null ? null : bpRecordSimpleVo.getAfib());
        args.put("arrhythmia",
                bpRecordSimpleVo.getArrhythmia() == null ? null : String.valueOf(bpRecordSimpleVo.getArrhythmia()) );
        args.put("pwv_pulse_start_point",
                bpRecordSimpleVo.pwvPulseStartPoint == null ? null : String.valueOf(bpRecordSimpleVo.pwvPulseStartPoint) );
        args.put("pwv_pulse_length",
                bpRecordSimpleVo.pwvPulseLength == null ? null : String.valueOf(bpRecordSimpleVo.pwvPulseLength) );

        int return_int = db.update("processed_record", args, "synched_id" + "= ?", new String[]{synchedID});
        return return_int;
    }

    /**
     * Changes only the afib, arrhythmia and PWV pulse columns by synched_id; both arterial age
     * columns are left as they are.
     */
    public int updateProcessedRecordVo(ProcessedRecordVo processedRecordVo) {
        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();

        ContentValues args = new ContentValues();

        args.put("afib", processedRecordVo.afib == null ? null : String.valueOf(processedRecordVo.afib) );
        args.put("arrhythmia",
                processedRecordVo.arrhythmia == null ? null : String.valueOf(processedRecordVo.arrhythmia) );
        args.put("pwv_pulse_start_point",
                processedRecordVo.pwvPulseStartPoint == null ? null : String.valueOf(processedRecordVo.pwvPulseStartPoint) );
        args.put("pwv_pulse_length",
                processedRecordVo.pwvPulseLength == null ? null : String.valueOf(processedRecordVo.pwvPulseLength) );

        int return_int = db.update("processed_record", args, "synched_id" + "= ?", new String[]{processedRecordVo.synched_id});
        return return_int;
    }

    /**
     * Fills processed waves for an existing row by synched_id, resets start_point to 0 and sets
     * status 0; synched_at is not changed.
     */
    public int updateOlderRecords(String synchedID, String processed_ecg, String processed_pulse, boolean isNormalData) {
        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();

        ContentValues args = new ContentValues();
        args.put("processed_ecg_data", processed_ecg);
        args.put("processed_pulse_data", processed_pulse);
        args.put("record_status", 0);
        args.put("start_point", 0);


        String db_select = (isNormalData) ? "measure_record" : "error_record";

        ADLog.d(TAG,"args = " + args);

        ADLog.d(TAG,"db.update = " + db.update(db_select, args, "synched_id" + "= ?", new String[]{synchedID}));
        int return_int = db.update(db_select, args, "synched_id" + "= ?", new String[]{synchedID});
        return return_int;
    }


    /**
     * Sets record_status for one synched_id, e.g. 0 after the server has applied an edit; the
     * changed-row count is only logged, not returned.
     */
    public void updateModifiedRecords(String synchedID, int record_status) {
        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();

        ContentValues args = new ContentValues();
        String db_select = "measure_record";
        args.put("record_status", record_status);

        ADLog.d(TAG,"record_status " + record_status);
        int return_int = db.update(db_select, args, "synched_id" + "= ?", new String[]{synchedID});

        ADLog.d(TAG,"return_int = " + return_int);
    }

    /**
     * Deletes the record by row id and its processed row by synched_id as two separate statements;
     * the record's synched_id must not be null.
     */
    public void deleteMeasureRecord(MeasureRecord record) {
        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
        db.delete("measure_record", "id" + " = ?",
                new String[]{String.valueOf(record.getID())});

        db.delete("processed_record", "synched_id" + " = ?",
                new String[]{record.getSynchedId()});
    }

    /**
     * Deletes both the record and its processed row by synched_id.
     */
    public void deleteMeasureRecord(String synchedID) {
        SQLiteDatabase dbWrite = mDatabaseHelper.getWritableDatabase();
        dbWrite.delete("measure_record", "synched_id" + " = ?",
                new String[]{String.valueOf(synchedID)});

        dbWrite.delete("processed_record", "synched_id" + " = ?",
                new String[]{synchedID});
    }

    /**
     * Deletes from error_record only, as error records have no processed row.
     */
    public void deleteErrorRecord(MeasureRecord record) {
        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
        db.delete("error_record", "id" + " = ?",
                new String[]{String.valueOf(record.getID())});
    }

    /**
     * Empties both measure_record and processed_record; error records and notifications stay.
     */
    public void deleteAllMeasureRecord() {
        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
        db.delete("measure_record", null, null);
        db.delete("processed_record", null, null);
    }

    public void deleteAllErrorRecord() {
        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
        db.delete("error_record", null, null);
    }

    /**
     * Deletes this user's rows from measure_record only; the linked processed_record rows are not
     * touched.
     */
    public void deleteAllMeasureRecordByName(String name) {
        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
        db.delete("measure_record", "name" + " = ?",
                new String[]{String.valueOf(name)});
    }

    public void deleteAllErrorRecordByName(String name) {
        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
        db.delete("error_record", "name" + " = ?",
                new String[]{String.valueOf(name)});
    }

    /**
     * Get record count
     */

    public int getRecordCountByName(String name) {
        // COUNT(*) over one user's measure records; a name is bound as a parameter, so quotes in
        // it are not parsed as SQL.
        String countQuery = "SELECT COUNT(*) FROM " + "measure_record" + " where " + "name" + "=?";
        SQLiteDatabase db = mDatabaseHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, new String[]{String.valueOf(name)});

        int count = 0;
        while (cursor.moveToNext()) {
            count = cursor.getInt(0);
        }
        cursor.close();

        return count;
    }

    /**
     * Same count over error_record.
     */
    public int getErrorCountByName(String name) {
        String countQuery = "SELECT COUNT(*) FROM " + "error_record" + " where " + "name" + "=?";
        SQLiteDatabase db = mDatabaseHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, new String[]{String.valueOf(name)});

        int count = 0;
        while (cursor.moveToNext()) {
            count = cursor.getInt(0);
        }
        cursor.close();

        return count;
    }

    /**
     * Counts rows that still need sync work: never synced, empty synched_at, or any status other
     * than 0. For example a synced row with status 0 is not counted, while one with status 1 or 2
     * is.
     */
    public int getUnsyncedRecordCount() {
        String countQuery = "SELECT COUNT(*) FROM " + "measure_record" + " WHERE " +
                "synched_at" + " is null or " + "synched_at" + "=? or " + "record_status" + " is not 0";
        ADLog.d(TAG, countQuery);

        SQLiteDatabase db = mDatabaseHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, new String[]{""});

        int count = 0;
        while (cursor.moveToNext()) {
            count = cursor.getInt(0);
        }
        cursor.close();
        ADLog.d(TAG, "count = " + count);
        return count;
    }

    /**
     * Counts every measure_record row, including those marked deleted.
     */
    public int getRecordCount() {
        String countQuery = "SELECT COUNT(*) FROM " + "measure_record";
        SQLiteDatabase db = mDatabaseHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);

        int count = 0;
        while (cursor.moveToNext()) {
            count = cursor.getInt(0);
        }
        cursor.close();
        return count;
    }

    /**
     * Counts every error_record row.
     */
    public int getErrorCount() {
        String countQuery = "SELECT COUNT(*) FROM " + "error_record";
        SQLiteDatabase db = mDatabaseHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);

        int count = 0;
        while (cursor.moveToNext()) {
            count = cursor.getInt(0);
        }
        cursor.close();
        return count;
    }

    /**
     * True when the last row with this synched_id has a non-NULL synched_at, false when there is
     * no such row. An empty synched_at counts as synced here.
     */
    public boolean isRecordSynched(String synchedID) {
        String countQuery = "SELECT " + "synched_at" + " FROM " + "measure_record" +
                " WHERE " + "synched_id" + "=?";
        SQLiteDatabase db = mDatabaseHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, new String[]{String.valueOf(synchedID)});

        String synched_at = null;
        while (cursor.moveToNext()) {
            synched_at = cursor.getString(0);
        }
        cursor.close();

        return  (synched_at != null) ? true : false;
    }

    /**
     * A record counts as upgraded once processed_ecg_data is non-NULL for its synched_id.
     */
    public boolean isRecordUpgraded(String synchedID) {
        String countQuery = "SELECT " + "processed_ecg_data" + " FROM " + "measure_record" +
                " WHERE " + "synched_id" + "=?";
        SQLiteDatabase db = mDatabaseHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, new String[]{String.valueOf(synchedID)});

        String processed_ecg_data = null;
        while (cursor.moveToNext()) {
            processed_ecg_data = cursor.getString(0);
        }
        cursor.close();

        return  (processed_ecg_data != null) ? true : false;
    }

    /**
     * Same write as updateProcessedMeasureRecord: all processed fields by synched_id.
     */
    public int updateMeasureRecordArterialAge(MeasureRecord record) {
        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();

        ContentValues values = prepareContentValuesForProcessedRecord(record);

        int nRet = db.update("processed_record", values, "synched_id" + " = ?",
                new String[]{String.valueOf(record.getSynchedId())});

        return nRet;
    }


    /**
     * Inserts one error statistics row and returns its row id, or -1 when the insert fails.
     */
    public long addErrorStatisticcs(ADErrorStatistics adErrorStatistics) {
        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();

        ContentValues values = prepareContentValuesForErrorStatistics(adErrorStatistics);

        long nRet = db.insert("error_statistics", null, values);

        return nRet;
    }

    /**
     * The null projection returns all columns, so makeErrorStatisticsInstance finds every key it
     * reads.
     */
    public List<ErrorStatistics> getErrorStatisticsList() {
        List<ErrorStatistics> errorStatisticsList = new ArrayList<>();

        SQLiteDatabase db = mDatabaseHelper.getReadableDatabase();
        Cursor cursor = db.query("error_statistics", null,
                null, null, null, null, null);

        if (cursor != null) {
            while (cursor.moveToNext()) {
                ErrorStatistics record = makeErrorStatisticsInstance(cursor);
                errorStatisticsList.add(record);
            }
        }
        cursor.close();
        return errorStatisticsList;
    }

    /**
     * Deletes each given entry by its id, one statement per entry, so only rows read earlier are
     * removed.
     */
    public void deleteErrorStateStatisticsList(List<ErrorStatistics> statisticsList) {
        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
        for ( ErrorStatistics es : statisticsList) {
            db.delete("error_statistics", "id" + " = ?",
                new String[]{String.valueOf(es.id)});
        }
    }


    /**
     * Inserts a notification; msg_id is not checked for duplicates here, and the msg_id updates
     * below change every copy.
     */
    public long addNotification(NotificationVo notificationVo) {
        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();

        ContentValues values = prepareContentValuesForNotification(notificationVo);

        long nRet = db.insert("notifications", null, values);

        return nRet;
    }

    /**
     * Marks a message read locally and flags it modified so the change is reported to the server.
     */
    public int updateNotificationRead(String msgId) {
        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("is_read", 1);
        values.put("is_modified", 1);

        int nRet = db.update("notifications", values, "msg_id" + " = ?",
                new String[]{String.valueOf(msgId)});
        return nRet;
    }

    /**
     * Marks a message removed and read; getNotificationList then hides it, while the row stays
     * until the removal is synced.
     */
    public int updateNotificationRemoved( String msgId ) {
        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("is_read", 1);
        values.put("is_removed", 1);
        values.put("is_modified", 1);

        int nRet = db.update("notifications", values, "msg_id" + " = ?",
                new String[]{String.valueOf(msgId)});
        return nRet;
    }

    /**
     * Called once the server has the removal: the row is deleted for good.
     */
    public int updateNotificationStatusRemovedSynced( String msgId ) {
        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();

        int nRet = db.delete("notifications", "msg_id" + " = ?",
                new String[]{String.valueOf(msgId)});
        return nRet;
    }

    /**
     * Called once the server has the read state: the row stays read and is no longer flagged
     * modified.
     */
    public int updateNotificationStatusReadSynced(String msgId) {
        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("is_read", 1);
        values.put("is_modified", 0);

        int nRet = db.update("notifications", values, "msg_id" + " = ?",
                new String[]{String.valueOf(msgId)});
        return nRet;
    }

    /**
     * Reads the first row for msg_id; false when there is none.
     */
    public boolean isMessageRead(String msgId) {
        SQLiteDatabase db = mDatabaseHelper.getReadableDatabase();
        Cursor cursor = db.query("notifications", null,
                "msg_id" + " = ?",
                new String[]{String.valueOf(msgId)}, null, null, null);

        boolean bRead = false;
        if (cursor != null) {
            if( cursor.moveToNext() ) {
                NotificationVo notificationVo = makeNotificationInstance(cursor);
                bRead = notificationVo.read.equals("Y");
            }
        }
        cursor.close();
        return bRead;
    }

    /**
     * Picks the message text for the device locale: zh with CN gives simplified Chinese, any other
     * zh traditional, de German, everything else English. A null choice falls back to the generic
     * content, so zh_TW with no content_tw shows content. Returns "" when no row matches.
     */
    public String getMessageContent( String msgId ) {
        SQLiteDatabase db = mDatabaseHelper.getReadableDatabase();
        Cursor cursor = db.query("notifications", null,
                "msg_id" + " = ?",
                new String[]{String.valueOf(msgId)}, null, null, null);
        String content = "";

        if( cursor != null ) {
            while( cursor.moveToNext() ) {
                NotificationVo notificationVo = makeNotificationInstance(cursor);

                Locale l = Locale.getDefault();
                String language = l.getLanguage();
                String country = l.getCountry();

                if( language.equals("zh") ) {
                    if( country.equals("CN") ) {
                        content = notificationVo.contentSc;
                    }else
                        content = notificationVo.contentTc;

                } else if( language.equals("de") ) {
                    content = notificationVo.contentDe;

                } else {
                    content = notificationVo.contentEn;
                }

                if( content == null ) {
                    content = notificationVo.content;
                }
            }
        }
        cursor.close();

        return content;
    }


    /**
     * Counts notifications with is_read 0, including ones marked removed.
     */
    public int getNotificationUnReadCount() {
        String countQuery = "SELECT COUNT(*) FROM " + "notifications" + " WHERE " + "is_read" + " = 0" ;
        SQLiteDatabase db = mDatabaseHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);

        int count = 0;
        while (cursor.moveToNext()) {
            count = cursor.getInt(0);
        }
        cursor.close();
        return count;
    }

    /**
     * Counts notifications flagged modified, i.e. with read or removed state not yet synced.
     */
    public int getNotificationModifiedCount() {
        String countQuery = "SELECT COUNT(*) FROM " + "notifications" + " WHERE " + "is_modified" + " = 1" ;
        SQLiteDatabase db = mDatabaseHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);

        int count = 0;
        while (cursor.moveToNext()) {
            count = cursor.getInt(0);
        }
        cursor.close();
        return count;
    }


    /**
     * Lists flagged notifications with all columns so the local changes can be sent.
     */
    public List<NotificationVo> getNotificationModifiedList() {
        List<NotificationVo> notificationVos = new ArrayList<>();

        SQLiteDatabase db = mDatabaseHelper.getReadableDatabase();
        Cursor cursor = db.query("notifications", null,
                "is_modified" + "= 1",null, null, null,
                null, null);

        if (cursor != null) {
            while (cursor.moveToNext()) {
                NotificationVo record = makeNotificationInstance(cursor);
                notificationVos.add(record);
            }
        }

        cursor.close();
        return notificationVos;
    }

    /**
     * Lists notifications not marked removed, with all columns.
     */
    public List<NotificationVo> getNotificationList() {
        List<NotificationVo> notificationVos = new ArrayList<>();

        SQLiteDatabase db = mDatabaseHelper.getReadableDatabase();
        Cursor cursor = db.query("notifications", null,
                "is_removed" + "= 0",null, null, null,
                null );

        if (cursor != null) {
            while (cursor.moveToNext()) {
                NotificationVo record = makeNotificationInstance(cursor);
                notificationVos.add(record);
            }

        }
        cursor.close();
        return notificationVos;
    }

    /**
     * Deletes every notification row, including those with unsynced changes.
     */
    public void emptyNotificationDB() {
        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
        db.delete("notifications", null, null);
    }



    // define singleton DatabaseHelper
    private static class DatabaseHelper extends SQLiteOpenHelper {
        /**
         * Lazily created single helper; getInstance is synchronized so concurrent first calls
         * still create only one.
         */
        private static DatabaseHelper helper = null;

        public static synchronized DatabaseHelper getInstance(Context context) {
            if (helper == null) {
                helper = new DatabaseHelper(context);
            }

            return helper;
        }

        /**
         * Schema version 13; raising it needs a matching case in onUpgrade, which the framework
         * runs when the stored version is lower.
         */
        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, 13);
        }

        /**
         * On a fresh install creates all five tables from DatabaseConst in their current form;
         * onUpgrade is not run then, so these commands must already contain every column the
         * upgrade steps add.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            String CREATE_MEASURE_RECORD_TABLE = DatabaseConst.getCreateCommand();
            String CREATE_ERROR_RECORD_TABLE = DatabaseConst.getCreateErrorCommand();
            String CREATE_PROCESSED_RECORD_TABLE = DatabaseConst.getProcessedRecordCommand();
            String CREATE_ERROR_STATISTICS_TABLE = DatabaseConst.getErrorStatisticsCommand();
            String CREATE_NOTIFICATION_TABLE = DatabaseConst.getNotificationsCommand();

            try {
                db.execSQL(CREATE_MEASURE_RECORD_TABLE);

                db.execSQL(CREATE_ERROR_RECORD_TABLE);

                db.execSQL(CREATE_PROCESSED_RECORD_TABLE);

                db.execSQL(CREATE_ERROR_STATISTICS_TABLE);

                db.execSQL(CREATE_NOTIFICATION_TABLE);

            } catch (SQLException e) {
            }

        }

        // Upgrading database
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Applies each step from the stored version up to the new one in order. For example 9
            // to 13 runs cases 10, 11, 12 and 13: the notifications table made in 10 gains is_read
            // and is_modified in 12 and the language columns and is_removed in 13, so the order
            // matters.
            for( int version = oldVersion+1; version <= newVersion; version++ ) {
                switch ( version ) {
                    case 2:
                        String sqlCmd_2 = DatabaseConst.getUpgradeToV2Command();
                        String sqlErrCmd_2 = DatabaseConst.getUpgradeToV2ErrorCommand();

                        db.execSQL(sqlCmd_2);
                        db.execSQL(sqlErrCmd_2);
                        break;
                    case 3:
                        String sqlCmd_3 = DatabaseConst.getUpgradeToV3Command();
                        String sqlErrCmd_3 = DatabaseConst.getUpgradeToV3ErrorCommand();

                        db.execSQL(sqlCmd_3);
                        db.execSQL(sqlErrCmd_3);
                        break;
                    case 4:
                        String sqlCmd_4 = DatabaseConst.getUpgradeToV4Command();
                        String sqlErrCmd_4 = DatabaseConst.getUpgradeToV4ErrorCommand();

                        db.execSQL(sqlCmd_4);
                        db.execSQL(sqlErrCmd_4);

                        ADLog.d(TAG, "case 4");
                        break;

                    case 5:
                        // Adds the calibration, result-source and serial columns to both record
                        // tables; existing rows get the defaults.
                        String add1 = "ALTER TABLE measure_record ADD COLUMN is_calibrated INTEGER DEFAULT 0;";
                        String add2 = "ALTER TABLE measure_record ADD COLUMN bp_result_from TEXT DEFAULT NULL;";
                        String add3 = "ALTER TABLE measure_record ADD COLUMN pulse_indicator_from TEXT DEFAULT NULL;";
                        String add4 = "ALTER TABLE measure_record ADD COLUMN device_sn TEXT DEFAULT NULL;";
                        String erradd1 = "ALTER TABLE error_record ADD COLUMN is_calibrated INTEGER DEFAULT 0;";
                        String erradd2 = "ALTER TABLE error_record ADD COLUMN bp_result_from TEXT DEFAULT NULL;";
                        String erradd3 = "ALTER TABLE error_record ADD COLUMN pulse_indicator_from TEXT DEFAULT NULL;";
                        String erradd4 = "ALTER TABLE error_record ADD COLUMN device_sn TEXT DEFAULT NULL;";

                        db.execSQL(add1);
                        db.execSQL(add2);
                        db.execSQL(add3);
                        db.execSQL(add4);
                        db.execSQL(erradd1);
                        db.execSQL(erradd2);
                        db.execSQL(erradd3);
                        db.execSQL(erradd4);

                        // Queries both tables only to log their column names after the change.
                        Cursor dbCursor = db.query("measure_record", null, null, null, null, null, null);
                        String[] columnNames = dbCursor.getColumnNames();
                        String columnName = Arrays.toString(columnNames);
                        ADLog.d(TAG, "ALTER TABLE measure_record == " + columnName);
                        dbCursor.close();


                        dbCursor = db.query("error_record", null, null, null, null, null, null);
                        columnNames = dbCursor.getColumnNames();
                        columnName = Arrays.toString(columnNames);
                        ADLog.d(TAG, "ALTER TABLE err_measure_record == " + columnName);
                        dbCursor.close();
                        break;

                    case 6:
                        // Adds the processed wave, plot version and start point columns; existing
                        // rows have NULL processed ECG, so isRecordUpgraded reports them as not
                        // upgraded.
                        String addVer6_1 = "ALTER TABLE measure_record ADD COLUMN processed_ecg_data TEXT DEFAULT NULL;";
                        String addVer6_2 = "ALTER TABLE measure_record ADD COLUMN processed_pulse_data TEXT DEFAULT NULL;";
                        String addVer6_3 = "ALTER TABLE measure_record ADD COLUMN ecgplot_version TEXT DEFAULT NULL;";
                        String addVer6_4 = "ALTER TABLE measure_record ADD COLUMN start_point INTEGER DEFAULT 0;";
                        String erraddVer6_1 = "ALTER TABLE error_record ADD COLUMN processed_ecg_data TEXT DEFAULT NULL;";
                        String erraddVer6_2 = "ALTER TABLE error_record ADD COLUMN processed_pulse_data TEXT DEFAULT NULL;";
                        String erraddVer6_3 = "ALTER TABLE error_record ADD COLUMN ecgplot_version TEXT DEFAULT NULL;";
                        String erraddVer6_4 = "ALTER TABLE error_record ADD COLUMN start_point INTEGER DEFAULT 0;";

                        db.execSQL(addVer6_1);
                        db.execSQL(addVer6_2);
                        db.execSQL(addVer6_3);
                        db.execSQL(addVer6_4);
                        db.execSQL(erraddVer6_1);
                        db.execSQL(erraddVer6_2);
                        db.execSQL(erraddVer6_3);
                        db.execSQL(erraddVer6_4);
                        break;

                    case 7:
                        // Creates processed_record; records already stored get no processed row,
                        // so getAllMeasureRecords leaves their processed fields unset.
                        String CREATE_PROCESSED_RECORD_TABLE = DatabaseConst.getProcessedRecordCommand();
                        db.execSQL(CREATE_PROCESSED_RECORD_TABLE);
                        break;
                    case 8:
                        String CREATE_ERROR_STATISTICS_TABLE = DatabaseConst.getErrorStatisticsCommand();
                        db.execSQL(CREATE_ERROR_STATISTICS_TABLE);
                        break;

                    case 9:
                        // key_pwv starts NULL for existing rows, which makes
                        // mappingWithoutWaveRecord compute PWV from ptt and height.
                        String addPwvCol = "ALTER TABLE measure_record ADD COLUMN key_pwv TEXT DEFAULT NULL;";
                        String addPwvColErr = "ALTER TABLE error_record ADD COLUMN key_pwv TEXT DEFAULT NULL;";
                        String addNoteCol = "ALTER TABLE measure_record ADD COLUMN key_note TEXT DEFAULT NULL;";
                        String addNoteColErr = "ALTER TABLE error_record ADD COLUMN key_note TEXT DEFAULT NULL;";
                        db.execSQL(addPwvCol);
                        db.execSQL(addPwvColErr);
                        db.execSQL(addNoteCol);
                        db.execSQL(addNoteColErr);
                        break;

                    case 10:
                        String CREATE_NOTIFICATION_TABLE = DatabaseConst.getNotificationsCommand();
                        db.execSQL(CREATE_NOTIFICATION_TABLE);
                        break;

                    case  11:
                        // Existing rows read back with the flag at its default of 0.
                        String addAdvECGCol = "ALTER TABLE measure_record ADD COLUMN key_is_adv_ecg INTEGER DEFAULT 0;";
                        db.execSQL(addAdvECGCol);
                        String addAdvECGErrCol = "ALTER TABLE error_record ADD COLUMN key_is_adv_ecg INTEGER DEFAULT 0;";
                        db.execSQL(addAdvECGErrCol);
                        break;

                    case 12:
                        // Existing notifications start unread and not flagged modified.
                        String addNotificationReadKey = "ALTER TABLE notifications ADD COLUMN is_read INTEGER DEFAULT 0;";
                        String addNotificationModifiedKey =  "ALTER TABLE notifications ADD COLUMN is_modified INTEGER DEFAULT 0;";
                        db.execSQL(addNotificationReadKey);
                        db.execSQL(addNotificationModifiedKey);
                        break;

                    case 13:
                        String[] newContentKey = new String[] {  "content_en",
                                "content_tw",
                                "content_cn",
                                "content_de"  };

                        // Adds each language column as nullable TEXT; older notifications have
                        // NULL there, so getMessageContent falls back to their generic content.
                        for( int i = 0; i < newContentKey.length; i++ ) {
                            db.execSQL("ALTER TABLE " + "notifications" + " ADD COLUMN " + newContentKey[i] + " TEXT DEFAULT NULL;");
                        }

                        // Existing notifications start not removed, so they stay in
                        // getNotificationList.
                        String addNotificationRemovedKey =  "ALTER TABLE notifications ADD COLUMN is_removed INTEGER DEFAULT 0;";
                        db.execSQL(addNotificationRemovedKey);

                        break;
                }
            }
        }
    }
}
