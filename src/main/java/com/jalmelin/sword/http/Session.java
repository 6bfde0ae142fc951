/*
 * Runs one Request on its own thread: it checks connectivity, appends timeout and cookie headers,
 * then sends a GET with the parameters encoded into the query string, or otherwise a POST with
 * them as multipart form parts. A 200 response has its body read into bytes, parsed by the request
 * and delivered with status and headers to onRequest, while failures reach onError with a numeric
 * code: 0 offline, 1 protocol or unexpected error, 2 I/O, 4 any status other than 200 or 304. The
 * cookie is a static string shared by all sessions, loaded from SharedPreferences and saved from
 * the first Set-Cookie seen while it is empty. No callback is made once the request is canceled or
 * has no callback.
 */
package com.jalmelin.sword.http;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Process;
import android.text.TextUtils;

import com.jalmelin.sword.utils.Util;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;

/**
 * 从HTTP方式发起会话请求，采用HttpClient的标准方式，直接调用def api
 * 
 * Get - 可以简易的支持参数
 * Post - with FormDataBody，可以提供多个params，提供图片或文件上传
 * 
 */
class Session implements Runnable {
	/**
	 * Shared by every session; SessionManager.clearCookie sets it to empty, so the next 200
	 * response carrying Set-Cookie stores a new value.
	 */
	static String cookie = null;
	private long sessionId;
	private Context context;
	private Request<?> request;
	private SharedPreferences pref;
	
	public Session(Context context, Request<?> request) {
		this.context = context;
		this.request = request;
		
		pref = context.getSharedPreferences(
				SessionManager.COOKIE, Context.MODE_PRIVATE);
		
		// Reloads from preferences only when the in-memory value is null or empty, so after
		// clearCookie this reads the cleared preferences and gets null.
		if(TextUtils.isEmpty(cookie)) {
			cookie = pref.getString("cookie", null);
		}
	}
	
	@Override
	public void run() {
		Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
		
		// The worker thread's id is the session id passed as the long argument of every callback.
		sessionId = Thread.currentThread().getId();

		/**
		 * 网络是否可用，不可用给出提醒
		 * 
		 */
		if(Util.isNetworkAvailable(this.context)) {
			/**
			 * 增加连接超时和读取超时
			 * 
			 */
			request.addRequestHeader("http.connection.timeout", request.getConnectTimeOut() + "");
			// These go out as ordinary request headers; the real client timeouts are set in
			// httpGet and httpPost, and running the same Request twice appends the headers again.
			request.addRequestHeader("http.socket.timeout", request.getReadTimeOut() + "");
		
			if(!TextUtils.isEmpty(cookie)) {
				request.addRequestHeader("Cookie", cookie);
			}
			
			// equals is case-sensitive, so any method other than exactly "get", including "GET",
			// is sent as POST.
			if(request.getMethod().equals(HttpMethod.GET)) {
				try {
					httpGet();
				} catch(Exception e) {
					// Catches runtime errors that escape httpGet's own handlers and reports them
					// as code 1.
					notifyRequestError(e);
					
				}
			} else {
				try {
					httpPost();
				} catch (Exception e) {
					notifyRequestError(e);
					
				}
			}
		} else {
			/**
			 * 网络不可用，直接通过callback告知用户
			 */
			if(request.getCallback() != null 
					&& !request.isCancel()) {
				// Code 0 marks the offline case; no HTTP call is attempted.
				SessionException e = new SessionException(
						0, "The device is offline");
				
				request.getCallback().onError(request.getRequestUrl(), sessionId, e);
			}
		}
	}
	
	/**
	 * Prints the trace and reports code 1 with the exception's message.
	 */
	private void notifyRequestError(Exception e) {
		e.printStackTrace();
		if(request.getCallback() != null 
				&& !request.isCancel()) {
			request.getCallback().onError(request.getRequestUrl(), sessionId,
					new SessionException(1, e.getMessage()));
		}
	}
	
	protected void httpGet() {
		String url = request.getRequestUrl();
		
		DefaultHttpClient client = new DefaultHttpClient();
		// The long timeouts are cast to int because the client parameters take int milliseconds.
		HttpConnectionParams.setConnectionTimeout(client.getParams(), (int) request.getConnectTimeOut());
		HttpConnectionParams.setSoTimeout(client.getParams(), (int) request.getReadTimeOut());
		List<HttpParam> params = request.getRequestParams();
		// With no parameters the URL is used as given; with a=1 and b="x y" it becomes url +
		// "?a=1&b=x+y".
		if(params.size() > 0) {
			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			for(HttpParam param : params) {
				NameValuePair pair = new BasicNameValuePair(param.getKey(), param.getValue());
				pairs.add(pair);
			}
			
			String kv = URLEncodedUtils.format(pairs, "utf-8");
			url += "?" + kv;
		}
		
		HttpGet get = new HttpGet(url);
		List<HttpParam> headers = request.getRequestHeaders();
		for(HttpParam header : headers) {
			// addHeader keeps repeated names, while httpPost uses setHeader, so there the last
			// value for a name wins.
			get.addHeader(header.getKey(), header.getValue());
		}
		
		try {
			// Cancel is checked before the call, since execute itself cannot be stopped by the
			// flag.
			if(!request.isCancel()) {
				HttpResponse response = client.execute(get);
				HttpEntity entity = response.getEntity();
				
				int statusCode = response.getStatusLine().getStatusCode();
				// Checked again because the request may have been canceled while execute was
				// blocking.
				if(!request.isCancel()) {
					switch(statusCode) {
					case HttpStatus.SC_OK:
						parseNetworkResponse(url, response, entity);
						break;
					// A 304 response ends with no callback at all.
					case HttpStatus.SC_NOT_MODIFIED:
						break;
					default:
						// Code 4 carries the status in its message; a 404, for example, ends with
						// "...server:404".
						if(request.getCallback() != null 
								&& !request.isCancel()) {
							SessionException e = new SessionException(
									4,
									"An internal server error has occurred on the server:" + statusCode);
							
							request.getCallback().onError(url, sessionId, e);
						}
					}
				}
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			if(request.getCallback() != null 
					&& !request.isCancel()) {
				SessionException ex = new SessionException(
						1, e.getMessage());
				
				request.getCallback().onError(url, sessionId, ex);
			}
		} catch(IOException e) {
			e.printStackTrace();
			if(request.getCallback() != null 
					&& !request.isCancel()) {
				SessionException ex = new SessionException(
						2, e.getMessage());
				
				request.getCallback().onError(url, sessionId, ex);
			}
		} finally {
			// Each call builds its own client, and shutting down its connection manager here
			// releases the connection whatever the outcome.
			client.getConnectionManager().shutdown();
			
		}
	}
	
	protected void httpPost() {
		String url = request.getRequestUrl();
		DefaultHttpClient client = new DefaultHttpClient();
		HttpConnectionParams.setConnectionTimeout(client.getParams(), (int) request.getConnectTimeOut());
		HttpConnectionParams.setSoTimeout(client.getParams(), (int) request.getReadTimeOut());
		HttpPost post = new HttpPost(url);
		List<HttpParam> headers = request.getRequestHeaders();
		for(HttpParam header : headers) {
			// setHeader replaces an earlier header with the same name, so only the last of any
			// repeated key is sent.
			post.setHeader(header.getKey(), header.getValue());
		}
		
		try {
			MultipartEntity reqEntity = new MultipartEntity(
					HttpMultipartMode.BROWSER_COMPATIBLE);
			
			List<HttpParam> params = request.getRequestParams();
			for(HttpParam param : params) {
				// A parameter keyed exactly "file" is uploaded as a file part read from the path
				// in its value; every other value is URL-encoded before becoming a text part, so
				// "a b" is sent as "a+b".
				if(param.getKey().equals("file")) {
					FileBody filebody = new FileBody(new File(param.getValue()), "binary/octet-stream");
					reqEntity.addPart("file", filebody);
				} else {
					reqEntity.addPart(param.getKey(), new StringBody(
							URLEncoder.encode(param.getValue(), "UTF-8")));
				}
				
			}
			
			post.setEntity(reqEntity);
			// Same cancel checks as the GET path: one before execute and one after the response
			// arrives.
			if(!request.isCancel()) {
				HttpResponse response = client.execute(post);
				HttpEntity entity = response.getEntity();
				int statusCode = response.getStatusLine().getStatusCode();
				if(!request.isCancel()) {
					switch(statusCode) {
					case HttpStatus.SC_OK:
						parseNetworkResponse(url, response, entity);
						break;
					case HttpStatus.SC_NOT_MODIFIED:
						break;
					default:
						if(request.getCallback() != null 
								&& !request.isCancel()) {
							SessionException e = new SessionException(
									4, 
									"An internal server error has occurred on the server:" + statusCode);
							
							request.getCallback().onError(url, sessionId, e);
						}
					}
				}
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			if(request.getCallback() != null 
					&& !request.isCancel()) {
				SessionException s = new SessionException(
						1, e.getMessage());
				
				request.getCallback().onError(url, sessionId, s);
			}
		} catch(IOException e) {
			e.printStackTrace();
			if(request.getCallback() != null 
					&& !request.isCancel()) {
				SessionException s = new SessionException(
						2, e.getMessage());
				
				request.getCallback().onError(url, sessionId, s);
			}
		} finally {
			client.getConnectionManager().shutdown();
			
		}
	}
	
	/* 
	 * 由Request子类负责实现parseResponse
	 * 
	 */
	private void parseNetworkResponse(String url, 
			HttpResponse response, HttpEntity entity) {
		// A class-wide lock stops two sessions from both seeing an empty cookie and writing it;
		// only the last Set-Cookie header is kept, and only while no cookie is stored.
		synchronized(Session.class) {
			if(TextUtils.isEmpty(cookie) && response.containsHeader("Set-Cookie")) {
				Header header = response.getLastHeader("Set-Cookie");
				cookie  = header.getValue();
				
				SharedPreferences.Editor editor = pref.edit();
				editor.putString("cookie", cookie);
				editor.commit();
			}
		}
		
		if(!request.isCancel()) {
			BufferedWriter stringWriter = null;
			BufferedInputStream bufferedInputStream = null;
			try {
				bufferedInputStream = new BufferedInputStream(entity.getContent());
				// Reads up to 1024 bytes at a time and checks cancel after each chunk, so a
				// 3000-byte body is read in three chunks with three checks.
				byte[] buffer = new byte[1024];
				int count = 0;
				
				ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
				
				while ((count = bufferedInputStream.read(buffer)) != -1) {
					byteArrayOutputStream.write(buffer, 0, count);
					
					if(request.isCancel()) {
						return;
					}
				}
				
				byte[] resBytes = byteArrayOutputStream.toByteArray();
				if(request.isCancel())
					return;
				
				if(request.getCallback() != null 
						&& !request.isCancel()) {
					// Put into a map, a repeated header name keeps only its last value, so of two
					// Set-Cookie headers only the later one survives.
					Header[] responseHeaders = response.getAllHeaders();
					Map<String, String> headers = new HashMap<String, String>();
					for(Header header : responseHeaders) {
						headers.put(header.getName(), header.getValue());
					}
					
					Response res = new Response(response.getStatusLine().getStatusCode(), headers);
					// parseResponse runs on this worker thread, and onRequest is then called from
					// it as well.
					res.setData(request.parseResponse(resBytes));
					
					request.getCallback().onRequest(url, sessionId, res);
				}
			} catch (IOException e) {
				e.printStackTrace();
				if(request.getCallback() != null 
						&& !request.isCancel()) {
					SessionException ex = new SessionException(
							2, e.getMessage());
					
					request.getCallback().onError(url, sessionId, ex);
				}
			} catch(SessionException e) {
				e.printStackTrace();
				if(request.getCallback() != null
						&& !request.isCancel()) {
					request.getCallback().onError(url, sessionId, e);
				}
			} catch(IllegalStateException e) {
				
			} finally {
				// Closing here runs on every path, including the early returns taken on cancel.
				if(bufferedInputStream != null) {
					try {
						bufferedInputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				
				if(stringWriter != null) {
					try {
						stringWriter.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
}
