/*
 * Wraps the app's web service in one method per operation: each builds a form or query from its
 * argument and stored preferences, sends it through a shared HttpUtil to a base URL from
 * getWebServiceUrl, and turns the JSON reply into a TOpResult or a response value object. Most
 * form posts go through getMsServiceResult, which reports a transport failure as code 1000 and
 * otherwise passes on the parser's error code and message. Login, vendor-check and record-count
 * calls follow the same flow with their own parsers. Bulk record calls post one JSON string
 * through postCompressStringForm and let exceptions escape instead of wrapping them. The resolved
 * base URL is cached in static fields shared by every instance, and a cookie string is kept per
 * instance.
 */
package com.quadalia.freescan.network;

import android.os.Build;
import android.util.Log;
import android.webkit.URLUtil;

import com.cynovia.api.bluetooth.ADLog;
import com.quadalia.freescan.gcm.vo.GCMInfoVo;
import com.quadalia.freescan.models.MeasureRecord;
import com.quadalia.freescan.models.TAuthUser;
import com.quadalia.freescan.models.TBpRecordCount;
import com.quadalia.freescan.models.TOpResult;
import com.quadalia.freescan.util.DeviceInfoUtil;
import com.quadalia.freescan.util.HttpUtil;
import com.quadalia.freescan.util.JsonUtil;
import com.quadalia.freescan.util.PreferenceHelper;
import com.quadalia.freescan.util.StringCompressor;
import com.quadalia.freescan.util.StringUtil;
import com.quadalia.freescan.vo.AuthVo;
import com.quadalia.freescan.vo.BindingVendorAccountInfoVo;
import com.quadalia.freescan.vo.MsMemberVo;
import com.quadalia.freescan.vo.VendorMappingVo;
import com.quadalia.freescan.vo.htttpresp.HttpResponseBpRecordSimpleVo;
import com.quadalia.freescan.vo.htttpresp.HttpResponseBpRecordVo;
import com.quadalia.freescan.vo.htttpresp.HttpResponseVo;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.Header;
import org.apache.http.HttpMessage;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class WebClient {
	private static final String TAG = "WebClient";
	/**
	 * Cached base URL for each region, shared across all WebClient instances; once set,
	 * getRedirectURLWithDefaultURL returns it unchanged and the default hosts are no longer
	 * checked.
	 */
	private static String redirectURLInternation = null;
	private static String redirectURLChina = null;
	
	private HttpUtil httpUtil = new HttpUtil();
	/**
	 * Cookie text built up by appendCookies and sent by setRequestCookies; the empty string means
	 * no Cookie header is added.
	 */
	String cookies = "";

	/**
	 * Posts a new account's email, password, name and the device serial, with data-policy
	 * acceptance always sent as "Y". On errCode 0 the result holds the parser's data string.
	 */
	public TOpResult<String> applyQuadalia(MsMemberVo msMemberVo) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("email", msMemberVo.getEmail()));
		params.add(new BasicNameValuePair("passwd", msMemberVo.getPasswd()));
		params.add(new BasicNameValuePair("userName", msMemberVo.getUserName()));
		params.add(new BasicNameValuePair("deviceId", Build.SERIAL));
		params.add(new BasicNameValuePair("isAcceptDataPolicy", "Y"));
		addExtraRequestParam(params);
		String url = getWebServiceUrl() + "ApplyQuadalia";
		TOpResult<String> jsr = getMsServiceResult(url, params);
		return jsr;
	}
	
	/**
	 * The vendor fields come from PreferenceHelper, not from the argument, so they carry whatever
	 * is stored when the call runs. A failed post becomes Fail(1000, transport message); otherwise
	 * errCode 0 gives Success with the parsed TAuthUser, and any other code is passed on with the
	 * server's message.
	 */
	public TOpResult<TAuthUser> loginWithMainsense(MsMemberVo msMemberVo) {
		TOpResult<TAuthUser> opResult = new TOpResult<TAuthUser>();

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("email", msMemberVo.getEmail()));
		params.add(new BasicNameValuePair("passwd", msMemberVo.getPasswd()));
		// Booleans are sent as "1" or "0", as autoCreate is below.
		params.add(new BasicNameValuePair("forceLogin", msMemberVo.isForceLogin() ? "1" : "0"));
		
		params.add(new BasicNameValuePair("deviceId", Build.SERIAL));
		params.add(new BasicNameValuePair("regId", msMemberVo.getGcmRegId()));
		
		PreferenceHelper ph = PreferenceHelper.getInstance();
		params.add(new BasicNameValuePair("vendorId", ph.getVendorId()));
		params.add(new BasicNameValuePair("vendorKey", ph.getVendorKey()));
		params.add(new BasicNameValuePair("vendorUserId", ph.getVendorUserId()));
		params.add(new BasicNameValuePair("vendorServerUrl", ph.getVendorServerUrl()));
		params.add(new BasicNameValuePair("vendorServerNamespace", ph.getVendorServerNamespace()));
		
		addExtraRequestParam(params);
		String url = getWebServiceUrl() + "LoginWithQuadalia";
		
		TOpResult<String> wcResult = httpUtil.doHttpPost(url, params);
		if (!wcResult.isSuccess()) {
			opResult.Fail(1000, wcResult.getErrMessage());
		}
		else {
			String jsonData = wcResult.getResult();
			JsAuthUserParser jsParser = new JsAuthUserParser();
			jsParser.parse(jsonData);
			if (jsParser.getErrCode() == 0) {
				opResult.Success(jsParser.getAuthUser());
			}
			else {
				opResult.Fail(jsParser.getErrCode(), jsParser.getErrMsg());
			}
		}
		
		return opResult;
	}	
	
	/**
	 * Sends the vendor mapping, including the account uid, and parses the reply with
	 * JsBindingVendorAccountInfoParser. It uses the same transport-failure and errCode handling as
	 * the login methods.
	 */
	public TOpResult<BindingVendorAccountInfoVo> isVendorUserRegistered(VendorMappingVo vendorMappingVo) {
		TOpResult<BindingVendorAccountInfoVo> opResult = new TOpResult<BindingVendorAccountInfoVo>();

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("vendorId", vendorMappingVo.getVendorId()));		
		params.add(new BasicNameValuePair("vendorKey", vendorMappingVo.getVendorKey()));
		params.add(new BasicNameValuePair("vendorUserId", vendorMappingVo.getVendorUserId()));
		params.add(new BasicNameValuePair("vendorServerUrl", vendorMappingVo.getVendorServerUrl()));
		params.add(new BasicNameValuePair("vendorServerNamespace", vendorMappingVo.getVendorServerNamespace()));
		params.add(new BasicNameValuePair("accountUid", vendorMappingVo.getAccountUid()));
		params.add(new BasicNameValuePair("autoCreate", vendorMappingVo.isAutoCreateAccount() ? "1" : "0"));		

		addExtraRequestParam(params);
		String url = getWebServiceUrl() + "isVendorUserRegistered";

		TOpResult<String> wcResult = httpUtil.doHttpPost(url, params);
		if (!wcResult.isSuccess()) {
			opResult.Fail(1000, wcResult.getErrMessage());
		}
		else {
			String jsonData = wcResult.getResult();
			JsBindingVendorAccountInfoParser jsParser = new JsBindingVendorAccountInfoParser();
			jsParser.parse(jsonData);
			if (jsParser.getErrCode() == 0) {
				opResult.Success(jsParser.getBindingVendorAccountInfo());
			}
			else {
				opResult.Fail(jsParser.getErrCode(), jsParser.getErrMsg());
			}
		}
		
		return opResult;
	}		
	
	/**
	 * Sends the same vendor mapping fields as isVendorUserRegistered but without autoCreate, and
	 * returns the generic data string from getMsServiceResult.
	 */
	public TOpResult<String> bindQuadaliaUser(VendorMappingVo vendorMappingVo) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("vendorId", vendorMappingVo.getVendorId()));		
		params.add(new BasicNameValuePair("vendorKey", vendorMappingVo.getVendorKey()));
		params.add(new BasicNameValuePair("vendorUserId", vendorMappingVo.getVendorUserId()));
		params.add(new BasicNameValuePair("vendorServerUrl", vendorMappingVo.getVendorServerUrl()));
		params.add(new BasicNameValuePair("vendorServerNamespace", vendorMappingVo.getVendorServerNamespace()));
		params.add(new BasicNameValuePair("accountUid", vendorMappingVo.getAccountUid()));

		addExtraRequestParam(params);
		
		String url = getWebServiceUrl() + "bindQuadaliaUser";
		TOpResult<String> jsr = getMsServiceResult(url, params);
		
		return jsr;
	}

	public TOpResult<String> forgotPassword(String email) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("email", email));

		addExtraRequestParam(params);
		
		String url = getWebServiceUrl() + "ForgotPassword";
		TOpResult<String> jsr = getMsServiceResult(url, params);
		
		return jsr;
	}

	/**
	 * Sends the provider and authId in place of an email and password, then adds the device,
	 * forceLogin, GCM id and stored vendor fields as loginWithMainsense does. The reply is handled
	 * the same way.
	 */
	public TOpResult<TAuthUser> loginWith3rdParty(AuthVo authVo) {
		TOpResult<TAuthUser> opResult = new TOpResult<TAuthUser>();

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("provider", authVo.getProvider()));
		params.add(new BasicNameValuePair("authId", authVo.getAuthId()));
		params.add(new BasicNameValuePair("userName", authVo.getUserName()));
		params.add(new BasicNameValuePair("email", authVo.getEmail()));
		
		params.add(new BasicNameValuePair("deviceId", Build.SERIAL));
		params.add(new BasicNameValuePair("forceLogin", authVo.isForceLogin() ? "1" : "0"));
		params.add(new BasicNameValuePair("regId", authVo.getGcmRegId()));
		
		PreferenceHelper ph = PreferenceHelper.getInstance();
		params.add(new BasicNameValuePair("vendorId", ph.getVendorId()));
		params.add(new BasicNameValuePair("vendorKey", ph.getVendorKey()));
		params.add(new BasicNameValuePair("vendorUserId", ph.getVendorUserId()));
		params.add(new BasicNameValuePair("vendorServerUrl", ph.getVendorServerUrl()));
		params.add(new BasicNameValuePair("vendorServerNamespace", ph.getVendorServerNamespace()));		
		
		addExtraRequestParam(params);
		String url = getWebServiceUrl() + "LoginWith3rdParty";
		
		TOpResult<String> wcResult = httpUtil.doHttpPost(url, params);
		if (!wcResult.isSuccess()) {
			opResult.Fail(1000, wcResult.getErrMessage());
		}
		else {
			String jsonData = wcResult.getResult();
			JsAuthUserParser jsParser = new JsAuthUserParser();
			jsParser.parse(jsonData);
			if (jsParser.getErrCode() == 0) {
				opResult.Success(jsParser.getAuthUser());
			}
			else {
				opResult.Fail(jsParser.getErrCode(), jsParser.getErrMsg());
			}
		}
		
		return opResult;
	}
	
	/**
	 * Builds the full form for one measurement. Numbers go through String.valueOf, so an int 120
	 * is sent as "120" and a boolean as "true" or "false". String fields are added as returned by
	 * the record.
	 */
	private List<NameValuePair> createValuePairs(MeasureRecord record, String token) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
			
		params.add(new BasicNameValuePair("sbp", String.valueOf(record.getSbp())));
		params.add(new BasicNameValuePair("dbp", String.valueOf(record.getDbp())));
		params.add(new BasicNameValuePair("hr", String.valueOf(record.getHr())));
		
		params.add(new BasicNameValuePair("error_code", String.valueOf(record.getErrorCode())));
		params.add(new BasicNameValuePair("event_id", String.valueOf(record.getEventId())));

		params.add(new BasicNameValuePair("hrv_level", String.valueOf(record.getHrvLevel())));
		params.add(new BasicNameValuePair("bp_status", String.valueOf(record.getBpStatus())));
		params.add(new BasicNameValuePair("ptt", String.valueOf(record.getPtt())));
		params.add(new BasicNameValuePair("artery_age", String.valueOf(record.getArteryAge())));
		
		// The pattern gives a 14-digit stamp running from year down to seconds in the device's
		// default time zone. Locale.US keeps the digits ASCII on any device locale. A new
		// formatter is made on each call because SimpleDateFormat instances are not thread-safe.
		SimpleDateFormat sdfDate = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US); 
		String strDate = sdfDate.format(record.getDate()); 
		params.add(new BasicNameValuePair("date", strDate));
		
		// Unlike date, original_date is sent as the record's stored string, with no formatting.
		params.add(new BasicNameValuePair("original_date", record.getOriginalDate()));
		
		params.add(new BasicNameValuePair("ecg_data", record.getEcgDataString()));

		params.add(new BasicNameValuePair("pulsewave_data", record.getPulsewaveDataString()));
		

		// the second pulse wave is only sent for failed measurements
		if (record.getErrorCode() != 0){
			params.add(new BasicNameValuePair("pulsewave_data2", record.getPulsewaveData2String()));
		}
		
		params.add(new BasicNameValuePair("note", record.getNote()));
		params.add(new BasicNameValuePair("synched_id", record.getSynchedId()));
		params.add(new BasicNameValuePair("token", token));

		params.add(new BasicNameValuePair("gender", String.valueOf(record.getGender())));
		params.add(new BasicNameValuePair("age", String.valueOf(record.getAge())));
		params.add(new BasicNameValuePair("weight", String.valueOf(record.getWeight())));
		params.add(new BasicNameValuePair("height", String.valueOf(record.getHeight())));
		params.add(new BasicNameValuePair("is_calibrated", String.valueOf(record.getIsCalibrated())));
		params.add(new BasicNameValuePair("bp_result_from", record.getBpResultFrom()));
		params.add(new BasicNameValuePair("pulse_indicator_from", record.getPulseIndicatorFrom()));
		params.add(new BasicNameValuePair("device_sn", record.getDeviceSN()));
		
		addExtraRequestParam(params);
		
		return params;
	}
	
	/**
	 * Only event_id, note, synched_id and the token are sent, so the measured values are not part
	 * of an update.
	 */
	private List<NameValuePair> createUpdateValuePairs(MeasureRecord record, String token) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();		
		
		params.add(new BasicNameValuePair("event_id", String.valueOf(record.getEventId())));		
		params.add(new BasicNameValuePair("note", record.getNote()));
		params.add(new BasicNameValuePair("synched_id", record.getSynchedId()));
		params.add(new BasicNameValuePair("token", token));
		
		addExtraRequestParam(params);
		
		return params;
	}
	
	/**
	 * Sends one record with createValuePairs; the reply is handled by getMsServiceResult.
	 */
	public TOpResult<String> UploadBPRecord(MeasureRecord record, String token) {
		List<NameValuePair> params = createValuePairs(record, token); 
		
		String url = getWebServiceUrl() + "UploadBpRecord";
		TOpResult<String> jsr = getMsServiceResult(url, params);
		
		return jsr;
	}
	
	public TOpResult<String> UpdateBPRecord(MeasureRecord record, String token) {
		List<NameValuePair> params = createUpdateValuePairs(record, token); 
		
		String url = getWebServiceUrl() + "UpdateBpRecord";
		TOpResult<String> jsr = getMsServiceResult(url, params);
		
		return jsr;
	}
	
	/**
	 * Identifies the record only by its synched_id and the token.
	 */
	public TOpResult<String> DeleteBPRecord(String token, String synchedId) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("token", token));
		params.add(new BasicNameValuePair("synched_id", synchedId));
		
		addExtraRequestParam(params);
		
		String url = getWebServiceUrl() + "DeleteBpRecord";
		TOpResult<String> jsr = getMsServiceResult(url, params);
		
		return jsr;
	}
	
	/**
	 * The caller supplies the whole JSON payload for many records. Any exception from posting or
	 * from JSON parsing reaches the caller, because there is no TOpResult wrapper here.
	 */
	public HttpResponseVo UpdateBPRecords(String json) throws Exception {
		Class<HttpResponseVo> c = HttpResponseVo.class; 
		String url = getWebServiceUrl() + "UpdateRecordsCompress";
		String jsr = httpUtil.postCompressStringForm(url, json);
		HttpResponseVo vo = (HttpResponseVo) JsonUtil.jsonToObj(c, jsr);
		return vo;
	}
	
	public HttpResponseVo DeleteBPRecords(String json) throws Exception {
		Class<HttpResponseVo> c = HttpResponseVo.class; 
		String url = getWebServiceUrl() + "DeleteRecordsCompress";
		String jsr = httpUtil.postCompressStringForm(url, json);
		HttpResponseVo vo = (HttpResponseVo) JsonUtil.jsonToObj(c, jsr);
		return vo;
	}
	
	/**
	 * Fetches a range of records as a compressed body, decompresses it to JSON and maps it to a
	 * list of MeasureRecord. The query values are concatenated without URL encoding, so token and
	 * accountUid must already be URL-safe.
	 */
	public TOpResult<List<MeasureRecord>> DownloadBPRecrods(String token, String accountUid, int begin, int end) {
		TOpResult<List<MeasureRecord>> opResult = new TOpResult<List<MeasureRecord>>();
		
		String url = getWebServiceUrl() + "DownloadBpRecords";
		// The suffix makes the path "DownloadBpRecordsCompress", the endpoint whose reply is the
		// byte stream decompressed below.
		url += "Compress";
		String params = "?token=" + token + "&accountUid=" + accountUid + "&begin=" + begin + "&end=" + end;
		
		// logged without the query so the token stays out of the log
        ADLog.d(TAG, url);		
		ADLog.d(TAG, "start get " + url);
		
		// The query is appended only after the two log lines above.
		url += params;
		
		byte[] bytes = httpUtil.getBytes(url);
		
		ADLog.d(TAG, "start decompress " + bytes.length);
		
		String jsonData = StringCompressor.decompress(bytes);
		
		ADLog.d(TAG, "end decompress");
	
		// Only parsing and conversion are guarded here; an exception from them becomes Fail(-1,
		// message), so -1 marks a local parse failure rather than a server code.
		try {
			HttpResponseBpRecordVo vo = (HttpResponseBpRecordVo) JsonUtil.jsonToObj(HttpResponseBpRecordVo.class, jsonData);
			opResult = HttpResponseProcess.transferHttpRecordVoToTOpResult(vo);
			ADLog.d(TAG, "end transfer to opResult");
		}
		catch (Exception ex) {
			ex.printStackTrace();
			opResult.Fail(-1, ex.getMessage());
		}
		
		return opResult;
	}
	
	/**
	 * Uses the same range query as DownloadBPRecrods, but fetches a plain, uncompressed JSON
	 * string through doHttpGetWithTimeout and skips the decompression step.
	 */
	public TOpResult<List<MeasureRecord>> downloadMetaRecords(String token, String accountUid, int begin, int end) {
		TOpResult<List<MeasureRecord>> opResult = new TOpResult<List<MeasureRecord>>();

		String url = getWebServiceUrl() + "DownloadMetaBpRecords";
		String params = "?token=" + token + "&accountUid=" + accountUid + "&begin=" + begin + "&end=" + end;
		url += params;
	
		String jsonData = httpUtil.doHttpGetWithTimeout(url);
		
		try {
			HttpResponseBpRecordVo vo = (HttpResponseBpRecordVo) JsonUtil.jsonToObj(HttpResponseBpRecordVo.class, jsonData);
			ADLog.d(TAG, "end parse json");
			opResult = HttpResponseProcess.transferHttpRecordVoToTOpResult(vo);
			ADLog.d(TAG, "end transfer to opResult");
		}
		catch (Exception ex) {
			ex.printStackTrace();
			opResult.Fail(-1, ex.getMessage());
		}
		
		return opResult;
	}	
	
	/**
	 * Posts the token and account uid and parses the count with JsBpRecordCountParser. Code 1000
	 * again means the post itself failed.
	 */
	public TOpResult<TBpRecordCount> GetBpRecordCount(String token, String accountUid) {
		TOpResult<TBpRecordCount> opResult = new TOpResult<TBpRecordCount>();

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("token", token));
		params.add(new BasicNameValuePair("accountUid", accountUid));
		
		addExtraRequestParam(params);
		String url = getWebServiceUrl() + "GetBpRecordCount";
		
		TOpResult<String> wcResult = httpUtil.doHttpPost(url, params);
		if (!wcResult.isSuccess()) {
			opResult.Fail(1000, wcResult.getErrMessage());
		}
		else {
			String jsonData = wcResult.getResult();
			JsBpRecordCountParser jsParser = new JsBpRecordCountParser();
			jsParser.parse(jsonData);
			if (jsParser.getErrCode() == 0) {
				opResult.Success(jsParser.getBpRecordCount());
			}
			else {
				opResult.Fail(jsParser.getErrCode(), jsParser.getErrMsg());
			}
		}
		
		return opResult;		
	}
	
	/**
	 * Reads the profile from stored preferences. Height and weight go through Float.toString, so
	 * 170.5f is sent as "170.5" and 70f as "70.0". Device, app and OS version strings are added as
	 * well.
	 */
	public TOpResult<String> UploadBpProfile(String token, PreferenceHelper profile){
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		
		params.add(new BasicNameValuePair("token", token));
		params.add(new BasicNameValuePair("birthday", profile.getBirthday()));
		params.add(new BasicNameValuePair("height", Float.toString(profile.getHeight())));
		params.add(new BasicNameValuePair("weight", Float.toString(profile.getWeight())));
		params.add(new BasicNameValuePair("gender", profile.getGender()));
		
		params.add(new BasicNameValuePair("deviceName", DeviceInfoUtil.getDeviceName()));
		params.add(new BasicNameValuePair("appVersion", DeviceInfoUtil.getAppDisplayVersion()));
		params.add(new BasicNameValuePair("androidVersion", DeviceInfoUtil.getAndroidVersion()));
		addExtraRequestParam(params);
		
		String url = getWebServiceUrl() + "UploadBpProfile";
		TOpResult<String> jsr = getMsServiceResult(url, params);
		
		return jsr;
	}
	
	/**
	 * Resolves the base URL that every endpoint name is appended to, so it always ends in "/App/",
	 * as in base + "UploadBpRecord". The system property takes precedence. Otherwise
	 * isInternationalVersion picks a region, and within that region the cached URL, then the
	 * primary default, then the backup are tried in turn.
	 */
	public static String getWebServiceUrl() {
		
		// the system property "freescan.server.url" (e.g. http://127.0.0.1:8080) replaces the hosts below
		String url = System.getProperty("freescan.server.url");
		
		if (url != null) {
			// The property-based URL is rebuilt on every call and is never cached.
			url += "/App/";
		}
		else if (PreferenceHelper.getInstance().isInternationalVersion()) {
			
			url = getRedirectURLWithDefaultURL(redirectURLInternation, "https://service-intl.example");
			// Once this field is set, every later call returns it at once, so the preference is
			// only read again to choose the region.
			if (url != null) {
				redirectURLInternation = url;
			}
			else {
				// The cache is still null here, so this call can only return the backup default
				// with "/App/" added, or null if that URL is not valid either.
				url = getRedirectURLWithDefaultURL(redirectURLInternation, "http://backup-intl.example");
				if (url != null) {
					redirectURLInternation = url;
				}
			}		
			
		}
		else {
			
			url = getRedirectURLWithDefaultURL(redirectURLChina, "https://service-cn.example");
			if (url != null) {
				redirectURLChina = url;
			}
			else {
				url = getRedirectURLWithDefaultURL(redirectURLChina, "http://backup-cn.example");
				if (url != null) {
					redirectURLChina = url;
				}
			}
		}
		
		return url;
	}
	
	/**
	 * Returns the cached URL unchanged if present. Otherwise it returns the default plus "/App/"
	 * when URLUtil.isValidUrl accepts it, and null when it does not.
	 */
	private static String getRedirectURLWithDefaultURL(String redirectUrl, String defaultUrl) {
		String result;
		
		if (redirectUrl != null) {
			result = redirectUrl;
		}
		else if (URLUtil.isValidUrl(defaultUrl)){
			result = defaultUrl + "/App/";
		}
		else {
			result = null;
		}
		
		return result;
	}
	

	/**
	 * Requests the URL with redirects followed and 20-second connect and read timeouts. It returns
	 * the final URL only on HTTP 200, and null on any other status or on IOException. The
	 * connection is disconnected in finally, and the elapsed milliseconds are logged.
	 */
	private static String getRedirectedUrl(String url) {
		
		long start = System.currentTimeMillis();
	    String redirectUrl = null;
	    
	    HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
		    connection.setConnectTimeout(20000);
		    connection.setReadTimeout(20000);
		    connection.setInstanceFollowRedirects(true);
		    // getInputStream sends the request and follows redirects; once the connection is open,
		    // the connect call after it is ignored by HttpURLConnection.
		    connection.getInputStream();
		    connection.connect();
		    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
		    	// After redirects have been followed, getURL gives the final location rather than
		    	// the requested one.
		    	redirectUrl = connection.getURL().toString();
		    }
		        
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		
		Log.d(TAG, "redirectUrl - \n" + url + "\n" + "to" + "\n" + redirectUrl + ", " + String.valueOf(System.currentTimeMillis() - start));
		
		return redirectUrl;
	}
	
	/**
	 * Adds the os and ver fields at the end of each form that calls it; refreshGCMRegId does not
	 * call it.
	 */
	private void addExtraRequestParam(List<NameValuePair> params) {
		params.add(new BasicNameValuePair("os", "android"));
		params.add(new BasicNameValuePair("ver", "0.1"));
	}
	
	/**
	 * Shared post-and-parse path. A transport failure gives Fail(1000, transport message) before
	 * any JSON is read. Otherwise JsResultParser decides: errCode 0 gives Success(data), and any
	 * other code is passed on with the server's message.
	 */
	private TOpResult<String> getMsServiceResult(String url, List<NameValuePair> params) {
		TOpResult<String> opResult = new TOpResult<String>();
		
		TOpResult<String> wcResult = httpUtil.doHttpPost(url, params);
		if (!wcResult.isSuccess()) {
			opResult.Fail(1000, wcResult.getErrMessage());
		}
		else {
			String jsonData = wcResult.getResult();
			JsResultParser parser = new JsResultParser();
			parser.parse(jsonData);
			if (parser.getErrCode() == 0) {
				opResult.Success(parser.getData());
			}
			else{
				opResult.Fail(parser.getErrCode(), parser.getErrMsg());
			}				
		}
		
		return opResult;
	}
	
	/**
	 * The header is set only when some cookie text has been gathered, so a fresh instance sends
	 * none.
	 */
	private void setRequestCookies(HttpMessage reqMsg) {
		if (!cookies.equals("")) {
			reqMsg.setHeader("Cookie", cookies);
		}
	}
	
	/**
	 * Only the first Set-Cookie header is read. Its value is joined with "; ", so an existing
	 * "a=1" plus "b=2" becomes "a=1; b=2". The same cookie received twice is appended twice.
	 */
	private void appendCookies(HttpMessage resMsg) {
		Header setCookieHeader = resMsg.getFirstHeader("Set-Cookie");
		if (setCookieHeader != null) {
			String setCookie = StringUtil.getString(setCookieHeader.getValue());
			if (cookies.equals("")) {
				cookies = setCookie;
			}
			else {
				cookies += "; " + setCookie;
			}
		}
	}

	/**
	 * Posts a JSON batch of new records as a compressed form and parses the reply into
	 * HttpResponseBpRecordSimpleVo. Exceptions reach the caller.
	 */
	public HttpResponseBpRecordSimpleVo uploadMultiRecords(String string) throws Exception {
		Class<HttpResponseBpRecordSimpleVo> c = HttpResponseBpRecordSimpleVo.class; 
		String url = getWebServiceUrl() + "UploadBpRecordsCompress";
		String jsr = httpUtil.postCompressStringForm(url, string);
		HttpResponseBpRecordSimpleVo vo = (HttpResponseBpRecordSimpleVo) JsonUtil.jsonToObj(c, jsr);
		return vo;
	}
	
	/**
	 * Sends the token and new registration id with no os or ver fields. The reply goes through the
	 * shared getMsServiceResult handling.
	 */
	public TOpResult<String> refreshGCMRegId(GCMInfoVo gcmInfoVo) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("token", gcmInfoVo.getToken()));
		params.add(new BasicNameValuePair("regId", gcmInfoVo.getRegId()));
		
		String url = getWebServiceUrl() + "refreshGCMRegId";
		TOpResult<String> jsr = getMsServiceResult(url, params);
		return jsr;
	}
}
