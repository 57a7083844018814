/*
 * Runs blocking HTTP requests and SAX XML parsing for callers. connect and connectWithBasicAuth
 * issue a GET on the calling thread and report the outcome to an Android Handler as a Message:
 * what is HTTP_GET, arg1 is a result code and obj is the response stream on success. HTTPPost
 * returns the body stream directly and rethrows failures instead. parseXmlSax takes such a stream,
 * gunzipping it if asked, and drives a caller-supplied ContentHandler. Calls share no state beyond
 * the constants.
 */
package com.evlatia.musichype.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.zip.GZIPInputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class WebUtils 
{
	public static String TAG = "WebUtils";
	private static final String CLASSTAG = "WebUtils";

	// Result of web request
	public static final int HTTP_SUCCESS = 0;
	/**
	 * Result codes are placed in msg.arg1 by the two GET methods.
	 */
	public static final int HTTP_FAILED = 1;
	public static final int HTTP_ERROR_TIMEOUT = 2;
	public static final int HTTP_ERROR_UNKNOWN_HOST = 3;

	// HTTP request methods
	public static final int HTTP_GET = 100;
	/**
	 * Only HTTP_GET is used by the methods here, as msg.what.
	 */
	public static final int HTTP_PUT = 101;
	public static final int HTTP_DELETE = 102;
	public static final int HTTP_POST = 103;

	public static final int SOUNDCLOUD_OAuthMessageSignerException = 700;
	public static final int SOUNDCLOUD_OAuthExpectationFailedException = 701;
	public static final int SOUNDCLOUD_ClientProtocolException = 702;
	public static final int SOUNDCLOUD_ERROR = 703;
	public static final int SOUNDCLOUD_OAuthCommunicationException = 704;

	// URL connection timeout and socket timeout values
	public static final int CONNECTION_TIMEOUT = 30000;
	/**
	 * Both values are in milliseconds (30 s), the same unit as the timeout parameters of the
	 * request methods below.
	 */
	public static final int SOCKET_TIMEOUT = 30000;
	
	/********************************************************************
	* METHOD NAME: parseXmlSax
	* DESCRIPTION :Function to parse an XML stream as per the passed in the event handler
	*/	
	public void parseXmlSax(InputStream stream, ContentHandler parseHandler, boolean bIsZipStream)
		throws Exception					
	{
		// A null stream or handler returns silently, so the caller gets neither parse callbacks
		// nor an exception.
		if(stream == null || parseHandler == null)
		{
			return;
		}

		try
		{	
			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser parser = factory.newSAXParser();

			XMLReader xr = parser.getXMLReader();
			// Do not resolve external entities from the parsed stream
			try
			{
				// Disabling both entity features stops DOCTYPE references from being fetched or
				// expanded. A parser that lacks a feature throws a SAXException subclass, which is
				// swallowed so parsing goes on with its defaults.
				xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			}
			catch(SAXException e)
			{
				// Feature not supported by this parser
			}
			xr.setContentHandler(parseHandler);

			// With bIsZipStream true, a stream that is not gzip fails when the GZIPInputStream
			// reads its header, and that IOException reaches the caller.
			if (bIsZipStream)
			{
				xr.parse(new InputSource(new GZIPInputStream(stream)));
			}
			else
			{
				xr.parse(new InputSource(stream));
			}
		}
		catch(Exception e)
		{
			// Parser, I/O and gzip errors all propagate to the caller with their original type.
			throw e;
		}
	}
		
	public void connect(String url, int connectTimeout, int socketTimeout, Handler httpResphandler)
	{
		CommonLog.i(TAG, "CONNECT = "+url);
		// arg1 starts as HTTP_SUCCESS and is overwritten by each catch block, so a non-null
		// handler receives exactly one message per call.
		Message msg = Message.obtain();
		msg.what = HTTP_GET;
		msg.arg1 = HTTP_SUCCESS;
		msg.obj = null;
		
			// Create an HTTP client with timeout params
			HttpParams defaultHttpParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(defaultHttpParams, connectTimeout);
			HttpConnectionParams.setSoTimeout(defaultHttpParams, socketTimeout);
			HttpClient httpclient = new DefaultHttpClient(defaultHttpParams);
			HttpGet httpget = new HttpGet(url);
			try {
				// Execute HTTP Get
				HttpResponse response = httpclient.execute(httpget);
				// An error status is a failed request, not a body for the handler.
				if (response.getStatusLine().getStatusCode() >= 300) {
					// HttpResponseException is a ClientProtocolException, so a 404 lands in the
					// first catch with arg1 HTTP_FAILED and obj still null.
					throw new HttpResponseException(response.getStatusLine().getStatusCode(),
							response.getStatusLine().getReasonPhrase());
				}
				
				// Get the stream
				HttpEntity entity = response.getEntity();
				// The buffered entity copies the body into memory unless it is already repeatable,
				// so the stream stays readable after this method returns.
				BufferedHttpEntity bufHttpEntity = new BufferedHttpEntity(entity);
				InputStream inStream = bufHttpEntity.getContent();
				msg.obj = inStream;
				
				if(httpResphandler != null)
				{
					CommonLog.e(TAG, "$$$$$$$ Response THERE");
					httpResphandler.sendMessage(msg);
					return;
				}
				
			} catch (ClientProtocolException e) {
				msg.arg1 = HTTP_FAILED;
				CommonLog.v(TAG, e.toString());
				e.printStackTrace();
			} catch(SocketTimeoutException e) {
				// The two specific catches must stay ahead of IOException, their superclass, or
				// they would be reported as HTTP_FAILED.
				msg.arg1 = HTTP_ERROR_TIMEOUT;
			} catch(UnknownHostException e) {
				msg.arg1 = HTTP_ERROR_UNKNOWN_HOST;
			} catch (IOException e) {
				msg.arg1 = HTTP_FAILED;
				CommonLog.v(TAG, e.toString());
				e.printStackTrace();
			} catch (Exception e) {
				msg.arg1 = HTTP_FAILED;
				CommonLog.v(TAG, e.toString());
				e.printStackTrace();
			}
			
			// Reached on every failure. It is also reached on success with a null handler, where
			// nothing is sent.
			if(httpResphandler != null)
				httpResphandler.sendMessage(msg);
	}
	
	/**
	 * Follows the same message contract as connect, but adds an HTTP Basic Authorization header
	 * and a User-Agent header. For an http URL, getInputStream throws an IOException on a status
	 * of 400 or above. The stream handed to the handler is the live, unbuffered connection stream.
	 */
	public void connectWithBasicAuth(String url, int connectTimeout, int socketTimeout, Handler httpResphandler, String username, String password, Context context)
	{
		CommonLog.i(TAG, "CONNECT = "+url);
		Message msg = Message.obtain();
		msg.what = HTTP_GET;
		msg.arg1 = HTTP_SUCCESS;
		msg.obj = null;
		
			try  
			{ 
				java.net.URL postUrl = new  java.net.URL(url);
				java.net.URLConnection uc = postUrl.openConnection();
				uc.setConnectTimeout(connectTimeout);
				uc.setReadTimeout(socketTimeout);
				
				// For example, user "a" and password "b" are joined as "a:b" before Base64
				// encoding.
				String userPassword = username + ":" + password;
				String encoding = com.evlatia.musichype.login.Base64.encodeBytes(userPassword.getBytes());
				uc.setRequestProperty  ("Authorization",  "Basic " + encoding);
				uc.setRequestProperty("User-Agent", CommonUtils.getUserAgent(context));
				InputStream content = uc.getInputStream();
				msg.obj = content;
				if(httpResphandler != null)
				{
					CommonLog.e(TAG, "$$$$$$$ Response THERE");
					httpResphandler.sendMessage(msg);
					return;
				}
			}
			catch(java.net.MalformedURLException e)
			{
				CommonLog.e(CLASSTAG, "MalformedURLException"+e.getMessage());
			}
			catch(java.io.IOException e)
			{
				CommonLog.e(CLASSTAG, "IOException = "+e.getMessage());
			}
			catch(Exception e)
			{
				CommonLog.e(CLASSTAG, "Exception = "+e.getMessage());
			}

			// Every caught exception ends here. Timeouts and unknown hosts are not told apart, so
			// arg1 is always HTTP_FAILED.
			msg.arg1 = HTTP_FAILED;
			
			if(httpResphandler != null)
				httpResphandler.sendMessage(msg);
	}
	
	/**
	 * Sends an HTTP post request and gets the input stream reference
	 * @param url
	 * @param data
	 * @param timeOut connection timeout
	 * @param socketTimeOut socket timeout
	 * @return InputStream
	 * @throws Exception
	 */
	public static InputStream HTTPPost(String url, String data, int timeOut, int socketTimeOut) throws Exception
	{
		
		// Posts data as the text body. It returns the body stream for any status code, without
		// buffering, so the caller reads straight from the connection.
		HttpParams defaultHttpParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(defaultHttpParams, timeOut);
        HttpConnectionParams.setSoTimeout(defaultHttpParams, socketTimeOut);
        
		DefaultHttpClient httpClient = new DefaultHttpClient(defaultHttpParams);

		try
		{
			HttpPost httpPost = new HttpPost(url);
			// The "UTF-8" charset argument controls both the body bytes and the charset parameter
			// of the Content-Type header.
			StringEntity stringEntity = new StringEntity(data ,"UTF-8");
			httpPost.setEntity(stringEntity);
			HttpResponse response = httpClient.execute(httpPost);
			HttpEntity entityHttp = response.getEntity();
			return entityHttp.getContent();
		}
		catch(UnknownHostException e)
		{
			Log.e(TAG, "HTTPPost Exception: Unknown host");
			// The exception is rethrown after logging, so callers can tell unknown host and
			// timeout apart by exception type.
			throw e;	
		}
		catch(SocketTimeoutException e)
		{
			Log.e(TAG, "HTTPPost Exception: Timeout Exception");
			throw e;	
		}
		catch(Exception e)
		{
			Log.e(TAG, "HTTPPost Exception: Exception", e);
			throw e;
		}
	}
}
