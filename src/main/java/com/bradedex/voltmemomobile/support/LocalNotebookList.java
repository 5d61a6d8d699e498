/*
 * Keeps the notebook list shown to the user as a merge of locally known notebooks and the offline
 * list parsed by NotebookListLoader. buildMergedList rebuilds mergedEntries from scratch, so the
 * index getters reflect the two source lists only as of the last rebuild. applyUpdateFile
 * refreshes the names and keywords of local entries from the compressed offline cache file. An
 * empty download URL marks a notebook whose file is already on the device.
 */
package com.bradedex.voltmemomobile.support;

import android.util.Log;

import com.bradedex.voltmemomobile.PackCore.ToolKit;

import java.util.ArrayList;

public class LocalNotebookList extends NotebookListLoader {

    protected ArrayList localEntries;
    protected ArrayList mergedEntries;
    protected boolean initialized = false;

    public LocalNotebookList() {
        localEntries = new ArrayList();
        mergedEntries = new ArrayList();
    }

    /**
     * Local entries come first, in their own order, then each parsed entry whose id is not local.
     * E.g. local {A} and parsed {A, B, C}, with B.nbk present in the notebooks folder, give [A, B
     * with empty URL, C with its URL]. Entries are copied, so later edits to localEntries need
     * another rebuild.
     */
    public void buildMergedList() {
        clearMergedList();
        for (int i = 0; i < localEntries.size(); ++i) {
            String id = ((NotebookInfo) localEntries.get(i)).getNotebookId();
            String name = ((NotebookInfo) localEntries.get(i)).getNotebookName();
            String url = ((NotebookInfo) localEntries.get(i)).getDownloadUrl();
            String keywords = ((NotebookInfo) localEntries.get(i)).getKeywords();
            mergedEntries.add(new NotebookInfo(id, name, keywords, url));
        }
        for (int i = 0; i < parsedLists.size(); ++i) {
            String offline_id = ((NotebookInfo) parsedLists.get(i)).getNotebookId();
            String offline_name = ((NotebookInfo) parsedLists.get(i)).getNotebookName();
            String offline_url = ((NotebookInfo) parsedLists.get(i)).getDownloadUrl();
            String offline_keywords = ((NotebookInfo) parsedLists.get(i)).getKeywords();
            boolean exist_local = false;
            for (int j = 0; j < localEntries.size(); ++j) {
                if (((NotebookInfo) localEntries.get(j)).getNotebookId().equals(offline_id)) {
                    exist_local = true;
                }
            }
            if (!exist_local) {
                // getNotebooksDir ends with "/", so this forms <notebooks dir><id>.nbk; if that
                // file exists, the entry is stored with an empty URL and no download is offered.
                if (AppUtils.fileExists(AppUtils.getNotebooksDir() + offline_id + ".nbk")) {
                    mergedEntries.add(new NotebookInfo(offline_id, offline_name, offline_keywords, ""));
                } else {
                    mergedEntries.add(new NotebookInfo(offline_id, offline_name, offline_keywords, offline_url));
                }
            }
        }
    }

    protected void clearLocalEntries() {
        localEntries.clear();
    }

    /**
     * Clears all three lists, including the parsed list held by the superclass.
     */
    protected void reset() {
        clearLocalEntries();
        super.clearParsedLists();
        clearMergedList();
    }

    private void clearMergedList() {
        mergedEntries.clear();
    }

    public int getCount() {
        return mergedEntries.size();
    }

    /**
     * The index must lie in 0..getCount()-1, otherwise the ArrayList throws
     * IndexOutOfBoundsException.
     */
    public String getNotebookId(int index) {
        return ((NotebookInfo) mergedEntries.get(index)).getNotebookId();
    }

    public String getNotebookName(int index) {
        return ((NotebookInfo) mergedEntries.get(index)).getNotebookName();
    }

    public String getDownloadUrl(int index) {
        return ((NotebookInfo) mergedEntries.get(index)).getDownloadUrl();
    }

    /**
     * True for parsed entries whose URL was blanked in buildMergedList because the .nbk file
     * exists, and for local entries that already have an empty URL.
     */
    public boolean isLocal(int index) {
        return getDownloadUrl(index).length() == 0;
    }

    protected String getDescriptionById(String id) {
        return "";
    }

    /**
     * Decompresses the offline cache into a temp file, parses it, and copies name and keywords
     * onto local entries with the same id. Parsed notebooks with no local match are ignored, and
     * the merged list is not rebuilt here. The temp file is deleted on both paths; false means
     * decompression or parsing failed.
     */
    protected boolean applyUpdateFile() {
        boolean result = true;
        String offline_xml_file_path = getOfflineCachePath();
        String decompressed_file_path = AppUtils.createTempFilePath();
        if (!ToolKit.decompress_file(offline_xml_file_path, decompressed_file_path)) {
            Log.d("BradeDex", "Decompress fail");
            AppUtils.deleteFile(decompressed_file_path);
            result = false;
        } else {
            ArrayList nb_entries = new ArrayList();

            try {
                NotebookListParser parser = new NotebookListParser(decompressed_file_path);
                nb_entries = parser.getNotebooks();
                for (int i = 0; i < nb_entries.size(); ++i) {
                    String new_book_id = ((NotebookInfo) nb_entries.get(i)).getNotebookId();
                    String new_book_name = ((NotebookInfo) nb_entries.get(i)).getNotebookName();
                    String new_book_keywords = ((NotebookInfo) nb_entries.get(i)).getKeywords();
                    int local_index = -1;
                    boolean exist = false;
                    // There is no break, so when ids repeat the last matching local entry is the
                    // one updated.
                    for (int j = 0; j < localEntries.size(); ++j) {
                        if (((NotebookInfo) localEntries.get(j)).getNotebookId().equals(new_book_id)) {
                            local_index = j;
                            exist = true;
                        }
                    }
                    if (exist) {
                        ((NotebookInfo) localEntries.get(local_index)).setNotebookName(new_book_name);
                        ((NotebookInfo) localEntries.get(local_index)).setKeywords(new_book_keywords);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                result = false;
            } finally {
                AppUtils.deleteFile(decompressed_file_path);
            }
        }
        return result;
    }
}
