/*
 * Checks the syntax of an email address, and opens a mail app chooser with a prefilled support
 * message. When a new logcat file can be written, it is attached.
 */
package com.quadalia.freescan.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Patterns;
import android.widget.Toast;

import com.cynovia.api.bluetooth.ADLog;
import com.quadalia.freescan.R;

import java.io.File;
import java.util.regex.Pattern;

public class MailUtil {
	private static final String TAG = "Mail";
	
    /**
     * Is mail format correct boolean.
     *
     * @param mailAddress Mail address
     * @return if mail format is correct return true
     */
    public static boolean isMailFormatCorrect(String mailAddress) {
        final Pattern emailPattern = Patterns.EMAIL_ADDRESS;
        // A null address throws NullPointerException from matcher.
        return emailPattern.matcher(mailAddress).matches();
    }

	
	public static boolean createMailChooser(final Context context) {
    	ADLog.d(TAG, "Mail activity = createMailChooser");
    	
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        emailIntent.setType("plain/text");
        emailIntent.setData(Uri.parse("mailto:support@vendor.example"));
        String subject = "";
        emailIntent.putExtra(Intent.EXTRA_SUBJECT,subject);
        emailIntent.putExtra(Intent.EXTRA_TEXT, "Dear Support Team,");
        emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        emailIntent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
		// If the log file cannot be written, the mail still opens, only without the attachment.
		try {
			File file = FreescanLog.saveLogcatToFile();
			emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
		} catch (Exception e) {

		}

        try 
        {
        	Intent chooserIntent = Intent.createChooser(emailIntent,context.getString(R.string.dialog_choose_email_provider));
        	// NEW_TASK is needed because context may not be an Activity, and starting an activity
        	// from another kind of context without this flag fails.
        	chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        	context.startActivity(chooserIntent);
        	return true;
        }
        catch (ActivityNotFoundException ex)
        {
        	// Shown when no app can handle the chooser; the method then returns false.
        	Toast.makeText(context, R.string.msg_no_email_provider_installed, Toast.LENGTH_SHORT).show();
        }
        
        return false;
	}
	

}
