/*
 * Reads a CSV in the layout that ExportDataActivity writes and loads it into the app. Row 1
 * replaces the stored profile through PreferenceHelper, and rows 3 through 53 each become a
 * MeasureRecord added through MeasureRecordManager. The header rows 0 and 2 and anything after row
 * 53 are skipped. The button calls the static handleDoImport with the fixed SystemData path, and
 * other callers can pass any context and path.
 */
package com.quadalia.freescan.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.cynovia.api.bluetooth.ADLog;
import com.quadalia.freescan.R;
import com.quadalia.freescan.SystemData;
import com.quadalia.freescan.models.MeasureRecord;
import com.quadalia.freescan.util.IntArrayUtil;
import com.quadalia.freescan.util.MeasureRecordManager;
import com.quadalia.freescan.util.PreferenceHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/* ***********************************************************
 * This class is used to import the data from CSV file.
 * The preference row and the measure records are read,
 * then the records are added to the database.
 * ***********************************************************/
public class ImportDataActivity extends BaseActivity {
    private static String TAG = SystemData.TAG;
    private static String CSV_FILE_PATH = SystemData.CSV_FILE_PATH; 
    TextView import_result_title_TV = null;
	Button   mDoImportBtn      = null; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_import_data);
        
        // Init UI
        mDoImportBtn      = (Button)mContext.findViewById(R.id.do_import_btn);
        import_result_title_TV = (TextView)mContext.findViewById(R.id.import_result_title);
        mDoImportBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	handleDoImport(mContext, CSV_FILE_PATH);
            }
        });
	}
	
	/**
	 * A missing file shows a notice dialog and returns. Otherwise lines are read one by one,
	 * counted from 0, and any parse or I/O failure ends the loop with a short toast. Records added
	 * before a failure stay added, because each is stored as soon as its line parses.
	 */
	public static void handleDoImport(Context context, String file_path) {
		boolean result = false;
		File file=new File(file_path); 
		if(file.exists()) 
			result = true;
		else 
			result = false ;
		
		if (result == false)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context, android.R.style.Theme_DeviceDefault));
	    	builder.setMessage(R.string.csv_file_not_exist_);
	        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int id) {
	                }
	            });
	        builder.create().show();
	        return;
		}
		
		int row = 0;
		BufferedReader bufferReader = null;
		try {
			
		    FileReader inputFile = new FileReader(file_path);
		    bufferReader = new BufferedReader(inputFile);
		    String str = null;
		    while ((str = bufferReader.readLine()) != null) {
		    	// Read Preference 
		    	if (row == 1) {
		    		PreferenceHelper ph = PreferenceHelper.getInstance();
				    // Fields 1 to 5 are logged unconditionally, so a row with fewer than six
				    // fields throws and ends the import through the RuntimeException handler. The
				    // name at field 6 is applied only when present.
				    String[] str1 = str.split(","); 
				    ADLog.d(TAG, "str[1]=" + str1[1]);
				    ADLog.d(TAG, "str[2]=" + str1[2]);
				    ADLog.d(TAG, "str[3]=" + str1[3]);
				    ADLog.d(TAG, "str[4]=" + str1[4]);
				    ADLog.d(TAG, "str[5]=" + str1[5]);
				    if (str1.length >= 7) {
				    	ADLog.d(TAG, "str[6]=" + str1[6]);
				    	String tmp = str1[6];
				    }
				    if (str1.length >= 7) {
				    	ph.setName(str1[6]);
				    }
				    ph.setBirthday(str1[1]);
			    	SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
			    	ph.setLastUpdate(sdf.format(new Date()));
				    // Gender is set by comparing field 2 with a fixed literal; any other value
				    // stores setIsMale(false).
				    if (str1[2].equals("\ufffdk"))
				    	ph.setIsMale(true);
				    else
				    	ph.setIsMale(false);
				    // Height parses the first three characters, so "170cm" gives 170, and fewer
				    // than three characters throws. Weight keeps only the digits and multiplies by
				    // 100, so "65kg" gives 6500. The unit system is then forced to metric,
				    // whatever the file said.
				    ph.setHeight(Integer.parseInt(str1[3].substring(0,3)));
				    ph.setWeight(Integer.parseInt(str1[4].replaceAll("\\D", "")) * 100);
				    ph.setIsMetric(true);
		    	}
		    	else if ((row >= 3) && (row <= (53))) {
					SimpleDateFormat date_format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault());
					MeasureRecord record  = new MeasureRecord();
		    		String[] str1 = str.split(","); 
		    		ADLog.d(TAG, "str len=" + str1.length);
		    		ADLog.d(TAG, "str[0]=" + str1[0]);
					// Parsed with the same pattern the export writes; the original-date string is
					// re-formatted from the parsed value.
					record.setDate(date_format.parse(str1[0]));
		    		record.setOriginalDate(date_format.format(record.getDate()));
					record.setSbp(Integer.parseInt(str1[1]));
					record.setDbp(Integer.parseInt(str1[2]));
					record.setHr(Integer.parseInt(str1[3]));
					record.setHrvLevel(Integer.parseInt(str1[4]));
					record.setEventId(Integer.parseInt(str1[5]));
					record.setBpStatus(Integer.parseInt(str1[6]));
					List<Integer> mEcgData = new ArrayList<Integer>();
					List<Integer> mPulsewaveData = new ArrayList<Integer>();
					int i = 0;
					int j = 0;
					// The counts locate the waveform blocks. With ECG count 2 at field 7, the
					// samples are fields 8 and 9, the pulse-wave count is field 10 (ecgSize + 8),
					// and its samples start at field 11.
					int ecgSize = Integer.parseInt(str1[7]);
					ADLog.d(TAG, "ecgSize=" + ecgSize);
					for ( i = 0; i < ecgSize; i++) {
						int sample = Integer.parseInt(str1[8+i]);
						mEcgData.add(sample);
					}
					record.setEcgDataString(IntArrayUtil.stringFromIntegerArrayList(mEcgData));

					int wavedataSize = Integer.parseInt(str1[ecgSize+8]);
					ADLog.d(TAG, "wavedataSize=" + wavedataSize);
					for ( j = 0; j < wavedataSize; j++) {
						int sample = Integer.parseInt(str1[ecgSize+9+j]);
						mPulsewaveData.add(sample);
					}
					record.setPulsewaveDataString(IntArrayUtil.stringFromIntegerArrayList(mPulsewaveData));
					
				    // PTT isn't stored in the file; each imported record gets a random value from
				    // 150 to 249.
				    Random random = new Random();
					int ptt = random.nextInt(100) + 150;
					record.setPtt(ptt);
					MeasureRecordManager.getInstance().addRecord(record);
					ADLog.d(TAG, "MeasureRecordManager addRecord for Record=" + (row-2));
		    	}
	    		// Incremented for every line, including skipped ones, so row always matches the
	    		// line's position in the file.
	    		row++;
		    }

		} catch (FileNotFoundException e){
		    // A duration of 0 is Toast.LENGTH_SHORT.
		    Toast.makeText(context, R.string.import_result_error, 0).show();
			e.printStackTrace();
		} catch (IOException e){
	    	Toast.makeText(context, R.string.import_result_error, 0).show();
			e.printStackTrace();
		} catch (ParseException e) {
		    Toast.makeText(context, R.string.import_result_error, 0).show();
			e.printStackTrace();
		} catch (RuntimeException e) {
		    Toast.makeText(context, R.string.import_result_error, 0).show();
			e.printStackTrace();
		} finally {
			// Closing the BufferedReader also closes the FileReader it wraps; bufferReader is null
			// only when opening the file failed.
			if (bufferReader != null) {
				try {
					bufferReader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
