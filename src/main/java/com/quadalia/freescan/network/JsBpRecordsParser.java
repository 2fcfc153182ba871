/*
 * Converts the "Data" array of the inherited m_jsobj into MeasureRecord objects, one per element,
 * returned by getRecords. Each element must carry every scalar field read below. A missing one
 * throws JSONException, which ends the loop and keeps the records already added. The ECG and
 * pulse-wave arrays are optional and are turned from text into integer lists only when present.
 */
package com.quadalia.freescan.network;

import com.quadalia.freescan.util.IntArrayUtil;
import com.quadalia.freescan.models.MeasureRecord;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsBpRecordsParser extends JsResultParser {

    private List<MeasureRecord> m_records;

    public List<MeasureRecord> getRecords() {
        return m_records;
    }

    @Override
    protected void parseData() {

        try {
            m_records = new ArrayList<MeasureRecord>();

            if (m_jsobj.has("Data")) {
                // Created once before the loop, so every record whose date fails to parse gets the
                // same fallback instant: the time parseData started.
                Calendar calendar = Calendar.getInstance();
                // Expects a 14-digit year, month, day, hour, minute and second string with no
                // separators, parsed in the device's default locale and time zone.
                DateFormat df = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());

                JSONArray records = m_jsobj.getJSONArray("Data");
                for (int i = 0, arylen = records.length(); i < arylen; ++i) {
                    JSONObject record = records.getJSONObject(i);
                    MeasureRecord measureRecord = new MeasureRecord();

                    Date date = calendar.getTime(); // default to today
                    try {
                        // A malformed date is only logged, but a missing "date" key throws
                        // JSONException and aborts the remaining records.
                        date = df.parse(record.getString("date"));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    measureRecord.setSbp(record.getInt("sbp"));
                    measureRecord.setDbp(record.getInt("dbp"));
                    measureRecord.setHr(record.getInt("hr"));
                    measureRecord.setErrorCode(record.getInt("error_code"));
                    measureRecord.setEventId(record.getInt("event_id"));
                    measureRecord.setHrvLevel(record.getInt("hrv_level"));
                    measureRecord.setBpStatus(record.getInt("bp_status"));
                    measureRecord.setPtt(record.getInt("ptt"));
                    measureRecord.setArteryAge(record.getInt("artery_age"));
                    measureRecord.setDate(date);
                    measureRecord.setOriginalDate(record.getString("original_date"));
                    measureRecord.setNote(record.getString("note"));
                    measureRecord.setSynchedId(record.getString("synched_id"));
                    measureRecord.setSynchedAt(record.getString("synched_at"));

                    if (record.has("ecg_data")) {
                        // The text is parsed to an int array and then boxed into a List<Integer>
                        // for MeasureRecord; when the key is absent, setEcgData is never called.
                        int[] ecg = IntArrayUtil.intArrayFromString(record.getString("ecg_data"));
                        List<Integer> ecgList = IntArrayUtil.integerArrayListFromIntArray(ecg);
                        measureRecord.setEcgData(ecgList);
                    }

                    if (record.has("pulsewave_data")) {
                        int[] pulse = IntArrayUtil.intArrayFromString(record.getString("pulsewave_data"));
                        List<Integer> pulseList = IntArrayUtil.integerArrayListFromIntArray(pulse);
                        measureRecord.setPulsewaveData(pulseList);
                    }

                    m_records.add(measureRecord);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
