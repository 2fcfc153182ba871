// Stand-in for the Freescan measuring device (blood pressure, ECG, pulse wave), which can't be had
// here. It speaks the byte protocol of com.cynovia.vitascan.api.ADVitascanManager and answers each
// command from the pass key, user, profile and records it holds. It knows no transport: the test
// side (device.FreescanStandIn) joins it to the app's Bluetooth socket.
package device;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class Freescan {

    /**
     * One measurement as the device stores it. errorCode 0 is a normal record, 1 to 7 a failed
     * one (E01..E07).
     */
    public static class Record {
        public int systolic, diastolic, pulse;
        public Date time;
        public int eventId, errorCode, hrvLevel, bpStatus, ptt, info;
        /** m/s, sent in tenths; 0 leaves it to the app (from ptt and height) */
        public double pwv;
        public int[] ecg = new int[0], pulseWave = new int[0], pulseWave2 = new int[0];
        public boolean synced;

        public Record(int systolic, int diastolic, int pulse, Date time) {
            this.systolic = systolic;
            this.diastolic = diastolic;
            this.pulse = pulse;
            this.time = time;
        }
    }

    public final String address;
    /** advertised name; the app lists devices whose name starts with "Freescan" */
    public String name = "Freescan";
    public String serialNumber;
    /** only "1.1" profiles name the user "USER_DUAL"; older ones carry the 5-byte user below */
    public String protocol = "1.1";
    public String user = "USER1";
    /** the pass key the app set at pairing (8 ASCII digits), null before */
    public String key;
    public int gender, unit, language, birthYear = 1960, height = 170;
    /** in 10 g */
    public int weight = 7000;
    public final List<Record> records = new ArrayList<>();
    /** advanced records: the app reads each one and its ECG, and only counts failed ones */
    public final List<Record> advancedRecords = new ArrayList<>();
    /** the six event buttons: physical event id and 72-byte image each */
    public final int[] eventIds = new int[6];
    public final byte[][] eventImages = new byte[6][72];

    private final ByteArrayOutputStream input = new ByteArrayOutputStream();
    private final int[] imageFill = new int[6];
    /**
     * record numbering (1-based) of the session the last key check opened, and of its advanced
     * records once the app counted them; null when none
     */
    private List<Record> normal, errors, advanced;

    public Freescan(String address) {
        this.address = address;
        this.serialNumber = "FS" + address.replace(":", "");
    }

    /**
     * Takes bytes the app wrote, answers every complete frame among them: 'H', LEN, LEN payload
     * bytes (17 when LEN is 0x91), checksum. A frame whose checksum fails is skipped.
     */
    public synchronized byte[] receive(byte[] data, int off, int len) {
        input.write(data, off, len);
        byte[] in = input.toByteArray();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int i = 0;
        while (i + 1 < in.length) {
            if (in[i] != 'H') {
                i++;
                continue;
            }
            int n = in[i + 1] == (byte) 0x91 ? 17 : in[i + 1] & 0xFF;
            if (i + n + 3 > in.length) {
                break;
            }
            int sum = 0;
            for (int j = i + 1; j < i + n + 3; j++) {
                sum += in[j];
            }
            if ((sum & 0xFF) != 0) {
                i++;
                continue;
            }
            byte[] reply = answer(Arrays.copyOfRange(in, i + 2, i + 2 + n));
            out.write(reply, 0, reply.length);
            i += n + 3;
        }
        input.reset();
        input.write(in, i, in.length - i);
        return out.toByteArray();
    }

    private byte[] answer(byte[] p) {
        int cmd = p[0] & 0xFF;
        if (cmd == 0x60 || cmd == 0x75) {
            // key (8 bytes), platform, user
            String sent = new String(p, 1, 8, StandardCharsets.US_ASCII);
            if (cmd == 0x60) {
                key = sent;
            } else if (!sent.equals(key)) {
                return frame(0xB1);
            }
            return profile(p[9] & 0xFF);
        }
        if (cmd == 0x71 || cmd == 0x72) {
            normal = errors = advanced = null;
            return frame(0xB0);
        }
        if (cmd == 0x50 && normal != null) {
            return advancedCount();
        }
        int sn = p.length > 1 ? p[1] & 0xFF : 0;
        List<Record> list = (cmd >= 0x37 && cmd <= 0x3A) || cmd == 0x5F ? errors
                : cmd == 0x46 || cmd == 0x47 || cmd == 0x80 ? advanced : normal;
        Record r = list != null && sn >= 1 && sn <= list.size() ? list.get(sn - 1) : null;
        if (r != null) {
            switch (cmd) {
                case 0x33:
                case 0x37:
                case 0x46:
                    return record(cmd, r);
                case 0x35:
                case 0x38:
                case 0x47:
                    return samples(cmd, r.ecg);
                case 0x36:
                case 0x39:
                    return samples(cmd, r.pulseWave);
                case 0x3A:
                    return samples(cmd, r.pulseWave2);
                case 0x62:
                case 0x5F:
                case 0x80:
                    r.synced = true;
                    return frame(0xB0);
            }
        }
        if (normal != null && cmd >= 0x64 && cmd <= 0x69) {
            eventIds[cmd - 0x64] = sn;
            imageFill[cmd - 0x64] = 0;
            return frame(0xB0);
        }
        if (normal != null && cmd >= 0x6A && cmd <= 0x6F) {
            int b = cmd - 0x6A, n = Math.min(p.length - 1, 72 - imageFill[b]);
            System.arraycopy(p, 1, eventImages[b], imageFill[b], n);
            imageFill[b] += n;
            return frame(0xB0);
        }
        // not paired in this session, no such record, or a command this device doesn't serve
        return frame(0xB4);
    }

    /**
     * Opens a session: numbers the records not yet synced and answers with the profile. The error
     * counts E01..E07 are counted over every record held; a "1.1" profile for the classic
     * platform (0x33) carries only E01..E06.
     */
    private byte[] profile(int platform) {
        normal = new ArrayList<>();
        errors = new ArrayList<>();
        int[] errorCounts = new int[7];
        for (Record r : records) {
            if (r.errorCode >= 1 && r.errorCode <= 7) {
                errorCounts[r.errorCode - 1]++;
            }
            if (!r.synced) {
                (r.errorCode == 0 ? normal : errors).add(r);
            }
        }
        boolean v11 = protocol.equals("1.1");
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        ascii(b, protocol, 3);
        put(b, normal.size(), errors.size(), gender, unit, language, birthYear >> 8, birthYear,
                height, weight >> 8, weight);
        ascii(b, name, v11 ? name.length() + 1 : 13);
        for (int i = 0; i < (v11 && platform == 0x33 ? 6 : 7); i++) {
            put(b, errorCounts[i] >> 8, errorCounts[i]);
        }
        ascii(b, serialNumber, 20);
        if (!v11) {
            ascii(b, user, 5);
        }
        return frame(0xB5, b.toByteArray());
    }

    /** Numbers the advanced records not yet synced; answers their count and that of failed ones. */
    private byte[] advancedCount() {
        advanced = new ArrayList<>();
        List<Record> failed = new ArrayList<>();
        for (Record r : advancedRecords) {
            if (!r.synced) {
                (r.errorCode == 0 ? advanced : failed).add(r);
            }
        }
        return frame(0x50, (byte) advanced.size(), (byte) failed.size());
    }

    private byte[] record(int opcode, Record r) {
        Calendar c = Calendar.getInstance();
        c.setTime(r.time);
        int year = c.get(Calendar.YEAR), pwv = (int) Math.round(r.pwv * 10);
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        put(b, r.systolic, r.diastolic, r.pulse, year - 2000, c.get(Calendar.MONTH) + 1,
                c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE),
                r.synced ? 1 : 0, r.errorCode, r.eventId, r.hrvLevel, r.bpStatus, r.ptt >> 8, r.ptt,
                gender, year - birthYear, weight / 100, height, r.info, pwv, pwv == 0 ? 0 : 10);
        return frame(opcode, b.toByteArray());
    }

    /** 16-bit samples, big-endian, all in one frame */
    private static byte[] samples(int opcode, int[] samples) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int s : samples) {
            put(b, s >> 8, s);
        }
        return frame(opcode, b.toByteArray());
    }

    /**
     * 'H', 2-byte length (opcode + data), opcode, data, checksum making length to data sum to 0.
     */
    private static byte[] frame(int opcode, byte... data) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int length = data.length + 1;
        put(b, 'H', length >> 8, length, opcode);
        b.write(data, 0, data.length);
        int sum = 0;
        for (byte x : Arrays.copyOfRange(b.toByteArray(), 1, b.size())) {
            sum += x;
        }
        put(b, -sum);
        return b.toByteArray();
    }

    private static void put(ByteArrayOutputStream b, int... bytes) {
        for (int x : bytes) {
            b.write(x);
        }
    }

    /** text in a field of the given size, padded with NUL */
    private static void ascii(ByteArrayOutputStream b, String text, int size) {
        byte[] field = Arrays.copyOf(text.getBytes(StandardCharsets.US_ASCII), size);
        b.write(field, 0, size);
    }
}
