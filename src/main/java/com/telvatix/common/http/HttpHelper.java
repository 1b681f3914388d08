/*
 * Sends form-encoded POST requests and returns the response body as a string. process joins a
 * relative path to the server from RequestUrl.getHttpServer; after an I/O error on any server
 * other than RequestUrl.host, it removes that server and calls itself again. send posts to one
 * fixed address with a session cookie set by hand and never retries. Both release the response
 * entity in finally and turn failures into unchecked exceptions.
 */
package com.telvatix.common.http;

import android.content.Context;

import com.telvatix.common.http.task.RequestUrl;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.UnknownHostException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class HttpHelper {
	
	/**
	 * Returns the body of a 200 response. Example: if getHttpServer returns a backup server and
	 * execute throws an IOException, that server is removed and the retry asks getHttpServer
	 * again; only an IOException on RequestUrl.host ends as NetworkConnectionException.
	 */
	public static String process(Context context, String url, List<NameValuePair> params){
		String response = null;
		String urlResult = null;
		String httpServer = RequestUrl.getHttpServer();
		urlResult = httpServer + url;
		HttpPost httpRequest = new HttpPost(urlResult);
		System.out.println("request url is "+ httpServer + url);
		try
		{
			httpRequest.setEntity(new UrlEncodedFormEntity(params,HTTP.UTF_8));
		}catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
			throw new RuntimeException(e);
		}

		HttpResponse httpResponse = null;
		try{
			httpResponse = HttpClientFactory.getHttpClient(context).execute(httpRequest);

			// Any status but 200 throws inside the try, so it is handled by the catch clauses
			// below like any other failure.
			if (httpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK){
				throw new ServerInternalException();
			}
	
			response = EntityUtils.toString(httpResponse.getEntity());
		}catch (ClientProtocolException e)
		{
			e.printStackTrace();
			throw new RuntimeException(e);
		}
		catch (UnknownHostException e){
			e.printStackTrace();
			throw new NetworkConnectionException(e);
		} 
		catch (IOException e) {
			e.printStackTrace();
			// the default server is the last fallback; other servers are dropped and the request retried
			if (httpServer.equals(RequestUrl.host)) {
				throw new NetworkConnectionException(e);
			}else{
				// Each retry removes one server, so the recursion moves toward the default host;
				// the retry's body becomes this call's result.
				RequestUrl.removeHttpServer(httpServer);
				response = process(context, url, params);
			}
		}catch (IllegalStateException ise) {
			ise.printStackTrace();
			throw new NetworkConnectionException(ise);
		} catch (Exception e) {
			e.printStackTrace();
			throw new NetworkConnectionException(e);
		} finally{
			// Consuming the entity frees the connection; an IOException thrown here from finally
			// replaces any result or exception from above.
			if (httpResponse != null && httpResponse.getEntity() != null)
				try {
					httpResponse.getEntity().consumeContent();
				} catch (IOException e) {
					e.printStackTrace();
					throw new RuntimeException(e);
				}
		}
		return response;
	}
	
	/**
	 * Sends params with the id as the session_id cookie, using the client from the no-argument
	 * getHttpClient. A non-200 status throws a plain RuntimeException, which the final catch turns
	 * into NetworkConnectionException.
	 */
	public static String send(String jsessionId, List<NameValuePair> params, Context context){
		String response = null;
		String urlResult = null;
		urlResult = "http://user.server.example/invite!doRecordInviteLog.action";
		HttpPost httpRequest = new HttpPost(urlResult);
		System.out.println("request url is "+ urlResult);
		try
		{
			httpRequest.setHeader("Cookie", "session_id=" + jsessionId);
			httpRequest.setEntity(new UrlEncodedFormEntity(params,HTTP.UTF_8));
		}catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
			throw new RuntimeException(e);
		}

		HttpResponse httpResponse = null;
		try{
			httpResponse = HttpClientFactory.getHttpClient().execute(httpRequest);
			
			if (httpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK){
				throw new RuntimeException();
			}
	
			response = EntityUtils.toString(httpResponse.getEntity());
		}catch (ClientProtocolException e){
			e.printStackTrace();
			throw new RuntimeException(e);
		}
		catch (UnknownHostException e){
			e.printStackTrace();
			throw new NetworkConnectionException(e);
		} 
		catch (IOException e) {
			e.printStackTrace();
			throw new NetworkConnectionException(e);
		}catch (IllegalStateException ise) {
			ise.printStackTrace();
			throw new NetworkConnectionException(ise);
		} catch (Exception e) {
			e.printStackTrace();
			throw new NetworkConnectionException(e);
		} finally{
			if (httpResponse != null && httpResponse.getEntity() != null)
				try {
					httpResponse.getEntity().consumeContent();
				} catch (IOException e) {
					e.printStackTrace();
					throw new RuntimeException(e);
				}
		}
		return response;
	}
	
}
