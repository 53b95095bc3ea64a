/*
 * A Thread that POSTs a JSON body once and only logs the reply. run encodes body as UTF-8, calls
 * getBodyStrByPostHttpUrlConnection and logs the returned text, or logs any exception. No result
 * reaches a caller beyond _responseCode. The POST yields null bytes when there is no network or
 * _isCancel is set, and its finally block clears _isCancel and releases the connection.
 */
package com.brivovia.base.common.http;

import android.content.Context;

import com.brivovia.base.common.util.Logger;
import com.brivovia.base.common.util.NetworkUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.client.ClientProtocolException;

public class HttpRequest extends Thread{
    private static final String CHARSET_UTF8 = "UTF-8";
    private static final String CLASS_NAME = "HttpRequest";
    protected static final String HEADER_CONTENT_TYPE = "content-type";
    protected static final String HEADER_ACCEPT_ENCODING = "Accept-Encoding";
    protected static final String ACCEPT_ENCODING_GZIP = "gzip";
    protected static final String CONTENT_TYPE_JSON = "application/json";
    private static final String HEADER_LOCATION = "location";


    // 代理超时时间为 30 秒
    public static int proxyTimeOut = 30 * 1000;
    // 普通超时时间为 10 秒
    public static int normalTimeOut = 10 * 1000;
    protected String userAgent = "BRIVOVIA-SWAN-SDK";
    
    /**
     * These codes differ from HttpConts: cancel is -4 here but -2 there, so codes from the two
     * classes cannot be mixed.
     */
    public static final int ERR_NO_NEWORK = -1;
    public static final int ERR_NO_RESPONSE = -2;
    public static final int ERR_TIME_OUT = -3;
    public static final int ERR_CANCEL = -4;

    protected Context _context = null;
    private String url = null;
    private String body = null;
    protected int _responseCode;
    private int _httpStatusCode = ERR_NO_NEWORK;
    private HttpURLConnection _httpUrlConnection = null;
    private boolean _isCancel = false;
    
    public HttpRequest(Context context,String url,String body) {
        _context = context;
        this.url = url;
        this.body = body;
    }

    @Override
	public void run() { 
		try {
            // A null body, or null bytes returned for no network or cancellation, makes this line
            // or the String constructor throw NullPointerException, which ends in the error log
            // below.
            byte[] returnBytes = getBodyStrByPostHttpUrlConnection(url, body.getBytes(CHARSET_UTF8));
            Logger.debug(_context, CLASS_NAME,"return value:%s",new String(returnBytes,CHARSET_UTF8));
        } catch (Exception e) {
            Logger.error(CLASS_NAME, e, "ERROR at getBodyStrByPostHttpUrlConnection");
        }
	}
    
    /**
     * Returns the raw reply body, or null when the network check fails or the request was
     * cancelled; other I/O errors propagate to run.
     */
    private byte[] getBodyStrByPostHttpUrlConnection(String url,byte[] postData) throws ClientProtocolException, IOException{
        byte[] returnBytes = null;
        if (!NetworkUtil.checkNetWork(_context)) {
            returnBytes = null;
        } else {
            try {
                URL postUrl = new URL(url);
                _httpUrlConnection = (HttpURLConnection)postUrl.openConnection();
                // Both timeouts come from getTIMEOUT, which ignores context and reads the static
                // normalTimeOut, so changing that field affects later requests.
                _httpUrlConnection.setConnectTimeout(getTIMEOUT(_context));
                _httpUrlConnection.setReadTimeout(getTIMEOUT(_context));
                _httpUrlConnection.setDoOutput(true);
                _httpUrlConnection.setDoInput(true);
                _httpUrlConnection.setRequestMethod("POST");
                _httpUrlConnection.setUseCaches(false);
                _httpUrlConnection.setInstanceFollowRedirects(true);
                _httpUrlConnection.setRequestProperty("Content-Type", CONTENT_TYPE_JSON);
                
                System.setProperty("http.keepAlive", "false");
                _httpUrlConnection.connect();
                // Checked after connect; if set, nothing is written and returnBytes stays null.
                if (!_isCancel) {
                    DataOutputStream out = new DataOutputStream(_httpUrlConnection.getOutputStream());
                    out.write(postData);
                    out.flush();
                    _responseCode = _httpUrlConnection.getResponseCode();
                    _httpStatusCode = _responseCode;
                    out.close();

                    // For statuses of 400 and above getInputStream throws, so such replies reach
                    // run as an exception rather than as an error body.
                    returnBytes = InputStreamTOByte(_httpUrlConnection.getInputStream());
                    _httpUrlConnection.disconnect();
                }

            }catch(ClientProtocolException e) {
                if(!_isCancel) {
                    throw e;
                }else{
                    Logger.debug(_context, CLASS_NAME,"getBodyStrByPostHttpUrlConnection--主动断开HTTP连接");
                   _responseCode = ERR_CANCEL;
                }
            }catch (IOException e) {
                if(!_isCancel) {
                    throw e;
                }else{
                    Logger.debug(_context, CLASS_NAME,"getBodyStrByPostHttpUrlConnection--主动断开HTTP连接");
                    _responseCode = ERR_CANCEL;
                }
            }finally {
                // Cancellation overrides whatever the attempt produced: returnBytes becomes null
                // and _responseCode becomes ERR_CANCEL, then the flag is cleared.
                if(_isCancel) {
                    returnBytes = null;
                    _responseCode = ERR_CANCEL;
                }
                _isCancel = false;
                if(null != _httpUrlConnection) {
                    _httpUrlConnection.disconnect();
                }
                _httpUrlConnection = null;
            }
        }
        return returnBytes;
    }
    
    private int getTIMEOUT(Context context) {
        return HttpRequest.normalTimeOut;
    }
    
    private static byte[] InputStreamTOByte(InputStream in) throws IOException{  
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();  
        byte[] data = new byte[1024];  
        int count = -1;  
        while((count = in.read(data,0,1024)) != -1)  
            outStream.write(data, 0, count);  
         
        return outStream.toByteArray();  
    }
}
