/*
 * Moves measurement records between the local database, the in-memory MeasureRecordManager and the
 * web service, and wraps single requests for accounts, sharing, profile, FAQ, data policy and app
 * version. download pages records into the database and then reloads memory, while
 * downloadFriendRecords pages records into a returned list only. uploadRecords sends the profile
 * first, then error statistics, then error-state records and normal records through
 * compressRecord, which marks each acknowledged page synched via setDataSynched and posts progress
 * events. uploadRecords writes percentagePerUpload and compressRecord reads it, so a direct
 * compressRecord call reuses the last value written. Result code 0 comes from the server on
 * success; a locally built 1 means there was nothing left to send, and most methods turn
 * exceptions into -1.
 */
package com.quadalia.freescan.srv;

import android.util.Log;

import com.cynovia.api.bluetooth.ADLog;
import com.quadalia.freescan.db.DatabaseHandler;
import com.quadalia.freescan.event.cloud.CloudGetDataPolicyEvent;
import com.quadalia.freescan.event.cloud.CloudGetFaqEvent;
import com.quadalia.freescan.event.cloud.CloudGetLatestAppVersionEvent;
import com.quadalia.freescan.event.cloud.CloudSyncProgressEvent;
import com.quadalia.freescan.event.cloud.CloudUpdateProfileEvent;
import com.quadalia.freescan.event.cloud.friend.CloudAddShareEvent;
import com.quadalia.freescan.event.cloud.friend.CloudDeleteShareEvent;
import com.quadalia.freescan.event.cloud.friend.CloudDeleteShareToMeEvent;
import com.quadalia.freescan.event.cloud.friend.CloudSearchUserIdEvent;
import com.quadalia.freescan.friends.FriendData;
import com.quadalia.freescan.gcm.vo.GCMInfoVo;
import com.quadalia.freescan.models.ErrorStatistics;
import com.quadalia.freescan.models.MeasureRecord;
import com.quadalia.freescan.models.TAuthUser;
import com.quadalia.freescan.models.TBpRecordCount;
import com.quadalia.freescan.models.TOpResult;
import com.quadalia.freescan.network.HttpResponseProcess;
import com.quadalia.freescan.network.WebClient;
import com.quadalia.freescan.util.HttpUtil;
import com.quadalia.freescan.util.JsonUtil;
import com.quadalia.freescan.util.MeasureRecordManager;
import com.quadalia.freescan.util.PreferenceHelper;
import com.quadalia.freescan.vo.AuthVo;
import com.quadalia.freescan.vo.BindingVendorAccountInfoVo;
import com.quadalia.freescan.vo.BpRecordSimpleVo;
import com.quadalia.freescan.vo.BpRecordVo;
import com.quadalia.freescan.vo.GetRecordParamVo;
import com.quadalia.freescan.vo.MsMemberVo;
import com.quadalia.freescan.vo.VendorMappingVo;
import com.quadalia.freescan.vo.httpreq.HttpRequestBpRecordsVo;
import com.quadalia.freescan.vo.httpreq.HttpRequestErrorStatisticsVo;
import com.quadalia.freescan.vo.htttpresp.HttpResponseAppVersionVo;
import com.quadalia.freescan.vo.htttpresp.HttpResponseBpRecordSimpleVo;
import com.quadalia.freescan.vo.htttpresp.HttpResponseDataPolicyVo;
import com.quadalia.freescan.vo.htttpresp.HttpResponseEcgDataVo;
import com.quadalia.freescan.vo.htttpresp.HttpResponseFAQVo;
import com.quadalia.freescan.vo.htttpresp.HttpResponseUserIdVo;
import com.quadalia.freescan.vo.htttpresp.HttpResponseVo;

import de.greenrobot.event.EventBus;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class CloudSrv {
	static String TAG = "Cloud_" + CloudSrv.class.getSimpleName();

  /**
   * Records per download request; pages use inclusive index ranges, so a page spans i to i+99.
   */
  final static int DOWNLOAD_PAGE_SIZE = 100;
  /**
   * Records per upload request; uploadRecords also uses it to count expected requests when
   * splitting progress.
   */
  final static int UPLOAD_PAGE_SIZE = 5;
  /**
   * Progress points posted after each acknowledged upload page; set by uploadRecords before
   * compressRecord runs and starts at 0.
   */
  static int percentagePerUpload = 0;

	/**
	 * Single shared instance used by every method that builds its own URL instead of going through
	 * WebClient.
	 */
	private static HttpUtil httpUtil = new HttpUtil();

	/**
	 * Asks the server for the record count, then requests the records in inclusive pages, writing
	 * each page to the database only. After all pages it reloads memory from the database and
	 * returns every record the manager now holds, including records that were already stored
	 * locally. The latest-update time is stored only on full success.
	 */
	public static TOpResult<List<MeasureRecord>> download(GetRecordParamVo paramVo){
		
		String accountUid = paramVo.getAccountUid();
		String token = paramVo.getToken();
		
		TOpResult<List<MeasureRecord>> result = new TOpResult<List<MeasureRecord>>();
		int m_totalCount;
		
		WebClient wc = new WebClient();
		
		try {
			TOpResult<TBpRecordCount> retBpRecordCount = wc.GetBpRecordCount(token, accountUid);
			if(!retBpRecordCount.isSuccess()){
				result.Fail(retBpRecordCount.getRc(),
						retBpRecordCount.getErrMessage());
				return result;
			}
			// A count of 0 skips the loop; the method still reloads from the database and reports
			// success.
			m_totalCount = retBpRecordCount.getResult().getRecordCount();
      Log.v(TAG, "m_totalCount="+m_totalCount);
      long httpStartTime = System.currentTimeMillis();
  		for(int i=0;i<m_totalCount;i += DOWNLOAD_PAGE_SIZE){
  			int j;
  			// Clamps the last page to the final index. With 250 records the requests are 0-99,
  			// 100-199 and 200-249.
  			if(i+DOWNLOAD_PAGE_SIZE-1 >= m_totalCount){
  				j = m_totalCount-1;
  			} else {
  				j = i + DOWNLOAD_PAGE_SIZE-1;
  			}
  			
  			TOpResult<List<MeasureRecord>> retBpRecords = wc.DownloadBPRecrods(token, accountUid, i, j);
  			
  			// An early return here keeps earlier pages in the database but skips the reload and
  			// the latest-update time.
  			if(!retBpRecords.isSuccess()){
  				result.Fail(retBpRecords.getRc(),
  						"download record fail "+retBpRecords.getErrMessage());
  				return result;
  			}

        // Only the database is written per page; the single loadRecordsFromDB below refreshes
        // memory once after all pages.
        MeasureRecordManager.getInstance().addRecordsDbOnly(retBpRecords.getResult());

  		}

      long httpEndTime = System.currentTimeMillis();

      ADLog.d(TAG,"[COST]http + DB ="+(httpEndTime-httpStartTime));

      MeasureRecordManager.getInstance().loadRecordsFromDB();

      ADLog.d(TAG,"Download total records="+MeasureRecordManager.getInstance().getRecordCount());

      List<MeasureRecord> lstNormalMeasureRecords =
              MeasureRecordManager.getInstance().getAllRecords();

			// set last update time
      PreferenceHelper.getInstance().setLatestUpdate(System.currentTimeMillis());
      result.Success(lstNormalMeasureRecords);
		} catch(Exception ex){
			// Pages already written before the exception stay in the database.
			result.Fail(-1,"exception : download record fail ");
		}
		return result;
	}


	/**
	 * Runs the whole upload in a fixed order: profile, error statistics, then records. A failed
	 * profile upload returns its code and message and sends no records. Progress events add 10
	 * after the profile and then 60 more, either at once or split across the record requests.
	 */
	public static HttpResponseBpRecordSimpleVo uploadRecords(GetRecordParamVo paramVo) {

		DatabaseHandler handler = new DatabaseHandler();
		HttpResponseBpRecordSimpleVo httpResponseBpRecordSimpleVo = null;
		
		List<MeasureRecord> unsynchedRecords = handler.getUnsynchedMeasureRecords();
    List<MeasureRecord> unsynchedErrRecords = handler.getUnsynchedErrorRecords();

    // Rounds up each list separately. With 12 normal and 3 error records: 12/5 = 2 plus 3/5 = 0,
    // then one more for each remainder, giving 4 requests.
    int uploadCount = unsynchedRecords.size()/UPLOAD_PAGE_SIZE
            + unsynchedErrRecords.size()/UPLOAD_PAGE_SIZE;

    if(unsynchedRecords.size()%UPLOAD_PAGE_SIZE>0){
      uploadCount++;
    }

    if(unsynchedErrRecords.size()%UPLOAD_PAGE_SIZE>0){
      uploadCount++;
    }

		try{
      PreferenceHelper profile = PreferenceHelper.getInstance();
			WebClient wc = new WebClient();
			
			String token = paramVo.getToken();
			TOpResult<String> result = wc.UploadBpProfile(token, profile);
			
			ADLog.d(TAG,"[uploadRecords] upload profile rsp ="+result.getRc());

			if(!result.isSuccess()){
				httpResponseBpRecordSimpleVo = new HttpResponseBpRecordSimpleVo();
				httpResponseBpRecordSimpleVo.setRc(result.getRc());
				httpResponseBpRecordSimpleVo.setMsg(result.getErrMessage());
			} else {
        // upload statistics
        EventBus.getDefault().post(new CloudSyncProgressEvent(10));

        List<ErrorStatistics> errorStatisticsList = handler.getErrorStatisticsList();

        // Statistics are deleted locally only when the server answers rc 0; otherwise they are
        // kept for the next sync, and record upload continues either way.
        if(!errorStatisticsList.isEmpty()) {

          HttpRequestErrorStatisticsVo errorStatisticsVo = new HttpRequestErrorStatisticsVo(errorStatisticsList);
          errorStatisticsVo.token = paramVo.getToken();

          // An exception thrown here reaches the outer catch, so the whole upload ends with rc -1
          // before any record is sent.
          HttpResponseVo responseErrorCountVo = uploadErrorStatistics(errorStatisticsVo);

          Log.v(TAG, "[uploadRecords] upload error statistics rsp " + responseErrorCountVo.getRc());

          if(responseErrorCountVo.getRc() == 0) {
            handler.deleteErrorStateStatisticsList(errorStatisticsList);
          }
        }

				// Nothing to send: report rc 1 and jump progress by the full 60.
				if(unsynchedRecords.size()==0 && unsynchedErrRecords.size() == 0){
          EventBus.getDefault().post(new CloudSyncProgressEvent(60));
					httpResponseBpRecordSimpleVo = new HttpResponseBpRecordSimpleVo();
					httpResponseBpRecordSimpleVo.setRc(1);
				} else {

          // At least one list is non-empty here, so uploadCount is at least 1. Integer division
          // drops the remainder: with 7 requests each posts 8, totalling 56.
          percentagePerUpload = 60 / uploadCount;

          // upload error state data
          httpResponseBpRecordSimpleVo = compressRecord(unsynchedErrRecords, UPLOAD_PAGE_SIZE,
									paramVo.getToken(), paramVo.getAccountUid(),
                  false);

          if(httpResponseBpRecordSimpleVo.getRc() >= 0) {
            // upload processed data
            httpResponseBpRecordSimpleVo = compressRecord(unsynchedRecords, UPLOAD_PAGE_SIZE,
                    paramVo.getToken(), paramVo.getAccountUid(),
                    true);
          }
        }
			}
			
		} catch(Exception ex){
			// Pages acknowledged before the exception remain marked synched.
			httpResponseBpRecordSimpleVo = new HttpResponseBpRecordSimpleVo();
			httpResponseBpRecordSimpleVo.setRc(-1);
		}
		return httpResponseBpRecordSimpleVo;
	}
	
	// mark uploaded records as synched in the database and in memory
	private static void setDataSynched(List<BpRecordSimpleVo> lstSimpleVo, boolean isNormalData){
		// For each item the server returned, writes its synched time, synched id, processed waves
		// and ECG start point to the database, then updates the processed fields by synched id,
		// and finally updates the in-memory record. isNormalData tells the database and manager
		// which kind of record is meant.
		DatabaseHandler handler = new DatabaseHandler();
		
		int size = lstSimpleVo.size();

    MeasureRecordManager measureRecordManager = MeasureRecordManager.getInstance();

		for(int i=0;i<size;i++){
			BpRecordSimpleVo bpRecordSimpleVo = lstSimpleVo.get(i);
			String synched_at = bpRecordSimpleVo.getSynched_at();
			String synched_id = bpRecordSimpleVo.getSynched_id();
      String processedEcg = bpRecordSimpleVo.getProcessedEcg();
      String processedPulse = bpRecordSimpleVo.getProcessedPulse();
      int ecgStartPoint = bpRecordSimpleVo.getEcgStartPoint();
			int result = handler.updateSynchedAtRecords(synched_at, synched_id, processedEcg, processedPulse, ecgStartPoint, isNormalData);
      ADLog.d(TAG, "updateSynchedAtRecords = "+result);

      handler.updateProcessedRecords(synched_id, bpRecordSimpleVo);

      measureRecordManager.setRecordSynced(bpRecordSimpleVo, isNormalData);

		}
	}
	
	// upload records for normal data and error state data
	public static HttpResponseBpRecordSimpleVo compressRecord(List<MeasureRecord> measureRecord, int pageSize,
                                                            String token, String account_id,
                                                            boolean isNormalData)
          throws Exception{
		// Walks the list in pages of pageSize and sends one JSON request per page. A page answered
		// with rc 0 is marked synched and adds percentagePerUpload progress. Any other code
		// returns that server response at once, leaving later records unsynched for the next run.
		// An empty list sends nothing and returns rc 1. pageSize must be positive; with 0 the
		// index never advances.
		BpRecordVo bpRecordVo = new BpRecordVo();
		List<BpRecordVo> lstUnsynchedTotalRecords = new ArrayList<BpRecordVo>();
		int iRecordNum=0;
		HttpResponseBpRecordSimpleVo httpResponseBpRecordSimpleVo = null;
		HttpRequestBpRecordsVo httpRequestBpRecordsVo = new HttpRequestBpRecordsVo();
		WebClient wc = new WebClient();
		while(iRecordNum<measureRecord.size()){
			// The list is reused for every page; it is serialized into JSON before the next clear,
			// so each request carries only its own page.
			lstUnsynchedTotalRecords.clear();
			int iMaxPageNum;
			// With 12 records and page size 5 the pages cover indexes 0-4, 5-9 and 10-11.
			if(iRecordNum+pageSize>=measureRecord.size()){
				iMaxPageNum = measureRecord.size();
			} else {
				iMaxPageNum = iRecordNum+pageSize;
			}

			for(;iRecordNum<iMaxPageNum;iRecordNum++){
				// Account id and token are set on every record as well as on the request.
				BpRecordVo trans = HttpResponseProcess.transferMeasureRecordToBpRecordVo(measureRecord.get(iRecordNum));
				trans.setAccount_uid(account_id);
				trans.setToken(token);
				lstUnsynchedTotalRecords.add(trans);
			}

			httpRequestBpRecordsVo = new HttpRequestBpRecordsVo();
			httpRequestBpRecordsVo.setToken(token);
			httpRequestBpRecordsVo.setData(lstUnsynchedTotalRecords);
			String json = JsonUtil.objToJson(httpRequestBpRecordsVo);

	        Log.v(TAG, "uploadMultiRecords <<");
			httpResponseBpRecordSimpleVo = wc.uploadMultiRecords(json);

	        Log.v(TAG, "uploadMultiRecords >>");
			if(httpResponseBpRecordSimpleVo.getRc() == 0){

				List<BpRecordSimpleVo> lstSimpleVo = httpResponseBpRecordSimpleVo.getData();
				// The items in the server reply, not the records sent, decide what is marked
				// synched.
				setDataSynched(lstSimpleVo, isNormalData);
        EventBus.getDefault().post(new CloudSyncProgressEvent(percentagePerUpload));
			} else {
				return httpResponseBpRecordSimpleVo;
			}
		}
		
		httpResponseBpRecordSimpleVo = new HttpResponseBpRecordSimpleVo();
		httpResponseBpRecordSimpleVo.setRc(1);
		
		return httpResponseBpRecordSimpleVo;
	}

	/**
	 * Posts the statistics as JSON and parses the reply. Exceptions are not caught here, so they
	 * reach the caller.
	 */
	public static HttpResponseVo uploadErrorStatistics(HttpRequestErrorStatisticsVo errorStatisticsVo)
          throws Exception{

    HttpResponseVo resp;

    String url = WebClient.getWebServiceUrl()+"UploadErrorStatistics";
    String response = httpUtil.postJson(url, JsonUtil.objToJson(errorStatisticsVo) );
    resp = JsonUtil.jsonToObj(HttpResponseVo.class, response);
    return resp;
  }
	
	/*
	 * upload locally modified records to the web service
	 */
	public static HttpResponseVo updateRecords(String token, String accountUid){
		
		// Sends every locally modified record in one request without paging. On rc 0 each record's
		// modified flag is set to 0 by synched id; on any other code the flags stay so the records
		// are sent again next time. No modified records gives rc 1 without a request.
		DatabaseHandler handler = new DatabaseHandler();
		HttpResponseVo httpResponseVo;
		
		List<MeasureRecord> unsynchedRecords = handler.getUnsynchedModifiedMeasureRecords();
		int unsynchedCount = unsynchedRecords.size();
		ADLog.d(TAG,"# of unsynched update records:" + unsynchedRecords.size());
		if(unsynchedCount == 0){
			httpResponseVo = new HttpResponseVo();
			httpResponseVo.setRc(1);
		} else {
			try {
				List<BpRecordVo> lstUnsynchedTotalRecords = new ArrayList<BpRecordVo>();	//upload all records, no need to split
				BpRecordVo bpRecordVo = new BpRecordVo();
				for(MeasureRecord measureRecord : unsynchedRecords){
					bpRecordVo = HttpResponseProcess.transferMeasureRecordToBpRecordVo(measureRecord);
					bpRecordVo.setAccount_uid(accountUid);
					bpRecordVo.setToken(token);
					lstUnsynchedTotalRecords.add(bpRecordVo);
				}
				
				HttpRequestBpRecordsVo httpRequestBpRecordsVo = new HttpRequestBpRecordsVo();
				httpRequestBpRecordsVo.setToken(token);
				httpRequestBpRecordsVo.setData(lstUnsynchedTotalRecords);
				String json = JsonUtil.objToJson(httpRequestBpRecordsVo);
			
				WebClient wc = new WebClient();
				httpResponseVo = wc.UpdateBPRecords(json);
				if(httpResponseVo.getRc() == 0){
					for(MeasureRecord measureRecord : unsynchedRecords){
						 handler.updateModifiedRecords(measureRecord.getSynchedId(),0);
					 }
				}
				 
				} catch(Exception ex){
					httpResponseVo = new HttpResponseVo();
					httpResponseVo.setRc(-1);
			}
		}
		return httpResponseVo;
	}
		
	/**
	 * Sends only the synched id of each record marked for deletion, in one request. On rc 0 each
	 * record is removed through MeasureRecordManager; otherwise they stay queued. No such records
	 * gives rc 1.
	 */
	public static HttpResponseVo deleteRecords(String token){
		
		DatabaseHandler handler = new DatabaseHandler();
		HttpResponseVo httpResponseVo;
		
		List<MeasureRecord> unsynchedRecords = handler.getUnsynchedDeleteMeasureRecords();
		int unsynchedCount = unsynchedRecords.size();
		ADLog.d(TAG,"# of unsynched delete records:" + unsynchedCount);
		if(unsynchedCount == 0){
			httpResponseVo = new HttpResponseVo();
			httpResponseVo.setRc(1);
		} else {
			try {
				
				List<BpRecordVo> lstBpRecords = new ArrayList<BpRecordVo>();	//upload all records, no need to split
				BpRecordVo bpRecordVo;
				for(MeasureRecord measureRecord : unsynchedRecords){
					bpRecordVo = new BpRecordVo();
					bpRecordVo.setSynched_id(measureRecord.getSynchedId());
					lstBpRecords.add(bpRecordVo);
				}
				
				HttpRequestBpRecordsVo httpRequestBpRecordsVo = new HttpRequestBpRecordsVo();
				httpRequestBpRecordsVo.setToken(token);
				httpRequestBpRecordsVo.setData(lstBpRecords);
				String json = JsonUtil.objToJson(httpRequestBpRecordsVo);
			
				WebClient wc = new WebClient();
				httpResponseVo = wc.DeleteBPRecords(json);
				if(httpResponseVo.getRc() == 0){
					for(MeasureRecord measureRecord : unsynchedRecords){
						 MeasureRecordManager.getInstance().deleteRecord(measureRecord);
					 }
				}
				 
				} catch(Exception ex){
					httpResponseVo = new HttpResponseVo();
					httpResponseVo.setRc(-1);
			}
		}
		return httpResponseVo;
	}

	/**
	 * Same shape as the other TOpResult wrappers in this class: delegate to WebClient and turn any
	 * exception into Fail(-1) with a fixed message, so callers get a result object instead of an
	 * exception.
	 */
	public static TOpResult<String> forgotPassword(String email){
		WebClient wc = new WebClient();
		
		TOpResult<String> result = new TOpResult<String>();
        
		try {
			result = wc.forgotPassword(email);
	
		} catch (  Exception ex){
			result.Fail(-1, "exception : forgotPassword");
		} 
		
		return result;
	}
	
	public static TOpResult<String> createAccount(MsMemberVo msMemberVo) {
		WebClient wc = new WebClient();
		
		TOpResult<String> result = new TOpResult<String>();
        
		try {
			result = wc.applyQuadalia(msMemberVo);
	
		} catch (  Exception ex){
			result.Fail(-1, "exception : createAccount");
		} 
		
		return result;
	}	
	
	public static TOpResult<TAuthUser> loginMSAccount(MsMemberVo msMemberVo){
		WebClient wc = new WebClient();
		TOpResult<TAuthUser> result = new TOpResult<TAuthUser>();
        
		try {
			result = wc.loginWithMainsense(msMemberVo);
		} catch ( Exception ex){
			result.Fail(-1, "exception : loginMSAccount");
		} 
		
		return result;
	}

	public static TOpResult<TAuthUser> login3rdPartyAccount(AuthVo authVo) {
		WebClient wc = new WebClient();
		
		TOpResult<TAuthUser> result = new TOpResult<TAuthUser>();
        
		try {
			result = wc.loginWith3rdParty(authVo);
		} catch ( Exception ex){
			result.Fail(-1, "exception : login3rdPartyAccount");
		} 
		
		return result;		
	}

	/**
	 * Token and language go into the query string as given; the body is an empty object. A
	 * non-zero rc or an exception replaces the content with "data not found", so callers get text
	 * to show either way.
	 */
	public static HttpResponseDataPolicyVo getDataPolicy(      CloudGetDataPolicyEvent event ){
		HttpResponseDataPolicyVo httpResponseVo;
		try {
            String url = WebClient.getWebServiceUrl()+"getDataPolicy?token="
            +event.getToken()+"&language="+event.getLanguage();
            ADLog.d(TAG,"url=" + url);
            
            String response = httpUtil.postForm(url, new Object() );
            httpResponseVo = JsonUtil.jsonToObj(HttpResponseDataPolicyVo.class, response);
            if(httpResponseVo.getRc()!=0) {
            	httpResponseVo.setContent("data not found");
            }
            
       } catch ( Exception ex){
    	   httpResponseVo = new HttpResponseDataPolicyVo();
    	   httpResponseVo.setRc(-1);
    	   httpResponseVo.setContent("data not found");
    	}
       return httpResponseVo;
	}

	/**
	 * Builds the URL without sending a request. The current time in the _dc parameter makes each
	 * URL different, so a cached icon from an earlier call is not reused.
	 */
	public static String getUserHeadIconUrl(FriendData data){
		String ret = WebClient.getWebServiceUrl()+"getHeadIcon?_dc=?"+ System.currentTimeMillis()
			+"&accountUid="+data.accountUid;

		return ret;
	}

	/**
	 * Parameters travel in the query string with an empty form body; the reply is parsed as a
	 * plain HttpResponseVo, and any exception gives rc -1.
	 */
	public static HttpResponseVo deleteShare(      CloudDeleteShareEvent event ){
		HttpResponseVo httpResponseVo;
		try {
            String url = WebClient.getWebServiceUrl()+"DeleteShare?token="
            +event.getToken()+"&shareToAccountUid="+event.getShareToAccountUid();
            ADLog.d(TAG,"url=" + url);
            
            String response = httpUtil.postForm(url, new Object() );
            httpResponseVo = JsonUtil.jsonToObj(HttpResponseVo.class, response);
            
       } catch ( Exception ex){
    	   httpResponseVo = new HttpResponseVo();
    	   httpResponseVo.setRc(-1);
    	}
       return httpResponseVo;
	}

	/**
	 * Same request shape as deleteShare with the same parameter name, but aimed at the
	 * DeleteShareToMe endpoint.
	 */
	public static HttpResponseVo deleteShareToMe(      CloudDeleteShareToMeEvent event ){
		HttpResponseVo httpResponseVo;
		try {
			String url = WebClient.getWebServiceUrl()+"DeleteShareToMe?token="
			+event.getToken()+"&shareToAccountUid="+event.getShareToAccountUid();
			ADLog.d(TAG,"url=" + url);

			String response = httpUtil.postForm(url, new Object() );
			httpResponseVo = JsonUtil.jsonToObj(HttpResponseVo.class, response);

		} catch ( Exception ex){
			httpResponseVo = new HttpResponseVo();
			httpResponseVo.setRc(-1);
		}
		return httpResponseVo;
	}

	/**
	 * The user id is URL-encoded as UTF-8 so characters like spaces or '&' cannot break the query;
	 * the token is added as given. Any exception gives rc -1.
	 */
	public static HttpResponseUserIdVo getUserIdVo(      CloudSearchUserIdEvent event ){
		HttpResponseUserIdVo httpResponseUserIdVo;
		try {
         String url = WebClient.getWebServiceUrl()+"SearchUserId2?token="
             +event.getToken()+"&userId="+URLEncoder.encode(event.getUserId(), "UTF-8");
         ADLog.d(TAG,"url=" + url);
            
         String response = httpUtil.postForm(url, new Object() );
        httpResponseUserIdVo = JsonUtil.jsonToObj(HttpResponseUserIdVo.class, response);
        ADLog.d(TAG,"url=" + httpResponseUserIdVo);
       } catch ( Exception ex){
         ADLog.d(TAG,"url=ERROR" );
         httpResponseUserIdVo = new HttpResponseUserIdVo();
        httpResponseUserIdVo.setRc(-1);
    	}
       return httpResponseUserIdVo;
	}

	public static HttpResponseVo addShare(      CloudAddShareEvent event ){
		HttpResponseVo httpResponseVo;
		try {
         String url = WebClient.getWebServiceUrl()+"AddShare?token="
             +event.getToken()+"&shareToAccountUid="+event.getShareToAccountUid();
         ADLog.d(TAG,"url=" + url);
            
         String response = httpUtil.postForm(url, new Object() );
        httpResponseVo = JsonUtil.jsonToObj(HttpResponseVo.class, response);
            
       } catch ( Exception ex){
    	   httpResponseVo = new HttpResponseVo();
    	   httpResponseVo.setRc(-1);
    	}
       return httpResponseVo;
	}

	/**
	 * The friend data is posted as the form body. Only after rc 0 are the user id and name copied
	 * into preferences, so the local profile changes only when the server accepts it.
	 */
	public static HttpResponseVo updateUserProfile(      CloudUpdateProfileEvent event ){
		HttpResponseVo httpResponseVo;
		try {
			String url = WebClient.getWebServiceUrl() + "UpdateProfile";
			ADLog.d(TAG, "url=" + url);

			String response = httpUtil.postForm(url, event.getFriendVo());
			httpResponseVo = JsonUtil.jsonToObj(HttpResponseVo.class, response);
			if (httpResponseVo.getRc() == 0) {
				PreferenceHelper pref = PreferenceHelper.getInstance();
				pref.setUserId(event.getFriendVo().getUserId());
				pref.setName(event.getFriendVo().getUserName());
			}
		} catch ( Exception ex){
			httpResponseVo = new HttpResponseVo();
			httpResponseVo.setRc(-1);
		}
		return httpResponseVo;
	}

	/**
	 * Sends only the token; the reply is parsed into HttpResponseAppVersionVo and any exception
	 * gives rc -1.
	 */
	public static HttpResponseAppVersionVo getAppVersion(      CloudGetLatestAppVersionEvent event ){
		HttpResponseAppVersionVo httpResponseVo;
		try {
			String url = WebClient.getWebServiceUrl() + "GetLatestAppVersion?token="
					+ event.getToken();
			ADLog.d(TAG, "url=" + url);

			String response = httpUtil.postForm(url, new Object() );
			httpResponseVo = JsonUtil.jsonToObj(HttpResponseAppVersionVo.class, response);

		} catch ( Exception ex){
			httpResponseVo = new HttpResponseAppVersionVo();
			httpResponseVo.setRc(-1);
		}
		return httpResponseVo;
	}

	/**
	 * Same shape as getDataPolicy, but a failure leaves the content untouched and only sets rc -1.
	 */
	public static HttpResponseFAQVo getFaq(      CloudGetFaqEvent event ){
		HttpResponseFAQVo httpResponseVo;
		try {
         String url = WebClient.getWebServiceUrl()+"GetFAQ?token="
             +event.getToken()+"&language="+event.getLanguage();
        ADLog.d(TAG,"url=" + url);
            
        String response = httpUtil.postForm(url, new Object() );
        httpResponseVo = JsonUtil.jsonToObj(HttpResponseFAQVo.class, response);
            
       } catch ( Exception ex){
    	   httpResponseVo = new HttpResponseFAQVo();
    	   httpResponseVo.setRc(-1);
    	}
       return httpResponseVo;
	}

  public static HttpResponseEcgDataVo getProcessedWave(GetRecordParamVo getRecordParamVo){

    // Posts the request parameters and parses the wave reply. A non-zero rc returns the server
    // reply without touching the database; on rc 0 the ECG and pulse data are stored as strings on
    // the record with the request's synched id.
    DatabaseHandler handler = new DatabaseHandler();
		HttpResponseEcgDataVo resp;
		try {
			String url = WebClient.getWebServiceUrl() + "GetProcessedWave";
			ADLog.d(TAG, "url=" + url);

			String response = httpUtil.postForm(url, getRecordParamVo);

			ADLog.d(TAG,"httpUtil.postForm(url, getRecordParamVo) = "+response);

			resp = JsonUtil.jsonToObj(HttpResponseEcgDataVo.class, response);

			ADLog.d(TAG,"HttpResponseEcgDataVo.getData() = "+resp.getEcgData());

			if (resp.getRc() != 0) {
				return resp;
			}

      // This runs only when the server returned rc 0. If the ecg or pulse payload is null, toString
      // throws and the call ends in rc -1.
      handler.updateOlderRecords(getRecordParamVo.getSynchedId(),
              resp.getEcgData().toString(), resp.getPulseData().toString(), true);

		} catch ( Exception ex){
			resp = new HttpResponseEcgDataVo();
			resp.setRc(-1);
		}
		return resp;
  }
	

	/**
	 * Same wrapper shape as forgotPassword; any exception gives Fail(-1) with a fixed message.
	 */
	public static TOpResult<BindingVendorAccountInfoVo> isVendorUserRegistered(VendorMappingVo vendorMappingVo) {
		
		WebClient wc = new WebClient();
		
		TOpResult<BindingVendorAccountInfoVo> result = new TOpResult<BindingVendorAccountInfoVo>();

		try {
			result = wc.isVendorUserRegistered(vendorMappingVo);		
		} catch ( Exception ex){
			result.Fail(-1, "exception : isVendorUserRegistered");
		} 
		
		return result;	
	}
	
	public static TOpResult<String> bindQuadaliaUser(VendorMappingVo vendorMappingVo) {
		
		WebClient wc = new WebClient();
		
		TOpResult<String> result = new TOpResult<String>();
        
		try {
			result = wc.bindQuadaliaUser(vendorMappingVo);
	
		} catch (  Exception ex){
			result.Fail(-1, "exception : bindQuadaliaUser");
		} 
		
		return result;
	}
	
	public static TOpResult<String> refreshGCMRegId(GCMInfoVo gcmInfoVo) {

		WebClient wc = new WebClient();
		
		TOpResult<String> result = new TOpResult<String>();
        
		try {
			result = wc.refreshGCMRegId(gcmInfoVo);
	
		} catch (  Exception ex){
			result.Fail(-1, "exception : bindQuadaliaUser");
		} 
		
		return result;
	}
	
	/**
	 * Uses the same inclusive paging as download but calls downloadMetaRecords and gathers pages
	 * into a returned list, in server page order. Nothing is written to the database, the manager
	 * or preferences. There is no try/catch, so any exception from WebClient reaches the caller.
	 */
	public static TOpResult<List<MeasureRecord>> downloadFriendRecords( GetRecordParamVo paramVo) {
		
		String accountUid = paramVo.getAccountUid();
		String token = paramVo.getToken();
		
		TOpResult<List<MeasureRecord>> result = new TOpResult<List<MeasureRecord>>();
		int m_totalCount;
		
		WebClient wc = new WebClient();
		
	    long startTime = System.currentTimeMillis();
	    TOpResult<TBpRecordCount> retBpRecordCount = wc.GetBpRecordCount(token, accountUid);
		// A failed count or page request returns at once; pages fetched before are discarded
		// because they were only in the local list.
		if(!retBpRecordCount.isSuccess()){
			result.Fail(retBpRecordCount.getRc(),
					retBpRecordCount.getErrMessage());
			return result;
		}
		m_totalCount = retBpRecordCount.getResult().getRecordCount();
		Log.v(TAG,"[Performance] GetBpRecordCount "+m_totalCount+" - "+String.valueOf(System.currentTimeMillis() - startTime));
		List<MeasureRecord> lsAllRecords = new ArrayList<MeasureRecord>();
		for(int i=0;i<m_totalCount;i += DOWNLOAD_PAGE_SIZE){
			int j;
			if(i+DOWNLOAD_PAGE_SIZE-1 >= m_totalCount){
				j = m_totalCount-1;
			} else {
				j = i + DOWNLOAD_PAGE_SIZE-1;
			}
	
			startTime = System.currentTimeMillis();
			TOpResult<List<MeasureRecord>> retBpRecords = wc.downloadMetaRecords(token, accountUid, i, j);
			if(!retBpRecords.isSuccess()){
				result.Fail(retBpRecords.getRc(),
						"download record fail "+retBpRecords.getErrMessage());
				return result;
			}
			
			for(MeasureRecord measureRecord : retBpRecords.getResult()){
				lsAllRecords.add(measureRecord);
			}
			// The logged index is i plus the page size, so on the last page it can exceed the
			// record count.
			Log.v(TAG,"[Performance] DownloadBPRecrods ["+(i+DOWNLOAD_PAGE_SIZE)+"]"+String.valueOf(System.currentTimeMillis() - startTime));
				
		}
	
		result.Success(lsAllRecords);
	
		return result;
	}

}
