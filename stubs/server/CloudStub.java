/*
 * Stand-in for the app's own cloud web service (the hosts in WebClient.getWebServiceUrl), written
 * from the app's calls: plain HTTP on 127.0.0.1, every path under /App/, storage kept for the run
 * (accounts, tokens, records keyed by synched_id, profiles, shares, questionnaires, notification
 * states, vendor bindings). What only the service's operators write (data policy, FAQ, latest app
 * version, notifications, the demo user) comes from operator-data.json next to this file or from setOperatorData.
 * Point the app at it with the system property "freescan.server.url" (setAsAppServer does that).
 *
 * Its findings on each uploaded normal record (error_code 0), from the ECG (250 samples a second,
 * as the app's waveform page shows 1000 of them over 4 s) and the heart rate (hr) that the app sent:
 * R peaks are the samples of the filtered ECG, its first and last half filter length left out, that
 * pass half its highest value there and are the highest within 0.2 s either side. afib is true when
 * their intervals are irregular: the mean difference between successive intervals is over 10% of
 * the mean interval. arrhythmia is 1 (bradycardia) when hr is below 60 a minute, 2 (tachycardia)
 * above 100, else 0; 3 (others) is never found. With fewer than three R peaks there are neither.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quadalia.freescan.algorithm.dsp.fir.Fir;
import com.quadalia.freescan.algorithm.dsp.fir.FirCoefs;
import com.quadalia.freescan.util.StringCompressor;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class CloudStub {

    public static final String SERVER_URL_PROPERTY = "freescan.server.url";
    public static final String OPERATOR_DATA_FILE = "stubs/server/operator-data.json";

    static class Account {
        String accountUid, email, passwd, userName, provider, authId, deviceId, regId;
        String userId, headIcon, birthday, gender;
        float height, weight;
        int dataPolicyVersion, questionnaireVersion;
        JsonObject questionnaire;
        Set<String> readMsgIds = new HashSet<>(), deletedMsgIds = new HashSet<>();
    }

    /** One request: query and form/JSON fields by name; json holds a JSON or decompressed body. */
    static class Req {
        final Map<String, String> p = new HashMap<>();
        JsonObject json;
        Account account;

        String get(String name) {
            return p.get(name);
        }
    }

    private final Gson gson = new Gson();
    private final HttpServer http;
    private JsonObject operatorData;

    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Account> tokens = new HashMap<>();
    /** owner accountUid -> synched_id -> record, in upload order */
    private final Map<String, LinkedHashMap<String, JsonObject>> records = new HashMap<>();
    private final Set<String> removedRecords = new HashSet<>();
    /** accountUid -> the accounts it shares its records to */
    private final Map<String, Set<String>> sharesTo = new HashMap<>();
    /** vendorId + "/" + vendorUserId -> accountUid */
    private final Map<String, String> vendorBindings = new HashMap<>();
    private final List<JsonObject> errorStatistics = new ArrayList<>();
    private long lastSynchedAt;

    public CloudStub(int port, JsonObject operatorData) throws IOException {
        this.operatorData = operatorData;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        http.createContext("/App/", this::handle);
        http.start();
    }

    /** Starts on 127.0.0.1 (port 0 = any free port) with the operator data file. */
    public static CloudStub start(int port) throws IOException {
        return new CloudStub(port, readOperatorData(new FileInputStream(OPERATOR_DATA_FILE)));
    }

    public static JsonObject readOperatorData(InputStream in) throws IOException {
        try (Reader reader = new InputStreamReader(in, "UTF-8")) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }

    public synchronized void setOperatorData(JsonObject operatorData) {
        this.operatorData = operatorData;
    }

    public synchronized JsonObject getOperatorData() {
        return operatorData;
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    /** Points the app (WebClient.getWebServiceUrl) at this server. */
    public void setAsAppServer() {
        System.setProperty(SERVER_URL_PROPERTY, getBaseUrl());
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        CloudStub stub = args.length > 1
                ? new CloudStub(port, readOperatorData(new FileInputStream(args[1]))) : start(port);
        System.out.println("Stand-in cloud server at " + stub.getBaseUrl()
                + " (start the app with -D" + SERVER_URL_PROPERTY + "=" + stub.getBaseUrl() + ")");
    }

    // ---- transport -------------------------------------------------------------------------

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().substring("/App/".length());
            byte[] body = readAll(ex.getRequestBody());
            Req req = new Req();
            parseForm(req, ex.getRequestURI().getRawQuery());
            if (body.length > 0) {
                String text = path.endsWith("Compress") ? StringCompressor.decompress(body) : new String(body, "UTF-8");
                if (text.trim().startsWith("{")) {
                    req.json = JsonParser.parseString(text).getAsJsonObject();
                    for (Map.Entry<String, JsonElement> e : req.json.entrySet()) {
                        if (e.getValue().isJsonPrimitive()) {
                            req.p.put(e.getKey(), e.getValue().getAsString());
                        }
                    }
                } else {
                    parseForm(req, text);
                }
            }
            if (path.equals("getHeadIcon")) {
                headIcon(ex, req);
                return;
            }
            JsonObject reply;
            synchronized (this) {
                reply = answer(path, req);
            }
            byte[] out = gson.toJson(reply).getBytes("UTF-8");
            if (path.equals("DownloadBpRecordsCompress")) {
                out = StringCompressor.compress(gson.toJson(reply));
            }
            send(ex, 200, "application/json; charset=UTF-8", out);
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 200, "application/json; charset=UTF-8",
                    gson.toJson(error(-1, String.valueOf(e))).getBytes("UTF-8"));
        }
    }

    private static void parseForm(Req req, String text) throws IOException {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            req.p.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] out) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    // ---- envelopes: rc/msg (and retMsg) with the payload under Data and data ----------------

    private static JsonObject error(int rc, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("rc", rc);
        o.addProperty("msg", msg);
        o.addProperty("retMsg", msg);
        return o;
    }

    private static JsonObject ok(JsonElement data) {
        JsonObject o = error(0, "");
        if (data != null) {
            o.add("Data", data);
            o.add("data", data);
        }
        return o;
    }

    /** The caller's account by its token (null after -2), refusing data calls on an old policy. */
    private JsonObject authorize(Req req, boolean needsPolicy) {
        req.account = tokens.get(req.get("token"));
        if (req.account == null) {
            return error(-2, "token expired");
        }
        if (needsPolicy && req.account.dataPolicyVersion < policyVersion()) {
            return error(-9, "data policy expired");
        }
        return null;
    }

    // ---- the paths ------------------------------------------------------------------------

    private JsonObject answer(String path, Req req) throws IOException {
        switch (path) {
            case "ApplyQuadalia":
                return applyQuadalia(req);
            case "LoginWithQuadalia":
                return login(req, findAccount("quadalia", req.get("email")), req.get("passwd"));
            case "LoginWith3rdParty":
                return loginWith3rdParty(req);
            case "ForgotPassword":
                return findAccount("quadalia", req.get("email")) == null
                        ? error(-5, "email not signed up") : ok(null);
            case "isVendorUserRegistered":
                return isVendorUserRegistered(req);
            case "bindQuadaliaUser":
                return bindVendorUser(req, accounts.get(req.get("accountUid")));
            case "getDataPolicy":
                return dataPolicy(req);
            case "GetFAQ": {
                JsonObject o = ok(null);
                o.addProperty("content", byLanguage(operatorData.getAsJsonObject("faq"), req.get("language")));
                return o;
            }
            case "GetLatestAppVersion": {
                JsonObject o = ok(null);
                o.add("latestAppVersion", operatorData.get("latestAppVersion"));
                return o;
            }
            case "message/getNotifiesList":
                return notifications(accounts.get(req.get("accountUid")), req.get("latestMsgDate"));
            case "message/updateUserNotifiesStatus":
                return updateNotifications(accounts.get(req.get("accountUid")), req);
            default:
                break;
        }
        boolean needsPolicy = !path.equals("refreshGCMRegId") && !path.equals("acceptDataPolicy")
                && !path.equals("logout") && !path.equals("GetAccountSimpleInfo")
                && !path.equals("UpdateProfile") && !path.equals("UploadBpProfile");
        JsonObject refused = authorize(req, needsPolicy);
        if (refused != null) {
            return refused;
        }
        Account me = req.account;
        switch (path) {
            case "logout":
                tokens.remove(req.get("token"));
                return ok(null);
            case "refreshGCMRegId":
                me.regId = req.get("regId");
                return ok(null);
            case "acceptDataPolicy":
                me.dataPolicyVersion = Integer.parseInt(req.get("dataPolicyVersion"));
                return ok(null);
            case "GetAccountSimpleInfo":
                return ok(accountInfo(me));
            case "UploadBpProfile":
                me.birthday = req.get("birthday");
                me.gender = req.get("gender");
                me.height = Float.parseFloat(req.get("height"));
                me.weight = Float.parseFloat(req.get("weight"));
                return ok(null);
            case "UpdateProfile":
                return updateProfile(me, req);
            case "UploadErrorStatistics":
                for (JsonElement e : req.json.getAsJsonArray("data")) {
                    e.getAsJsonObject().addProperty("accountUid", me.accountUid);
                    errorStatistics.add(e.getAsJsonObject());
                }
                return ok(null);
            case "UploadBpRecordsCompress":
                return uploadRecords(me, req.json.getAsJsonArray("data"));
            case "UploadBpRecord":
                return uploadRecords(me, formRecord(req));
            case "UpdateRecordsCompress":
                return updateRecords(me, req.json.getAsJsonArray("data"));
            case "UpdateBpRecord":
                return updateRecords(me, formRecord(req));
            case "DeleteRecordsCompress":
                return deleteRecords(me, req.json.getAsJsonArray("data"));
            case "DeleteBpRecord":
                return deleteRecords(me, formRecord(req));
            case "GetBpRecordCount":
                return recordCount(me, req.get("accountUid"));
            case "DownloadBpRecordsCompress":
                return recordPage(me, req, false);
            case "DownloadMetaBpRecords":
                return recordPage(me, req, true);
            case "GetProcessedWave":
                return processedWave(me, req.get("synchedId"));
            case "GetProcessedRecordInfo":
                return processedRecordInfo(me, req.get("synchedId"));
            case "GetProcessedRecordInfoList": {
                JsonArray list = new JsonArray();
                for (JsonElement id : req.json.getAsJsonArray("sync_id_list")) {
                    JsonObject r = readableRecord(me, id.getAsString());
                    if (r != null) {
                        list.add(processedRecord(r));
                    }
                }
                return ok(list);
            }
            case "SearchUserId2":
                for (Account a : accounts.values()) {
                    if (a.userId != null && a.userId.equals(req.get("userId"))) {
                        return ok(friendDetail(a));
                    }
                }
                return error(-10, "no such user ID");
            case "AddShare":
                return addShare(me, accounts.get(req.get("shareToAccountUid")));
            case "DeleteShare":
                sharesOf(me.accountUid).remove(req.get("shareToAccountUid"));
                return ok(null);
            case "DeleteShareToMe":
                sharesOf(req.get("shareToAccountUid")).remove(me.accountUid);
                return ok(null);
            case "GetSimpleShareToFriendList": {
                JsonArray list = new JsonArray();
                for (String uid : sharesOf(me.accountUid)) {
                    list.add(friendDetail(accounts.get(uid)));
                }
                return ok(list);
            }
            case "GetSimpleShareToMeList": {
                // the operator's demo user shares with everyone (ShareMeFragment's empty-list button)
                JsonArray list = new JsonArray();
                list.add(operatorData.getAsJsonObject("demo").deepCopy());
                for (Account a : accounts.values()) {
                    if (sharesOf(a.accountUid).contains(me.accountUid)) {
                        list.add(friendDetail(a));
                    }
                }
                return ok(list);
            }
            case "getUserArterialAgeQuestionaire":
                return ok(me.questionnaire);
            case "UploadArterialAgeQuestionnaire":
                return uploadQuestionnaire(me, req);
            default:
                return error(-1, "unknown path " + path);
        }
    }

    // ---- accounts -------------------------------------------------------------------------

    private Account findAccount(String provider, String key) {
        for (Account a : accounts.values()) {
            if (a.provider.equals(provider)
                    && key != null && key.equalsIgnoreCase(provider.equals("quadalia") ? a.email : a.authId)) {
                return a;
            }
        }
        return null;
    }

    private Account newAccount(String provider, String email, String userName) {
        Account a = new Account();
        a.accountUid = UUID.randomUUID().toString().replace("-", "");
        a.provider = provider;
        a.email = email;
        a.userName = userName;
        a.dataPolicyVersion = policyVersion();
        accounts.put(a.accountUid, a);
        return a;
    }

    private JsonObject applyQuadalia(Req req) {
        String email = req.get("email");
        if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return error(-12, "invalid email address");
        }
        if (findAccount("quadalia", email) != null) {
            return error(-3, "email signed up already");
        }
        newAccount("quadalia", email, req.get("userName")).passwd = req.get("passwd");
        return ok(null);
    }

    private JsonObject loginWith3rdParty(Req req) {
        Account a = findAccount(req.get("provider"), req.get("authId"));
        if (a == null) {
            a = newAccount(req.get("provider"), req.get("email"), req.get("userName"));
            a.authId = req.get("authId");
        }
        return login(req, a, a.passwd);
    }

    /** Checks the password, the device and a vendor binding, then issues the account's one token. */
    private JsonObject login(Req req, Account a, String passwd) {
        if (a == null || a.passwd != null && !a.passwd.equals(passwd)) {
            return error(-4, "account or password error");
        }
        String deviceId = req.get("deviceId");
        JsonObject user = new JsonObject();
        if (a.deviceId != null && !a.deviceId.equals(deviceId) && !"1".equals(req.get("forceLogin"))) {
            user.addProperty("diffDevice", true);
            return ok(user);
        }
        if (req.get("vendorId") != null && !req.get("vendorId").isEmpty()) {
            JsonObject refused = bindVendorUser(req, a);
            if (refused.get("rc").getAsInt() != 0) {
                return refused;
            }
        }
        a.deviceId = deviceId;
        a.regId = req.get("regId");
        tokens.values().remove(a);
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, a);
        user = accountInfo(a);
        user.addProperty("msTokenId", token);
        user.addProperty("dataPolicyVersion", a.dataPolicyVersion);
        user.addProperty("latestDataPolicyVersion", policyVersion());
        user.addProperty("birthYear", a.birthday);
        user.addProperty("normalCount", normalRecords(a.accountUid).size());
        return ok(user);
    }

    private JsonObject isVendorUserRegistered(Req req) {
        String key = req.get("vendorId") + "/" + req.get("vendorUserId");
        Account a = accounts.get(vendorBindings.get(key));
        if (a == null && "1".equals(req.get("autoCreate"))) {
            a = newAccount(req.get("vendorId"), "", req.get("vendorUserId"));
            a.authId = req.get("vendorUserId");
            vendorBindings.put(key, a.accountUid);
        }
        JsonObject info = new JsonObject();
        info.addProperty("authId", a == null || a.authId == null ? "" : a.authId);
        info.addProperty("email", a == null ? "" : a.email);
        info.addProperty("password", a == null || a.passwd == null ? "" : a.passwd);
        info.addProperty("provider", a == null ? "" : a.provider);
        info.addProperty("userName", a == null ? "" : a.userName);
        info.addProperty("accountUid", a == null ? "" : a.accountUid);
        info.addProperty("bindingCondition", a == null ? 1 : 3);
        return ok(info);
    }

    private JsonObject bindVendorUser(Req req, Account a) {
        if (a == null) {
            return error(-10, "no such account");
        }
        String key = req.get("vendorId") + "/" + req.get("vendorUserId");
        String bound = vendorBindings.get(key);
        if (bound != null && !bound.equals(a.accountUid)) {
            return error(-16, "vendor user bound to another account");
        }
        vendorBindings.put(key, a.accountUid);
        return ok(null);
    }

    private JsonObject accountInfo(Account a) {
        JsonObject o = friendDetail(a);
        o.addProperty("provider", a.provider);
        o.addProperty("weight", a.weight);
        o.addProperty("height", a.height);
        o.addProperty("dataPolicyVer", a.dataPolicyVersion);
        o.addProperty("arterialAgeQuestionnaireVer", a.questionnaireVersion);
        o.add("latestQuestionnaireVer", operatorData.get("latestQuestionnaireVer"));
        return o;
    }

    private JsonObject updateProfile(Account me, Req req) {
        String userId = req.get("userId");
        for (Account a : accounts.values()) {
            if (a != me && userId != null && !userId.isEmpty() && userId.equals(a.userId)) {
                return error(-15, "user ID is used");
            }
        }
        me.userId = userId;
        me.userName = req.get("userName");
        me.headIcon = req.get("headIcon");
        return ok(null);
    }

    private void headIcon(HttpExchange ex, Req req) throws IOException {
        Account a;
        synchronized (this) {
            a = accounts.get(req.get("accountUid"));
        }
        if (a == null || a.headIcon == null || a.headIcon.isEmpty()) {
            send(ex, 404, "text/plain", new byte[0]);
        } else {
            send(ex, 200, "image/jpeg", Base64.getMimeDecoder().decode(a.headIcon));
        }
    }

    private JsonObject friendDetail(Account a) {
        JsonObject o = new JsonObject();
        o.addProperty("accountUid", a.accountUid);
        o.addProperty("userName", a.userName);
        o.addProperty("userId", a.userId);
        o.addProperty("headIcon", a.headIcon);
        o.addProperty("birthday", a.birthday);
        o.addProperty("gender", a.gender);
        o.addProperty("email", a.email);
        String fw = null;
        for (JsonObject r : recordsOf(a.accountUid).values()) {
            fw = r.has("fw_version") ? r.get("fw_version").getAsString() : fw;
        }
        o.addProperty("fwVersion", fw);
        o.addProperty("vivo", fw != null && fw.startsWith("G"));
        return o;
    }

    // ---- sharing --------------------------------------------------------------------------

    private Set<String> sharesOf(String accountUid) {
        Set<String> set = sharesTo.get(accountUid);
        if (set == null) {
            set = new LinkedHashSet<>();
            sharesTo.put(accountUid, set);
        }
        return set;
    }

    private JsonObject addShare(Account me, Account to) {
        if (to == null) {
            return error(-10, "no such user");
        }
        if (to == me) {
            return error(-23, "cannot share data to yourself");
        }
        if (!sharesOf(me.accountUid).add(to.accountUid)) {
            return error(-22, "already shared to this person");
        }
        return ok(null);
    }

    private boolean canRead(Account me, String ownerUid) {
        return me.accountUid.equals(ownerUid) || sharesOf(ownerUid).contains(me.accountUid)
                || ownerUid.equals(operatorData.getAsJsonObject("demo").get("accountUid").getAsString());
    }

    // ---- records --------------------------------------------------------------------------

    private LinkedHashMap<String, JsonObject> recordsOf(String accountUid) {
        LinkedHashMap<String, JsonObject> map = records.get(accountUid);
        if (map == null) {
            map = new LinkedHashMap<>();
            records.put(accountUid, map);
        }
        return map;
    }

    /** The single-record form of UploadBpRecord/UpdateBpRecord/DeleteBpRecord as one JSON record. */
    private JsonArray formRecord(Req req) {
        JsonObject r = new JsonObject();
        for (Map.Entry<String, String> e : req.p.entrySet()) {
            r.addProperty(e.getKey(), e.getValue());
        }
        JsonArray list = new JsonArray();
        list.add(r);
        return list;
    }

    private JsonObject uploadRecords(Account me, JsonArray data) {
        LinkedHashMap<String, JsonObject> mine = recordsOf(me.accountUid);
        JsonArray synched = new JsonArray();
        for (JsonElement e : data) {
            JsonObject r = e.getAsJsonObject();
            String id = r.get("synched_id").getAsString();
            r.remove("token");
            r.addProperty("account_uid", me.accountUid);
            lastSynchedAt = Math.max(System.currentTimeMillis(), lastSynchedAt + 1);
            r.addProperty("synched_at", String.valueOf(lastSynchedAt));
            mine.remove(id);
            mine.put(id, r);
            removedRecords.remove(id);
            process(me, r);
            JsonObject simple = processedRecord(r);
            simple.addProperty("synched_at", r.get("synched_at").getAsString());
            simple.add("pwv", r.get("pwv"));
            simple.add("arterialAgeSmoothed", r.get("arterialAgeSmoothed"));
            simple.add("arterialAgeNotSmoothed", r.get("arterialAgeNotSmoothed"));
            synched.add(simple);
        }
        return ok(synched);
    }

    /**
     * What the service computes from an uploaded record: the filtered ECG, the findings (see the
     * header) and the arterial ages.
     */
    private void process(Account me, JsonObject r) {
        int[] ecg = ints(r.has("ecg_data") ? r.get("ecg_data").getAsString() : "");
        if (ecg.length > FirCoefs.Bpf_067_40.length) {
            double[] in = new double[ecg.length];
            for (int i = 0; i < ecg.length; i++) {
                in[i] = ecg[i];
            }
            double[] out = new Fir(FirCoefs.Bpf_067_40).getAlignOutputBlock(in);
            for (int i = 0; i < ecg.length; i++) {
                ecg[i] = (int) Math.round(out[i]);
            }
            if (r.get("error_code").getAsInt() == 0) {
                findings(r, ecg);
            }
        }
        r.addProperty("processedEcg", Arrays.toString(ecg));
        r.addProperty("processedPulse", Arrays.toString(ints(
                r.has("pulsewave_data") ? r.get("pulsewave_data").getAsString() : "")));
        r.addProperty("ecgStartPoint", 0);
        r.addProperty("ecgPlotVersion", "Bpf_067_40");
        arterialAges(me, r);
    }

    /** afib and arrhythmia of a record by the rule in the header, from its filtered ECG. */
    private static void findings(JsonObject r, int[] ecg) {
        int edge = FirCoefs.Bpf_067_40.length / 2, window = 50, highest = 0;
        for (int i = edge; i < ecg.length - edge; i++) {
            highest = Math.max(highest, ecg[i]);
        }
        List<Integer> peaks = new ArrayList<>();
        for (int i = edge; i < ecg.length - edge; i++) {
            boolean peak = ecg[i] > highest / 2;
            for (int j = i - window; peak && j <= i + window; j++) {
                peak = j < 0 || j >= ecg.length || ecg[j] < ecg[i] || (ecg[j] == ecg[i] && j >= i);
            }
            if (peak) {
                peaks.add(i);
            }
        }
        if (peaks.size() < 3) {
            return;
        }
        double intervals = 0, differences = 0;
        for (int k = 1; k < peaks.size(); k++) {
            intervals += peaks.get(k) - peaks.get(k - 1);
            if (k > 1) {
                differences += Math.abs(peaks.get(k) - 2 * peaks.get(k - 1) + peaks.get(k - 2));
            }
        }
        r.addProperty("afib", differences / (peaks.size() - 2) > 0.1 * intervals / (peaks.size() - 1));
        int hr = r.get("hr").getAsInt();
        r.addProperty("arrhythmia", hr < 60 ? 1 : hr > 100 ? 2 : 0);
    }

    /** Not smoothed: the record's own artery age; smoothed: the mean over the owner's last five. */
    private void arterialAges(Account me, JsonObject r) {
        int age = r.get("artery_age").getAsInt();
        if (age <= 0) {
            r.addProperty("arterialAgeSmoothed", "NONE");
            return;
        }
        List<Integer> ages = new ArrayList<>();
        for (JsonObject o : recordsOf(me.accountUid).values()) {
            if (o.get("error_code").getAsInt() == 0 && o.get("artery_age").getAsInt() > 0) {
                ages.add(o.get("artery_age").getAsInt());
            }
            if (o == r) {
                break;
            }
        }
        double sum = 0;
        List<Integer> last = ages.subList(Math.max(0, ages.size() - 5), ages.size());
        for (int a : last) {
            sum += a;
        }
        long smoothed = Math.round(sum / last.size());
        r.addProperty("arterialAgeNotSmoothed", (double) age);
        r.addProperty("arterialAgeSmoothed", smoothed > 85 ? ">85"
                : String.valueOf(smoothed));
    }

    private static int[] ints(String text) {
        String s = text.replace("[", "").replace("]", "").trim();
        if (s.isEmpty()) {
            return new int[0];
        }
        String[] parts = s.split(",");
        int[] values = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            values[i] = Integer.parseInt(parts[i].trim());
        }
        return values;
    }

    private JsonObject updateRecords(Account me, JsonArray data) {
        for (JsonElement e : data) {
            JsonObject r = recordsOf(me.accountUid).get(e.getAsJsonObject().get("synched_id").getAsString());
            if (r != null) {
                r.add("note", e.getAsJsonObject().get("note"));
                r.add("event_id", e.getAsJsonObject().get("event_id"));
            }
        }
        return ok(null);
    }

    private JsonObject deleteRecords(Account me, JsonArray data) {
        for (JsonElement e : data) {
            String id = e.getAsJsonObject().get("synched_id").getAsString();
            if (recordsOf(me.accountUid).remove(id) != null) {
                removedRecords.add(id);
            }
        }
        return ok(null);
    }

    private List<JsonObject> normalRecords(String ownerUid) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject r : recordsOf(ownerUid).values()) {
            if (r.get("error_code").getAsInt() == 0) {
                list.add(r);
            }
        }
        return list;
    }

    private JsonObject recordCount(Account me, String ownerUid) {
        if (!canRead(me, ownerUid)) {
            return error(-11, "permission denied");
        }
        JsonObject count = new JsonObject();
        count.addProperty("bp_total", normalRecords(ownerUid).size());
        return ok(count);
    }

    /** Records begin..end (inclusive, clamped) of the owner; meta pages leave out the waves. */
    private JsonObject recordPage(Account me, Req req, boolean meta) {
        String ownerUid = req.get("accountUid");
        if (!canRead(me, ownerUid)) {
            return error(-11, "permission denied");
        }
        List<JsonObject> all = normalRecords(ownerUid);
        int begin = Math.max(0, Integer.parseInt(req.get("begin")));
        int end = Math.min(all.size() - 1, Integer.parseInt(req.get("end")));
        JsonArray page = new JsonArray();
        for (int i = begin; i <= end; i++) {
            JsonObject r = all.get(i).deepCopy();
            if (meta) {
                for (String wave : new String[]{"ecg_data", "pulsewave_data", "pulsewave_data2",
                        "processedEcg", "processedPulse"}) {
                    r.remove(wave);
                }
            }
            page.add(r);
        }
        return ok(page);
    }

    private JsonObject readableRecord(Account me, String synchedId) {
        for (Map.Entry<String, LinkedHashMap<String, JsonObject>> e : records.entrySet()) {
            JsonObject r = e.getValue().get(synchedId);
            if (r != null && canRead(me, e.getKey())) {
                return r;
            }
        }
        return null;
    }

    private JsonObject processedRecord(JsonObject r) {
        JsonObject o = new JsonObject();
        for (String key : new String[]{"synched_id", "processedEcg", "processedPulse", "ecgPlotVersion",
                "pwvPulseStartPoint", "pwvPulseLength", "arrhythmia", "afib", "ecg_data", "ecgStartPoint"}) {
            if (r.has(key)) {
                o.add(key, r.get(key));
            }
        }
        return o;
    }

    private JsonObject processedWave(Account me, String synchedId) {
        JsonObject r = recordsOf(me.accountUid).get(synchedId);
        if (r == null) {
            return error(-19, "record is removed");
        }
        JsonObject o = ok(null);
        o.add("ecgData", gson.toJsonTree(ints(r.get("processedEcg").getAsString())));
        o.add("pulseData", gson.toJsonTree(ints(r.get("processedPulse").getAsString())));
        return o;
    }

    private JsonObject processedRecordInfo(Account me, String synchedId) {
        JsonObject r = readableRecord(me, synchedId);
        if (r == null) {
            return removedRecords.contains(synchedId) ? error(-19, "record is removed")
                    : error(-11, "permission denied");
        }
        return ok(processedRecord(r));
    }

    // ---- questionnaire --------------------------------------------------------------------

    private JsonObject uploadQuestionnaire(Account me, Req req) {
        JsonObject q = new JsonObject();
        q.addProperty("cholesterol", Float.parseFloat(req.get("cholesterol")));
        q.addProperty("hdl", Float.parseFloat(req.get("hdl")));
        q.addProperty("smoke", Boolean.parseBoolean(req.get("smoke")) ? "Y" : "N");
        q.addProperty("diabetic", Boolean.parseBoolean(req.get("diabetic")) ? "Y" : "N");
        q.addProperty("hypertension_treatment", Boolean.parseBoolean(req.get("hypertensionTreatment")) ? "Y" : "N");
        q.addProperty("cholesterolUnit", req.get("cholesterolUnit"));
        q.addProperty("hdlUnit", req.get("hdlUnit"));
        q.addProperty("ethnicity", req.get("ethnicity"));
        me.questionnaire = q;
        me.questionnaireVersion = Integer.parseInt(req.get("version"));
        JsonObject result = new JsonObject();
        result.addProperty("questionnaireVersion", me.questionnaireVersion);
        result.addProperty("syncId", "");
        List<JsonObject> normal = normalRecords(me.accountUid);
        if (!normal.isEmpty()) {
            JsonObject latest = normal.get(normal.size() - 1);
            arterialAges(me, latest);
            result.add("syncId", latest.get("synched_id"));
            result.add("arterialAgeNotSmoothed", latest.get("arterialAgeNotSmoothed"));
            result.add("arterialAgeSmoothed", latest.get("arterialAgeSmoothed"));
        }
        return ok(result);
    }

    // ---- operator content -----------------------------------------------------------------

    private int policyVersion() {
        return operatorData.getAsJsonObject("dataPolicy").get("ver").getAsInt();
    }

    /** The text for "lang-country", else for "lang", else the first one. */
    private static String byLanguage(JsonObject texts, String language) {
        String lang = language == null ? "" : language.toLowerCase();
        if (texts.has(lang)) {
            return texts.get(lang).getAsString();
        }
        String prefix = lang.split("[-_]")[0];
        if (texts.has(prefix)) {
            return texts.get(prefix).getAsString();
        }
        return texts.entrySet().iterator().next().getValue().getAsString();
    }

    private JsonObject dataPolicy(Req req) {
        JsonObject policy = operatorData.getAsJsonObject("dataPolicy");
        JsonObject o = ok(null);
        o.addProperty("content", byLanguage(policy.getAsJsonObject("content"), req.get("language")));
        o.addProperty("ver", policy.get("ver").getAsInt());
        return o;
    }

    /** The operator's notifications for this account (by e-mail, or for all), newer than latest. */
    private JsonObject notifications(Account a, String latestMsgDate) {
        if (a == null) {
            return error(-10, "no such account");
        }
        long latest = latestMsgDate == null || latestMsgDate.isEmpty() ? 0 : Long.parseLong(latestMsgDate);
        JsonArray list = new JsonArray();
        for (JsonElement e : operatorData.getAsJsonArray("notifications")) {
            JsonObject n = e.getAsJsonObject().deepCopy();
            String to = n.has("to") ? n.remove("to").getAsString() : "";
            String id = n.get("msgId").getAsString();
            if ((to.isEmpty() || to.equalsIgnoreCase(a.email)) && !a.deletedMsgIds.contains(id)
                    && n.get("createTimestamp").getAsLong() > latest) {
                n.addProperty("read", a.readMsgIds.contains(id) ? "Y" : "N");
                list.add(n);
            }
        }
        return ok(list);
    }

    private JsonObject updateNotifications(Account a, Req req) {
        if (a == null) {
            return error(-10, "no such account");
        }
        a.deletedMsgIds.addAll(idList(req.get("deleteMsgId")));
        a.readMsgIds.addAll(idList(req.get("readMsgId")));
        return ok(null);
    }

    /** "[id1,id2]" as the app sends it. */
    private static List<String> idList(String text) {
        List<String> ids = new ArrayList<>();
        String s = text == null ? "" : text.replace("[", "").replace("]", "");
        for (String id : s.split(",")) {
            if (!id.trim().isEmpty()) {
                ids.add(id.trim());
            }
        }
        return ids;
    }
}
