/*
 * Holds process-wide static flags that activities share for pairing, Bluetooth, record sync and
 * cloud sync state. The cloud-sync flag is private and changes only through setIsCloudSync, which
 * posts a CloudIsCloudSyncEvent when the value changes so screens can refresh. isCloudConnecting
 * combines that flag with the public upload flag.
 */
package com.quadalia.freescan;

import android.os.Environment;

import com.cynovia.api.bluetooth.ADLog;
import com.quadalia.freescan.event.cloud.CloudIsCloudSyncEvent;
import com.quadalia.freescan.util.PreferenceHelper;

import java.io.File;

import de.greenrobot.event.EventBus;

public class SystemData {

    public static String TAG="freescan";

    public static boolean bNeedDownload = false;
    public static boolean IsRecordSync =false;
    public static boolean isBTInitializing = false;

    private static boolean isCloudSync = false;
    public static boolean isDataPolicySync = false;
    public static boolean isCloudUpload = false;
    public static String lastActiveActivity = "";
    public static int syncProgress = 0;
    public static boolean bNeedPair = false;
    public static boolean bFromHomeActivity = false;
    /**
     * The file ExportDataActivity writes (Downloads/data.csv) is the one ImportDataActivity reads.
     */
    public static String CSV_FILE_PATH = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "data.csv").getAbsolutePath();

    /**
     * True once a device is paired, i.e. its pass key is stored.
     */
    public static boolean isBind() {
        // Reads the preference on each call, so it reflects pairing changes at once.
        return PreferenceHelper.getInstance().isPassKeyExist();
    }

    public static boolean isCloudConnecting(){
        // True while either a cloud sync or a cloud upload is running.
        return isCloudSync|isCloudUpload;
    }

    public static boolean getIsCloudSync() {
        return isCloudSync;
    }

    // Posts an event only when the sync state actually changes
    public static void setIsCloudSync(boolean status) {
        // Setting the same value again posts no event; the log shows the value from before the
        // change.
        if(isCloudSync != status){
            ADLog.d(TAG,"setIsCloudSync SystemData.isCloudSync = "+isCloudSync);
            isCloudSync = status;
            EventBus.getDefault().post(new CloudIsCloudSyncEvent());
        }
        isCloudSync = status;
    }
}
