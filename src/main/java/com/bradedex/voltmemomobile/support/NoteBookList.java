/*
 * Builds the notebook list shown to the user from the .nbk files in the notebooks folder, then
 * overlays names and keywords from a GZIP offline list and passes that archive to the parent to
 * parse. The parent LocalNotebookList holds localEntries, mergedEntries and parsedLists. This
 * class adds a keyword filter, so each position-based getter reads either mergedEntries or the
 * filtered list, depending on the filtering flag. markRecent tags up to three local notebooks with
 * the newest file times with the keyword "Recent", and deleteNotebook removes a notebook file
 * along with its rows in all four lists.
 */
package com.bradedex.voltmemomobile.support;

import android.util.Log;

import com.bradedex.voltmemomobile.PackCore.ToolKit;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeMap;

public class NoteBookList extends LocalNotebookList
{
	/**
	 * Holds the matching NotebookInfo rows taken from mergedEntries; it is a raw list, so every
	 * read casts.
	 */
	private ArrayList filtered;
	// set while a keyword filter is on, so a filter that matches nothing shows no rows
	private boolean filtering = false;

	public NoteBookList()
	{
		this.initialized = true;
		this.filtered = new ArrayList();
	}

	@Override
	public void reset()
	{
		super.reset();
		filtered.clear();
		filtering = false;
	}

	/**
	 * Always returns true, even when the offline overlay fails; the local files found stay in the
	 * list.
	 */
	public boolean loadLocalNotebooks()
	{
		clearLocalEntries();// clear previous list
		// Extract notebook information from local files first
		File notebooksDir = new File(AppUtils.getNotebooksDir());
		File[] files = notebooksDir.listFiles(new NoteBookFileFilter(this));
		for (int i = 0; (files != null) && (i < files.length); i++)
		{
			String nbFileName = files[i].getPath();
			// The id is the file name without .nbk, matching the id + ".nbk" paths that
			// deleteNotebook and markRecent build.
			String nbId = AppUtils.getFileNameWithoutExtension(nbFileName);
			String nbDesc = getDescriptionById(nbFileName);
			localEntries.add(new NotebookInfo(nbId, nbDesc, "", ""));
		}

		// add information from update file
		applyUpdateFile();
		return true;
	}

	public void filterByKeyword(String keyword)
	{// keyword can be empty (means whole set)
		filtered.clear();
		// The result is rebuilt from mergedEntries only here, so it goes stale when mergedEntries
		// changes, until filterByKeyword is called again.
		filtering = keyword.length() > 0;
		if (keyword.length() == 0)
			return;

		for (int i = 0; i < mergedEntries.size(); i++)
		{
			String keywords = ((NotebookInfo) mergedEntries.get(i))
					.getKeywords();
			// A plain case-sensitive substring match: the keyword "Rec" matches the keywords
			// "Recent|Travel".
			if (keywords.length() > 0
					&& keywords.contains(keyword) == true)
			{
				filtered.add(mergedEntries.get(i));
			}
		}
	}

	public void markRecent()
	{
		Map<Long, Integer> sortMap = new HashMap<Long, Integer>();
		for (int i = 0; i < mergedEntries.size(); i++)
		{
			// Uses the parent's isLocal and getNotebookId with an index into mergedEntries, not
			// into the filtered view.
			if (super.isLocal(i))
			{ // only mark local list
				String notebookId = super.getNotebookId(i);
				String fileName = AppUtils.getNotebooksDir() + notebookId
						+ ".nbk";

				if (AppUtils.fileExists(fileName) == true)
				{
					// find modified time
					int modifyTime = AppUtils.getFileModifiedTime(fileName);
					// Subtracting from MAX_VALUE reverses the order, and the TreeMap sorts keys
					// ascending, so newer files come first: time 500 at index 2 sorts before time
					// 400 at index 0.
					modifyTime = Integer.MAX_VALUE - modifyTime;
					// the index keeps notebooks with the same time apart
					sortMap.put(((long) modifyTime << 32) + i, i);
				}
			}
		}

		final int recentCount = 3;
		int readCount = 0;
		// Sort the files by time descending
		Map<Long, Integer> treeMap = new TreeMap<Long, Integer>(sortMap);
		Set set = treeMap.entrySet();
		Iterator itor = set.iterator();
		while (itor.hasNext())
		{
			Entry entry = (Entry) itor.next();
			int nIndex = (Integer) entry.getValue();
			String keywords = ((NotebookInfo) mergedEntries.get(nIndex))
					.getKeywords();
			// A notebook that already has the tag is not tagged twice, but it still counts toward
			// the three; keywords are joined with "|".
			if (keywords.contains("Recent") == false)
			{
				if (keywords.length() == 0)
					keywords += "Recent";
				else
					keywords += "|Recent";
			}
			((NotebookInfo) mergedEntries.get(nIndex))
					.setKeywords(keywords);
			readCount++;
			if (readCount >= recentCount)
				break;
		}
	}

	@Override
	public int getCount()
	{
		// Positions given to the getters below index into whichever list this branch picks.
		if (!filtering)
		{
			return this.mergedEntries.size();
		}
		else
		{
			return filtered.size();
		}
	}

	@Override
	public String getNotebookId(int position)
	{
		String notebookId = "";
		if (!filtering)
		{
			notebookId = ((NotebookInfo) mergedEntries.get(position))
					.getNotebookId();
		}
		else
		{
			notebookId = ((NotebookInfo) filtered.get(position))
					.getNotebookId();
		}

		return notebookId;
	}

	@Override
	public String getNotebookName(int position)
	{
		String notebookName = "";
		if (!filtering)
		{
			notebookName = ((NotebookInfo) mergedEntries.get(position))
					.getNotebookName();
		}
		else
		{
			notebookName = ((NotebookInfo) filtered.get(position))
					.getNotebookName();
		}

		return notebookName;
	}

	@Override
	public String getDownloadUrl(int position)
	{
		String results = "";
		if (!filtering)
		{
			results = ((NotebookInfo) mergedEntries.get(position))
					.getDownloadUrl();
		}
		else
		{
			results = ((NotebookInfo) filtered.get(position)).getDownloadUrl();
		}

		return results;
	}

	@Override
	public boolean isLocal(int position)
	{
		// An empty download URL marks a notebook stored on the device; the URL comes from the
		// current view, filtered or not.
		String dwUrl = getDownloadUrl(position);
		return (dwUrl.length() == 0);
	}

	public void deleteNotebook(String notebookId)
	{
		String nbFileName = AppUtils.getNotebooksDir() + notebookId + ".nbk";
		// When the file is missing, it returns without touching any list, even if rows with this
		// id remain.
		if (AppUtils.fileExists(nbFileName) == false)
		{
			return;
		}

		// delete from disks
		// delete this notebook (physically)
		AppUtils.deleteFile(nbFileName);
		// clear its stored modified time
		ToolKit.cleanModifiedTimeEx(nbFileName);

		// update array
		for (int i = 0; i < filtered.size(); i++)
		{
			// Each of the four lists drops only its first row with this id.
			if (((NotebookInfo) filtered.get(i)).getNotebookId()
					.equals(notebookId) == true)
			{
				filtered.remove(i);
				break;
			}
		}
		for (int i = 0; i < localEntries.size(); i++)
		{
			if (((NotebookInfo) localEntries.get(i)).getNotebookId().equals(
					notebookId) == true)
			{
				localEntries.remove(i);
				break;
			}
		}

		for (int i = 0; i < mergedEntries.size(); i++)
		{
			if (((NotebookInfo) mergedEntries.get(i)).getNotebookId().equals(
					notebookId) == true)
			{
				mergedEntries.remove(i);
				break;
			}
		}

		for (int i = 0; i < parsedLists.size(); i++)
		{
			if (((NotebookInfo) parsedLists.get(i)).getNotebookId().equals(
					notebookId) == true)
			{
				parsedLists.remove(i);
				break;
			}
		}
	}

	@Override
	protected boolean applyUpdateFile()
	{
		// Get notebook list from provided update file
		boolean results = false;
		// The archive holds GZIP data; the decompressed copy is parsed here, while the parent's
		// parseNotebookArchive receives the archive path itself.
		String nbArchive = getOfflineCachePath();
		if (AppUtils.fileExists(nbArchive) == false)
		{
			Log.d("BradeDex", "No offline file exist");
			return false;
		}

		// Decompress it firstly
		String tempFilePath = AppUtils.createTempFilePath();
		// On failure the temp path is deleted right here, because the try/finally below is not
		// reached.
		results = ToolKit.decompress_file(nbArchive, tempFilePath);
		if (results == false)
		{
			Log.d("BradeDex", "Decompress fail");
			AppUtils.deleteFile(tempFilePath);
			return false;
		}

		try
		{
			NotebookListParser parser = new NotebookListParser(tempFilePath);
			ArrayList notebooks = parser.getNotebooks();
			// Returning here still runs the finally block, so the temp file is removed.
			if (notebooks.size() == 0)
			{
				Log.d("BradeDex", "No content got by parser");
				return false;
			}

			// Update data to local list( override)
			for (int i = 0; i < notebooks.size(); i++)
			{
				String nbId = ((NotebookInfo) notebooks.get(i)).getNotebookId();
				String nbName = ((NotebookInfo) notebooks.get(i))
						.getNotebookName();
				String nbKeywords = ((NotebookInfo) notebooks.get(i))
						.getKeywords();
				// find
				boolean ifExist = false;
				int pos = -1;
				// There is no break, so when ids repeat, the last matching local entry is the one
				// updated; parsed notebooks with no local file are skipped.
				for (int p = 0; p < localEntries.size(); p++)
				{
					if (((NotebookInfo) localEntries.get(p)).getNotebookId()
							.equals(nbId) == true)
					{
						ifExist = true;
						pos = p;
					}
				}
				// Update the value
				if (ifExist == true)
				{
					((NotebookInfo) localEntries.get(pos))
							.setNotebookName(nbName);
					((NotebookInfo) localEntries.get(pos))
							.setKeywords(nbKeywords);
				}

			}
			// Parse file
			results = super.parseNotebookArchive(nbArchive);
			return results;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			// finally clean temp files
			AppUtils.deleteFile(tempFilePath);
		}

		return false;
	}
}
