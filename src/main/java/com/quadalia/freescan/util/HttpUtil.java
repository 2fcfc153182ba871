/*
 * Sends HTTP requests through the Apache HttpClient and returns the response bodies as strings,
 * bytes or TOpResult values. The form, JSON and compressed posts each build an entity and pass it
 * to doHttpTimeout, either directly or through doHttpPostWithTimeout. doHttpTimeout runs the
 * request on a worker thread, polls for up to MAX_CONNECT_TIMEOUT and carries cookies across
 * calls. It returns null on a non-200 status, an exception or a timeout. getUrl and getBytes
 * bypass doHttpTimeout. Each instance holds its own cookie string and response flags, and
 * doHttpTimeout is synchronized, so an instance runs one such request at a time.
 */
package com.quadalia.freescan.util;

import android.util.Log;

import com.cynovia.api.bluetooth.ADLog;
import com.quadalia.freescan.models.TOpResult;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpMessage;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;

public class HttpUtil
{
	static final String ENCODING = "UTF-8";
	static final String TAG = "Cloud_HttpPostUtil";

	/**
	 * Cookie header text kept between requests on this instance; an empty string means no Cookie
	 * header is sent. appendCookies fills it from each response, and setRequestCookies reads it
	 * before each request in doHttpTimeout.
	 */
	String cookies = "";
	
	public static final int MAX_CONNECT_TIMEOUT = 60000;
	
	/**
	 * JSON fallback with rc -1, an empty Data array and a message. The String-returning post
	 * methods return it when a post fails, so callers can parse it the same way as a reply.
	 */
	public static final String POST_ERROR_JSON = "{\"rc\":-1,\"Data\":[],\"msg\":\"post process error\"}";
	/**
	 * Posts every public getter of vo as a form field, so getNote() returning "x" becomes note=x.
	 * getMethods also lists inherited getters such as getClass, and it gives no fixed order, so
	 * the field order can vary. A getter whose value StringUtil.getString makes null is skipped.
	 * Any exception is swallowed and POST_ERROR_JSON is returned, for example from a getter that
	 * needs arguments or from a method named only "get".
	 */
	public String postForm(String url, Object vo)
	{
		String s = POST_ERROR_JSON;
		
		try {
			List <NameValuePair> params = new ArrayList <NameValuePair>();  
			
			// 取得所有的get方法
			Method[] mList = vo.getClass().getMethods();
			for (int i=0; i<mList.length; i++) {
				Method m = mList[i];
				String mName = mList[i].getName();
				if (mName.startsWith("get")) {
					String v = StringUtil.getString(m.invoke(vo));
					ADLog.d(TAG, mName +"="+v);
					// Drops the "get" prefix and lower-cases the next character, so getUserId
					// gives userId.
					String fName = mName.substring(3,4).toLowerCase() + mName.substring(4);
					if (v != null) {
						ADLog.d(TAG, "add field["+fName+"]="+v);
						params.add(new BasicNameValuePair(fName, v));
					}
					else {
						ADLog.d(TAG, "ingore null field="+fName);
					}
				}
			}			
			
			s = postForm(url, params);
		} catch (Exception e) {
		}

		return s;
	}
	
	/**
	 * Form-encodes params as UTF-8 and posts them. An encoding failure and a failed post both end
	 * in POST_ERROR_JSON.
	 */
	public String postForm(String url, List <NameValuePair> params)	
	{
		String s = POST_ERROR_JSON;
		
		try {
			HttpEntity httpEntity = new UrlEncodedFormEntity(params,	ENCODING);
			s = postForm(url, httpEntity);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return s;
	}
	
	/**
	 * Uses the same form encoding as postForm, but a failure comes back as a failed TOpResult with
	 * code -1 instead of a fallback string.
	 */
	public TOpResult<String> doHttpPost(String url, List <NameValuePair> params)	
	{
		TOpResult<String> result;
		
		try {
			HttpEntity httpEntity = new UrlEncodedFormEntity(params, ENCODING);
			result = doHttpPost(url, httpEntity);
		} 
		catch (Exception e) {
			result = new TOpResult<String>();
			result.Fail(-1, e);
		} 
		
		return result;
	}
	
	/**
	 * The content type is set on the entity, and the form Content-Type header is not added. A null
	 * from doHttpTimeout is returned as null; POST_ERROR_JSON is kept only when building the
	 * entity or the client throws.
	 */
	public String postJson(String url, String jsonString)
	{
		String s = POST_ERROR_JSON;
		
		try {
        	StringEntity stringEntity = new StringEntity(jsonString, ENCODING);
			//	 set content type for server can know its type, then it will pass it to its parse 
			stringEntity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json; charset=UTF-8"));
        	
			HttpEntity httpEntity = stringEntity;
			
            HttpClient client = getHttpClient();
            HttpPost httpRequest = new HttpPost(url);
            if (httpEntity != null) {
                httpRequest.setEntity(httpEntity);
            }
            s = doHttpTimeout(client, httpRequest);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return s;
	}
	
	/**
	 * A null body from doHttpPostWithTimeout becomes a failure with code -1, and any other string
	 * becomes a success.
	 */
	public TOpResult<String> doHttpPost(String url, HttpEntity httpEntity)	
	{
		String s = doHttpPostWithTimeout(url, httpEntity, true);
		TOpResult<String> result = new TOpResult<String>();
		if (s == null)
			result.Fail(-1, "post process error");
		else
			result.Success(s);
		
		return result;

	}	
	
	/**
	 * When isNeedSetCharset is true, a form-urlencoded UTF-8 Content-Type request header is added.
	 * postCompressStringForm passes false because its body is compressed bytes. A null entity
	 * sends a POST with no body.
	 */
	public String doHttpPostWithTimeout(String url, HttpEntity httpEntity, boolean isNeedSetCharset)
	{
        HttpClient client = getHttpClient();
        HttpPost httpRequest = new HttpPost(url);
        if (isNeedSetCharset == true)
        {
        	httpRequest.setHeader(HTTP.CONTENT_TYPE, "application/x-www-form-urlencoded; charset=utf-8");
        }
        if (httpEntity != null) {
            httpRequest.setEntity(httpEntity);
        }
        return doHttpTimeout(client, httpRequest);
	}
	
	public String postForm(String url, HttpEntity httpEntity)	
	{
		String s = null;
		
		s = doHttpPostWithTimeout(url, httpEntity, true);

		if (s == null) {
			s = POST_ERROR_JSON;
		}
		return s;
	}	

	public String postCompressStringForm(String url, String string)	
	{
		String s = null;
		byte[] compress_all = StringCompressor.compress(string);

		ByteArrayEntity entity = new ByteArrayEntity(compress_all);
		s = doHttpPostWithTimeout(url, entity, false);

		if (s == null) {
			s = POST_ERROR_JSON;
		}
		
		return s;
	}	

	
	/**
	 * Reads the whole reply from getUrl as UTF-8. On any failure the result stays POST_ERROR_JSON.
	 */
	public String getString(String url) {
		String s = POST_ERROR_JSON;

		try {
			
			s = StringUtil.streamToString(	getUrl(url), "UTF-8");
		
		} catch (Exception e) {
			e.printStackTrace();
		}

		return s;
	}

	/**
	 * getInputStream from URL
	 * 
	 * @param url
	 * @return
	 * @throws Exception
	 */
	public InputStream getUrl(String url) throws Exception
	{

		try
		{
			
			// Sends a POST with no body and returns the entity stream without checking the status
			// code, so an error body comes back the same way as a normal one. The caller must
			// close the stream. No cookies are sent on this path, and only the client's own
			// timeouts apply.
			HttpClient client = getHttpClient();
			HttpPost httpRequest = new HttpPost(url);
			
			HttpResponse response = client.execute(httpRequest);
			HttpEntity entity = response.getEntity();

			InputStream is = entity.getContent();
						
			return is;
		}
		catch (IOException ioex)
		{
			Log.v(TAG, "readDataFeed occur IOException " + ioex.getMessage());
			ioex.printStackTrace();
			throw ioex;
		}
		catch (Exception ex)
		{
			Log.v(TAG, "readDataFeed occur Exception" + ex.getMessage());
			ex.printStackTrace();
			throw ex;
		}
	}
	
	
	/**
	 * Builds a new client on each call, with 60000 ms (60 seconds) for the connection-manager
	 * wait, the connect and each socket read. doHttpTimeout shuts down the connection manager of
	 * the client it is given.
	 */
	public static HttpClient getHttpClient() {
		
		ADLog.d(TAG, "set timeout");
		
		HttpParams httpParams = new BasicHttpParams();
		// Set the timeout in milliseconds until a connection is established.
		// The default value is zero, that means the timeout is not used.
		int timeoutConnection = MAX_CONNECT_TIMEOUT;
		ConnManagerParams.setTimeout(httpParams, timeoutConnection);
		HttpConnectionParams.setConnectionTimeout(httpParams, timeoutConnection);
		// Set the default socket timeout (SO_TIMEOUT) 
		// in milliseconds which is the timeout for waiting for data.
		int timeoutSocket = MAX_CONNECT_TIMEOUT;
		HttpConnectionParams.setSoTimeout(httpParams, timeoutSocket);
		HttpClient client = new DefaultHttpClient(httpParams);
		
		ADLog.d(TAG, "connectionTimeOut=" + HttpConnectionParams.getConnectionTimeout(httpParams) );
		ADLog.d(TAG, "soTimeOut=" + HttpConnectionParams.getSoTimeout(httpParams) );
		
		return client;
	}
	
	/**
	 * Reads the whole body from getUrl into memory and closes the stream. On any failure it
	 * returns POST_ERROR_JSON compressed with StringCompressor, not plain text.
	 */
	public byte[] getBytes(String url) {
		byte[] bs ;

		try {
			long start = System.currentTimeMillis();
			
			InputStream content = getUrl(url);
			
			try {
				bs = IOUtils.toByteArray(content);
			} finally {
				content.close();
			}
			
			ADLog.d(TAG, "bytes=" + bs.length + ", time " + String.valueOf(System.currentTimeMillis() - start));	
			
		} catch (Exception e) {
			e.printStackTrace();
			bs = StringCompressor.compress(POST_ERROR_JSON);
		}

		return bs;	
	}
	
	
	private void setRequestCookies(HttpMessage reqMsg) {
		if (!cookies.equals("")) {
			reqMsg.setHeader("Cookie", cookies);
		}
	}
	
	private void appendCookies(HttpMessage resMsg) {
		// Only the first Set-Cookie header of a response is read. Earlier parts with the same names
		// are dropped and its value is appended.
		Header setCookieHeader = resMsg.getFirstHeader("Set-Cookie");
		if (setCookieHeader != null) {
			String setCookie = StringUtil.getString(setCookieHeader.getValue());
			if (cookies.equals("")) {
				cookies = setCookie;
			} else {
				// With cookies "a=1; b=2" and Set-Cookie "b=3; Path=/", a=1 has no matching name
				// and is kept, b=2 is dropped, and cookies becomes "a=1; b=3; Path=/".
				String kept = "";
				for (String old : cookies.split("; ")) {
					boolean replaced = false;
					for (String part : setCookie.split("; ")) {
						if (old.split("=", 2)[0].equals(part.split("=", 2)[0])) {
							replaced = true;
						}
					}
					if (!replaced) {
						kept = kept + old + "; ";
					}
				}
				cookies = kept+setCookie;
			}
		}
	}
	
	public String doHttpGetWithTimeout(String url)
	{
        HttpClient client = getHttpClient();
        HttpGet httpRequest = new HttpGet(url);
        
        return doHttpTimeout(client, httpRequest);
	}
	
	/**
	 * The worker thread writes these fields and doHttpTimeout polls them; volatile makes the
	 * worker's writes visible to the polling thread.
	 */
	private volatile HttpResponse response=null;
	private volatile boolean isException=false;
	
	// Runs the request on a worker thread and polls for the response until MAX_CONNECT_TIMEOUT.
	private synchronized String doHttpTimeout(final HttpClient client, final HttpUriRequest httpRequest)
	{
        StringBuilder responseString = new StringBuilder();  
        final int sleep = 100;
        // Reset first so that a response or failure left by an earlier call on this instance is
        // not taken for this one.
        response = null;
        isException = false;
		
        setRequestCookies(httpRequest);
        
        Log.v(TAG, "doHttpTimeout << " + httpRequest.getURI().toString());
		Thread thread = new Thread() {
	        public void run() {
	             try {
	                    response = client.execute(httpRequest);
	                    Log.v(TAG, "doHttpTimeout >> ");
	             } catch (Exception e) {
	            	 e.printStackTrace();
	            	 isException = true;
	            	 response = null;
	            	 this.interrupted();
	             }
	        }	
		};
		thread.start();
		
		// Each pass sleeps 100 ms, so about 600 passes fit in 60000 ms.
		int time=0;
		try {
			while(true) {
				if (response != null)
				{
					// Cookies are taken from every response, including non-200 ones, before the
					// status is checked.
					appendCookies(response);

					StatusLine statusLine = response.getStatusLine();

					if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
	
						
						HttpEntity entity = response.getEntity();
						InputStream content = entity.getContent();
						
				    	BufferedReader reader = new BufferedReader(new InputStreamReader(content, "UTF-8"));  
				    	String line;  
				    	while (( line = reader.readLine()) != null) { 
				    		responseString.append(line);  
				    	}  	
						reader.close();
						// The body is read in full before returning, because the finally block
						// shuts down the connection manager on this path as well.
						return responseString.toString();
					}
					Log.v(TAG, "doHttpTimeout fail >> status " + statusLine.getStatusCode());
					return null;
				}
				if (isException)
				{
					Log.v(TAG, "doHttpTimeout fail >> exception");
					return null;
				}
				
				Thread.sleep(sleep);

				time += sleep;
				// A response that arrives after the final check is not read; the method still
				// returns null.
				if (time >= MAX_CONNECT_TIMEOUT) {
					break;
				}
			}
		
			// If no response arrived, the worker is interrupted, its request aborted, and it is
			// waited for before null is returned.
			if (response == null)
			{
				thread.interrupt();
				httpRequest.abort();
				thread.join();
			}
		}
		catch (Throwable t)
		{
			Log.v(TAG, "doHttpTimeout fail >> " + t.getMessage());
			t.printStackTrace();
			thread.interrupt();
			httpRequest.abort();
			if (t instanceof InterruptedException) {
				// Restores the interrupt flag so the caller can see that its thread was
				// interrupted.
				Thread.currentThread().interrupt();
			}
			
		}
		
		finally
		{
			// This runs on every exit, so the client passed in cannot be used again after this
			// call.
			client.getConnectionManager().shutdown();
		}
		Log.v(TAG, "doHttpTimeout fail >> " + time);
		return null;
	}
}
