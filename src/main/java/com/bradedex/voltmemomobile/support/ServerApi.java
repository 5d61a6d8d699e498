/*
 * Wraps the app's HTTP calls to its servers: form posts that return XML answers, and raw file
 * transfers. postForm is the shared transport for checkVersion, sendComment, reportNoteMistake and
 * login. These build form fields, Base64-encode several of them via toBase64, parse the reply with
 * DOM and XPath, and read nodes such as /ans/stat, /ans/code or /ans/version. downloadPackage
 * chains downloadFile into a temp file, decompresses it and deletes the temp file, while
 * uploadFile sends a local file with PUT. Failures are recorded through SyncErrorMessages.setError
 * alongside false, null or numeric status returns, so callers read the message from there.
 */
package com.bradedex.voltmemomobile.support;

import android.util.Base64;
import android.util.Log;
import android.util.Xml;

import com.bradedex.voltmemomobile.PackCore.ToolKit;
import com.bradedex.voltmemomobile.holders.NoteBookHolder;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlSerializer;

public class ServerApi {
	/**
	 * Encodes the UTF-8 bytes of str; Base64.DEFAULT wraps lines and ends the output with a
	 * newline. If the UTF-8 encoding throws, the stack trace is printed and "" is returned.
	 */
	public static String toBase64(String str) {
		String out = "";
		try {
			out = Base64.encodeToString(str.getBytes("UTF-8"), Base64.DEFAULT);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return out;
	}
	
	/**
	 * Posts the fields URL-encoded as UTF-8 and returns the response body as a string, whatever
	 * the HTTP status. On a protocol or I/O error, or a response with no entity, it records
	 * "Internet Error" with code 23 and returns null, so callers only need a null check.
	 */
	public static String postForm(List formparams, String url) 
	{
		// Connect and read timeouts are both 3000 ms, so an unreachable or slow server fails
		// quickly instead of blocking the calling thread.
		int timeoutConnection = 3000;
    	int timeoutSocket = 3000;

    	HttpParams httpParameters = new BasicHttpParams();
    	HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
        HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
        
    	// The user agent carries the app version from AppSettings on every form post.
    	String agent = "CardApp Android " + AppSettings.getAppVersion();
    	HttpClient client =new DefaultHttpClient(httpParameters);
    	client.getParams().setParameter(CoreProtocolPNames.USER_AGENT, agent);

        HttpPost httpPost = new HttpPost(url);

    	try{
    		HttpEntity entity = new UrlEncodedFormEntity(formparams, HTTP.UTF_8);
            httpPost.setEntity(entity);

            HttpResponse response = client.execute(httpPost);
            entity = response.getEntity();
           
            // The body is read into a string before the finally block runs, so shutting the
            // connection manager down afterwards does not lose the response.
            if (entity != null)
        	    return EntityUtils.toString(entity, HTTP.UTF_8);
        }catch(ClientProtocolException e) {
           e.printStackTrace();
        } catch (IOException e) {
        	e.printStackTrace();
        } finally {
        	// Runs on every path, including the successful return, so no connection outlives a
        	// single postForm call.
        	client.getConnectionManager().shutdown();
        }
        SyncErrorMessages.setError("Internet Error", 23);
        return null;
	}
	
	/**
	 * Streams the file as a PUT body in 4 KB chunks and returns true only on HTTP 200. A missing
	 * file returns false without setting an error. A non-200 status records the server's code and
	 * message. Exceptions fall through to the generic "Internet Error" with code 23.
	 */
	public static boolean uploadFile(String url , String filepath)
	{
			final int BUFFER_SIZE = 1024*4;
	        DataOutputStream os = null;  
	        FileInputStream is = null;
	        HttpURLConnection connection = null;

	    	try {
	        
		        java.io.File file = new java.io.File(filepath);
				if(file.exists()==false)
				{
					Log.e("CardApp", "File not exist.");
					return false;
				}

				// Passing through URI and toASCIIString percent-encodes non-ASCII characters
				// before the URL object is built.
				URI toUri = new URI(url);
				URL toURL = new URL(toUri.toASCIIString());
	

	            connection = (HttpURLConnection) toURL.openConnection();
	    		connection.setConnectTimeout(3*1000);
	    		connection.setReadTimeout(3*1000);
	            connection.setDoOutput(true);   
	            connection.setRequestMethod("PUT");        
	            connection.setRequestProperty("Content-Type", "");

	            connection.connect();
	            
	            os = new DataOutputStream(connection.getOutputStream()); 
	            is = new FileInputStream(filepath); 

	            // Read file 
		        byte[] buffer = new byte[BUFFER_SIZE]; 
		        int byteRead;
		        
		        // read returns -1 at end of file; each pass writes only the byteRead bytes
		        // actually filled, so the last short chunk is not padded.
		        while ((byteRead = is.read(buffer)) != -1) 
		        { 
		          os.write(buffer, 0, byteRead);
		        }

		        os.flush();
		        // The body must be complete before getResponseCode, which waits for the server's
		        // answer to the finished request.
		        os.close();
		        
				int responseCode = connection.getResponseCode(); 
				// Only 200 counts as success; other 2xx codes such as 201 or 204 are reported as
				// errors here.
				if (responseCode!= HttpURLConnection.HTTP_OK) 
				{
					String error = "Server returned HTTP " + connection.getResponseCode() 
							+ " " + connection.getResponseMessage();
					
					SyncErrorMessages.setError(error, 23);
					Log.e("CardApp", error);
					return false;			
				} 
				return true;
	    	} catch (MalformedURLException e) {
	    		e.printStackTrace();
	    	} catch (ProtocolException e) {
	    		e.printStackTrace();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (URISyntaxException e) {
				e.printStackTrace();
			} finally {
				try {
					if (os != null)
						os.close();
					if (is != null)
					{
						is.close();
					}
				} catch (IOException e) {
				}
				if (connection != null)
				{
					connection.disconnect();
				}
			}
	    	SyncErrorMessages.setError("Internet Error", 23);
	    	return false;
	}
	
	/**
	 * Writes the GET response body to filepath and returns true when the copy finishes. A non-200
	 * status returns false with the status text recorded as the error, and any exception records
	 * "Internet Error" with code 23.
	 */
	public static boolean downloadFile(String url, String filepath)
	{
	    HttpURLConnection connection = null;
	    InputStream is = null;
	    FileOutputStream os = null;

	    try {
			URI fromUri = new URI(url);
			URL fromURL = new URL(fromUri.toASCIIString());
	    	
			connection = (HttpURLConnection) fromURL.openConnection();
			connection.setConnectTimeout(3 * 1000);
			connection.setReadTimeout(3 * 1000);
	    	connection.connect();


	    	// The output file is only opened after a 200 status, so an error status never creates
	    	// or truncates filepath.
	    	if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
	    	{
				String error = "Server returned HTTP " + connection.getResponseCode() 
	                    + " " + connection.getResponseMessage();
	    		
				SyncErrorMessages.setError(error, 23);
	    		return false;
	    	}
	    	
	    	is = connection.getInputStream();
	    	// FileOutputStream truncates an existing file, so an exception during the copy can
	    	// leave a partial file at filepath.
	    	os = new FileOutputStream(filepath);
	        
	        // Read file 
	        byte[] buffer = new byte[4096]; 
	        int byteRead; 
	        while ((byteRead = is.read(buffer)) != -1) 
	        { 
	          os.write(buffer, 0, byteRead);
	        }

	        os.flush();
	        os.close();
	        is.close();
	        return true;
	    } catch (Exception e) {
	        e.printStackTrace();
	        SyncErrorMessages.setError("Internet Error", 23);
	        return false;
	    } finally {
	        try {
	            if (os != null)
	            	os.close();
	            if (is != null)
	            	is.close();
	        } catch (IOException e) {
	        }

	        if (connection != null)
	          connection.disconnect();
	    }
	}
	
	/**
	 * Downloads to a temp path first so the destination only receives decompressed output. When
	 * the download fails, the error set by downloadFile is kept and no decompression is tried.
	 * After a download, the temp file is deleted whether decompression succeeds or not.
	 */
	public static boolean downloadPackage(String url, String filepath)
	{
		String tmpfile = AppUtils.createTempFilePath();
		
	    if (downloadFile(url, tmpfile) == false)
	    	return false;
		
	    boolean rtn = ToolKit.decompress_file(tmpfile, filepath);
	    AppUtils.deleteFile(tmpfile);
	    if (rtn==false)
	    {
	    	// Code 31 distinguishes a corrupt or unreadable archive from network failures, which
	    	// use 23.
	    	SyncErrorMessages.setError("Fail to decompress file", 31);
	    	return false;
	    }
	    return true;
	}
	
	/**
	 * Uses versions and urls as out-parameters, index 0 for voclist and 1 for imglist, so both
	 * arrays need at least two slots. Returns 0 when the server's app version is numerically
	 * greater than the local one, 20 when it is not, and 80 on network or parse failure.
	 */
	public static int checkVersion(String nbtp, int versions[], String urls[])
	{
		// Resetting first means a failed call leaves zeros and nulls instead of values from an
		// earlier call.
		versions[0] = 0;
		versions[1] = 0;
		
		urls[0] = null;
		urls[1] = null;
		
		List<NameValuePair> nvps = new ArrayList<NameValuePair>(2);
		
		// The request code is sent as decimal text together with the note type.
		nvps.add(new BasicNameValuePair("code", String.format("%d", 0x11cce)));
		nvps.add(new BasicNameValuePair("default_nbtp", nbtp));
		
		String responseString = postForm(nvps, "http://www.app-server.example/comm/");
		// postForm has already recorded the same error; setting it again keeps code 23 even if
		// that call changes.
		if (responseString == null)
		{
		    SyncErrorMessages.setError("Internet Error", 23);
		    return 80;
		}
		
		try {
	        InputSource is = new InputSource(new StringReader(responseString));

			DocumentBuilderFactory domFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = domFactory.newDocumentBuilder();
			org.w3c.dom.Document doc = builder.parse(is);
			
	        XPathFactory factory = XPathFactory.newInstance();
	        XPath xPath =  factory.newXPath();
	        
	        // XPath evaluate returns an empty string when the node is absent, so a length of 0
	        // means the answer has no version.
	        String version = xPath.evaluate("/ans/version", doc);
	        if (version.length() == 0)
	        {
			    SyncErrorMessages.setError("Fail to deciper xml", 33);
			    return 80;
	        }
	        
	        String voclist_version = xPath.evaluate("/ans/voclist/voclist_version", doc);
	    	String voclist_url = xPath.evaluate("/ans/voclist/voclist_zip_url", doc);
	    	
	    	// A pair is taken only when both version and URL are non-empty, so an entry without a
	    	// URL keeps version 0 and url null.
	    	if (voclist_version != null && voclist_url != null && voclist_version.length()>0 && voclist_url.length()>0)
	    	{
	    		versions[0] = Integer.parseInt(voclist_version);
	    		urls[0] = voclist_url;
	    	}
	    	
	    	String img_version = xPath.evaluate("/ans/imglist/imglist_version", doc);
	    	String img_url = xPath.evaluate("/ans/imglist/imglist_zip_url", doc);
	    	
	    	if (img_version != null && img_url != null && img_version.length()>0 && img_url.length()>0)
	    	{
	    		versions[1] = Integer.parseInt(img_version);
	    		urls[1] = img_url;
	    	}
	    	
	    	String app_version = AppSettings.getAppVersion();
	    	// Versions compare as doubles: server "1.3" against app "1.25" gives 1.3 > 1.25 and
	    	// returns 0, while "1.10" parses as 1.1 and ranks below "1.2".
	    	double serverVersion = Double.parseDouble(version);
	    	double appVersion = Double.parseDouble(app_version);
	    	
	    	// 0: a newer version is available, 20: up to date
	    	if (serverVersion > appVersion)
	    		return 0;
	    	
	    	return 20;
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (XPathExpressionException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		   
		SyncErrorMessages.setError("Fail to deciper xml", 33);
	    return 80;
	}
	
	/**
	 * Builds a comment XML document, signs the account fields together with that XML, and posts
	 * it. Returns 0 when /ans/stat is "succ", the server's numeric code otherwise, 20 if the XML
	 * cannot be written, 200 when postForm returns null, and 220 when the reply cannot be parsed.
	 */
	public static int sendComment(String reg_email, String comment)
	{
		 final String locale = AppSettings.getLocaleLanguage();
		 final String os = AppSettings.getSystemInfo();
		 
		XmlSerializer serializer = Xml.newSerializer();
    	ByteArrayOutputStream bos = new ByteArrayOutputStream();
    	
        String ns = "";
        String xml;
        
        try{
	        serializer.setOutput(bos, "utf-8");
	        serializer.startTag(ns, "comment");
	        	serializer.attribute(ns, "version", String.valueOf(AppSettings.getAppVersion()));

	    		serializer.startTag(ns, "content");
	    		serializer.text(comment);
	    		serializer.endTag(ns, "content");
	    		
		        serializer.startTag(ns, "email");
		        serializer.text(reg_email);
		        serializer.endTag(ns, "email");
		        
		        serializer.startTag(ns, "locale");
		        serializer.text(locale);
		        serializer.endTag(ns, "locale");
		        
		        serializer.startTag(ns, "os");
		        serializer.text(os);
		        serializer.endTag(ns, "os");
	        serializer.endTag(ns, "comment");
	        
	        // endDocument closes open tags and flushes the serializer, so bos holds the full XML
	        // only after this call; startDocument is never called, so the text has no XML
	        // declaration.
	        serializer.endDocument();
	        xml = bos.toString();
            
        } catch (Exception e) {
            e.printStackTrace();
		    SyncErrorMessages.setError("xml write error " + e.getMessage(), 33);
            return 20;
        }
      
        // An empty stored email is replaced by "Unregistered" before signing, so the signed and
        // sent mail values match.
        String mail = AppSettings.getUserEmail();
        if (mail.length()==0)
        	mail = "Unregistered";

        String mkey = AppSettings.getMkey();
        String nbtp = AppSettings.getDefaultNoteType();
        String ver = AppSettings.getAppVersion();
        // The signature covers mail, mkey, nbtp, version and the XML in this order; changing the
        // order or the set of values changes what RequestSigner.sign produces.
        String rawstring = mail + mkey + nbtp + ver + xml;
        
        String sign = RequestSigner.sign(rawstring);

		List<NameValuePair> nvps = new ArrayList<NameValuePair>(7);
		
		nvps.add(new BasicNameValuePair("code", String.format("%d", 0x621d)));
		nvps.add(new BasicNameValuePair("mail", toBase64(mail)));
		nvps.add(new BasicNameValuePair("mkey", toBase64(mkey)));
		nvps.add(new BasicNameValuePair("nbtp", toBase64(nbtp)));
		nvps.add(new BasicNameValuePair("version", toBase64(ver)));
		nvps.add(new BasicNameValuePair("sign", sign));
		// The XML travels Base64-encoded, like the account fields, while the signature is sent as
		// returned by the signer.
		nvps.add(new BasicNameValuePair("comment", toBase64(xml)));
		
		String responseString = postForm(nvps, "http://www.app-server.example/comm/");
		if (responseString == null)
		{
		    // postForm has already recorded "Internet Error"; 200 only tells the caller that no
		    // reply arrived.
		    return 200;
		}
		
		try {
	        InputSource is = new InputSource(new StringReader(responseString));
			DocumentBuilderFactory domFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = domFactory.newDocumentBuilder();
			org.w3c.dom.Document doc = builder.parse(is);
			
	        XPathFactory factory = XPathFactory.newInstance();
	        XPath xPath =  factory.newXPath();
	        
	        String res = xPath.evaluate("/ans/stat", doc);
	        // An answer without /ans/stat is read as a bare top-level code element, whose number
	        // is returned directly.
	        if (res.length() == 0)
	        {
		        res = xPath.evaluate("/code", doc);
		        int code = Integer.parseInt(res);
	    	    return code;
	        }
		    else if (res.equals("succ"))
		    {
		    	return 0;
		    }
	    
		    // Any stat other than "succ" is treated as failure, and the server's /ans/code becomes
		    // the return value.
		    res = xPath.evaluate("/ans/code", doc);
		    int code = Integer.parseInt(res);
		    return code;
			
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (XPathExpressionException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return 220;
	}
	
	/**
	 * Reports a correction to a note in the notebook currently held by NoteBookHolder, and returns
	 * true only when /ans/stat is "succ". Otherwise the server's msg and code are recorded as the
	 * error. Any parse or number failure records code 33.
	 */
	public static boolean reportNoteMistake(String newword, String newexplain, String oldword, String oldexplain, String reason)
	{
        String mail = AppSettings.getUserEmail();
        if (mail.length()==0)
        	mail = "Unregistered";
        
        String mkey = AppSettings.getMkey();
        String nbtp = AppSettings.getDefaultNoteType();
        String ver = AppSettings.getAppVersion();
        String notebook = NoteBookHolder.getNotebook().GetBookName();
        String rawstring = mail + mkey + nbtp + ver + notebook 
        		+ newword + newexplain + oldword;
        
        // reason and oldexplain are joined with "+" both in the signed string and in the
        // oldexplain field, so the two stay in step; for example, reason "typo" and oldexplain
        // "cat" give "typo+cat".
        rawstring = rawstring + reason + "+" + oldexplain;
        		
        String sign = RequestSigner.sign(rawstring);

		List<NameValuePair> nvps = new ArrayList<NameValuePair>(7);
		
		nvps.add(new BasicNameValuePair("cmd", "report_note_mistake"));
		nvps.add(new BasicNameValuePair("mail", toBase64(mail)));
		nvps.add(new BasicNameValuePair("mkey", toBase64(mkey)));
		nvps.add(new BasicNameValuePair("nbtp", toBase64(nbtp)));
		nvps.add(new BasicNameValuePair("version", toBase64(ver)));
		nvps.add(new BasicNameValuePair("notebook", toBase64(notebook)));
		nvps.add(new BasicNameValuePair("word", toBase64(newword)));
		nvps.add(new BasicNameValuePair("explain", toBase64(newexplain)));
		nvps.add(new BasicNameValuePair("oldword", toBase64(oldword)));
		nvps.add(new BasicNameValuePair("oldexplain", toBase64(reason+"+"+oldexplain)));
		nvps.add(new BasicNameValuePair("sign", sign));
		
		// This command goes to the content endpoint, unlike sendComment and checkVersion.
		String responseString = postForm(nvps, "http://www.app-server.example/comm/content/");
		if (responseString == null)
		    return false;
		
		try {
	        InputSource is = new InputSource(new StringReader(responseString));
	        
			DocumentBuilderFactory domFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = domFactory.newDocumentBuilder();
			org.w3c.dom.Document doc = builder.parse(is);
			
	        XPathFactory factory = XPathFactory.newInstance();
	        XPath xPath =  factory.newXPath();
	        
	        String stat = xPath.evaluate("/ans/stat", doc);
    	
		    if (stat.equals("succ"))
		    {
		    	return true;
		    }
	    
		    String msg = xPath.evaluate("/ans/msg", doc);
		    String code = xPath.evaluate("/ans/code", doc);
	    
		    // Integer.parseInt throws when /ans/code is empty or not numeric; the catch below then
		    // records the generic decipher error with code 33.
		    SyncErrorMessages.setError("Get share fail: " + msg,  Integer.parseInt(code));
		    Log.d("CardApp", msg);
			
		} catch (Exception e) {
			e.printStackTrace();
			SyncErrorMessages.setError("Decipher xml error: " + e.getMessage(), 33);
		} 
	
	    return false;
	}
	
	/**
	 * Posts the account credentials and returns true only when /ans/stat is "succ". When
	 * IntegrityChecker.checkMainKey fails, the request asks for licenses, and each non-empty
	 * license element in a successful answer is stored through AppSettings.setLicense. In that
	 * case, no license is stored when the answer is not "succ".
	 */
	public static boolean login(String mail, String passwd, String nbtp, String mkey, String il)
	{
		boolean rtn = true;
        // request_update mirrors the string sent as quest_license, so the answer is only searched
        // for licenses when they were asked for.
        boolean request_update = false;
        String request_update_str;

        // Ask the server for licenses when the main key check fails
        if (IntegrityChecker.checkMainKey() == false)
        {
        	request_update_str = "true";
            request_update = true;
        }
        else
        {
        	request_update_str = "false";
            request_update = false;
        }

		String ver = AppSettings.getAppVersion();

		List<NameValuePair> nvps = new ArrayList<NameValuePair>(8);
		
		nvps.add(new BasicNameValuePair("cmd", "app_login_account"));
		// Only the password and mkey are Base64-encoded; email, version, note type and il are sent
		// as given.
		nvps.add(new BasicNameValuePair("user_email", mail));
		nvps.add(new BasicNameValuePair("user_passwd", toBase64(passwd)));
		nvps.add(new BasicNameValuePair("mkey", toBase64(mkey)));
		nvps.add(new BasicNameValuePair("version", ver));
		nvps.add(new BasicNameValuePair("default_note_type", nbtp));
		nvps.add(new BasicNameValuePair("quest_license", request_update_str));
		nvps.add(new BasicNameValuePair("il", il));

		// Login uses the sync host rather than the host used by the other form posts.
		String string = postForm(nvps, "http://sync.app-server.example/android/");
		if (string != null)
		{
			try {
		        InputSource is = new InputSource(new StringReader(string));

				DocumentBuilderFactory domFactory = DocumentBuilderFactory.newInstance();
				DocumentBuilder builder = domFactory.newDocumentBuilder();
				org.w3c.dom.Document doc = builder.parse(is);
					
				XPathFactory factory = XPathFactory.newInstance();
				XPath xPath =  factory.newXPath();
			        
				String stat = xPath.evaluate("/ans/stat", doc);
		    
			    if (stat.equals("succ"))
			    {
			        if (request_update==true)
			        {
			        	String EN_license = xPath.evaluate("/ans/en_license", doc);
			        	String FR_license = xPath.evaluate("/ans/fr_license", doc);
			        	String JPN_license = xPath.evaluate("/ans/jpn_license", doc);
			        	String RUS_license = xPath.evaluate("/ans/rus_license", doc);
			        	String DE_license = xPath.evaluate("/ans/de_license", doc);
			        	
			        	// reg_email is read from the answer but not stored anywhere in this
			        	// method.
			        	String reg_email = xPath.evaluate("/ans/reg_email", doc);
			        	
			        	// Empty elements are skipped, so only licenses present in the answer reach
			        	// setLicense; for example, an answer with only en_license stores just
			        	// "en".
			        	if (EN_license.length() > 0)
			        		AppSettings.setLicense("en", EN_license);
			        	if (FR_license.length() > 0)
			        		AppSettings.setLicense("fr", FR_license);
			        	if (JPN_license.length() > 0)
			        		AppSettings.setLicense("jpn", JPN_license);
			        	if (RUS_license.length() > 0)
			        		AppSettings.setLicense("rus", RUS_license);
			        	if (DE_license.length() > 0)
			        		AppSettings.setLicense("de", DE_license);
			        }			    }
			    else
			    {
			        String msg = xPath.evaluate("/ans/msg", doc);
			        String code = xPath.evaluate("/ans/code", doc);
			    
			        // A non-numeric /ans/code makes parseInt throw, which lands in the catch below
			        // and replaces this error with code 33.
			        SyncErrorMessages.setError("Get share fail: " + msg,  Integer.parseInt(code));
			        
			        Log.d("CardApp", msg);
			        rtn = false;
			    }
				
			} catch (Exception e) {
				e.printStackTrace();
				SyncErrorMessages.setError("Decipher xml error: " + e.getMessage(), 33);
				rtn = false;
			} 
		}
		else
		{
			// A null reply already has "Internet Error" recorded by postForm, so only the return
			// value is set here.
			rtn = false;
		}
	
		return rtn;
	}
}
