/*
 * Builds the SQL text for an SQL database of blood-pressure measurement records, error records,
 * processed-record results, per-device error counters and notifications, and names every column
 * and table as a shared string constant. The record and error-record CREATE statements are
 * assembled from per-version column fragments: a base list plus one additive fragment for each
 * schema step, joined with ", ". DATABASE_VERSION picks which assembled statement getCreateCommand
 * and getCreateErrorCommand return. The getUpgradeToVn methods give ALTER TABLE strings that add
 * one step's columns to tables already on disk. The KEYS_ arrays are column projections that
 * readers of these tables can pass to queries.
 */
package com.quadalia.freescan.db;

/**
 * Holds only static members, so callers use the constants and builders without an instance; every
 * builder returns a fresh String and keeps no state between calls.
 */
public class DatabaseConst {

    /**
     * Drives both create switches. With the value 13, each switch reaches case 13 and returns the
     * V11 statement. That statement has the base columns plus the V2, V3, V4, V5, V6, V9 and V11
     * fragments. Setting a value outside 1 to 13 makes both create methods return null, because
     * neither switch has a default branch.
     */
    public static final int DATABASE_VERSION = 13;

    /**
     * Serves as the autoincrementing integer primary key in measure_record, error_record,
     * error_statistics and notifications, but not in processed_record, which is keyed on
     * KEY_SYNCHED_ID.
     */
    public static final String KEY_ID = "id";
    /**
     * Appears only in the notifications table, as a nullable TEXT column.
     */
    public static final String KEY_TYPE = "type";
    public static final String KEY_USER_ID = "user_id";

    /**
     * These three columns and is_synced are the only base-list columns with DEFAULT 0, so an
     * insert may leave them out; sbp through original_date are NOT NULL with no default and must
     * always be supplied.
     */
    public static final String KEY_DATASOURCE = "data_source";
    public static final String KEY_SERVER_SIDE_ID = "server_side_id";
    public static final String KEY_IS_SYNCED = "is_synced";
    public static final String KEY_SBP = "sbp";
    public static final String KEY_DBP = "dbp";
    public static final String KEY_HR = "hr";
    public static final String KEY_ERROR_CODE = "error_code";
    public static final String KEY_EVENT_ID = "event_id";
    public static final String KEY_HRV_LEVEL = "hrv_level";
    public static final String KEY_BP_STATUS = "bp_status";
    public static final String KEY_PTT = "ptt";
    public static final String KEY_ARTERY_AGE = "artery_age";
    /**
     * The date column is declared NUMERIC while original_date is TEXT, and both are NOT NULL in
     * the record and error-record tables.
     */
    public static final String KEY_DATE = "date";
    public static final String KEY_ORIGINAL_DATE = "original_date";

    /**
     * ecg_data and pulsewave_data are NOT NULL TEXT in both record tables; pulsewave_data2 exists
     * only in error_record, where it is also NOT NULL.
     */
    public static final String KEY_ECG_DATA = "ecg_data";
    public static final String KEY_PULSEWAVE_DATA = "pulsewave_data";
    public static final String KEY_PULSEWAVE_DATA2 = "pulsewave_data2";
    /**
     * The column string here is key_note, not note, so raw SQL that spells the column by hand has
     * to use that exact text.
     */
    public static final String KEY_NOTE = "key_note";
    public static final String KEY_NAME = "name";

    /**
     * Plain TEXT in the record tables, but the TEXT primary key of processed_record, so at most
     * one processed row can carry a given value.
     */
    public static final String KEY_SYNCHED_ID = "synched_id";
    public static final String KEY_SYNCHED_AT = "synched_at";

    public static final String KEY_GENDER = "gender";
    public static final String KEY_AGE = "age";
    public static final String KEY_WEIGHT = "weight";
    public static final String KEY_HEIGHT = "height";

    /**
     * Added to both record tables at version 3, yet it appears in none of the KEYS_ projection
     * arrays below, so queries built from those arrays never return it.
     */
    public static final String KEY_RECORD_STATUS = "record_status";
    public static final String KEY_FW_VERSION = "fw_version";

    /**
     * These four columns arrive together as the version 5 step, both in getV5RecordColumnsAdd and
     * in the getUpgradeToV5 commands.
     */
    public static final String KEY_IS_CALIBRATED = "is_calibrated";
    public static final String KEY_BPRESULT_FROM = "bp_result_from";
    public static final String KEY_PULSE_INDICATORFORM = "pulse_indicator_from";
    public static final String KEY_DEVICE_SN = "device_sn";

    /**
     * Added at version 6 together with ecgplot_version and start_point; start_point is the only
     * INTEGER of the four and defaults to 0, while the others default to NULL.
     */
    public static final String KEY_PROCESSED_ECG = "processed_ecg_data";
    public static final String KEY_PROCESSED_PULSE = "processed_pulse_data";
    public static final String KEY_ECGPLOT_VERSION = "ecgplot_version";
    public static final String KEY_START_POINT = "start_point";

    /**
     * Columns of the notifications table only; apart from the three flags below, all are nullable
     * TEXT with DEFAULT NULL.
     */
    public static final String KEY_MSG_ID = "msg_id";
    public static final String KEY_SUBJECT = "subject";
    public static final String KEY_CONTENT = "content";
    public static final String KEY_CATEGORY = "category";
    public static final String KEY_FROM_ID = "from_id";
    public static final String KEY_FROM_NAME = "from_name";
    public static final String KEY_EXPIRED_DATE = "expire_date";
    public static final String KEY_CREATE_DATE = "create_date";
    public static final String KEY_IS_ACTIVE = "is_active";
    public static final String KEY_REMARK = "remark";
    public static final String KEY_CREATE_TIMESTAMP = "create_timestamp";
    public static final String KEY_ICON = "icon";
    /**
     * Per-language variants of the content column, each a separate nullable TEXT column next to
     * the plain content column.
     */
    public static final String KEY_CONTENT_EN = "content_en";
    public static final String KEY_CONTENT_TW = "content_tw";
    public static final String KEY_CONTENT_CN = "content_cn";
    public static final String KEY_CONTENT_DE = "content_de";
    /**
     * These three flags are the notification columns declared INTEGER DEFAULT 0; is_active above
     * is declared TEXT.
     */
    public static final String KEY_IS_READ = "is_read";
    public static final String KEY_IS_REMOVED = "is_removed";
    public static final String KEY_IS_MODIFIED = "is_modified";

    /**
     * The column string is key_pwv; it is added to both record tables at version 9 as nullable
     * TEXT.
     */
    public static final String KEY_PWV = "key_pwv";
    /**
     * These two appear only in processed_record, as nullable INTEGER columns.
     */
    public static final String KEY_PWV_PULSE_START_POINT = "pwv_pulse_start_point";
    public static final String KEY_PWV_PULSE_LENGTH = "pwv_pulse_length";

    /**
     * Both ages are stored as nullable TEXT in processed_record, while afib and arrhythmia are
     * nullable INTEGER.
     */
    public static final String KEY_AGE_SMOOTHED = "arterial_age_smoothed";
    public static final String KEY_AGE_NOT_SMOOTHED = "arterial_age_not_smoothed";
    public static final String KEY_AFIB = "afib";
    public static final String KEY_ARRHYTHMIA = "arrhythmia";

    /**
     * Added at version 11 as INTEGER DEFAULT 0, the newest column in the record tables.
     */
    public static final String KEY_IS_ADV_ECG = "key_is_adv_ecg";


    /**
     * Columns of error_statistics: three nullable TEXT identifiers and seven integer counters for
     * codes E01 to E07, each counter starting at 0 on insert.
     */
    public static final String KEY_ERR_STATISTICS_DEVICE_ID = "key_device_id";
    public static final String KEY_ERR_STATISTICS_DEVICE_SN = "key_device_sn";
    public static final String KEY_ERR_STATISTICS_USER = "key_user";
    public static final String KEY_ERR_STATISTICS_E01 = "key_e01";
    public static final String KEY_ERR_STATISTICS_E02 = "key_e02";
    public static final String KEY_ERR_STATISTICS_E03 = "key_e03";
    public static final String KEY_ERR_STATISTICS_E04 = "key_e04";
    public static final String KEY_ERR_STATISTICS_E05 = "key_e05";
    public static final String KEY_ERR_STATISTICS_E06 = "key_e06";
    public static final String KEY_ERR_STATISTICS_E07 = "key_e07";

    public static final String KEY_IS_AUTO_SYNC = "is_auto_sync";
    public static final String KEY_IS_AUTO_SHARED = "is_auto_shared";

    /**
     * Table names used both by the CREATE builders and by every ALTER TABLE string, so renaming
     * one changes all generated SQL for that table.
     */
    public static final String TABLE_MEASURE_RECORD = "measure_record";
    public static final String TABLE_ERROR_RECORD = "error_record";
    public static final String TABLE_NOTIFICATIONS = "notifications";
    public static final String TABLE_ERROR_STATISTICS = "error_statistics";
    public static final String TABLE_PROCESSED_RECORD = "processed_record";


    /**
     * A 34-column projection of the record columns that leaves out ecg_data, pulsewave_data,
     * pulsewave_data2 and record_status. It still includes processed_ecg_data and
     * processed_pulse_data. Every listed column exists in both record tables at the current
     * version, so it can query either one.
     */
    public static final String[] KEYS_WITHOUT_WAVE_DATA = new String[]{
            DatabaseConst.KEY_ID,
            DatabaseConst.KEY_DATASOURCE,
            DatabaseConst.KEY_SERVER_SIDE_ID,
            DatabaseConst.KEY_IS_SYNCED,
            DatabaseConst.KEY_SBP,
            DatabaseConst.KEY_DBP,
            DatabaseConst.KEY_HR,
            DatabaseConst.KEY_ERROR_CODE,
            DatabaseConst.KEY_EVENT_ID,
            DatabaseConst.KEY_HRV_LEVEL,
            DatabaseConst.KEY_BP_STATUS,
            DatabaseConst.KEY_PTT,
            DatabaseConst.KEY_ARTERY_AGE,
            DatabaseConst.KEY_DATE,
            DatabaseConst.KEY_ORIGINAL_DATE,
            DatabaseConst.KEY_NOTE,
            DatabaseConst.KEY_NAME,
            DatabaseConst.KEY_SYNCHED_ID,
            DatabaseConst.KEY_SYNCHED_AT,
            DatabaseConst.KEY_GENDER,
            DatabaseConst.KEY_AGE,
            DatabaseConst.KEY_WEIGHT,
            DatabaseConst.KEY_HEIGHT,
            DatabaseConst.KEY_FW_VERSION,
            DatabaseConst.KEY_IS_CALIBRATED,
            DatabaseConst.KEY_BPRESULT_FROM,
            DatabaseConst.KEY_PULSE_INDICATORFORM,
            DatabaseConst.KEY_DEVICE_SN,
            DatabaseConst.KEY_PROCESSED_ECG,
            DatabaseConst.KEY_PROCESSED_PULSE,
            DatabaseConst.KEY_ECGPLOT_VERSION,
            DatabaseConst.KEY_START_POINT,
            DatabaseConst.KEY_PWV,
            DatabaseConst.KEY_IS_ADV_ECG};

    /**
     * Adds ecg_data and pulsewave_data to the previous list, giving 36 columns; it omits
     * pulsewave_data2, so it fits both measure_record and error_record.
     */
    public static final String[] KEYS_WITH_WAVE_NORMAL_DATA = new String[]{
            DatabaseConst.KEY_ID,
            DatabaseConst.KEY_DATASOURCE,
            DatabaseConst.KEY_SERVER_SIDE_ID,
            DatabaseConst.KEY_IS_SYNCED,
            DatabaseConst.KEY_SBP,
            DatabaseConst.KEY_DBP,
            DatabaseConst.KEY_HR,
            DatabaseConst.KEY_ERROR_CODE,
            DatabaseConst.KEY_EVENT_ID,
            DatabaseConst.KEY_HRV_LEVEL,
            DatabaseConst.KEY_BP_STATUS,
            DatabaseConst.KEY_PTT,
            DatabaseConst.KEY_ARTERY_AGE,
            DatabaseConst.KEY_DATE,
            DatabaseConst.KEY_ORIGINAL_DATE,
            DatabaseConst.KEY_ECG_DATA,
            DatabaseConst.KEY_PULSEWAVE_DATA,
            DatabaseConst.KEY_NOTE,
            DatabaseConst.KEY_NAME,
            DatabaseConst.KEY_SYNCHED_ID,
            DatabaseConst.KEY_SYNCHED_AT,
            DatabaseConst.KEY_GENDER,
            DatabaseConst.KEY_AGE,
            DatabaseConst.KEY_WEIGHT,
            DatabaseConst.KEY_HEIGHT,
            DatabaseConst.KEY_FW_VERSION,
            DatabaseConst.KEY_IS_CALIBRATED,
            DatabaseConst.KEY_BPRESULT_FROM,
            DatabaseConst.KEY_PULSE_INDICATORFORM,
            DatabaseConst.KEY_DEVICE_SN,
            DatabaseConst.KEY_PROCESSED_ECG,
            DatabaseConst.KEY_PROCESSED_PULSE,
            DatabaseConst.KEY_ECGPLOT_VERSION,
            DatabaseConst.KEY_START_POINT,
            DatabaseConst.KEY_PWV,
            DatabaseConst.KEY_IS_ADV_ECG};

    /**
     * A 32-column projection that drops data_source, server_side_id and both raw wave columns but
     * keeps the processed wave columns.
     */
    public static final String[] KEYS_WITH_PROCESSED_WAVE_NORMAL_DATA = new String[]{
            DatabaseConst.KEY_ID,
            DatabaseConst.KEY_IS_SYNCED,
            DatabaseConst.KEY_SBP,
            DatabaseConst.KEY_DBP,
            DatabaseConst.KEY_HR,
            DatabaseConst.KEY_ERROR_CODE,
            DatabaseConst.KEY_EVENT_ID,
            DatabaseConst.KEY_HRV_LEVEL,
            DatabaseConst.KEY_BP_STATUS,
            DatabaseConst.KEY_PTT,
            DatabaseConst.KEY_ARTERY_AGE,
            DatabaseConst.KEY_DATE,
            DatabaseConst.KEY_ORIGINAL_DATE,
            DatabaseConst.KEY_NOTE,
            DatabaseConst.KEY_NAME,
            DatabaseConst.KEY_SYNCHED_ID,
            DatabaseConst.KEY_SYNCHED_AT,
            DatabaseConst.KEY_GENDER,
            DatabaseConst.KEY_AGE,
            DatabaseConst.KEY_WEIGHT,
            DatabaseConst.KEY_HEIGHT,
            DatabaseConst.KEY_FW_VERSION,
            DatabaseConst.KEY_IS_CALIBRATED,
            DatabaseConst.KEY_BPRESULT_FROM,
            DatabaseConst.KEY_PULSE_INDICATORFORM,
            DatabaseConst.KEY_DEVICE_SN,
            DatabaseConst.KEY_PROCESSED_ECG,
            DatabaseConst.KEY_PROCESSED_PULSE,
            DatabaseConst.KEY_ECGPLOT_VERSION,
            DatabaseConst.KEY_START_POINT,
            DatabaseConst.KEY_PWV,
            DatabaseConst.KEY_IS_ADV_ECG};

    /**
     * The 37-column projection with pulsewave_data2; that column exists only in error_record, so
     * this array suits queries on that table alone.
     */
    public static final String[] KEYS_WITH_WAVE_ERROR_DATA = new String[]{
            DatabaseConst.KEY_ID,
            DatabaseConst.KEY_DATASOURCE,
            DatabaseConst.KEY_SERVER_SIDE_ID,
            DatabaseConst.KEY_IS_SYNCED,
            DatabaseConst.KEY_SBP,
            DatabaseConst.KEY_DBP,
            DatabaseConst.KEY_HR,
            DatabaseConst.KEY_ERROR_CODE,
            DatabaseConst.KEY_EVENT_ID,
            DatabaseConst.KEY_HRV_LEVEL,
            DatabaseConst.KEY_BP_STATUS,
            DatabaseConst.KEY_PTT,
            DatabaseConst.KEY_ARTERY_AGE,
            DatabaseConst.KEY_DATE,
            DatabaseConst.KEY_ORIGINAL_DATE,
            DatabaseConst.KEY_ECG_DATA,
            DatabaseConst.KEY_PULSEWAVE_DATA,
            DatabaseConst.KEY_PULSEWAVE_DATA2,
            DatabaseConst.KEY_NOTE,
            DatabaseConst.KEY_NAME,
            DatabaseConst.KEY_SYNCHED_ID,
            DatabaseConst.KEY_SYNCHED_AT,
            DatabaseConst.KEY_GENDER,
            DatabaseConst.KEY_AGE,
            DatabaseConst.KEY_WEIGHT,
            DatabaseConst.KEY_HEIGHT,
            DatabaseConst.KEY_FW_VERSION,
            DatabaseConst.KEY_IS_CALIBRATED,
            DatabaseConst.KEY_BPRESULT_FROM,
            DatabaseConst.KEY_PULSE_INDICATORFORM,
            DatabaseConst.KEY_DEVICE_SN,
            DatabaseConst.KEY_PROCESSED_ECG,
            DatabaseConst.KEY_PROCESSED_PULSE,
            DatabaseConst.KEY_ECGPLOT_VERSION,
            DatabaseConst.KEY_START_POINT,
            DatabaseConst.KEY_PWV,
            DatabaseConst.KEY_IS_ADV_ECG};

    /**
     * Covers every column of processed_record. A query that uses this array returns the columns in
     * this order, with not_smoothed before smoothed, rather than in the order the CREATE statement
     * declares them.
     */
    public static final String[] KEYS_PROCESSED_RECORD = new String[]{
            DatabaseConst.KEY_SYNCHED_ID,
            DatabaseConst.KEY_AGE_NOT_SMOOTHED,
            DatabaseConst.KEY_AGE_SMOOTHED,
            DatabaseConst.KEY_AFIB,
            DatabaseConst.KEY_ARRHYTHMIA,
            DatabaseConst.KEY_PWV_PULSE_START_POINT,
            DatabaseConst.KEY_PWV_PULSE_LENGTH,
    };

    /**
     * Wraps the base record columns in a CREATE TABLE for measure_record, with no later additions.
     */
    private static String getV1CreateRecordCommand() {
        String CREATE_MEASURE_RECORD_TABLE = "CREATE TABLE " + TABLE_MEASURE_RECORD + "(" +
                getV1RecordColumns() +
                ");";
        return CREATE_MEASURE_RECORD_TABLE;
    }

    /**
     * Same shape as the V1 record statement but over the error-record base list, which carries the
     * extra pulsewave_data2 column.
     */
    private static String getV1CreateErrorRecordCommand() {
        String CREATE_ERROR_RECORD_TABLE = "CREATE TABLE " + TABLE_ERROR_RECORD + "(" +
                getV1ErrRecordColumns() +
                ");";
        return CREATE_ERROR_RECORD_TABLE;
    }

    /**
     * Each fragment ends without a comma, which is why the builders join fragments with ", "; a
     * fragment that ended in a comma would leave a doubled comma and invalid SQL.
     */
    private static String getV2CreateRecordCommand() {
        String CREATE_MEASURE_RECORD_TABLE = "CREATE TABLE " + TABLE_MEASURE_RECORD + "(" +
                getV1RecordColumns() + ", " +
                getV2RecordColumnsAdd() +
                ");";
        return CREATE_MEASURE_RECORD_TABLE;
    }

    private static String getV2CreateErrorRecordCommand() {
        String CREATE_ERROR_RECORD_TABLE = "CREATE TABLE " + TABLE_ERROR_RECORD + "(" +
                getV1ErrRecordColumns() + ", " +
                getV2RecordColumnsAdd() +
                ");";
        return CREATE_ERROR_RECORD_TABLE;
    }

    /**
     * Each version builder repeats the previous one's fragments in the same order and appends the
     * next fragment, so the column order of a fresh table matches the order in which upgrades add
     * columns.
     */
    private static String getV3CreateRecordCommand() {
        String CREATE_MEASURE_RECORD_TABLE = "CREATE TABLE " + TABLE_MEASURE_RECORD + "(" +
                getV1RecordColumns() + ", " +
                getV2RecordColumnsAdd() + ", " +
                getV3RecordColumnsAdd() +
                ");";
        return CREATE_MEASURE_RECORD_TABLE;
    }

    private static String getV3CreateErrorRecordCommand() {
        String CREATE_ERROR_RECORD_TABLE = "CREATE TABLE " + TABLE_ERROR_RECORD + "(" +
                getV1ErrRecordColumns() + ", " +
                getV2RecordColumnsAdd() + ", " +
                getV3RecordColumnsAdd() +
                ");";
        return CREATE_ERROR_RECORD_TABLE;
    }

    /**
     * Version 4 appends the single fw_version column after record_status.
     */
    private static String getV4CreateRecordCommand() {
        String CREATE_MEASURE_RECORD_TABLE = "CREATE TABLE " + TABLE_MEASURE_RECORD + "(" +
                getV1RecordColumns() + ", " +
                getV2RecordColumnsAdd() + ", " +
                getV3RecordColumnsAdd() + ", " +
                getV4RecordColumnsAdd() +
                ");";
        return CREATE_MEASURE_RECORD_TABLE;
    }

    private static String getV4CreateErrorRecordCommand() {
        String CREATE_ERROR_RECORD_TABLE = "CREATE TABLE " + TABLE_ERROR_RECORD + "(" +
                getV1ErrRecordColumns() + ", " +
                getV2RecordColumnsAdd() + ", " +
                getV3RecordColumnsAdd() + ", " +
                getV4RecordColumnsAdd() +
                ");";
        return CREATE_ERROR_RECORD_TABLE;
    }

    /**
     * Version 5 appends the calibration, result-source, pulse-indicator and device serial columns.
     */
    private static String getV5CreateRecordCommand() {
        String CREATE_MEASURE_RECORD_TABLE = "CREATE TABLE " + TABLE_MEASURE_RECORD + "(" +
                getV1RecordColumns() + ", " +
                getV2RecordColumnsAdd() + ", " +
                getV3RecordColumnsAdd() + ", " +
                getV4RecordColumnsAdd() + ", " +
                getV5RecordColumnsAdd() +
                ");";
        return CREATE_MEASURE_RECORD_TABLE;
    }

    private static String getV5CreateErrorRecordCommand() {
        String CREATE_ERROR_RECORD_TABLE = "CREATE TABLE " + TABLE_ERROR_RECORD + "(" +
                getV1ErrRecordColumns() + ", " +
                getV2RecordColumnsAdd() + ", " +
                getV3RecordColumnsAdd() + ", " +
                getV4RecordColumnsAdd() + ", " +
                getV5RecordColumnsAdd() +
                ");";
        return CREATE_ERROR_RECORD_TABLE;
    }

    /**
     * Chosen by the create switches for versions 6, 7 and 8, since no fragment is tied to versions
     * 7 or 8.
     */
    private static String getV6CreateRecordCommand() {
        String CREATE_MEASURE_RECORD_TABLE = "CREATE TABLE " + TABLE_MEASURE_RECORD + "(" +
                getV1RecordColumns() + ", " +
                getV2RecordColumnsAdd() + ", " +
                getV3RecordColumnsAdd() + ", " +
                getV4RecordColumnsAdd() + ", " +
                getV5RecordColumnsAdd() + ", " +
                getV6RecordColumnsAdd() +
                ");";
        return CREATE_MEASURE_RECORD_TABLE;
    }

    private static String getV6CreateErrorRecordCommand() {
        String CREATE_ERROR_RECORD_TABLE = "CREATE TABLE " + TABLE_ERROR_RECORD + "(" +
                getV1ErrRecordColumns() + ", " +
                getV2RecordColumnsAdd() + ", " +
                getV3RecordColumnsAdd() + ", " +
                getV4RecordColumnsAdd() + ", " +
                getV5RecordColumnsAdd() + ", " +
                getV6RecordColumnsAdd() +
                ");";
        return CREATE_ERROR_RECORD_TABLE;
    }

    /**
     * Chosen for versions 9 and 10; the only addition over V6 is the key_pwv column.
     */
    private static String getV9CreateRecordCommand() {
        String CREATE_MEASURE_RECORD_TABLE = "CREATE TABLE " + TABLE_MEASURE_RECORD + "(" +
                getV1RecordColumns() + ", " +
                getV2RecordColumnsAdd() + ", " +
                getV3RecordColumnsAdd() + ", " +
                getV4RecordColumnsAdd() + ", " +
                getV5RecordColumnsAdd() + ", " +
                getV6RecordColumnsAdd() + ", " +
                getV9RecordColumnsAdd() +
                ");";
        return CREATE_MEASURE_RECORD_TABLE;
    }

    private static String getV9CreateErrorRecordCommand() {
        String CREATE_ERROR_RECORD_TABLE = "CREATE TABLE " + TABLE_ERROR_RECORD + "(" +
                getV1ErrRecordColumns() + ", " +
                getV2RecordColumnsAdd() + ", " +
                getV3RecordColumnsAdd() + ", " +
                getV4RecordColumnsAdd() + ", " +
                getV5RecordColumnsAdd() + ", " +
                getV6RecordColumnsAdd() + ", " +
                getV9RecordColumnsAdd() +
                ");";
        return CREATE_ERROR_RECORD_TABLE;
    }

    /**
     * Chosen for versions 11, 12 and 13, so a fresh measure_record at the current version ends
     * with key_is_adv_ecg.
     */
    private static String getV11CreateRecordCommand() {
        String CREATE_MEASURE_RECORD_TABLE = "CREATE TABLE " + TABLE_MEASURE_RECORD + "(" +
                getV1RecordColumns() + ", " +
                getV2RecordColumnsAdd() + ", " +
                getV3RecordColumnsAdd() + ", " +
                getV4RecordColumnsAdd() + ", " +
                getV5RecordColumnsAdd() + ", " +
                getV6RecordColumnsAdd() + ", " +
                getV9RecordColumnsAdd() + ", " +
                getV11RecordColumnsAdd() +
                ");";
        return CREATE_MEASURE_RECORD_TABLE;
    }

    /**
     * Error-table counterpart of the V11 statement; the two differ only by pulsewave_data2 from
     * the error base list.
     */
    private static String getV11CreateErrorRecordCommand() {
        String CREATE_ERROR_RECORD_TABLE = "CREATE TABLE " + TABLE_ERROR_RECORD + "(" +
                getV1ErrRecordColumns() + ", " +
                getV2RecordColumnsAdd() + ", " +
                getV3RecordColumnsAdd() + ", " +
                getV4RecordColumnsAdd() + ", " +
                getV5RecordColumnsAdd() + ", " +
                getV6RecordColumnsAdd() + ", " +
                getV9RecordColumnsAdd() + ", " +
                getV11RecordColumnsAdd() +
                ");";
        return CREATE_ERROR_RECORD_TABLE;
    }

    /**
     * Builds the 22-column base list of error_record. It matches getV1RecordColumns except for
     * pulsewave_data2, which sits between pulsewave_data and key_note.
     */
    private static String getV1ErrRecordColumns() {
        StringBuilder commands = new StringBuilder();
        // AUTOINCREMENT keeps ids from being reused after deletes, unlike a plain INTEGER PRIMARY
        // KEY.
        commands.append(DatabaseConst.KEY_ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,");
        commands.append(DatabaseConst.KEY_DATASOURCE).append(" INTEGER DEFAULT 0,");
        commands.append(DatabaseConst.KEY_SERVER_SIDE_ID).append(" INTEGER DEFAULT 0,");
        commands.append(DatabaseConst.KEY_IS_SYNCED).append(" INTEGER DEFAULT 0,");

        commands.append(DatabaseConst.KEY_SBP).append(" INTEGER NOT NULL,");
        commands.append(DatabaseConst.KEY_DBP).append(" INTEGER NOT NULL,");
        commands.append(DatabaseConst.KEY_HR).append(" INTEGER NOT NULL,");
        commands.append(DatabaseConst.KEY_ERROR_CODE).append(" INTEGER NOT NULL,");
        commands.append(DatabaseConst.KEY_EVENT_ID).append(" INTEGER NOT NULL,");
        commands.append(DatabaseConst.KEY_HRV_LEVEL).append(" INTEGER NOT NULL,");
        commands.append(DatabaseConst.KEY_BP_STATUS).append(" INTEGER NOT NULL,");
        commands.append(DatabaseConst.KEY_PTT).append(" INTEGER NOT NULL,");
        commands.append(DatabaseConst.KEY_ARTERY_AGE).append(" INTEGER NOT NULL,");
        commands.append(DatabaseConst.KEY_DATE).append(" NUMERIC NOT NULL,");
        commands.append(DatabaseConst.KEY_ORIGINAL_DATE).append(" TEXT NOT NULL,");

        commands.append(DatabaseConst.KEY_ECG_DATA).append(" TEXT NOT NULL,");
        commands.append(DatabaseConst.KEY_PULSEWAVE_DATA).append(" TEXT NOT NULL,");
        // NOT NULL with no default, so every insert into error_record must supply this column or
        // the insert fails.
        commands.append(DatabaseConst.KEY_PULSEWAVE_DATA2).append(" TEXT NOT NULL,");
        commands.append(DatabaseConst.KEY_NOTE).append(" TEXT, ");
        commands.append(DatabaseConst.KEY_NAME).append(" TEXT, ");

        commands.append(DatabaseConst.KEY_SYNCHED_ID).append(" TEXT,");
        // The last column has no trailing comma, so version builders can append ", " and the next
        // fragment directly.
        commands.append(DatabaseConst.KEY_SYNCHED_AT).append(" TEXT");

        return commands.toString();
    }

    /**
     * Builds the 21-column base list of measure_record: id, four sync and source fields, ten NOT
     * NULL measurement fields, two wave columns, note, name and the two synched fields.
     */
    private static String getV1RecordColumns() {
        StringBuilder commands = new StringBuilder();
        commands.append(DatabaseConst.KEY_ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,");
        commands.append(DatabaseConst.KEY_DATASOURCE).append(" INTEGER DEFAULT 0,");
        commands.append(DatabaseConst.KEY_SERVER_SIDE_ID).append(" INTEGER DEFAULT 0,");
        commands.append(DatabaseConst.KEY_IS_SYNCED).append(" INTEGER DEFAULT 0,");

        commands.append(DatabaseConst.KEY_SBP).append(" INTEGER NOT NULL,");
        commands.append(DatabaseConst.KEY_DBP).append(" INTEGER NOT NULL,");
        commands.append(DatabaseConst.KEY_HR).append(" INTEGER NOT NULL,");
        commands.append(DatabaseConst.KEY_ERROR_CODE).append(" INTEGER NOT NULL,");
        commands.append(DatabaseConst.KEY_EVENT_ID).append(" INTEGER NOT NULL,");
        commands.append(DatabaseConst.KEY_HRV_LEVEL).append(" INTEGER NOT NULL,");
        commands.append(DatabaseConst.KEY_BP_STATUS).append(" INTEGER NOT NULL,");
        commands.append(DatabaseConst.KEY_PTT).append(" INTEGER NOT NULL,");
        commands.append(DatabaseConst.KEY_ARTERY_AGE).append(" INTEGER NOT NULL,");
        commands.append(DatabaseConst.KEY_DATE).append(" NUMERIC NOT NULL,");
        commands.append(DatabaseConst.KEY_ORIGINAL_DATE).append(" TEXT NOT NULL,");

        commands.append(DatabaseConst.KEY_ECG_DATA).append(" TEXT NOT NULL,");
        commands.append(DatabaseConst.KEY_PULSEWAVE_DATA).append(" TEXT NOT NULL,");
        commands.append(DatabaseConst.KEY_NOTE).append(" TEXT, ");
        commands.append(DatabaseConst.KEY_NAME).append(" TEXT, ");

        commands.append(DatabaseConst.KEY_SYNCHED_ID).append(" TEXT,");
        commands.append(DatabaseConst.KEY_SYNCHED_AT).append(" TEXT");

        return commands.toString();
    }

    /**
     * Four demographic integers, each defaulting to 0, so older inserts that omit them still
     * succeed.
     */
    private static String getV2RecordColumnsAdd() {
        StringBuilder commands = new StringBuilder();
        commands.append(DatabaseConst.KEY_GENDER).append(" INTEGER DEFAULT 0, ");
        commands.append(DatabaseConst.KEY_AGE).append(" INTEGER DEFAULT 0, ");
        commands.append(DatabaseConst.KEY_WEIGHT).append(" INTEGER DEFAULT 0, ");
        commands.append(DatabaseConst.KEY_HEIGHT).append(" INTEGER DEFAULT 0");
        return commands.toString();
    }

    private static String getV3RecordColumnsAdd() {
        StringBuilder commands = new StringBuilder();
        // A single-column fragment; it needs no separator logic because the builders add the ", "
        // around it.
        commands.append(DatabaseConst.KEY_RECORD_STATUS).append(" INTEGER DEFAULT 0");
        return commands.toString();
    }

    private static String getV4RecordColumnsAdd() {
        StringBuilder commands = new StringBuilder();
        // Nullable TEXT with DEFAULT NULL, the same definition the version 4 upgrade uses.
        commands.append(DatabaseConst.KEY_FW_VERSION).append(" TEXT DEFAULT NULL");
        return commands.toString();
    }

    private static String getV5RecordColumnsAdd() {
        StringBuilder commands = new StringBuilder();
        // Fresh tables give is_calibrated the default -1.
        commands.append(DatabaseConst.KEY_IS_CALIBRATED).append(" INTEGER DEFAULT -1,");
        commands.append(DatabaseConst.KEY_BPRESULT_FROM).append(" TEXT DEFAULT NULL,");
        commands.append(DatabaseConst.KEY_PULSE_INDICATORFORM).append(" TEXT DEFAULT NULL,");
        commands.append(DatabaseConst.KEY_DEVICE_SN).append(" TEXT DEFAULT NULL");
        return commands.toString();
    }

    private static String getV6RecordColumnsAdd() {
        StringBuilder commands = new StringBuilder();
        // Separators inside this fragment mix "," and ", "; both are valid SQL, and only the last
        // entry must stay free of a trailing comma.
        commands.append(DatabaseConst.KEY_PROCESSED_ECG).append(" TEXT DEFAULT NULL,");
        commands.append(DatabaseConst.KEY_PROCESSED_PULSE).append(" TEXT DEFAULT NULL, ");
        commands.append(DatabaseConst.KEY_ECGPLOT_VERSION).append(" TEXT DEFAULT NULL, ");
        commands.append(DatabaseConst.KEY_START_POINT).append(" INTEGER DEFAULT 0");
        return commands.toString();
    }

    private static String getV9RecordColumnsAdd() {
        StringBuilder commands = new StringBuilder();
        // Declared TEXT, so key_pwv values are stored as text even when they look numeric.
        commands.append(DatabaseConst.KEY_PWV).append(" TEXT DEFAULT NULL");
        return commands.toString();
    }

    private static String getV11RecordColumnsAdd() {
        StringBuilder commands = new StringBuilder();
        // INTEGER DEFAULT 0, so rows inserted without this flag read back 0.
        commands.append(DatabaseConst.KEY_IS_ADV_ECG).append(" INTEGER DEFAULT 0");
        return commands.toString();
    }

    /**
     * Does not depend on DATABASE_VERSION. A row is keyed by synched_id, so inserting a second row
     * with the same value violates the primary key unless the insert names a conflict policy.
     * Every other column defaults to NULL.
     */
    private static String getCreateProcessedRecordCommand() {
        String CREATE_PROCESSED_RECORD_TABLE = "CREATE TABLE " + TABLE_PROCESSED_RECORD + "(" +
                DatabaseConst.KEY_SYNCHED_ID + " TEXT PRIMARY KEY NOT NULL, " +
                DatabaseConst.KEY_AGE_SMOOTHED + " TEXT DEFAULT NULL, " +
                DatabaseConst.KEY_AGE_NOT_SMOOTHED + " TEXT DEFAULT NULL, " +
                DatabaseConst.KEY_AFIB + " INTEGER DEFAULT NULL, " +
                DatabaseConst.KEY_ARRHYTHMIA + " INTEGER DEFAULT NULL, " +
                DatabaseConst.KEY_PWV_PULSE_START_POINT + " INTEGER DEFAULT NULL, " +
                DatabaseConst.KEY_PWV_PULSE_LENGTH + " INTEGER DEFAULT NULL" +
                ");";

        return CREATE_PROCESSED_RECORD_TABLE;
    }

    /**
     * Also independent of DATABASE_VERSION. It has its own autoincrement id, so the same device or
     * user values can appear in many rows; nothing here enforces one row per device.
     */
    private static String getCreateErrorStatisticsCommand() {
        String CREATE_ERROR_STATISTICS_TABLE = "CREATE TABLE " + TABLE_ERROR_STATISTICS +
                "(" +
                DatabaseConst.KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                DatabaseConst.KEY_ERR_STATISTICS_DEVICE_ID + " TEXT DEFAULT NULL, " +
                DatabaseConst.KEY_ERR_STATISTICS_DEVICE_SN + " TEXT DEFAULT NULL, " +
                DatabaseConst.KEY_ERR_STATISTICS_USER + " TEXT DEFAULT NULL, " +
                DatabaseConst.KEY_ERR_STATISTICS_E01 + " INTEGER DEFAULT 0, " +
                DatabaseConst.KEY_ERR_STATISTICS_E02 + " INTEGER DEFAULT 0, " +
                DatabaseConst.KEY_ERR_STATISTICS_E03 + " INTEGER DEFAULT 0, " +
                DatabaseConst.KEY_ERR_STATISTICS_E04 + " INTEGER DEFAULT 0, " +
                DatabaseConst.KEY_ERR_STATISTICS_E05 + " INTEGER DEFAULT 0, " +
                DatabaseConst.KEY_ERR_STATISTICS_E06 + " INTEGER DEFAULT 0, " +
                DatabaseConst.KEY_ERR_STATISTICS_E07 + " INTEGER DEFAULT 0" +
                ");";
        return CREATE_ERROR_STATISTICS_TABLE;
    }

    /**
     * Builds the fixed notifications layout. is_active is TEXT while is_read, is_removed and
     * is_modified are INTEGER DEFAULT 0, so code that compares is_active must match its stored
     * text form.
     */
    private static String getCreateNotificationCommand() {
        String CREATE_NOTIFICATION_TABLE = "CREATE TABLE " + TABLE_NOTIFICATIONS +
                "(" +
                DatabaseConst.KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                DatabaseConst.KEY_MSG_ID + " TEXT DEFAULT NULL, " +
                DatabaseConst.KEY_SUBJECT + " TEXT DEFAULT NULL, " +
                DatabaseConst.KEY_CONTENT + " TEXT DEFAULT NULL, " +
                DatabaseConst.KEY_TYPE + " TEXT DEFAULT NULL, " +
                DatabaseConst.KEY_CATEGORY + " TEXT DEFAULT NULL, " +
                DatabaseConst.KEY_FROM_ID + " TEXT DEFAULT NULL, " +
                DatabaseConst.KEY_FROM_NAME + " TEXT DEFAULT NULL, " +
                DatabaseConst.KEY_EXPIRED_DATE + " TEXT DEFAULT NULL, " +
                DatabaseConst.KEY_CREATE_DATE + " TEXT DEFAULT NULL, " +
                DatabaseConst.KEY_IS_ACTIVE + " TEXT DEFAULT NULL," +
                DatabaseConst.KEY_REMARK + " TEXT DEFAULT NULL, " +
                DatabaseConst.KEY_CREATE_TIMESTAMP + " TEXT DEFAULT NULL, " +
                DatabaseConst.KEY_CONTENT_EN + " TEXT DEFAULT NULL, " +
                DatabaseConst.KEY_CONTENT_TW + " TEXT DEFAULT NULL, " +
                DatabaseConst.KEY_CONTENT_CN + " TEXT DEFAULT NULL, " +
                DatabaseConst.KEY_CONTENT_DE + " TEXT DEFAULT NULL, " +
                DatabaseConst.KEY_IS_READ + " INTEGER DEFAULT 0," +
                DatabaseConst.KEY_IS_REMOVED + " INTEGER DEFAULT 0," +
                DatabaseConst.KEY_IS_MODIFIED + " INTEGER DEFAULT 0" +
                ");";

        return CREATE_NOTIFICATION_TABLE;
    }

    /**
     * Returns the measure_record CREATE statement for the compiled DATABASE_VERSION. Versions with
     * no own fragment share the nearest earlier builder, for example 12 maps to V11. Any value not
     * listed yields null.
     */
    public static String getCreateCommand() {
        String command = null;
        switch (DATABASE_VERSION) {
            case 1:
                command = getV1CreateRecordCommand();
                break;
            case 2:
                command = getV2CreateRecordCommand();
                break;
            case 3:
                command = getV3CreateRecordCommand();
                break;
            case 4:
                command = getV4CreateRecordCommand();
                break;
            case 5:
                command = getV5CreateRecordCommand();
                break;
            case 6:
            case 7:
            case 8:
                command = getV6CreateRecordCommand();
                break;
            case 9:
            case 10:
                command = getV9CreateRecordCommand();
                break;
            case 11:
            case 12:
            case 13:
                command = getV11CreateRecordCommand();
                break;
        }
        return command;
    }

    /**
     * Mirrors getCreateCommand case for case for error_record, so the two tables always share one
     * schema step for a given DATABASE_VERSION.
     */
    public static String getCreateErrorCommand() {
        String command = null;
        switch (DATABASE_VERSION) {
            case 1:
                command = getV1CreateErrorRecordCommand();
                break;
            case 2:
                command = getV2CreateErrorRecordCommand();
                break;
            case 3:
                command = getV3CreateErrorRecordCommand();
                break;
            case 4:
                command = getV4CreateErrorRecordCommand();
                break;
            case 5:
                command = getV5CreateErrorRecordCommand();
                break;
            case 6:
            case 7:
            case 8:
                command = getV6CreateErrorRecordCommand();
                break;
            case 9:
            case 10:
                command = getV9CreateErrorRecordCommand();
                break;
            case 11:
            case 12:
            case 13:
                command = getV11CreateErrorRecordCommand();
                break;
        }
        return command;
    }

    /**
     * Returns the processed_record statement, identical for every DATABASE_VERSION.
     */
    public static String getProcessedRecordCommand() {
        return getCreateProcessedRecordCommand();
    }

    /**
     * Returns the error_statistics statement, identical for every DATABASE_VERSION.
     */
    public static String getErrorStatisticsCommand() {
        return getCreateErrorStatisticsCommand();
    }

    /**
     * Returns the notifications statement, identical for every DATABASE_VERSION.
     */
    public static String getNotificationsCommand() {
        return getCreateNotificationCommand();
    }

    /**
     * Holds four ALTER TABLE statements in one string, each ended by its own semicolon. Because
     * every added column has DEFAULT 0, existing rows read 0 for gender, age, weight and height
     * after the upgrade.
     */
    public static String getUpgradeToV2Command() {
        StringBuilder commands = new StringBuilder();
        commands.append("ALTER TABLE ").append(TABLE_MEASURE_RECORD).append(" ADD ").append(KEY_GENDER).append(" INTEGER DEFAULT 0").append(";");
        commands.append("ALTER TABLE ").append(TABLE_MEASURE_RECORD).append(" ADD ").append(KEY_AGE).append(" INTEGER DEFAULT 0").append(";");
        commands.append("ALTER TABLE ").append(TABLE_MEASURE_RECORD).append(" ADD ").append(KEY_WEIGHT).append(" INTEGER DEFAULT 0").append(";");
        commands.append("ALTER TABLE ").append(TABLE_MEASURE_RECORD).append(" ADD ").append(KEY_HEIGHT).append(" INTEGER DEFAULT 0").append(";");
        return commands.toString();
    }

    /**
     * The same four demographic columns, added to error_record so both tables stay in step at
     * version 2.
     */
    public static String getUpgradeToV2ErrorCommand() {
        StringBuilder commands = new StringBuilder();
        commands.append("ALTER TABLE ").append(TABLE_ERROR_RECORD).append(" ADD ").append(KEY_GENDER).append(" INTEGER DEFAULT 0").append(";");
        commands.append("ALTER TABLE ").append(TABLE_ERROR_RECORD).append(" ADD ").append(KEY_AGE).append(" INTEGER DEFAULT 0").append(";");
        commands.append("ALTER TABLE ").append(TABLE_ERROR_RECORD).append(" ADD ").append(KEY_WEIGHT).append(" INTEGER DEFAULT 0").append(";");
        commands.append("ALTER TABLE ").append(TABLE_ERROR_RECORD).append(" ADD ").append(KEY_HEIGHT).append(" INTEGER DEFAULT 0").append(";");
        return commands.toString();
    }

    /**
     * Adds record_status to measure_record; existing rows read 0 after the statement runs.
     */
    public static String getUpgradeToV3Command() {
        StringBuilder commands = new StringBuilder();
        commands.append("ALTER TABLE ").append(TABLE_MEASURE_RECORD).append(" ADD ").append(KEY_RECORD_STATUS).append(" INTEGER DEFAULT 0").append(";");
        return commands.toString();
    }

    /**
     * The error_record counterpart of the version 3 step, with the same definition and default.
     */
    public static String getUpgradeToV3ErrorCommand() {
        StringBuilder commands = new StringBuilder();
        commands.append("ALTER TABLE ").append(TABLE_ERROR_RECORD).append(" ADD ").append(KEY_RECORD_STATUS).append(" INTEGER DEFAULT 0").append(";");
        return commands.toString();
    }

    /**
     * Adds fw_version as nullable TEXT, so existing rows read NULL.
     */
    public static String getUpgradeToV4Command() {
        StringBuilder commands = new StringBuilder();
        commands.append("ALTER TABLE ").append(TABLE_MEASURE_RECORD).append(" ADD ").append(KEY_FW_VERSION).append(" TEXT DEFAULT NULL").append(";");
        return commands.toString();
    }

    /**
     * The error_record counterpart of the version 4 step.
     */
    public static String getUpgradeToV4ErrorCommand() {
        StringBuilder commands = new StringBuilder();
        commands.append("ALTER TABLE ").append(TABLE_ERROR_RECORD).append(" ADD ").append(KEY_FW_VERSION).append(" TEXT DEFAULT NULL").append(";");
        return commands.toString();
    }

    /**
     * Uses ADD COLUMN where the earlier upgrades use ADD; SQL's ALTER TABLE treats the COLUMN
     * keyword as optional, so both forms add a column. Four statements are concatenated in the
     * same order as getV5RecordColumnsAdd.
     */
    public static String getUpgradeToV5Command() {
        StringBuilder commands = new StringBuilder();
        commands.append("ALTER TABLE ").append(TABLE_MEASURE_RECORD).append(" ADD COLUMN ").append(KEY_IS_CALIBRATED).append(" INTEGER DEFAULT 0").append(";");
        commands.append("ALTER TABLE ").append(TABLE_MEASURE_RECORD).append(" ADD COLUMN ").append(KEY_BPRESULT_FROM).append(" TEXT DEFAULT NULL").append(";");
        commands.append("ALTER TABLE ").append(TABLE_MEASURE_RECORD).append(" ADD COLUMN ").append(KEY_PULSE_INDICATORFORM).append(" TEXT DEFAULT NULL").append(";");
        commands.append("ALTER TABLE ").append(TABLE_MEASURE_RECORD).append(" ADD COLUMN ").append(KEY_DEVICE_SN).append(" TEXT DEFAULT NULL").append(";");
        return commands.toString();
    }

    /**
     * The error_record counterpart of the version 5 step, issuing the same four ALTER statements
     * against error_record.
     */
    public static String getUpgradeToV5ErrorCommand() {
        StringBuilder commands = new StringBuilder();
        commands.append("ALTER TABLE ").append(TABLE_ERROR_RECORD).append(" ADD COLUMN ").append(KEY_IS_CALIBRATED).append(" INTEGER DEFAULT 0").append(";");
        commands.append("ALTER TABLE ").append(TABLE_ERROR_RECORD).append(" ADD COLUMN ").append(KEY_BPRESULT_FROM).append(" TEXT DEFAULT NULL").append(";");
        commands.append("ALTER TABLE ").append(TABLE_ERROR_RECORD).append(" ADD COLUMN ").append(KEY_PULSE_INDICATORFORM).append(" TEXT DEFAULT NULL").append(";");
        commands.append("ALTER TABLE ").append(TABLE_ERROR_RECORD).append(" ADD COLUMN ").append(KEY_DEVICE_SN).append(" TEXT DEFAULT NULL").append(";");
        return commands.toString();
    }
}
