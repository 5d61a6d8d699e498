/*
 * Fetches the public notebook list by posting a request for the current note type, platform and
 * language, then checking the XML answer. It downloads the list archive named there into the app
 * cache unless a file with that name is already there. It then decompresses and parses the archive
 * into parsedLists and derives the distinct keyword categories. Each failure before the download
 * records a message with code 33 through SyncErrorMessages and returns false. A parsed archive is
 * copied to an offline cache file named after the note type, and one that fails to parse is
 * deleted so the next call downloads it again.
 */
package com.bradedex.voltmemomobile.support;

import android.util.Log;

import com.bradedex.voltmemomobile.PackCore.ToolKit;
import com.bradedex.voltmemomobile.BradeDexApplication;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class NotebookListLoader {
	/**
	 * Distinct keywords as Strings, in first-seen order, rebuilt by buildCategories.
	 */
	protected ArrayList categories = new ArrayList();
	/**
	 * NotebookInfo objects from the last successful parse, emptied when parsing fails.
	 */
	protected ArrayList parsedLists = new ArrayList();
	
	public boolean fetchNotebookList()
	{
		boolean fetchSuccess = false;
		List<NameValuePair> params = new ArrayList<NameValuePair>(4);
		params.add(new BasicNameValuePair("cmd", "get_public_nbk_list"));
		params.add(new BasicNameValuePair("lang", AppSettings.getDefaultNoteType()));
		params.add(new BasicNameValuePair("platform", AppSettings.getPlatform()));
		params.add(new BasicNameValuePair("il", AppSettings.getLanguageCode()));
		
        String sendResult = ServerApi.postForm(params, "http://sync.flashcards.example/public/");
        if (sendResult == null)
        {
        	final String errorMsg = "Fail to get notebook list";
        	SyncErrorMessages.setError(errorMsg, 33);
        	return fetchSuccess;
        }
        
	    InputSource xml_source = new InputSource(new StringReader(sendResult));
	    
	    
	    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();		    
	    DocumentBuilder builder;
		
		try {
			builder = factory.newDocumentBuilder();
			Document document = builder.parse(xml_source);

			XPath xPath = XPathFactory.newInstance().newXPath();
			
			// The answer must have stat "succ" and format "oss_nbk_list" under /ans before the
			// list URL is read.
			String status = xPath.evaluate("/ans/stat", document);
			if (!status.equals("succ"))
			{
				String errorMsg = "Unsuccessful quest";
				SyncErrorMessages.setError(errorMsg, 33);
				return fetchSuccess;
			}
			
			String format = xPath.evaluate("/ans/format", document);
			if (!format.equals("oss_nbk_list"))
			{
				String errorMsg = String.format("No support format: %s", format); 
				SyncErrorMessages.setError(errorMsg, 33);
				return fetchSuccess;
			}
			
			String list_url = xPath.evaluate("/ans/oss_nbk_list_url", document);
			if (list_url == null)
			{
				String errorMsg = "oss_nbk_list_url not found"; 
				SyncErrorMessages.setError(errorMsg, 33);
				return fetchSuccess;
			}

			File cacheDir = BradeDexApplication.getInstance().getCacheDir();
			// The local name comes from AppUtils.getFileName applied to the URL. The check below
			// rejects a name that would resolve outside the cache directory.
			String downloadPath = cacheDir.toString() + "/" + AppUtils.getFileName(list_url);
			if (!isInsideDir(cacheDir, new File(downloadPath)))
			{
				String errorMsg = "Invalid oss_nbk_list_url";
				SyncErrorMessages.setError(errorMsg, 33);
				return fetchSuccess;
			}
			File listFile = new File(downloadPath);
			// A file of that name from an earlier call is reused without downloading. fetchSuccess
			// stays false until parsing succeeds.
			if (!listFile.exists())
			{
				Log.d("BradeDex", "Quest File");
				fetchSuccess = ServerApi.downloadFile(list_url, downloadPath);
				if (!fetchSuccess)
				{
					return false;
				}
			}
			
			if (!parseNotebookArchive(downloadPath))
			{
				AppUtils.deleteFile(downloadPath);
				return false;
			}
			else
			{
				cacheNotebookList(downloadPath);
			}
			fetchSuccess = true;
			
			
		} catch (XPathExpressionException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return fetchSuccess;
	}
	
	/**
	 * Compares canonical paths, so ".." and symbolic links are resolved first. The added separator
	 * stops a sibling such as /data/cache2/x from matching a base of /data/cache. If
	 * getCanonicalPath throws IOException, fetchNotebookList catches it and returns false.
	 */
	private static boolean isInsideDir(File baseDir, File file) throws IOException
	{
		String basePath = baseDir.getCanonicalPath();
		if (!basePath.endsWith(File.separator))
		{
			basePath = basePath + File.separator;
		}
		return file.getCanonicalPath().startsWith(basePath);
	}
	
	protected boolean parseNotebookArchive(String archivePath)
	{
		boolean ret = false;
		
		String targetPath = AppUtils.createTempFilePath();
		
		// Decompresses into a fresh temp path, which is deleted whatever the outcome.
		boolean decompressResult = ToolKit.decompress_file(archivePath, targetPath);
		if (!decompressResult)
		{
			Log.d("BradeDex", "Decompress fail");
			AppUtils.deleteFile(targetPath);
		}
		else
		{
			clearParsedLists();
			
			try
			{
				// Replaces the list with the parser's result. An exception from parsing or from
				// buildCategories clears the list and leaves ret false.
				parsedLists = new NotebookListParser(targetPath).getNotebooks();
				buildCategories();
				ret = true;
			} catch (Exception e)
			{
				e.printStackTrace();
				clearParsedLists();
			} finally
			{
				AppUtils.deleteFile(targetPath);
			}
		}
		return ret;
	}
	
	protected void buildCategories()
	{
		// Makes a new list instead of clearing the old one, so a list returned earlier by
		// getCategories keeps its contents.
		categories = new ArrayList();
		categories.clear();
		
		String singletonKey = null;
		
		for(int i = 0; i != parsedLists.size(); ++i)
		{
			String key = ((NotebookInfo)parsedLists.get(i)).getKeywords();
			// Keywords are '|'-separated. Empty pieces are skipped and repeats are found by a
			// linear scan: "verbs|travel" then "travel||food" give [verbs, travel, food].
			String[] uniqueKeys = key.split("\\|");
			
			for (int j = 0; j != uniqueKeys.length; ++j)
			{
				singletonKey = uniqueKeys[j];
				if (singletonKey.length() <= 0) continue;
				
				boolean alreadyListed = false;
				
				for (int z = 0; z != categories.size(); ++ z)
				{
					if (((String)categories.get(z)).equals(singletonKey))
					{
						alreadyListed = true;
						break;
					}
				}

				if (!alreadyListed)
				{
					categories.add(singletonKey);
				}
			}
		}
	}
	
	/**
	 * Returns the live list, not a copy.
	 */
	public ArrayList getCategories()
	{
		return categories;
	}
	
	protected void clearParsedLists()
	{
		parsedLists.clear();
	}
	
	protected void cacheNotebookList(String listPath)
	{
		String cachePath = getOfflineCachePath();
		AppUtils.copyFile(listPath, cachePath);
	}	
	
	protected String getOfflineCachePath()
	{
		String cachedListpath = "offline_" + AppSettings.getDefaultNoteType() + "_nbklist.dat";
		// The file name is added directly to the directory string, with no separator inserted
		// here.
		cachedListpath = AppUtils.getBradeDexCacheDir() + cachedListpath;
		return cachedListpath;
	}
}
