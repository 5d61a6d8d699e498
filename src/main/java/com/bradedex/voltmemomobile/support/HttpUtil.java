/*
 * Static helpers for hashing files and for HTTP: MD5 and SHA-1 hex digests of a file, a form POST
 * to the fixed sync host with retries and session-cookie capture, and upload and download calls
 * that go straight to ServerApi. The POST reads and writes the caller's cookies array. A cookie
 * captured from the first response is therefore sent on later calls that pass the same array. Both
 * hash helpers use toHexString and return null on any failure.
 */
package com.bradedex.voltmemomobile.support;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class HttpUtil {

	public static String md5OfFile(String filePath)
	{
		return computeMd5(filePath);
	}
	
	public static String sha1OfFile(String filePath)
	{
		return computeSha1(filePath);
	}
	
	/**
	 * cookies must be non-null with at least one slot, and cookies[0] is both input and output.
	 * Returns the response body, or null after an error. Only IOException is retried, with a
	 * one-second pause, for at most three attempts.
	 */
	public static String postForm(Map form, final String[] cookies) {
		InputStream is = null;
		OutputStream os = null;
		HttpURLConnection conn = null;
		int tryCount = 0;
		boolean shouldRetry = false;
		
		// The continue in the IOException handler runs finally and then jumps to this loop's
		// condition. The next pass pauses and clears the flag. After the third failure the flag
		// stays false and the loop ends.
		do {
        	if (shouldRetry) {
        		try {
					Thread.sleep(1000);
					shouldRetry = false;
				} catch (InterruptedException e) {
					e.printStackTrace();
					return null;
				}
        	}
        	
			try {
				// Builds key=value pairs joined by '&' and URL-encodes only the values, in map
				// iteration order. For example, {a="x y", b="1"} gives "a=x+y&b=1". An empty or
				// null form sends an empty body with Content-Length 0.
				StringBuilder parmBuilder = new StringBuilder();
				if (form != null && !form.isEmpty())
				{
					Set<Map.Entry<String, String>> entries = form.entrySet();
					
					for (Map.Entry<String, String> entry : entries)
					{
						parmBuilder.append(entry.getKey()).append('=');
						parmBuilder.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
						parmBuilder.append('&');
					}
					
					// Drops the trailing '&' left by the loop.
					parmBuilder.deleteCharAt(parmBuilder.length() - 1);
				}
	
				byte[] postData = parmBuilder.toString().getBytes();
				
				URL url = new URL("http://sync.flashcards.example/");
				conn = (HttpURLConnection) url.openConnection();
				conn.setConnectTimeout(5000);
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded");
				conn.setRequestProperty("Content-Length",
						String.valueOf(postData.length));
				
				if (cookies[0] != null)
					conn.setRequestProperty("Cookie", cookies[0]);
				
				os = conn.getOutputStream();
				os.write(postData);
				
				// Reading the header fields sends the request and waits for the response headers.
				// A cookie is captured only when the caller supplied none.
				if (cookies[0] == null)
				{
					Map<String, List<String>> headers = conn.getHeaderFields();
					 Iterator<String> iter = headers.keySet().iterator();
					 while (iter.hasNext())
					 {
						 String key = iter.next();
						 if (key != null && key.equals("Set-Cookie"))
						 {
							 List<String> values = headers.get(key);
							 StringBuilder sBuilder = new StringBuilder();
							 for(String s : values)
							 {
								 // name=value only, the cookies joined as a Cookie header joins them
								 if (sBuilder.length() > 0) sBuilder.append("; ");
								 // For example, "a=1; Path=/" and "b=2; HttpOnly" become "a=1;
								 // b=2".
								 sBuilder.append(s.split(";")[0]);
							 }
							 
							 cookies[0] = sBuilder.toString();
						 }
					 }
				}
				is = conn.getInputStream();
	
				InputStreamReader isr = new InputStreamReader(is);
				BufferedReader br = new BufferedReader(isr);
				String body = "";
				String line = "";
				// Lines are concatenated without their line breaks.
				while ((line = br.readLine()) != null) {
					body += line;
				}
				br.close();
	
				return body;
	
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (ProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				++tryCount;
				if (tryCount < 3) {
					shouldRetry = true;
					continue;
				}
			} finally {
				try {
					if (os != null)
						os.close();
					if (is != null)
						is.close();
				} catch (IOException e) {
				}
	
				 if (conn != null) conn.disconnect();
			}
			
		} while (shouldRetry);

		return null;
	}
	
	public static boolean uploadFile(String urlStr, String filePath)
	{
		return ServerApi.uploadFile(urlStr, filePath);
	}
	
	public static boolean downloadFile(String urlStr, String filePath)
	{
		return ServerApi.downloadFile(urlStr, filePath);
	}
	
	private static String computeMd5(String filepath) {
		MessageDigest digest = null;
		String hash = null;
        byte[] buffer = new byte[1024];
        InputStream is = null;
        int len = 0;
        
        try {
        	is = new FileInputStream(filepath);
        	digest = MessageDigest.getInstance("MD5");
        	
            // len starts at 0, so the first update adds nothing. Each chunk read is then added
            // until read returns -1. Any exception, including a missing file, leaves hash null.
            while(len != -1) {
                digest.update(buffer, 0, len);
                len = is.read(buffer);
            }
            hash = toHexString(digest.digest());
            
        } catch (Exception e) {
        	
        } finally {
        	if (is != null) {
        		try {
        			is.close();
        		} catch (Exception e) {}  
        	}
        }

        return hash;	
	}
	
	private static String computeSha1(String filepath) {
		MessageDigest digest = null;
		String hash = null;
        byte[] buffer = new byte[1024];
        InputStream is = null;
        int len = 0;
        
        try {
        	is = new FileInputStream(filepath);
        	digest = MessageDigest.getInstance("SHA-1");
        	
            while(len != -1) {
                digest.update(buffer, 0, len);
                len = is.read(buffer);
            }
            hash = toHexString(digest.digest());
            
        } catch (Exception e) {
        	
        } finally {
        	if (is != null) {
        		try {
        			is.close();
        		} catch (Exception e) {}  
        	}
        }

        return hash;	
	}
	
	private static String toHexString(byte[] octet) {
		String hash = "";
		for (int i = 0; i < octet.length; i++) {
			// Adding 0x100 forces three hex digits, so substring(1) keeps two with any leading
			// zero. For example, 0x0a gives 266, then "10a", then "0a". The byte -1 masks to 255
			// and gives "1ff", then "ff".
			hash += Integer.toString((octet[i] & 0xff) + 0x100, 16).substring(1);
		}

		return hash.toLowerCase();
	}
	
}
