/*
 * Exports the stored measure records for a chosen span of days as a CSV file in the public
 * Downloads folder and offers that file through a send chooser. The two date fields start at
 * today's midnight. Both share one click listener that opens a date picker, and
 * refreshDateTextView redisplays them after each change. handleDoExport checks the range, queries
 * MeasureRecordManager and builds the text with appendPrefRow and then appendDataRows. It then
 * writes the file and attaches it to a plain-text send intent.
 */
package com.quadalia.freescan.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import com.quadalia.freescan.R;
import com.quadalia.freescan.util.IntArrayUtil;
import com.quadalia.freescan.models.MeasureRecord;
import com.quadalia.freescan.util.MeasureRecordManager;
import com.quadalia.freescan.util.PreferenceHelper;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/* ***********************************************************
 * This class is used to export the measure records of a date range
 * to a CSV file and send it by e-mail.
 * ***********************************************************/
public class ExportDataActivity extends BaseActivity {
	
	// Data members
	Date mFromDate = new Date();
	/**
	 * Range bounds held at the start of the chosen day; mFromDate above is the start, this is the
	 * end, and onCreate replaces both.
	 */
	Date mToDate   = new Date();
	/**
	 * Tapping either view opens the same date picker; the listener tells the two apart by view
	 * identity.
	 */
	TextView mFromDateTextView = null;
	TextView mToDateTextView   = null;
	Button   mDoExportBtn      = null; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, since window features can't be requested once content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_export_data);
        
        // init from date and to date
        Calendar calendar = Calendar.getInstance();
        // Both bounds start at today's 00:00:00, so exporting right away covers today alone.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        mFromDate = calendar.getTime();
        mToDate = calendar.getTime();
        
        // Init UI
        mFromDateTextView = (TextView)mContext.findViewById(R.id.export_from_date_value);
        mToDateTextView   = (TextView)mContext.findViewById(R.id.export_to_date_value);
        mDoExportBtn      = (Button)mContext.findViewById(R.id.export_do_export_btn);
        mFromDateTextView.setOnClickListener(mDateSelectionListener);
        mToDateTextView.setOnClickListener(mDateSelectionListener);
        mDoExportBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	handleDoExport();
            }
        });
        refreshDateTextView();
	}
	
	private View.OnClickListener mDateSelectionListener = new View.OnClickListener() {
		
		public void onClick(View v) {
			showDatePickerDialog(v);
		}
	};
	
	/**
	 * Opens a picker preset to the current date, not to the bound being edited. On confirm, the
	 * chosen day, cleared to 00:00:00.000, replaces the bound whose view was tapped. Any other
	 * view changes nothing except the refresh.
	 */
	private void showDatePickerDialog(final View invokeView) {
		
		Calendar c = Calendar.getInstance();
		int year  = c.get(Calendar.YEAR);
	    int month = c.get(Calendar.MONTH);
	    int day   = c.get(Calendar.DATE);
	    DatePickerDialog dpd = new DatePickerDialog( mContext,
	    		                 R.style.DatePickerTheme,
	                             new DatePickerDialog.OnDateSetListener() {
                                        @Override
                                        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                        	Calendar cal = Calendar.getInstance();
                                            cal.set(year,monthOfYear,dayOfMonth);
                                            if (invokeView == mFromDateTextView) {
                                            	cal.set(Calendar.HOUR_OF_DAY, 0);
                                                cal.set(Calendar.MINUTE, 0);
                                                cal.set(Calendar.SECOND, 0);
                                                cal.set(Calendar.MILLISECOND, 0);
                                            	mFromDate = cal.getTime();
                                            } else if (invokeView == mToDateTextView) {
                                            	cal.set(Calendar.HOUR_OF_DAY, 0);
                                                cal.set(Calendar.MINUTE, 0);
                                                cal.set(Calendar.SECOND, 0);
                                                cal.set(Calendar.MILLISECOND, 0);
                                            	mToDate = cal.getTime();
                                            }
                                            refreshDateTextView();
                                        }
                                    }, year, month, day);
		Window window = dpd.getWindow();
		window.setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		window.setGravity(Gravity.CENTER);
	    dpd.show();
	}
	
	private void refreshDateTextView() {
		// Abbreviated month name, two-digit day and four-digit year, in the default locale.
		SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy", Locale.getDefault());
		if (mFromDate != null) {
			mFromDateTextView.setText(sdf.format(mFromDate));
		}
		if (mToDate != null) {
			mToDateTextView.setText(sdf.format(mToDate));
		}
	}
	
	/**
	 * Proceeds only when the from day is not after the to day; otherwise the else branch shows an
	 * error dialog and nothing is queried or written.
	 */
	private void handleDoExport() {
		if (!mFromDate.after(mToDate) || mFromDate.equals(mToDate)) {
			Date from = null;
			Date to = null;
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(mToDate);
			// Widens the query window: to moves 86400 seconds past the to day's midnight, and from
			// moves one second before the from day's midnight. With both bounds on the same day at
			// 00:00:00, the query runs from 23:59:59 the day before to 00:00:00 the day after, so
			// records taken at any time on the chosen days fall inside.
			calendar.add(Calendar.SECOND, (24*60*60));
			to = calendar.getTime();	

			calendar.setTime(mFromDate);
			calendar.add(Calendar.SECOND, -1);
			from = calendar.getTime();	
			List<MeasureRecord> records = MeasureRecordManager.getInstance().getRecordByTimeRange(from, to);
			// An empty result shows a one-button notice and returns before any file is touched.
			if (records.size() == 0)
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(mContext, android.R.style.Theme_DeviceDefault));
		    	builder.setMessage(R.string.nothing_to_export_);
		        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
		                public void onClick(DialogInterface dialog, int id) {
		                }
		            });
		        builder.create().show();
	            return;
			}
			
			// The whole CSV is built in memory: a preferences header and value row, then a data
			// header and one row per record.
			StringBuffer sb = new StringBuffer();
			appendPrefRow(sb);
			appendDataRows(sb, records);
	        
			// The file is attached as EXTRA_STREAM only once it has been written; a write failure
			// returns before the chooser.
			Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
			emailIntent.setType("text/plain");
			emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, "");
			emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.vitascan_export_data));
			emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, getString(R.string.attached_please_find_the_export_data_from_the_vitascan_app_));

	        // Export CSV file
	        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		    // The name is fixed, so each export overwrites the previous data.csv in Downloads.
		    File file = new File(dir,"data.csv");
		    try {
		    	// if directory doesn't exists, create it
		    	dir.mkdirs();

		    	FileWriter out = new FileWriter(file);
		    	// The finally block closes the writer even when write fails, and the exception
		    	// still reaches the outer catch.
		    	try {
		    		out.write(sb.toString());
		    	} finally {
		    		out.close();
		    	}
		    	Uri uri = Uri.fromFile(file);
		    	emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
		    } catch (IOException e){
		    	// valueOf turns a null message into the text "null" instead of throwing.
		    	Toast.makeText(mContext, String.valueOf(e.getLocalizedMessage()), Toast.LENGTH_LONG).show();
		    	return;
	        }
		    
			// If no installed app can handle the send, the toast below is shown instead.
			try {
			    startActivity(Intent.createChooser(emailIntent, getString(R.string.send_email_using_)));
			} catch (ActivityNotFoundException ex) {
			     Toast.makeText(mContext, R.string.no_email_clients_installed_, Toast.LENGTH_SHORT).show();
			}
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(mContext, android.R.style.Theme_DeviceDefault));
	    	builder.setMessage(R.string._from_date_should_be_earlier_than_to_date_);
	        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int id) {
	                }
	            });
	        builder.create().show();
		}
	}
	
	/**
	 * Writes a fixed header and one comma-joined row: device name, birthday, gender, height and
	 * weight with their units, unit system, then name. ImportDataActivity reads this as row 1,
	 * with birthday at field 1 and name at field 6.
	 */
	private void appendPrefRow(StringBuffer sb)
	{
    	PreferenceHelper ph = PreferenceHelper.getInstance();
    	sb.append("Smartphone name,Birth,Gender,Height,Weight,Unit,Name\n");
		sb.append(getDeviceName() + ",");
    	sb.append(ph.getBirthday() + ",");
    	sb.append(ph.getGender() + ",");
    	sb.append(ph.getHeightWithUnit() + ",");
    	sb.append(ph.getWeightWithUnit() + ",");
		if (ph.isMetric())
			sb.append("Metric,");
		else
			sb.append("Imperial,");
    	sb.append(ph.getName() + "\n");
	}
	
	/**
	 * Each record becomes one line: timestamp, SYS, DIA, HR, stress level, event id and status,
	 * then the ECG sample count and its samples, then the pulse-wave count and its samples. For
	 * ECG [5, 6] and pulse wave [7, 8], the line ends "2,5,6,2,7,8". Every ECG sample takes a
	 * trailing comma because the pulse-wave count always follows, while the last pulse-wave sample
	 * has none.
	 */
	private void appendDataRows(StringBuffer sb, List<MeasureRecord> records)
	{
		List<Integer> mEcgData = new ArrayList<Integer>();
		List<Integer> mPulsewaveData = new ArrayList<Integer>();

		sb.append("Timestamp,SYS,DIA,HR,Stress,Event,Status, ecg size, ecg data, pulsewave size, pulsewave data\n");
		// Second precision, the same pattern ImportDataActivity parses back.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault());
		for (MeasureRecord record: records) {
			sb.append(sdf.format(record.getDate()) + ",");
			sb.append(record.getSbp() + ",");
			sb.append(record.getDbp() + ",");
			sb.append(record.getHr() + ",");
			sb.append(record.getHrvLevel() + ",");
			sb.append(record.getEventId() + ",");
			sb.append(record.getBpStatus() + ",");
			// Waveforms are loaded per record through MeasureRecordManager and converted to
			// Integer lists before writing.
			mEcgData =  IntArrayUtil.integerArrayListFromIntArray(MeasureRecordManager.getInstance().loadEcgWaveDataForRecord(record));
			mPulsewaveData =  IntArrayUtil.integerArrayListFromIntArray(MeasureRecordManager.getInstance().loadPulseWaveDataForRecord(record));
			
			int ecgSize = mEcgData.size();
			sb.append(ecgSize + ",");
			for ( int s = 0; s < ecgSize; s++ ) {
				int sample = mEcgData.get(s);
				sb.append(sample + ",");
			}

			int wavedataSize = mPulsewaveData.size();
			sb.append(wavedataSize + ",");
			for ( int s = 0; s < wavedataSize; s++ ) {
				int sample = mPulsewaveData.get(s);
				if ( s != (wavedataSize - 1))
					sb.append(sample + ",");
				else
					sb.append(sample);
			}
			sb.append("\n");
		}		
	}

    /**
     * Avoids repeating the maker: manufacturer "maker" with model "maker M1" gives "Maker M1", and
     * with model "M1" it gives "Maker M1" too.
     */
    public String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }


    /**
     * Upper-cases only the first character. Null or empty input gives "", and a string that
     * already starts upper-case is returned unchanged.
     */
    private String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    } 
}
