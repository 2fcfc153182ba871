/*
 * Starts a logcat process that writes the device log into a new file under a "quadalia" folder in
 * external storage, names the file with a 14-digit year-to-second timestamp, and returns it.
 * MailUtil uses it to build a mail attachment.
 */
package com.quadalia.freescan.util;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FreescanLog {
    public static final String LOG_TAG = "Freescan";

	public static File saveLogcatToFile() throws IOException
	{
		try {
			
			SimpleDateFormat sdfDate = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
			Date now = new Date();
			String strDate = sdfDate.format(now);
			
			String foldername = (Environment.getExternalStorageDirectory() + "/" + "quadalia");
			String filename = (foldername + "/" + "freescan.log_" + strDate);
			File folder = new File(foldername);
			File file = new File(filename);
			Log.d(LOG_TAG, "filename=" + filename);
			
			folder.mkdirs();
			Log.d(LOG_TAG, "filename=" + filename);
			
			file.createNewFile();

			String cmd = "logcat  -f " + file.getAbsolutePath();
			// exec returns as soon as the process has started, so the returned file may still be
			// empty or growing when the caller reads it.
			Runtime.getRuntime().exec(cmd);
			
			return file;
		} catch (IOException e) {
			e.printStackTrace();
			Log.e(LOG_TAG, e.getLocalizedMessage());
			throw new IOException("saveLogcatToFile fail!!" + e.getMessage());
		}
	}	
}
