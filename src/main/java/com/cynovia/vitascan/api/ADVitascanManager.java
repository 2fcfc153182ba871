/*
 * Runs a single request/response link to a Bluetooth measuring device: each command is framed as
 * 'H', a length byte, the payload and a checksum, and is kept for resending. Incoming bytes
 * collect in mReceiveData through processReceiveData; processData cuts out whole frames and
 * verifyResponse reads each one according to mCurrentExecutingCommandTag, often sending the next
 * command itself, so key check, profile reads and record download run as chains.
 * mPublicMethodExecuting marks a chain in progress and blocks the public entry points, while a
 * one-second timer resends the stored command when no reply arrives. Connection status arrives as
 * EventBus events, and results leave as EventBus posts.
 */
package com.cynovia.vitascan.api;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.util.Log;

import com.cynovia.api.bluetooth.ADBluetoothConnectionStatusChangedEvent;
import com.cynovia.api.bluetooth.ADBluetoothManager;
import com.cynovia.api.bluetooth.ADLog;

import de.greenrobot.event.EventBus;

import java.nio.ByteBuffer;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.util.ByteArrayBuffer;

public class ADVitascanManager {

    private static final String TAG = "BT_ADVitascanManager";
    private static final String TAG_RETRY = "freescan_retry";
    /**
     * First byte of every frame in both directions; processData scans for it to find where a reply
     * starts.
     */
    private static final byte Header = 'H';
    /**
     * Stored after an initialization reply is handled, so later frames match none of the tag
     * branches in verifyResponse, including the finish block that checks for tag 0.
     */
    private static final int INVALID_TAG = 0xFF;
    /**
     * resetData puts the tag back to 0, which equals this value, so verifyResponse treats a
     * freshly reset state like a pending finish command.
     */
    private static final int SET_FINISH_COMMAND_TAG = 0;
    private static final int SET_TIMEOUT_COMMAND_TAG = 1;
    private static final int SET_DISCONNECT_COMMAND_TAG = 2;
    /**
     * The remaining tags record which request is outstanding; verifyResponse compares
     * mCurrentExecutingCommandTag against them to choose the parser for the next reply. They are
     * local identifiers, separate from the opcode bytes placed in each command.
     */
    private static final int SET_DEVICE_PAIR_TAG = 0xE8;
    private static final int SET_DEVICE_KEY_TAG = 0xF0;
    private static final int CHECK_DEVICE_KEY_TAG = 0xFD;
    private static final int GET_DEVICE_PAIR_TAG = 0xE7;
    private static final int GET_DEVICE_KEY_TAG = 0xE6;
    private static final int SET_DEVICE_SYSTEM_TIME_TO_NOW = 0xF3;
    private static final int GET_DEVICE_NAME_TAG = 0xF4;
    private static final int GET_DEVICE_PROTOCAL_VERSION_TAG = 0xF5;
    private static final int GET_DEVICE_RECORD_COUNT_TAG = 0xF1;
    private static final int GET_DEVICE_USER_DATA = 0xF2;
    private static final int GET_DEVICE_RECORD_TAG = 0xF7;
    private static final int GET_DEVICE_ECG_TAG = 0xF8;
    private static final int GET_DEVICE_PULSE_TAG = 0xF9;
    private static final int SET_DEVICE_RECORD_SYNCED_TAG = 0xFA;
    private static final int SET_DEVICE_EVENT_PHYSICAL_ID_TAG = 0xFB;
    private static final int SET_DEVICE_EVENT_IMAGE_TAG = 0xFC;
    private static final int GET_DEVICE_RECORD_BY_ERRRECORDINDEX_TAG = 0xE1;
    private static final int GET_DEVICE_ECG_BY_ERRECGINDEX_TAG = 0xE2;
    private static final int GET_DEVICE_PULSE_TOPWAVE_BY_ERRRECORDINDEX_TAG = 0xE3;
    private static final int GET_DEVICE_PULSE_BOTTOMWAVE_BY_ERRRECORDINDEX_TAG = 0xE4;
    private static final int SET_DEVICE_ERROR_RECORD_SYNCED_TAG = 0xE5;

    /**
     * Tags for the advanced-record chain: count, record, ECG and synced mark, plus a key check
     * that sends the same 0x75 command as CHECK_DEVICE_KEY_TAG.
     */
    private static final int GET_DEVICE_ADVANCED_RECORD_COUNT_TAG = 0xD2;
    private static final int GET_DEVICE_ADVANCED_RECORD_TAG = 0xD3;
    private static final int GET_DEVICE_ADVANCED_RECORD_ECG_TAG = 0xD4;
    private static final int SET_DEVICE_ADVANCED_RECORD_SYNCED_TAG = 0xD5;
    private static final int GET_DEVICE_ADVANCED_RECORD_CHECK_KEY_TAG = 0xD1;

    /**
     * Opcodes accepted in the reply to a record, ECG or pulse request; while bypassMsgHeaderChk is
     * true an 0xB2 reply is accepted in their place.
     */
    private static final int MSG_GET_DEVICE_RECORD = 0x33;
    private static final int MSG_GET_DEVICE_ECG = 0x35;
    private static final int MSG_GET_DEVICE_PULSE = 0x36;
    private static final int MSG_GET_DEVICE_ERRRECORD = 0x37;
    private static final int MSG_GET_DEVICE_ERRECG = 0x38;
    private static final int MSG_GET_DEVICE_ERRPULSE_TOP = 0x39;
    private static final int MSG_GET_DEVICE_ERRPULSE_BTM = 0x3A;
    private static final int MSG_GET_DEVICE_ADVANCED_RECORD = 0x46;


    /**
     * Serves both as the timer period and as the minimum quiet time since the last send or receive
     * before a command is resent.
     */
    private final static int COMMAND_RETRY_INTERVAL = 1000;
    /**
     * Retry limit for most commands; the timer resends while the count is at most this, so 3
     * allows up to four resends before ADVitascanRequestRetryCountExceededEvent.
     */
    private final static int COMMAND_MAX_RETRY_COUNT = 3;
    /**
     * Limit used only while SET_DEVICE_KEY_TAG is outstanding, allowing up to 91 resends at
     * one-second spacing.
     */
    private final static int COMMAND_MAX_RETRY_COUNT_BIG = 90;

    /**
     * Upper-case digits used by byteArrayToHex for checksum-failure reports.
     */
    protected static final char[] HEX_ARRAY = "0123456789ABCDEF".toCharArray();
    private static ADVitascanManager mInstance = null;
    /**
     * Set by connectDeviceVitascan and cleared when the connection status becomes 0.
     */
    private static boolean isConnecting = false;
    private static int StopRetry = 0;

    /**
     * Platform codes; btType is sent as the platform byte in every key command and, for protocol
     * 1.1 profiles, selects the event-id block length.
     */
    public interface Platform {
        int android = 0x30;
        int ios4 = 0x31;
        int ios3 = 0x32;
        int android_new_BT = 0x33;
    }

    /**
     * Time of the last send or receive; the timer resends only after COMMAND_RETRY_INTERVAL has
     * passed since it. sendCommand sets it together with mLastCommandData, so it is non-null
     * whenever the timer reads it.
     */
    private Long mLastReceiveTime;
    /**
     * Bytes received but not yet consumed as frames; processData removes each frame it handles,
     * and the timer and resetData empty it before a resend or after a reset.
     */
    private ByteArrayBuffer mReceiveData = new ByteArrayBuffer(2048);
    /**
     * Start of the current download, used only to log its duration when it finishes.
     */
    private Long mStartTime = null;
    /**
     * Busy flag for the public entry points: while true, canSendCommandByPublicMethod refuses and
     * the timer resends mLastCommandData. It is cleared by the last reply of a chain, by deny
     * replies, by retry exhaustion and by resetData.
     */
    private boolean mPublicMethodExecuting = false;
    private boolean mGetFirstRecordLoopForever = false;
    /**
     * Daemon timer, so it does not keep the process alive; its one ADTimerTask runs for the life
     * of the singleton.
     */
    private Timer mTimer = new Timer(true);
    /**
     * Resends made for the current command; every newly framed command restarts it at 0.
     */
    private int mCommandRetryCount;
    /**
     * Copy of the last frame sent; null means nothing is waiting for a resend.
     */
    private byte[] mLastCommandData = null;
    /**
     * Identifies the outstanding request so verifyResponse knows how to read the next frame; set
     * just before each command is framed.
     */
    private int mCurrentExecutingCommandTag;
    /**
     * Record being assembled from the record, ECG and pulse replies; handed on and cleared when
     * the device acknowledges the synced mark.
     */
    private ADRecord mCurrentRecord;
    /**
     * 1-based index of the last normal record requested; 0 after resetData, so the first
     * getAllRecord call asks for record 1. Static, and read through getCurrentRecordSN.
     */
    private static int mCurrentFetchingRecordSN;
    /**
     * Same counter for error records, read through getCurrentErrRecordSN.
     */
    private static int mCurrentFetchingErrRecordSN;
    /**
     * Index of the last advanced record requested, 0 after resetData.
     */
    private static int mCurrentFetchingAdvancedRecordSN;
    private static int mCurrentFetchingErrAdvancedRecordSN;
    /**
     * Link status copied from ADBluetoothConnectionStatusChangedEvent; the code treats 0 as
     * disconnected and 2 as connected, and the command senders check for 2.
     */
    private static int mVitascanConnectionStatus;
    private int mCurrentFetchingDeviceEventIdIndex;

    /**
     * Image upload state for setDeviceEvent: the 72-byte image, its slot, the last segment index
     * and the segment being sent.
     */
    private byte[] mSetEventImage;
    private int mSetEventIndex;
    private int mSetEventImageMaxSegmentIndex;
    private int mSetEventImageCurrentSegmentIndex;

    /**
     * Set when cancelConnectVitascan arrives during a chain; the next sendCommand then disconnects
     * instead of sending.
     */
    private boolean forceDisconnect = false;
    /**
     * Static flag that lets an 0xB2 reply stand for a data reply; set by a key pass (0xB0) or a
     * protocol 1.1 profile, cleared by any other profile reply. While false, 0xB2 replies to
     * record, ECG, pulse, name and count requests do not move the chain forward.
     */
    private static boolean bypassMsgHeaderChk = false;

    /**
     * Platform code written into key commands; public so callers can change it before the key
     * exchange.
     */
    public int btType = Platform.android_new_BT;

    /**
     * Registers with EventBus so connection events reach onEventMainThread, clears session state,
     * and starts the retry timer with a one-second delay and period.
     */
    protected ADVitascanManager() {
        EventBus.getDefault().register(this);
        resetData();
        mTimer.schedule(new ADTimerTask(), COMMAND_RETRY_INTERVAL,
                COMMAND_RETRY_INTERVAL);
    }

    /**
     * Lazily creates the shared instance under a class lock; the constructor registers with
     * EventBus and starts the timer.
     */
    public static ADVitascanManager getInstance() {
        if (mInstance == null) {
            synchronized (ADVitascanManager.class) {
                if (mInstance == null) {
                    mInstance = new ADVitascanManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * Returns the busy flag, stored command, receive buffer, record counters and ADVitascanData to
     * idle. It leaves the tag at 0, the finish tag value, and does not stop the timer or change
     * the connection status.
     */
    private void resetData() {
        ADLog.d(TAG, "resetData");
        forceDisconnect = false;
        mPublicMethodExecuting = false;
        mGetFirstRecordLoopForever = false;
        ADVitascanData.reset();
        mReceiveData.clear();
        mReceiveData.setLength(0);
        mLastCommandData = null;
        mCurrentExecutingCommandTag = 0;
        mCurrentFetchingRecordSN = 0;
        mCurrentFetchingErrRecordSN = 0;
        mCurrentFetchingAdvancedRecordSN = 0;
        mCurrentFetchingErrAdvancedRecordSN = 0;
    }

    /**
     * Runs once a second on the timer thread and decides whether to resend the outstanding command
     * or give up on it.
     */
    private class ADTimerTask extends TimerTask {

        @Override
        public void run() {
            // Private method is invoked by inner class
            if (mPublicMethodExecuting && mLastCommandData != null) {
                // The device-key command gets the larger limit; every other tag uses three,
                // compared against the count before it is incremented.
                int maxRetryCnt = COMMAND_MAX_RETRY_COUNT;
                if (mCurrentExecutingCommandTag == SET_DEVICE_KEY_TAG) {
                    maxRetryCnt = COMMAND_MAX_RETRY_COUNT_BIG;
                }
                ADLog.v(TAG, "mCommandRetryCount " + mCommandRetryCount);
                ADLog.v(TAG, "getVitascanConnectionStatus() = "+ getVitascanConnectionStatus());

                // status 2: connected
                if (mCommandRetryCount <= maxRetryCnt && getVitascanConnectionStatus() == 2) {
                    Long now = System.currentTimeMillis();
                    Long interval = now - mLastReceiveTime;
                    // Any send or received packet refreshes mLastReceiveTime, so a reply still
                    // arriving postpones the resend; a tick falling just under one second after
                    // the last activity waits for the following tick.
                    if (interval >= COMMAND_RETRY_INTERVAL) {
                        // Drops any partial reply so the answer to the resent command is parsed
                        // from a clean buffer; locked because processData reads the buffer under
                        // the same monitor.
                        synchronized (ADVitascanManager.this) {
                            mReceiveData.clear();
                            mReceiveData.setLength(0);
                        }
                        // sendCommand stores the frame again and refreshes mLastReceiveTime,
                        // spacing the next resend by at least one interval; a pending forced
                        // disconnect is performed here instead of the resend.
                        sendCommand(mLastCommandData);
                        mCommandRetryCount++;
                        ADLog.v(TAG, "retry count " + mCommandRetryCount);
                        if (mCurrentExecutingCommandTag == SET_FINISH_COMMAND_TAG) {
                            Log.d(TAG, "[send] Retry 0x71");
                        }
                    }
                } else {
                    ADLog.v(TAG, "Request retry exceed");
                    // Giving up clears the buffer, the busy flag and the stored frame, so public
                    // methods can run again and the timer stays idle.
                    synchronized (ADVitascanManager.this) {
                        mReceiveData.clear();
                        mReceiveData.setLength(0);
                    }
                    mPublicMethodExecuting = false;
                    mLastCommandData = null;
                    // An unanswered finish command still ends the session: with the busy flag just
                    // cleared, cancelConnectVitascan can disconnect at once when still connected,
                    // and ADVitascanFinishConnect is posted as if the device had answered.
                    if (mCurrentExecutingCommandTag == SET_FINISH_COMMAND_TAG) {
                        getInstance().cancelConnectVitascan();
                        Log.d(TAG, "[send] Retry ADVitascanFinishConnect");
                        EventBus.getDefault().post(new ADVitascanFinishConnect());
                    } else {
                        EventBus.getDefault().post(new ADVitascanRequestRetryCountExceededEvent());
                    }
                }
            }
        }
    }

    /**
     * Starts a Bluetooth connection only from the disconnected state with a non-null device and
     * context, clearing session state first; status changes reach this class through
     * onEventMainThread. In any other state the call only sets isConnecting.
     */
    public void connectDeviceVitascan(BluetoothDevice device, Context context) {
        isConnecting = true;
        ADLog.d(TAG, "connectDeviceVitascan mVitascanConnectionStatus=" + mVitascanConnectionStatus);
        // status 0: disconnected
        if (mVitascanConnectionStatus == 0 && context != null
                && device != null) {
            resetData();
            ADBluetoothManager.getInstance().connect(context, device);

        }
    }

    /**
     * Stores the new status and posts ADVitascanConnectionStatusChangedEvent only when it differs,
     * so repeated identical events post nothing.
     */
    private void setVitascanConnectionStatus(int status) {
        ADLog.d(TAG, "setVitascanConnectionStatus (" + status + "), org status=" + mVitascanConnectionStatus);
        if (mVitascanConnectionStatus != status) {
            mVitascanConnectionStatus = status;
            if (mVitascanConnectionStatus == 0) {
                isConnecting = false;
            }
            EventBus.getDefault().post(new ADVitascanConnectionStatusChangedEvent(mVitascanConnectionStatus));
        }
    }

    /**
     * Asks the device to end the session; setFinishCommand itself sends only when connected, and
     * either the reply or retry exhaustion posts ADVitascanFinishConnect.
     */
    public void finishConnectVitascan() {
        ADLog.d(TAG, "finishConnectVitascan " + mVitascanConnectionStatus);
        if (mVitascanConnectionStatus != 0) {
            setFinishCommand();
        }
    }

    /**
     * Disconnects at once when connected and idle; during a chain it only sets forceDisconnect,
     * which takes effect at the next outgoing command or timer resend. A status that is neither 0
     * nor 2 also fails the busy check and so also sets forceDisconnect.
     */
    public void cancelConnectVitascan() {
        ADLog.d(TAG, "cancelConnectVitascan " + mVitascanConnectionStatus);
        if (mVitascanConnectionStatus != 0) {
            if (canSendCommandByPublicMethod()) {
                disconnectVitascan();
            } else {
                forceDisconnect = true;
            }
        }
    }

    /**
     * Clears forceDisconnect before sending the disconnect command, because sendCommand would
     * otherwise call back here instead of sending; then resets state and drops the Bluetooth link.
     */
    private void disconnectVitascan() {
        ADLog.d(TAG, "disconnectVitascan ");
        forceDisconnect = false;
        setDisconnectCommand();
        // resetData also clears the stored frame and busy flag, so the disconnect command sent
        // just above is not resent by the timer.
        resetData();
        ADBluetoothManager.getInstance().cancelConnect();
    }

    public int getVitascanConnectionStatus() {
        return mVitascanConnectionStatus;
    }

    /**
     * Builds a key command whose payload is cmdCode, the 8 id bytes, the btType byte and the user
     * string's bytes, 10 bytes for an empty user. When not connected or busy nothing happens;
     * otherwise a wrong id length throws. The busy flag stays set until verifyResponse handles the
     * key reply.
     */
    private void setKey(byte[] id, String user, int cmdCode, int cmdTag) {
        if (canSendCommandByPublicMethod()) {
            if (id.length != 8) {
                throw new IllegalArgumentException("id invalid");
            }
            Log.v("BT_ADVitascanManager", "setKey");
            mPublicMethodExecuting = true;
            mCurrentExecutingCommandTag = cmdTag;
            ByteArrayBuffer byteArrayBuffer = new ByteArrayBuffer(20);
            byteArrayBuffer.append(cmdCode);
            byteArrayBuffer.append(id, 0, id.length);
            byteArrayBuffer.append(btType);
            byteArrayBuffer.append(user.getBytes(), 0, user.length());
            sendCommandWithoutHeaderLengthChecksum(byteArrayBuffer);
        }
    }

    /**
     * Sends the set-key command (0x60) with an empty user; its reply is matched under
     * SET_DEVICE_KEY_TAG, which also gets the 90-resend limit.
     */
    public void setDeviceKey(byte[] id) {
        Log.v("BT_ADVitascanManager", "[send] 0x60 setDeviceKey");
        setKey(id, "", 0x60, SET_DEVICE_KEY_TAG);
    }


    /**
     * 0x75 key check; after an 0xB0 pass verifyResponse chains record count, user data, name and
     * protocol version requests.
     */
    public void checkDeviceKey(byte[] id, String user) {
        Log.v("BT_ADVitascanManager", "[send] 0x75 checkDeviceKey");
        setKey(id, user, 0x75, CHECK_DEVICE_KEY_TAG);
    }

    /**
     * Sends the same 0x75 frame as checkDeviceKey; only the tag differs, so an 0xB0 pass starts no
     * record-count chain and an 0xB5 profile is reported with MODE_CHECK_ADVANCED_KEY.
     */
    public void checkDeviceKeyAdvanced(byte[] id, String user) {
        Log.v("BT_ADVitascanManager", "[send] 0x75 checkDeviceKeyAdvanced");
        setKey(id, user, 0x75, GET_DEVICE_ADVANCED_RECORD_CHECK_KEY_TAG);
    }

    /**
     * Sends 0x71 under the finish tag and marks the manager busy so the timer resends it; it does
     * not wait for a running chain but replaces the outstanding tag. While the tag stays 0,
     * verifyResponse treats any valid frame as the finish answer and closes the connection.
     */
    public void setFinishCommand() {
        if (mVitascanConnectionStatus == 2){
            mPublicMethodExecuting = true;
            ADLog.d(TAG, "[send] 0x71 SetFinishCommand");
            mCurrentExecutingCommandTag = SET_FINISH_COMMAND_TAG;
            ByteArrayBuffer byteArrayBuffer = new ByteArrayBuffer(20);
            byteArrayBuffer.append(0x71);
            sendCommandWithoutHeaderLengthChecksum(byteArrayBuffer);
        }
    }

    /**
     * Only sends when connected. Protocol "1.1" gets 0x71 without the busy flag; other versions
     * get 0x72 with it set, though disconnectVitascan resets the flag right after sending.
     */
    public void setDisconnectCommand() {
        if (mVitascanConnectionStatus != 2) {
            ADLog.d(TAG, "[send] Fail to setDisconnectCommand 0x71");
        }
        else{
            mPublicMethodExecuting = false;
            ADLog.d(TAG, "[send] 0x71 SetDisconnectCommand");
            mCurrentExecutingCommandTag = SET_DISCONNECT_COMMAND_TAG;
            ByteArrayBuffer byteArrayBuffer = new ByteArrayBuffer(20);
            // DeviceProtocolVersion comes from the profile or protocol-version reply and is
            // compared as a string.
            if (ADVitascanData.DeviceProtocolVersion.equals("1.1")) {
                byteArrayBuffer.append(0x71);
            }
            else{
                mPublicMethodExecuting = true;
                byteArrayBuffer.append(0x72);
            }
            sendCommandWithoutHeaderLengthChecksum(byteArrayBuffer);
        }
    }


    /**
     * Starts or resumes a download. The counters persist across calls, so each call moves on from
     * the last fetched indexes: the first request goes to the next normal record, else the next
     * error record, else the finish event is posted at once. The rest of the download runs inside
     * verifyResponse through setRecordSynced.
     */
    public void getAllRecord() {
        if (canSendCommandByPublicMethod()) {
            mPublicMethodExecuting = true;
            mGetFirstRecordLoopForever = false;
            mStartTime = System.currentTimeMillis();

            // Counts come from the record-count or profile reply; with both counts at 0 the final
            // branch finishes immediately.
            if (ADVitascanData.DeviceRecordCount > mCurrentFetchingRecordSN) {
                mCurrentFetchingRecordSN++;
                getDeviceRecord(mCurrentFetchingRecordSN);

            } else if (ADVitascanData.DeviceErrRecordCount > mCurrentFetchingErrRecordSN) {   //there are error record
                mCurrentFetchingErrRecordSN++;
                getDeviceErrRecord(mCurrentFetchingErrRecordSN);
            }

            else
            {
                mPublicMethodExecuting = false;
                EventBus.getDefault().post(new ADVitascanGetAllRecordFinishEvent());
            }
        }
    }

    /**
     * Same pattern for advanced records: each record runs record, advanced ECG and synced mark,
     * and setAdvancedRecordSynced requests the next one until advancedRecordCount is reached.
     * advancedRecordCount is filled in only by the reply to getAdvancedRecordCount.
     */
    public void getAllAdvancedRecord() {
        if (canSendCommandByPublicMethod()) {
            mPublicMethodExecuting = true;
            mGetFirstRecordLoopForever = false;
            mStartTime = System.currentTimeMillis();

            if (ADVitascanData.advancedRecordCount > mCurrentFetchingAdvancedRecordSN) {
                mCurrentFetchingAdvancedRecordSN += 1;
                getDeviceAdvancedRecord(mCurrentFetchingAdvancedRecordSN);
            } else {
                //finish
                mPublicMethodExecuting = false;
                EventBus.getDefault().post(new ADVitascanGetAllRecordFinishEvent());
            }
        }
    }

    /**
     * Sends 0x50 directly, without the busy flag, so it is not resent by the timer and does not
     * block public methods; the reply posts ADVitascanGetAdvanceRecordCountEvent.
     */
    public void getAdvancedRecordCount(){
        getDeviceAdvancedRecordCount();
    }

    /**
     * Fetches record 1 when the device has any records; getDeviceRecord sets the normal counter to
     * 1, so setRecordSynced continues from there through the remaining records.
     */
    public void getFirstRecordLoopForever() {
        if (canSendCommandByPublicMethod()) {
            mGetFirstRecordLoopForever = true;
            if (ADVitascanData.DeviceRecordCount > 0) {
                mPublicMethodExecuting = true;
                mStartTime = System.currentTimeMillis();
                getDeviceRecord(1);
            }
        }
    }

    /**
     * Cuts complete frames out of mReceiveData and hands each to verifyResponse. A reply frame is
     * 'H', a two-byte length, then that many bytes of opcode and data, then a checksum, so its
     * size is length + 4; e.g. H 00 01 B0 4F is a 5-byte frame holding only opcode 0xB0. The loop
     * repeats after each frame so several frames in one packet are all handled.
     */
    protected synchronized void processData() {

        boolean ifContinue;
        do {
            int receiveDataLength = mReceiveData.length();
            // Fewer bytes than the four of an empty-length frame cannot be parsed yet; they stay
            // buffered.
            if (receiveDataLength < 4)
                return;

            ifContinue = false;
            // Scans for the first header byte; bytes before it are dropped along with the frame
            // once it is handled.
            for (int i = 0; i < receiveDataLength - 1; i++) {
                byte head = (byte) receiveDataByteAt(i);
                if (head != Header) {
                    continue;
                }

                int offset = i;
                int headHi = receiveDataByteAt(i + 1);
                int headLo = receiveDataByteAt(i + 2);
                int commandLength = (headHi * 256) + headLo;
                // 0x91 in the length field is read as a length of 0x11, the same value
                // sendCommandWithoutHeaderLengthChecksum writes with isStrangeLength; the frame is
                // then 21 bytes.
                if (commandLength == 0x91)      //Specific length marker
                {
                    Log.v("BT_ADVitascanManager", "specific length");
                    commandLength = 0x11;
                }

                commandLength = commandLength + 4;

                // An incomplete frame stops the scan; its bytes stay buffered and the next
                // processReceiveData call tries again.
                if (commandLength <= 0 || i + commandLength - 1 >= receiveDataLength)
                    break;

                // On a good checksum everything up to the end of the frame is removed and the tail
                // kept; e.g. 12 buffered bytes with a 5-byte frame at index 2 leave the last 5
                // bytes.
                if (verifyResponse(i, commandLength)) {
                    int lastDataLength = receiveDataLength - (offset + commandLength);
                    if (lastDataLength > 0) {
                        Log.v("BT_ADVitascanManager", "lastDataLength > 0");
                        byte[] lastData = new byte[lastDataLength];
                        System.arraycopy(mReceiveData.toByteArray(), i + commandLength, lastData, 0,
                                lastDataLength);
                        mReceiveData.clear();
                        mReceiveData.append(lastData, 0, lastData.length);
                    } else {
                        Log.v("BT_ADVitascanManager", "lastDataLength clear");
                        mReceiveData.clear();
                    }
                } else {
                    Log.v("BT_ADVitascanManager", "verify fail");
                    // On a bad checksum only the header and the high length byte are dropped, so
                    // the next pass rescans from the low length byte onward.
                    if (i + 2 < receiveDataLength) {
                        int lastDataLength = receiveDataLength - (i + 2);
                        byte[] lastData = new byte[lastDataLength];
                        System.arraycopy(mReceiveData.toByteArray(), i + 2, lastData, 0,
                                lastData.length);
                        mReceiveData.clear();
                        mReceiveData.append(lastData, 0, lastData.length);
                    }
                }

                // Set after either outcome so the do-while parses again from the new start of the
                // buffer.
                ifContinue = true;
                break;
            }

        } while (ifContinue);

    }

    /**
     * Returns the byte at index as 0..255, or 0 for an index outside the buffer, so reads past a
     * short frame yield zeros instead of throwing.
     */
    private synchronized int receiveDataByteAt(int index) {
        int valueH = 0;
        if (index < 0 || index >= mReceiveData.length()) {
            return 0;
        }
        int value = (int) mReceiveData.byteAt(index) & 0xFF;
        value = (valueH << 8) | value;
        return value;
    }

    /**
     * Reads a big-endian 16-bit value; e.g. bytes 0x01, 0x2C give 300.
     */
    private synchronized int receiveData2BytesAt(int index) {
        return 16 * 16 * receiveDataByteAt(index) + receiveDataByteAt(index + 1);
    }


    /**
     * Builds a string from up to len bytes, one character per byte, stopping early at a zero byte
     * or the end of the buffer.
     */
    private synchronized String receiveDataString(int index, int len) {
        String ret = "";
        for (int i = 0; i < len; i++) {
            if (index + i < 0 || index + i >= mReceiveData.length()) {
                break;
            }
            int ch = (int) mReceiveData.byteAt(index + i);
            if(ch == 0x00) break;  // null string

            if(ch > 127) {
                break;
            }
            ret = ret + Character.toString((char)mReceiveData.byteAt(index + i));
        }
        return ret;
    }

    /**
     * Turns len bytes into len/2 big-endian 16-bit values; callers pass even byte counts (12 or
     * 14), so 12 bytes give 6 values.
     */
    private synchronized int[] receiveDataToIntArray2ByteAt(int index, int len) {
        int[] data = new int[len / 2];

        for (int i = 0; i < len; i = i + 2) {
            data[i / 2] = receiveData2BytesAt(index + i);
        }

        return data;
    }

    /**
     * Checks one frame and, if valid, acts on it. The checksum is the two's complement of the low
     * byte of the sum of every byte between header and checksum, so that sum plus the checksum is
     * 0 modulo 256. For H 00 01 B0: 0x00 + 0x01 + 0xB0 = 0xB1, and (~0xB1 + 1) & 0xFF = 0x4F.
     */
    private synchronized boolean verifyResponse(int offset, int messageLength) {
        int checkSum = 0;
        for (int i = 1; i < messageLength - 1; i++) {
            checkSum += receiveDataByteAt(offset + i);
        }

        checkSum = (~(checkSum & 0xFF) + 1) & 0xFF;
        boolean result = false;
        int localCheckSum = checkSum;
        int remoteCheckSum = receiveDataByteAt(offset + messageLength - 1);
        // The copy serves the hex dump on failure and gives the data length of ECG and pulse
        // replies as length - 5.
        byte response[] = new byte[messageLength];
        System.arraycopy(mReceiveData.toByteArray(), offset, response, 0, messageLength);

        if (localCheckSum == remoteCheckSum) {
            result = true;
            // Replies carry their opcode at byte 3, after the header and the two length bytes.
            int opcode = receiveDataByteAt(offset + 3);

            ADLog.d(TAG,
                    "[verifyResponse] opCode=" + opcode + " mCurrentExecutingCommandTag " + mCurrentExecutingCommandTag);

            // 0xB4 is handled under any tag: it ends the chain and posts
            // ADVitascanRequestDenyEvent, and the tag branches below still run for the same frame.
            if (opcode == 0xB4) {
                mPublicMethodExecuting = false;
                EventBus.getDefault().post(new ADVitascanRequestDenyEvent());
            }



            // Key replies: 0xB0 pass, 0xB1 deny, 0xB2 and 0xB3 error with disconnect, 0xB5
            // profile. Under these tags 0xB2 is an error, unlike the data tags below where it can
            // be a normal reply.
            if (mCurrentExecutingCommandTag == SET_DEVICE_KEY_TAG || mCurrentExecutingCommandTag == CHECK_DEVICE_KEY_TAG
                    || mCurrentExecutingCommandTag == GET_DEVICE_ADVANCED_RECORD_CHECK_KEY_TAG) {
                // A pass leaves the busy flag set; for set-key and advanced check-key nothing else
                // is sent, so the timer keeps resending the key command once a second until a
                // later reply clears the flag or the limit is reached. For CHECK_DEVICE_KEY_TAG
                // the initialization chain starts here.
                if (opcode == 0xB0) {
                    ADLog.d(TAG, "KEY PASS");
                    bypassMsgHeaderChk = true;
                    EventBus.getDefault().post(new ADVitascanKeyPassEvent());

                    if (mCurrentExecutingCommandTag == CHECK_DEVICE_KEY_TAG) {
                        getDeviceRecordCount();
                    }
                } else if (opcode == 0xB1) {
                    mPublicMethodExecuting = false;
                    ADLog.d(TAG, "KEY DENY");
                    EventBus.getDefault().post(new ADVitascanKeyDenyEvent());
                } else if (opcode == 0xB2) {
                    // resetData sets the tag to 0, so the finish block at the end of this method
                    // also runs for this reply and posts ADVitascanFinishConnect.
                    resetData();
                    EventBus.getDefault().post(new ADVitascanErrorEvent(1));	//disconnect
                    ADBluetoothManager.getInstance().cancelConnect();
                } else if (opcode == 0xB3) {
                    resetData();
                    EventBus.getDefault().post(new ADVitascanErrorEvent(2));	//disconnect
                    ADBluetoothManager.getInstance().cancelConnect();

                }// new profile response
                else if (opcode == 0xB5) {

                    // Only the low byte of the two-byte length field is used.
                    int profileLen = receiveDataByteAt(offset + 2);

                    ADLog.d(TAG, "KEY PASS > get profile " + receiveDataString(offset + 4, profileLen));
                    // Cleared here and set again below only for version "1.1", so later 0xB2
                    // replies count as data only on that version.
                    bypassMsgHeaderChk = false;
                    EventBus.getDefault().post(new ADVitascanKeyPassEvent());


                    ADVitascanData.DeviceProtocolVersion = receiveDataString(offset + 4, 3);
                    if (ADVitascanData.DeviceProtocolVersion.equals("1.1")) {
                        bypassMsgHeaderChk = true;
                    }


                    ADVitascanData.DeviceRecordCount = receiveDataByteAt(offset + 7);
                    ADVitascanData.DeviceErrRecordCount = receiveDataByteAt(offset + 8);
                    ADLog.d(TAG,
                            "ADVitascanData DeviceRecordCount=" + ADVitascanData.DeviceRecordCount
                                    + ", DeviceErrRecordCount=" + ADVitascanData.DeviceErrRecordCount);
                    EventBus.getDefault().post(new ADVitascanGetRecordCountEvent(ADVitascanData.DeviceRecordCount, ADVitascanData.DeviceErrRecordCount));

                    ADVitascanData.UserGender = receiveDataByteAt(offset + 9);
                    ADVitascanData.UserUnit = receiveDataByteAt(offset + 10);
                    ADVitascanData.UserLanguage = receiveDataByteAt(offset + 11);
                    ADVitascanData.UserBirthYear = receiveData2BytesAt(offset + 12);
                    ADVitascanData.UserHeight = receiveDataByteAt(offset + 14);
                    ADVitascanData.UserWeight = receiveData2BytesAt(offset + 15);

                    // The key mode reported in the event follows the tag that was outstanding; the
                    // default keeps MODE_SET_KEY.
                    int setKeyMode = ADVitascanInitializationCompleteEvent.SetKeyMode.MODE_SET_KEY;
                    switch (mCurrentExecutingCommandTag)
                    {
                        case SET_DEVICE_KEY_TAG:
                            setKeyMode = ADVitascanInitializationCompleteEvent.SetKeyMode.MODE_SET_KEY;
                            break;
                        case CHECK_DEVICE_KEY_TAG:
                            setKeyMode = ADVitascanInitializationCompleteEvent.SetKeyMode.MODE_CHECK_KEY;
                            break;
                        case GET_DEVICE_ADVANCED_RECORD_CHECK_KEY_TAG:
                            setKeyMode = ADVitascanInitializationCompleteEvent.SetKeyMode.MODE_CHECK_ADVANCED_KEY;
                            break;
                        default:
                            break;
                    }


                    // Version 1.1 has a variable tail: userNameLen starts as the bytes after byte
                    // 16, profileLen - 14. If that exceeds the 20-byte serial the tail is name,
                    // event-id block and serial; otherwise it is the name alone and no statistics
                    // object is built.
                    if (ADVitascanData.DeviceProtocolVersion.equals("1.1")) {
                        int eventIdLen = 12;
                        int userNameLen = profileLen - 14 ;
                        int deviceSNLen = 20 ;  // fixed len for SN
                        ADErrorStatistics errorStatistics = null;


                        String deviceEventIdString = "USER_DUAL";

                        ADLog.d(TAG, "KEY PASS > remain " + receiveDataString(offset + 17, userNameLen));

                        if (userNameLen > deviceSNLen) {


                            // The event-id block is 12 bytes for android_new_BT and 14 for every
                            // other platform code.
                            if(btType == Platform.android_new_BT) {
                                eventIdLen = 12;
                            }else {
                                eventIdLen = 14;
                            }
                            // Example: profileLen 80 leaves 66 tail bytes; with a 12-byte event
                            // block the name gets 66 - 32 = 34 bytes at 17..50, event ids sit at
                            // 51..62 (6 values) and the serial at 63..82, just before the checksum
                            // at 83.
                            userNameLen = userNameLen - (eventIdLen+deviceSNLen);

                            ADVitascanData.DeviceName = receiveDataString(offset + 17, userNameLen - 1);
                            // The serial is taken from the last 20 bytes before the checksum, and
                            // only when the frame is longer than 40 bytes.
                            if (messageLength - 20 > 20) {
                                ADVitascanData.DeviceSN = receiveDataString(offset + messageLength - 21, deviceSNLen);
                            }
                            errorStatistics = new ADErrorStatistics(ADVitascanData.DeviceName, ADVitascanData.DeviceSN,
                                    deviceEventIdString,
                                    receiveDataToIntArray2ByteAt(offset + 17 + userNameLen, eventIdLen));
                        } else {
                            ADVitascanData.DeviceName = receiveDataString(offset + 17,userNameLen - 1);
                        }


                        ADVitascanInitializationCompleteEvent event = new ADVitascanInitializationCompleteEvent(errorStatistics,
                                deviceEventIdString, setKeyMode, ADVitascanData.DeviceProtocolVersion, ADVitascanData.DeviceName);
                        EventBus.getDefault().post(event);

                    } else {
                        // Other versions use a fixed tail from byte 17: name 13 bytes, event-id
                        // block 14 bytes at 30, serial 20 bytes at 44 and a 5-byte user name at
                        // 64.
                        int eventIdLen = 14;
                        int deviceSNLen = 20;
                        int deviceNameLen = 13;
                        int userNameLen = 5;

                        ADVitascanData.DeviceName = receiveDataString(offset + 17, deviceNameLen -1);  // save 1 byte for \0

                        ADVitascanData.DeviceSN = receiveDataString(offset + 17 + deviceNameLen + eventIdLen, deviceSNLen);
                        // In this layout deviceEventIdString carries the 5-byte user name, where
                        // version 1.1 uses the fixed text "USER_DUAL".
                        String deviceEventIdString = receiveDataString(offset + 17 + deviceNameLen + eventIdLen + deviceSNLen, userNameLen);

                        ADErrorStatistics errorStatistics = new ADErrorStatistics(ADVitascanData.DeviceName, ADVitascanData.DeviceSN,
                                deviceEventIdString, receiveDataToIntArray2ByteAt(offset + 17 + deviceNameLen, eventIdLen));
                        ADLog.d(TAG, "SN " + ADVitascanData.DeviceSN + ", " + ADVitascanData.DeviceName + ", " + ADVitascanData.DeviceProtocolVersion);
                        ADLog.d(TAG, "user name "+deviceEventIdString);
                        ADVitascanInitializationCompleteEvent event = new ADVitascanInitializationCompleteEvent(errorStatistics,
                                deviceEventIdString, setKeyMode, ADVitascanData.DeviceProtocolVersion, ADVitascanData.DeviceName);
                        EventBus.getDefault().post(event);

                    }

                    // The profile completes initialization in one reply, so the busy flag is
                    // cleared and the tag set to INVALID_TAG so no data branch matches later
                    // frames.
                    mPublicMethodExecuting = false;
                    mCurrentExecutingCommandTag = INVALID_TAG;
                }
            }


            else if (mCurrentExecutingCommandTag == GET_DEVICE_PROTOCAL_VERSION_TAG) {
                if (opcode == 0xB2 && bypassMsgHeaderChk) {
                    // Data length is the length field minus the opcode, capped by the bytes
                    // present in the frame (messageLength - 5) and floored at 0.
                    int len = Math.min(receiveDataByteAt(offset + 2) - 1, messageLength - 5);
                    if (len < 0) {
                        len = 0;
                    }
                    byte buffer[] = new byte[len];
                    System.arraycopy(mReceiveData.toByteArray(), offset + 4, buffer, 0, len);
                    ADVitascanData.DeviceProtocolVersion = new String(buffer);
                    mPublicMethodExecuting = false;
                    EventBus.getDefault().post(new ADVitascanInitializationCompleteEvent());
                    mCurrentExecutingCommandTag = INVALID_TAG;
                }
            } else if (mCurrentExecutingCommandTag == GET_DEVICE_NAME_TAG) {
                // Stores the name the same way, then asks for the protocol version.
                if (opcode == 0xB2 && bypassMsgHeaderChk) {
                    int len = Math.min(receiveDataByteAt(offset + 2) - 1, messageLength - 5);
                    if (len < 0) {
                        len = 0;
                    }
                    byte buffer[] = new byte[len];
                    System.arraycopy(mReceiveData.toByteArray(), offset + 4, buffer, 0, len);
                    ADVitascanData.DeviceName = new String(buffer);
                    getDeviceProtocolVersion();
                }
            } else if (mCurrentExecutingCommandTag == GET_DEVICE_USER_DATA) {
                // User data fields have the same order as in the profile reply but start at byte
                // 4; the device name is requested next.
                if (opcode == 0xB2 && bypassMsgHeaderChk) {
                    ADLog.d(TAG, "GET_DEVICE_USER_DATA");

                    ADVitascanData.UserGender = receiveDataByteAt(offset + 4);
                    ADVitascanData.UserUnit = receiveDataByteAt(offset + 5);
                    ADVitascanData.UserLanguage = receiveDataByteAt(offset + 6);

                    ADVitascanData.UserBirthYear = receiveData2BytesAt(offset + 7);

                    ADVitascanData.UserHeight = receiveDataByteAt(offset + 9);
                    ADVitascanData.UserWeight = receiveData2BytesAt(offset + 10);
                    getDeviceName();
                }
            } else if (mCurrentExecutingCommandTag == GET_DEVICE_RECORD_COUNT_TAG) {
                // Stores both record counts and posts them before continuing the chain with user
                // data.
                if (opcode == 0xB2 && bypassMsgHeaderChk) {
                    ADLog.d(TAG, "GET_DEVICE_RECORD_COUNT_TAG");
                    ADVitascanData.DeviceRecordCount = receiveDataByteAt(offset + 4);
                    ADVitascanData.DeviceErrRecordCount = receiveDataByteAt(offset + 5);
                    ADLog.d(TAG,
                            "ADVitascanData DeviceRecordCount=" + ADVitascanData.DeviceRecordCount
                                    + ", DeviceErrRecordCount=" + ADVitascanData.DeviceErrRecordCount);
                    EventBus.getDefault().post(new ADVitascanGetRecordCountEvent(ADVitascanData.DeviceRecordCount, ADVitascanData.DeviceErrRecordCount));

                    getDeviceUserData();
                }
            } else if (mCurrentExecutingCommandTag == GET_DEVICE_RECORD_TAG) {
                ADLog.d(TAG, "GET_DEVICE_RECORD_TAG");

                // GetRecordData parses the record and asks for its ECG; normal and error records
                // share it and differ only in the bERRecord flag.
                GetRecordData(opcode, offset,false, messageLength, false);



            } else if (mCurrentExecutingCommandTag == GET_DEVICE_RECORD_BY_ERRRECORDINDEX_TAG) {
                ADLog.d(TAG, "mCurrentExecutingCommandTag");
                GetRecordData(opcode, offset, true, messageLength, false);

            } else if (mCurrentExecutingCommandTag == GET_DEVICE_ECG_TAG) {
                ADLog.d(TAG, "GET_DEVICE_ECG_TAG");
                // The ECG and pulse handlers get the data byte count: frame length minus header,
                // two length bytes, opcode and checksum.
                GetEcgData(opcode, offset, response.length - 5, false);

            } else if (mCurrentExecutingCommandTag == GET_DEVICE_ECG_BY_ERRECGINDEX_TAG) {
                ADLog.d(TAG, "GET_DEVICE_ERROR_ECG_TAG");
                GetEcgData(opcode, offset, response.length - 5, true);

            } else if (mCurrentExecutingCommandTag == GET_DEVICE_PULSE_TAG) {
                ADLog.d(TAG, "GET_DEVICE_PULSE_TAG");
                GetPulseData(opcode, offset, response.length - 5, false, false);

            } else if (mCurrentExecutingCommandTag == GET_DEVICE_PULSE_TOPWAVE_BY_ERRRECORDINDEX_TAG) {
                ADLog.d(TAG, "GET_DEVICE_ERROR_PULSE_TOP_TAG");
                GetPulseData(opcode, offset, response.length - 5, true, false);

            } else if (mCurrentExecutingCommandTag == GET_DEVICE_PULSE_BOTTOMWAVE_BY_ERRRECORDINDEX_TAG) {
                ADLog.d(TAG, "GET_DEVICE_ERROR_PULSE_BOTTOM_TAG");
                GetPulseData(opcode, offset, response.length - 5, true, true);

            } else if (mCurrentExecutingCommandTag == SET_DEVICE_RECORD_SYNCED_TAG) {
                ADLog.d(TAG, "SET_DEVICE_RECORD_SYNCED_TAG");

                // The synced acknowledgement ends one record and selects the next record or the
                // finish.
                setRecordSynced(opcode, false);

            } else if (mCurrentExecutingCommandTag == SET_DEVICE_ERROR_RECORD_SYNCED_TAG) {
                ADLog.d(TAG, "SET_DEVICE_ERROR_RECORD_SYNCED_TAG");

                setRecordSynced(opcode, true);

            } else if (mCurrentExecutingCommandTag == SET_DEVICE_EVENT_PHYSICAL_ID_TAG) {
                // Once the device accepts the physical id, the first 16-byte image segment is
                // sent.
                if (opcode == 0xB0) {
                    mSetEventImageCurrentSegmentIndex = 0;
                    setDeviceEventImage(mSetEventIndex, mSetEventImage, mSetEventImageCurrentSegmentIndex);
                }
            } else if (mCurrentExecutingCommandTag == SET_DEVICE_EVENT_IMAGE_TAG) {
                if (opcode == 0xB0) {
                    // Each 0xB0 acknowledges one segment; after the last one (index 4 for a
                    // 72-byte image) the upload ends with ADVitascanSetEventDoneEvent.
                    mSetEventImageCurrentSegmentIndex += 1;

                    if (mSetEventImageCurrentSegmentIndex > mSetEventImageMaxSegmentIndex) {
                        mSetEventImage = null;
                        mPublicMethodExecuting = false;
                        EventBus.getDefault().post(new ADVitascanSetEventDoneEvent(mSetEventIndex));
                    } else {
                        setDeviceEventImage(mSetEventIndex, mSetEventImage, mSetEventImageCurrentSegmentIndex);
                    }
                }
            } else if (mCurrentExecutingCommandTag == GET_DEVICE_ADVANCED_RECORD_COUNT_TAG) {
                ADLog.d(TAG, "GET_DEVICE_ADVANCED_RECORD_COUNT_TAG " + opcode);

                // The counts are read whatever the opcode, and the busy flag and tag are left as
                // they are.
                ADVitascanData.advancedRecordCount = receiveDataByteAt(offset + 4);
                ADVitascanData.advancedErrRecordCount = receiveDataByteAt(offset + 5);


                ADLog.d(TAG, "ADVitascanData Advanced DeviceRecordCount=" + ADVitascanData.advancedRecordCount
                                + ", DeviceErrRecordCount=" + ADVitascanData.advancedErrRecordCount);
                EventBus.getDefault().post(
                        new ADVitascanGetAdvanceRecordCountEvent(ADVitascanData.advancedRecordCount, ADVitascanData.advancedErrRecordCount));

            }
            else if (mCurrentExecutingCommandTag == GET_DEVICE_ADVANCED_RECORD_TAG) {
                ADLog.d(TAG, "GetRecordData");
                GetRecordData(opcode, offset,false, messageLength, true);
            }
            else if (mCurrentExecutingCommandTag == GET_DEVICE_ADVANCED_RECORD_ECG_TAG) {
                // Advanced ECG replies go straight to the synced mark; advanced records have no
                // pulse step.
                GetAdvancedEcgData(opcode, offset, response.length - 5, false);

            }
            else if (mCurrentExecutingCommandTag == SET_DEVICE_ADVANCED_RECORD_SYNCED_TAG) {
                ADLog.d(TAG, "SET_DEVICE_ADVANCED_RECORD_SYNCED_TAG");
                // bErrRecord is passed as true for every advanced synced reply.
                setAdvancedRecordSynced(opcode, true);

            }

            // Any valid frame while the tag is 0 ends the session, whatever its opcode. resetData
            // also leaves the tag at 0, so this block runs after the 0xB2 and 0xB3 key errors
            // above as well.
            if (mCurrentExecutingCommandTag == SET_FINISH_COMMAND_TAG) {
                resetData();
                ADBluetoothManager.getInstance().cancelConnect();
                Log.v(TAG, "[FW_DEBUG] receive Finish command ack.");
                EventBus.getDefault().post(new ADVitascanFinishConnect());

                Log.d(TAG, "[send] verifyResponse ADVitascanFinishConnect opCode " + opcode);
            }

        }// end verify
        else {
            // checksum mismatch
            String message =
                    String.format("Check sum failed %s %d != %d",
                            byteArrayToHex(response), localCheckSum, remoteCheckSum);
            ADLog.e(TAG, "[FW]" + message);
            EventBus.getDefault().post(new ADVitascanTestMessageEvent(String.format("Incorrect Checksum: %s", byteArrayToHex(response))));
        }

        return result;
    }

    /**
     * Sends 0x61 with the clock in 12-hour form: low two bytes of the year (high byte first),
     * month 1..12, day, hour 0..11, minute and the AM/PM flag 0 or 1. For 3:05 PM the last three
     * bytes are 3, 5, 1. It sets the tag but not the busy flag, so the timer does not resend it.
     */
    private void setDeviceSystemTimeToNow() {
        if (canSendCommand()) {
            ADLog.i(TAG, "setDeviceSystemTimeToNow");
            mCurrentExecutingCommandTag = SET_DEVICE_SYSTEM_TIME_TO_NOW;
            Date d = new Date();
            Calendar c = Calendar.getInstance();
            c.setTime(d);
            int year = c.get(Calendar.YEAR);
            byte[] yearbuff = ByteBuffer.allocate(4).putInt(year).array();
            int month = c.get(Calendar.MONTH) + 1;
            int day = c.get(Calendar.DAY_OF_MONTH);
            int hour = c.get(Calendar.HOUR);
            int minute = c.get(Calendar.MINUTE);
            int AmPm = c.get(Calendar.AM_PM);

            ByteArrayBuffer byteArrayBuffer = new ByteArrayBuffer(20);
            byteArrayBuffer.append(0x61);
            byteArrayBuffer.append(yearbuff[2]);
            byteArrayBuffer.append(yearbuff[3]);
            byteArrayBuffer.append(month);
            byteArrayBuffer.append(day);
            byteArrayBuffer.append(hour);
            byteArrayBuffer.append(minute);
            byteArrayBuffer.append(AmPm);

            sendCommandWithoutHeaderLengthChecksum(byteArrayBuffer);
        }
    }

    private void sendCommandWithoutHeaderLengthChecksum(ByteArrayBuffer byteArrayBuffer) {
        sendCommandWithoutHeaderLengthChecksum(byteArrayBuffer, false);
    }

    /**
     * Frames a payload: 'H', one length byte (payload length, or 0x91 when isStrangeLength), the
     * payload and a checksum over the length byte and payload. Example: payload 0x30 gives H 01 30
     * CF, since 0x01 + 0x30 = 0x31 and (~0x31 + 1) & 0xFF = 0xCF. The caller's buffer is cleared
     * and the retry counter restarted.
     */
    private void sendCommandWithoutHeaderLengthChecksum(ByteArrayBuffer byteArrayBuffer, boolean isStrangeLength) {

        byte[] data = new byte[byteArrayBuffer.length() + 3];
        data[0] = Header;
        data[1] = isStrangeLength ? (byte)0x91 : (byte)byteArrayBuffer.length();
        // The sum adds signed bytes, but only its low byte is used, which equals the low byte of
        // the unsigned sum.
        int checkSum = data[1];

        for (int i = 2; i < data.length - 1; i++) {
            data[i] = (byte) byteArrayBuffer.byteAt(i - 2);
            checkSum += data[i];
        }

        byteArrayBuffer.clear();
        checkSum = ((~(checkSum & 0xFF) + 1) & 0xFF);
        data[data.length - 1] = (byte) checkSum;
        mCommandRetryCount = 0;
        sendCommand(data);
    }

    /**
     * Gate for chain steps: only the connection is checked, not the busy flag, because chain steps
     * run while it is set. Passing also drops the stored frame, which the following sendCommand
     * replaces.
     */
    private boolean canSendCommand() {
        Log.v("BT_ADVitascanManager", "canSendCommand " + mVitascanConnectionStatus);

        if (mVitascanConnectionStatus != 2) {
            return false;
        } else {
            mLastCommandData = null;
            return true;
        }
    }

    /**
     * Gate for public entry points: connected and no chain in progress; otherwise the call is
     * silently skipped.
     */
    private boolean canSendCommandByPublicMethod() {
        if (mVitascanConnectionStatus != 2 || mPublicMethodExecuting) {
            ADLog.d(TAG, "ADVitascanConnectionStatus.Connected=" + mVitascanConnectionStatus);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Sends one frame, or performs a pending forced disconnect instead. The frame is copied into
     * mLastCommandData for timer resends, and mLastReceiveTime is set to now so the first resend
     * waits a full interval.
     */
    private void sendCommand(byte[] data) {
        if (forceDisconnect) {
            disconnectVitascan();
        } else {
            mLastReceiveTime = System.currentTimeMillis();
            mLastCommandData = new byte[data.length];
            System.arraycopy(data, 0, mLastCommandData, 0, data.length);
            ADBluetoothManager.getInstance().send(data);
        }
    }

    /**
     * Uploads an image to one of six slots (index 0..5) with a physical id of 1..26; the image
     * must be exactly 72 bytes. The physical id command goes first, then five image segments, each
     * sent after the previous 0xB0; the manager stays busy until ADVitascanSetEventDoneEvent.
     */
    public void setDeviceEvent(int index, int phyiscalId, byte[] image) {
        if (canSendCommandByPublicMethod()) {
            if (index < 0 || index > 5) {
                throw new IllegalArgumentException("index invalid");
            }
            if (phyiscalId < 1 || phyiscalId > 26) {
                throw new IllegalArgumentException("phyiscalId invalid");
            }
            if (image.length != 72) {
                throw new IllegalArgumentException("image invalid");
            }

            mPublicMethodExecuting = true;
            mSetEventImage = image;
            mSetEventIndex = index;

            setDeviceEventPhysicalId(index, phyiscalId);
        }
    }

    /**
     * Sends 0x64 + index (0x64..0x69) followed by the physical id; the checks repeat those in
     * setDeviceEvent.
     */
    private void setDeviceEventPhysicalId(int index, int phyiscalId) {
        if (index < 0 || index > 5) {
            throw new IllegalArgumentException("index invalid");
        }
        if (phyiscalId < 1 || phyiscalId > 26) {
            throw new IllegalArgumentException("phyiscalId invalid");
        }
        mCurrentExecutingCommandTag = SET_DEVICE_EVENT_PHYSICAL_ID_TAG;
        ByteArrayBuffer byteArrayBuffer = new ByteArrayBuffer(20);
        byteArrayBuffer.append(0x64 + index);
        byteArrayBuffer.append(phyiscalId);
        sendCommandWithoutHeaderLengthChecksum(byteArrayBuffer);
    }


    /**
     * Sends one segment as 0x6A + index followed by up to 16 image bytes starting at segmentIndex
     * * 16. Segment 0 must go first, since it computes the last segment index that the
     * acknowledgement handler compares against.
     */
    private void setDeviceEventImage(int index, byte[] image, int segmentIndex) {
        if (index < 0 || index > 5) {
            throw new IllegalArgumentException("index invalid");
        }
        if (image.length != 72) {
            throw new IllegalArgumentException("image invalid");
        }

        mCurrentExecutingCommandTag = SET_DEVICE_EVENT_IMAGE_TAG;
        ByteArrayBuffer byteArrayBuffer = new ByteArrayBuffer(20);
        byteArrayBuffer.append(0x6A + index);

        for (int i = 0; i < 16; i++) {
            int p = segmentIndex * 16 + i;
            if (p < image.length) {
                byteArrayBuffer.append(image[p]);
            } else {
                break;
            }
        }

        if (segmentIndex == 0) {
            // For 72 bytes: 72 / 16 = 4 with remainder 8, rounded up to 5 segments, so the last
            // index is 4 and holds bytes 64..71.
            mSetEventImageMaxSegmentIndex = image.length / 16;  // should be 72/16 ~ 4
            if (image.length % 16 != 0) {
                // to align 16
                mSetEventImageMaxSegmentIndex = mSetEventImageMaxSegmentIndex + 1;
            }

            mSetEventImageMaxSegmentIndex = mSetEventImageMaxSegmentIndex - 1;
            // Full segments carry 17 payload bytes and are sent with the 0x91 length marker; the
            // shorter last segment (9 bytes for a 72-byte image) is sent with its real length.
            sendCommandWithoutHeaderLengthChecksum(byteArrayBuffer, true);
        } else if (segmentIndex == mSetEventImageMaxSegmentIndex) {
            sendCommandWithoutHeaderLengthChecksum(byteArrayBuffer);
        } else {
            sendCommandWithoutHeaderLengthChecksum(byteArrayBuffer, true);
        }
    }

    /**
     * Each request below sets its tag before sending so the reply is routed to its branch in
     * verifyResponse; when not connected it sends nothing and the chain stops there.
     */
    private void getDeviceProtocolVersion() {
        if (canSendCommand()) {
            ADLog.i(TAG, "[send] 0x11 GetDeviceProtocolVersion");
            mCurrentExecutingCommandTag = GET_DEVICE_PROTOCAL_VERSION_TAG;
            ByteArrayBuffer byteArrayBuffer = new ByteArrayBuffer(20);
            byteArrayBuffer.append(0x11);
            sendCommandWithoutHeaderLengthChecksum(byteArrayBuffer);
        }
    }

    private void getDeviceName() {
        if (canSendCommand()) {
            ADLog.i(TAG, "[send] 0x13 GetDeviceName");
            mCurrentExecutingCommandTag = GET_DEVICE_NAME_TAG;
            ByteArrayBuffer byteArrayBuffer = new ByteArrayBuffer(20);
            byteArrayBuffer.append(0x13);
            sendCommandWithoutHeaderLengthChecksum(byteArrayBuffer);
        }
    }

    private void getDeviceRecordCount() {
        if (canSendCommand()) {
            ADLog.i(TAG, "[send] 0x30 GetDeviceRecordCount");
            mCurrentExecutingCommandTag = GET_DEVICE_RECORD_COUNT_TAG;
            ByteArrayBuffer byteArrayBuffer = new ByteArrayBuffer(20);
            byteArrayBuffer.append(0x30);
            sendCommandWithoutHeaderLengthChecksum(byteArrayBuffer);
        }
    }

    private void getDeviceUserData() {
        if (canSendCommand()) {
            ADLog.i(TAG, "[send] 0x31 GetDeviceUserData");
            mCurrentExecutingCommandTag = GET_DEVICE_USER_DATA;
            ByteArrayBuffer byteArrayBuffer = new ByteArrayBuffer(20);
            byteArrayBuffer.append(0x31);
            sendCommandWithoutHeaderLengthChecksum(byteArrayBuffer);
        }
    }

    /**
     * Requests normal record serialNumber (1..200) with opcode 0x33 and stores it as the current
     * index, which GetRecordData and setRecordSynced then use.
     */
    private void getDeviceRecord(int serialNumber) {
        if (canSendCommand()) {
            if (serialNumber < 1 || serialNumber > 200) {
                throw new IllegalArgumentException("serialNumber invalid");
            }

            mCurrentExecutingCommandTag = GET_DEVICE_RECORD_TAG;
            mCurrentFetchingRecordSN = serialNumber;
            ADLog.d(TAG, "[send] 0x33 GetDeviceRecord");
            ByteArrayBuffer byteArrayBuffer = new ByteArrayBuffer(20);
            byteArrayBuffer.append(0x33);
            byteArrayBuffer.append(serialNumber);
            sendCommandWithoutHeaderLengthChecksum(byteArrayBuffer);
        }
    }

    /**
     * Error records use opcode 0x37 and a range of 1..25.
     */
    private void getDeviceErrRecord(int serialNumber) {
        if (canSendCommand()) {
            if (serialNumber < 1 || serialNumber > 25) {
                throw new IllegalArgumentException("serialNumber invalid");
            }
            mCurrentExecutingCommandTag = GET_DEVICE_RECORD_BY_ERRRECORDINDEX_TAG;
            mCurrentFetchingErrRecordSN = serialNumber;
            ADLog.d(TAG, "[send] 0x37 GetErrRecordFromDevice" + serialNumber);
            ByteArrayBuffer byteArrayBuffer = new ByteArrayBuffer(20);
            byteArrayBuffer.append(0x37);
            byteArrayBuffer.append(serialNumber);
            sendCommandWithoutHeaderLengthChecksum(byteArrayBuffer);
        }
    }

    /**
     * ECG request: opcode 0x35, the record index and two zero bytes; the reply goes to GetEcgData.
     */
    private void getDeviceEcg(int serialNumber) {
        if (canSendCommand()) {
            if (serialNumber < 1 || serialNumber > 200) {
                throw new IllegalArgumentException("serialNumber invalid");
            }
            mCurrentExecutingCommandTag = GET_DEVICE_ECG_TAG;
            ADLog.d(TAG, "[send] 0x35 GetDeviceEcg");
            ByteArrayBuffer byteArrayBuffer = new ByteArrayBuffer(20);
            byteArrayBuffer.append(0x35);
            byteArrayBuffer.append(serialNumber);
            byteArrayBuffer.append(0x00);
            byteArrayBuffer.append(0x00);
            sendCommandWithoutHeaderLengthChecksum(byteArrayBuffer);
        }
    }

    /**
     * Error-record ECG request, opcode 0x38, with the same layout.
     */
    private void getDeviceEREcg(int ERserialNumber) {
        if (canSendCommand()) {
            if (ERserialNumber < 1 || ERserialNumber > 25) {
                throw new IllegalArgumentException("ERserialNumber invalid");
            }
            mCurrentExecutingCommandTag = GET_DEVICE_ECG_BY_ERRECGINDEX_TAG;
            ADLog.d(TAG, "[send] 0x38 GetDeviceErrECG");
            ByteArrayBuffer byteArrayBuffer = new ByteArrayBuffer(20);
            byteArrayBuffer.append(0x38);
            byteArrayBuffer.append(ERserialNumber);
            byteArrayBuffer.append(0x00);
            byteArrayBuffer.append(0x00);
            sendCommandWithoutHeaderLengthChecksum(byteArrayBuffer);
        }
    }

    /**
     * Pulse wave request, opcode 0x36; GetPulseData handles the reply and then marks the record
     * synced.
     */
    private void getDevicePulseWave(int serialNumber) {
        if (canSendCommand()) {
            if (serialNumber < 1 || serialNumber > 200) {
                throw new IllegalArgumentException("serialNumber invalid");
            }
            mCurrentExecutingCommandTag = GET_DEVICE_PULSE_TAG;
            ADLog.d(TAG, "[send] 0x36 GetDevicePulseWave");
            ByteArrayBuffer byteArrayBuffer = new ByteArrayBuffer(20);
            byteArrayBuffer.append(0x36);
            byteArrayBuffer.append(serialNumber);
            byteArrayBuffer.append(0x00);
            byteArrayBuffer.append(0x00);
            sendCommandWithoutHeaderLengthChecksum(byteArrayBuffer);
        }
    }

    /**
     * Error records fetch the pulse wave in two parts: this top part (0x39), then the bottom part
     * (0x3A).
     */
    private void getDeviceERPulseWaveTop(int ERserialNumber) {
        if (canSendCommand()) {
            if (ERserialNumber < 1 || ERserialNumber > 25) {
                throw new IllegalArgumentException("ERserialNumber invalid");
            }
            mCurrentExecutingCommandTag = GET_DEVICE_PULSE_TOPWAVE_BY_ERRRECORDINDEX_TAG;
            ADLog.d(TAG, "[send] 0x39g GetDeviceERPulseWaveTop");
            ByteArrayBuffer byteArrayBuffer = new ByteArrayBuffer(20);
            byteArrayBuffer.append(0x39);
            byteArrayBuffer.append(ERserialNumber);
            byteArrayBuffer.append(0x00);
            byteArrayBuffer.append(0x00);
            sendCommandWithoutHeaderLengthChecksum(byteArrayBuffer);
        }
    }

    /**
     * Bottom part; its reply fills mPulsewaveData2 and then marks the error record synced.
     */
    private void getDeviceERPulseWaveBottom(int ERserialNumber) {
        if (canSendCommand()) {
            if (ERserialNumber < 1 || ERserialNumber > 25) {
                throw new IllegalArgumentException("ERserialNumber invalid");
            }
            mCurrentExecutingCommandTag = GET_DEVICE_PULSE_BOTTOMWAVE_BY_ERRRECORDINDEX_TAG;
            ADLog.d(TAG, "[send] 0x3A GetDeviceERPulseWaveBottom");
            ByteArrayBuffer byteArrayBuffer = new ByteArrayBuffer(20);
            byteArrayBuffer.append(0x3A);
            byteArrayBuffer.append(ERserialNumber);
            byteArrayBuffer.append(0x00);
            byteArrayBuffer.append(0x00);
            sendCommandWithoutHeaderLengthChecksum(byteArrayBuffer);
        }
    }

    /**
     * Marks a normal record as synced on the device (0x62); an 0xB0 reply lets setRecordSynced
     * deliver the record and move on.
     */
    private void setDeviceRecordHasBeSynced(int serialNumber) {
        if (canSendCommand()) {
            if (serialNumber < 1 || serialNumber > 200) {
                throw new IllegalArgumentException("serialNumber invalid");
            }
            mCurrentExecutingCommandTag = SET_DEVICE_RECORD_SYNCED_TAG;
            ADLog.d(TAG, "[send] DeviceRecordHasBeSynced");
            ByteArrayBuffer byteArrayBuffer = new ByteArrayBuffer(20);
            byteArrayBuffer.append(0x62);
            byteArrayBuffer.append(serialNumber);
            sendCommandWithoutHeaderLengthChecksum(byteArrayBuffer);
        }
    }

    /**
     * Error-record counterpart, opcode 0x5F.
     */
    private void setDeviceERRecordHasBeSynced(int ERserialNumber) {
        if (canSendCommand()) {
            if (ERserialNumber < 1 || ERserialNumber > 25) {
                throw new IllegalArgumentException("ERserialNumber invalid");
            }
            mCurrentExecutingCommandTag = SET_DEVICE_ERROR_RECORD_SYNCED_TAG;
            ADLog.d(TAG, "[send]  0x5F DeviceERRecordHasBeSynced");
            ByteArrayBuffer byteArrayBuffer = new ByteArrayBuffer(20);
            byteArrayBuffer.append(0x5F);
            byteArrayBuffer.append(ERserialNumber);
            sendCommandWithoutHeaderLengthChecksum(byteArrayBuffer);
        }
    }


    /**
     * Opcode 0x50; bytes 4 and 5 of the reply become the advanced record and advanced error record
     * counts.
     */
    private void getDeviceAdvancedRecordCount() {
        if (canSendCommand()) {
            mCurrentExecutingCommandTag = GET_DEVICE_ADVANCED_RECORD_COUNT_TAG;
            ADLog.d(TAG, "[send] 0x50 GetDeviceAdvancedRecordCount");
            ByteArrayBuffer byteArrayBuffer = new ByteArrayBuffer(20);
            byteArrayBuffer.append(0x50);
            sendCommandWithoutHeaderLengthChecksum(byteArrayBuffer);
        }
    }

    /**
     * Advanced record request, opcode 0x46; GetRecordData parses the reply with isAdvanced set and
     * then asks for its ECG.
     */
    private void getDeviceAdvancedRecord(int serialNumber) {
        if (canSendCommand()) {
            if (serialNumber < 1 || serialNumber > 200) {
                throw new IllegalArgumentException("serialNumber invalid");
            }
            mCurrentExecutingCommandTag = GET_DEVICE_ADVANCED_RECORD_TAG;
            ADLog.d(TAG, "[send] 0x46 GetDeviceAdvancedRecord");
            ByteArrayBuffer byteArrayBuffer = new ByteArrayBuffer(20);
            byteArrayBuffer.append(0x46);
            byteArrayBuffer.append(serialNumber);
            sendCommandWithoutHeaderLengthChecksum(byteArrayBuffer);
        }
    }

    /**
     * Advanced ECG request, opcode 0x47, handled by GetAdvancedEcgData.
     */
    private void getDeviceAdvancedECG(int serialNumber) {
        if (canSendCommand()) {
            if (serialNumber < 1 || serialNumber > 200) {
                throw new IllegalArgumentException("serialNumber invalid");
            }
            mCurrentExecutingCommandTag = GET_DEVICE_ADVANCED_RECORD_ECG_TAG;
            ADLog.d(TAG, "[send] 0x47 GetDeviceAdvancedECG");
            ByteArrayBuffer byteArrayBuffer = new ByteArrayBuffer(20);
            byteArrayBuffer.append(0x47);
            byteArrayBuffer.append(serialNumber);
            sendCommandWithoutHeaderLengthChecksum(byteArrayBuffer);
        }
    }


    /**
     * Advanced synced mark, opcode 0x80; its 0xB0 reply is handled by setAdvancedRecordSynced.
     */
    private void setDeviceAdvancedRecordSynced(int serialNumber) {
        if (canSendCommand()) {
            if (serialNumber < 1 || serialNumber > 200) {
                throw new IllegalArgumentException("serialNumber invalid");
            }
            mCurrentExecutingCommandTag = SET_DEVICE_ADVANCED_RECORD_SYNCED_TAG;
            ADLog.d(TAG, "[send] 0x80 setDeviceAdvancedRecordSynced");
            ByteArrayBuffer byteArrayBuffer = new ByteArrayBuffer(20);
            byteArrayBuffer.append(0x80);
            byteArrayBuffer.append(serialNumber);
            sendCommandWithoutHeaderLengthChecksum(byteArrayBuffer);
        }
    }

    /**
     * Two upper-case hex digits per byte, high nibble first; e.g. {0x48, 0x0F} gives "480F".
     */
    private static String byteArrayToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = HEX_ARRAY[v >>> 4];
            hexChars[j * 2 + 1] = HEX_ARRAY[v & 0x0F];
        }
        return new String(hexChars);
    }

    /**
     * Estimates an artery age from age, the ptt value, height and gender (0 or 1, indexing the
     * tables). Under 20 gives 18, 80 and over gives 85, a zero ptt gives the age; otherwise height
     * * 1000 / ptt is shifted by the decade offset, compared with the decade base, divided by the
     * decade factor, clamped to -9..9 and added to age. Example: age 45, gender 0, height 170, ptt
     * 200: 850 + 402 = 1252, (1252 - 1211) / 20 = 2, giving 47.
     */
    private static int getArteryAge(int age, int pwv, int height, int Gender)
    {
        short pwvbase;
        short pwvfactor;

        short pwvm[] = { 1150, 1176, 1211, 1280, 1392, 1553 }; // male
        short pwvf[] = { 982, 1037, 1106, 1221, 1370, 1552 }; // female
        short pwvmf[] = { 18, 18, 20, 22, 27, 37 }; // male
        short pwvmm[] = { 16, 16, 17, 23, 27, 37 }; // female
        short pwvoffset[][] = { { 348, 353, 402, 475, 584, 747 }, { 248, 253, 302, 475, 584, 747 } };
        int arterialage = age;

        if (age >= 80)
            arterialage = 85;
        else if (age < 20)
            arterialage = 18;
        else if (pwv != 0) {
            pwv = height * 1000 / pwv;
            pwv = (short) (pwv + pwvoffset[Gender][(age / 10) - 2]);

            pwvbase = ((Gender == 1) ? pwvf[(age / 10) - 2] : pwvm[(age / 10) - 2]);
            pwvfactor = ((Gender == 1) ? pwvmm[(age / 10) - 2] : pwvmf[(age / 10) - 2]);

            pwv = (pwv - pwvbase) / pwvfactor;

            if (pwv < -9)
                pwv = -9;
            if (pwv > 9)
                pwv = 9;
            arterialage += pwv;
        }
        return (arterialage);
    }

    /**
     * Counts age inclusively: current calendar year minus year, plus one.
     */
    private static int age(int year) {
        Calendar now = Calendar.getInstance();
        return now.get(Calendar.YEAR) - year + 1;
    }


    /**
     * EventBus delivers this on the main thread; it is how the link status, and so every send gate
     * in this class, gets updated.
     */
    public void onEventMainThread(ADBluetoothConnectionStatusChangedEvent event) {
        setVitascanConnectionStatus(event.getStatus());
    }

    /**
     * Entry point for bytes from the Bluetooth layer: any call, even with null or empty data,
     * counts as activity for the retry timer and runs processData over what is buffered.
     */
    public void processReceiveData(byte[] data) {
        mLastReceiveTime = System.currentTimeMillis();
        if (data != null && data.length > 0) {
            synchronized (this) {
                mReceiveData.append(data, 0, data.length);
            }
        }
        processData();
    }


    /**
     * Parses a record reply into a new mCurrentRecord and requests the next piece: ECG for normal
     * and error records, advanced ECG for advanced ones. Record, error-record and advanced opcodes
     * are always accepted, 0xB2 only while bypassMsgHeaderChk is true; any other opcode is ignored
     * and nothing further is requested.
     */
    private void GetRecordData(int opcode, int offset, boolean bERRecord, int messageLength, boolean isAdvanced) {

        switch (opcode) {
            case MSG_GET_DEVICE_RECORD:
            case MSG_GET_DEVICE_ERRRECORD:
            case MSG_GET_DEVICE_ADVANCED_RECORD:
                break;
            // With bypassMsgHeaderChk false this case falls through to default and returns.
            case 0xB2:
                if (bypassMsgHeaderChk == true) {
                    break;
                }

            default:
                return;
        }


        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.MILLISECOND, 0);
        // Date bytes 7..11 are year - 2000, month (1-based, hence - 1), day, hour and minute;
        // seconds and milliseconds are zeroed.
        calendar.set(2000 + receiveDataByteAt(offset + 7), receiveDataByteAt(offset + 8) - 1,
                receiveDataByteAt(offset + 9), receiveDataByteAt(offset + 10), receiveDataByteAt(offset + 11), 0);
        Date date = calendar.getTime();

        mCurrentRecord = new ADRecord();
        // Bytes 4..6 go to mSbp, mDbp and mHr, bytes 12..16 to the synced flag, error code, event
        // id, mHrvLevel and mBpStatus, and bytes 17..18 form the 16-bit mPtt.
        mCurrentRecord.mSbp = receiveDataByteAt(offset + 4);
        mCurrentRecord.mDbp = receiveDataByteAt(offset + 5);
        mCurrentRecord.mHr = receiveDataByteAt(offset + 6);
        mCurrentRecord.mDate = date;

        mCurrentRecord.mRecordSynced = receiveDataByteAt(offset + 12) != 0;
        mCurrentRecord.mErrorCode = receiveDataByteAt(offset + 13);
        mCurrentRecord.mEventId = receiveDataByteAt(offset + 14);
        mCurrentRecord.mHrvLevel = receiveDataByteAt(offset + 15);
        mCurrentRecord.mBpStatus = receiveDataByteAt(offset + 16);
        mCurrentRecord.mPtt = receiveData2BytesAt(offset + 17);

        // Longer frames add optional fields in steps: from 24 bytes gender, age, weight and
        // height; from 25 an info byte; from 27 pwv and precision. Shorter frames zero the four
        // demographic fields.
        if (messageLength >= 24) {
            mCurrentRecord.gender = receiveDataByteAt(offset + 19);
            mCurrentRecord.age = receiveDataByteAt(offset + 20);
            mCurrentRecord.weight = receiveDataByteAt(offset + 21);
            mCurrentRecord.height = receiveDataByteAt(offset + 22);


            if (messageLength >= 25)
            {
                // Info byte: bit 0 is isCalibrated, bits 1..3 select the BP source letter and bits
                // 4..7 the pulse source letters. Example 0x35: bit 0 is 1, (0x35 / 2) % 8 = 2
                // gives "S", and 0x35 >> 4 = 3 gives "SD".
                int getInfo = receiveDataByteAt( offset + 23 );

                ADLog.d( TAG, "getInfo = " + getInfo );
                mCurrentRecord.isCalibrated = getInfo % 2;
                mCurrentRecord.bpResultFrom = getBpResultSource((getInfo / 2) % 8);
                mCurrentRecord.pulseIndicatorFrom = getPulseResultSource( getInfo >> 4 );

            }
            else {
                // Without the info byte, null sources and -1 mark these fields as absent.
                mCurrentRecord.pulseIndicatorFrom = null;
                mCurrentRecord.bpResultFrom = null;
                mCurrentRecord.isCalibrated = -1;
            }

            if (messageLength >= 27){
                int pwv = receiveDataByteAt(offset + 24);
                int precision = receiveDataByteAt(offset +25);
                mCurrentRecord.pwv = pwv;
                mCurrentRecord.precision = precision;
                Log.v("BT_ADVitascanManager", "pwv "+ pwv+", precision "+precision);
            }

        }
        else{
            mCurrentRecord.gender = 0;
            mCurrentRecord.age = 0;
            mCurrentRecord.weight = 0;
            mCurrentRecord.height = 0;
        }

        mCurrentRecord.deviceSN = ADVitascanData.getDeviceSN();

        // The next request uses the stored counters, not any index inside the reply.
        if (isAdvanced) {
            if (bERRecord == false) {
                getDeviceAdvancedECG(mCurrentFetchingAdvancedRecordSN);
            }
            mCurrentRecord.isAdvancedECG = 1;
        }
        else {
            if (bERRecord == false) {
                getDeviceEcg(mCurrentFetchingRecordSN);
                // Artery age is computed only for normal records, from the record's own age and
                // ptt with the stored user height and gender.
                mCurrentRecord.mArteryAge = getArteryAge(mCurrentRecord.age, mCurrentRecord.mPtt,
                        ADVitascanData.getUserHeight(), ADVitascanData.getUserGender());
            } else {
                getDeviceEREcg(mCurrentFetchingErrRecordSN);
            }
            mCurrentRecord.isAdvancedECG = 0;
        }


    }




    /**
     * Appends the reply's data bytes as big-endian 16-bit samples to mCurrentRecord.mEcgData; 0x01
     * 0x2C 0x00 0x64 gives 300 and 100, and an odd trailing byte is ignored. Samples are added
     * before the opcode check; only the expected opcode, or 0xB2 under bypassMsgHeaderChk, moves
     * on to the pulse request, otherwise the step waits and the timer resends the ECG request
     * while the busy flag is set.
     */
    private void GetEcgData(int opcode, int offset, int EcgLen, boolean bErrRecord) {
        int num = 0;
        ADLog.d(TAG, "GetEcgData opcode : " + Integer.toHexString(opcode) + " " + bypassMsgHeaderChk);
        if (mCurrentRecord != null) {
            for (int i = 0; i < EcgLen; i++) {
                int IntValue = receiveDataByteAt(offset + 4 + i);
                if (i % 2 == 0) {
                    num = IntValue * 256;
                } else {
                    num = num + IntValue;
                    mCurrentRecord.mEcgData.add(num);
                }
            }
        }

        if ((opcode == 0xB2 && bypassMsgHeaderChk == true) ||
                (opcode == MSG_GET_DEVICE_ECG && bErrRecord == false) ||
                (opcode == MSG_GET_DEVICE_ERRECG && true == bErrRecord)) {
            // Error records go on to the top part of the pulse wave, normal records to the whole
            // pulse wave.
            if (bErrRecord) {
                getDeviceERPulseWaveTop(mCurrentFetchingErrRecordSN);
            } else {
                getDevicePulseWave(mCurrentFetchingRecordSN);
            }
        }
        else {
            ADLog.d(TAG, "GetEcgData opcode : " + Integer.toHexString(opcode) +
                    "byPassMsgHeaderChk " + bypassMsgHeaderChk +
                    "bErrRecord " + bErrRecord);
        }

    }



    /**
     * Same sample decoding as GetEcgData but without an opcode check: any reply to the advanced
     * ECG request leads straight to the synced mark.
     */
    private void GetAdvancedEcgData(int opcode, int offset, int EcgLen, boolean bErrRecord) {
        int num = 0;
        ADLog.d(TAG, "GetEcgData opcode : " + Integer.toHexString(opcode) + " " + bypassMsgHeaderChk);
        if (mCurrentRecord != null) {
            for (int i = 0; i < EcgLen; i++) {
                int IntValue = receiveDataByteAt(offset + 4 + i);

                if (i % 2 == 0) {
                    num = IntValue * 256;
                } else {
                    num = num + IntValue;
                    mCurrentRecord.mEcgData.add(num);
                }
            }
        }

        setDeviceAdvancedRecordSynced(mCurrentFetchingAdvancedRecordSN);
    }

    /**
     * Decodes pulse samples like GetEcgData; only the bottom part of an error record goes into
     * mPulsewaveData2, every other reply into mPulsewaveData. On an accepted opcode a normal
     * record is marked synced, an error top part asks for the bottom part, and an error bottom
     * part marks the error record synced.
     */
    private void GetPulseData(int opcode, int offset, int pulseLen, boolean bErrRecord, boolean bErrBottom) {
        int num = 0;
        ADLog.d(TAG, "GetPulseData opcode : " + Integer.toHexString(opcode) + " " + bypassMsgHeaderChk);
        if (mCurrentRecord != null) {
            for (int i = 0; i < pulseLen; i++) {
                int IntValue = receiveDataByteAt(offset + 4 + i);
                if (i % 2 == 0) {
                    num = 16 * 16 * IntValue;
                } else {
                    num = num + IntValue;
                    if (bErrBottom && bErrRecord ) {
                        mCurrentRecord.mPulsewaveData2.add(num);
                    } else {
                        mCurrentRecord.mPulsewaveData.add(num);
                    }
                }
            }
        }

        if ((opcode == 0xB2 && bypassMsgHeaderChk == true) ||
                (opcode == MSG_GET_DEVICE_PULSE && bErrRecord == false) ||
                (opcode == MSG_GET_DEVICE_ERRPULSE_TOP && true == bErrRecord && false == bErrBottom ) ||
                (opcode == MSG_GET_DEVICE_ERRPULSE_BTM && true == bErrRecord && true == bErrBottom )) {
            if (bErrRecord) {
                if (bErrBottom) {
                    setDeviceERRecordHasBeSynced(mCurrentFetchingErrRecordSN);
                } else {
                    getDeviceERPulseWaveBottom(mCurrentFetchingErrRecordSN);
                }
            } else {
                setDeviceRecordHasBeSynced(mCurrentFetchingRecordSN);
            }
        }else {
            ADLog.d(TAG, "GetPulseData opcode : " + Integer.toHexString(opcode) +
                    "byPassMsgHeaderChk " + bypassMsgHeaderChk +
                    "bErrRecord " + bErrRecord);

        }
    }

    /**
     * Runs on the device's 0xB0 acknowledgement of a synced mark: it hands the finished record to
     * listeners and chooses what to fetch next. Other opcodes leave the chain waiting for a
     * resend.
     */
    private void setRecordSynced(int opcode, boolean bErrRecord) {
        if (opcode == 0xB0) {


            try {
                // The clone is what gets posted, and mCurrentRecord is cleared so the next reply
                // builds a new record. Records with error code 0xFF are dropped without an event.
                ADRecord record = (ADRecord) mCurrentRecord.clone();
                mCurrentRecord = null;
                if(record.getErrorCode() == 0xFF) { // invalid data
                    ADLog.d(TAG, "get invalid Error data (0xff)");
                }
                else {
                    ADLog.d(TAG, "get ADVitascanGetRecordEvent");
                    EventBus.getDefault().post(new ADVitascanGetRecordEvent(record,
                            bErrRecord ? mCurrentFetchingErrRecordSN : mCurrentFetchingRecordSN ));
                }
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }

            // An error record comes next only right after a normal record while more normal
            // records remain, or, with no normal records, while fewer than two error records have
            // been fetched. Example with 2 normal and 3 error records: normal 1, error 1, normal
            // 2, then finish, leaving errors 2 and 3 for later getAllRecord calls.
            boolean moreRecord = (mCurrentFetchingRecordSN < ADVitascanData.DeviceRecordCount ) ? true : false;
            boolean moreErrRecord = (mCurrentFetchingErrRecordSN < ADVitascanData.DeviceErrRecordCount ) ? true : false;
            if (moreErrRecord &&
                    (
                            (moreRecord && !bErrRecord)
                                    ||
                                    (ADVitascanData.DeviceRecordCount == 0 && mCurrentFetchingErrRecordSN < 2)
                    )) {
                mCurrentFetchingErrRecordSN += 1;
                getDeviceErrRecord(mCurrentFetchingErrRecordSN);
                ADLog.d(TAG, "get ADVitascanGetRecordEvent Error");
            }
            else if (moreRecord)
            {
                ADLog.d(TAG, "get ADVitascanGetRecordEvent Normal");
                mCurrentFetchingRecordSN += 1;
                getDeviceRecord(mCurrentFetchingRecordSN);
            }
            else {
                // Nothing left to fetch: the busy flag is cleared and
                // ADVitascanGetAllRecordFinishEvent posted.
                ADLog.d(TAG, "setRecordSynced finish");
                mPublicMethodExecuting = false;
                ADLog.d(TAG, "costTime " + (System.currentTimeMillis() - mStartTime));
                EventBus.getDefault().post(new ADVitascanGetAllRecordFinishEvent());
            }
        }
    }

    /**
     * Advanced counterpart of setRecordSynced: delivers the record with the advanced index, then
     * requests the next advanced record or posts the finish event.
     */
    private void setAdvancedRecordSynced(int opcode, boolean bErrRecord) {
        if (opcode == 0xB0) {


            try {
                ADRecord record = (ADRecord) mCurrentRecord.clone();
                mCurrentRecord = null;
                if(record.getErrorCode() == 0xFF) { // invalid data
                    ADLog.d(TAG, "get invalid Error data (0xff)");
                }
                else {
                    ADLog.d(TAG, "get ADVitascanGetRecordEvent");
                    EventBus.getDefault().post(new ADVitascanGetRecordEvent(record,
                            mCurrentFetchingAdvancedRecordSN));
                }
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }

            boolean moreRecord = (mCurrentFetchingAdvancedRecordSN < ADVitascanData.advancedRecordCount ) ? true : false;
            boolean moreErrRecord = (mCurrentFetchingErrAdvancedRecordSN < ADVitascanData.advancedErrRecordCount ) ? true : false;
            if (moreErrRecord &&
                    (
                            (moreRecord && !bErrRecord)
                                    ||
                                    (ADVitascanData.advancedRecordCount == 0 && mCurrentFetchingErrAdvancedRecordSN < 2)
                    )) {
                // advanced error records are not fetched
            }
            else if (moreRecord)
            {
                mCurrentFetchingAdvancedRecordSN += 1;
                getDeviceAdvancedRecord(mCurrentFetchingAdvancedRecordSN);
                ADLog.d(TAG, "get ADVitascanGetAdvancedRecordEvent Normal");
            }
            else {
                ADLog.d(TAG, "setAdvancedRecordSynced finish");
                mPublicMethodExecuting = false;
                ADLog.d(TAG, "costTime " + (System.currentTimeMillis() - mStartTime));
                EventBus.getDefault().post(new ADVitascanGetAllRecordFinishEvent());
            }
        }
    }


    /**
     * Maps the 3-bit BP source field: 0 to "B", 1 to "T", 2 to "S", any other value to "E".
     */
    private String getBpResultSource( int source )
    {
        return source == 0x00 ? "B" :
                (source == 0x01 ? "T" :
                        (source == 0x02 ? "S" :
                                "E"));
    }

    /**
     * Turns the 4-bit pulse source field into letters, one per set bit from high to low: bit 3
     * "T", bit 2 "B", bit 1 "S", bit 0 "D". Example 0x0B (1011) gives "TSD"; 0 gives an empty
     * string.
     */
    private String getPulseResultSource(int source)
    {
        StringBuffer buf = new StringBuffer();

        ADLog.d(TAG, "source = " + source);

        int tmp = source / 8;
        if (tmp == 1)
        {
            buf.append("T");
            source -= 8;
        }

        if( source / 4 == 1 )
        {
            buf.append( "B" );
            source -= 4;
        }

        if( source / 2 == 1) {
            buf.append("S");
            source -= 2;
        }

        if( source == 1){
            buf.append( "D" );
        }

        String result = buf.toString();
        ADLog.d(TAG, "result = " + result);
        return result;
    }

    /**
     * Index of the last normal record requested; static, so callers read the shared counter
     * without an instance.
     */
    public static int getCurrentRecordSN() {
        return mCurrentFetchingRecordSN;
    }

    /**
     * Index of the last error record requested, read the same way.
     */
    public static int getCurrentErrRecordSN() {
        return mCurrentFetchingErrRecordSN;
    }
}
