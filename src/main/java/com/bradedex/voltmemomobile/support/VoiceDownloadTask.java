/*
 * Downloads a word's missing voice clip off the UI thread and hands it to the notebook.
 * downloadVoice builds the clip URL from the notebook's note type and the word's hash path, then
 * saves the clip to a temp file whose path it keeps in localPath for onPostExecute. applyDownload
 * stores the clip with AddVoiceData and deletes the temp file. It plays the clip only if the
 * player's current word is still that word.
 */
package com.bradedex.voltmemomobile.support;

import android.os.AsyncTask;
import android.util.Log;

import com.bradedex.voltmemomobile.holders.NoteBookHolder;

class VoiceDownloadTask extends AsyncTask {
	final VoicePlayer voicePlayer;
	protected String localPath;
	protected String word;
	
	VoiceDownloadTask(VoicePlayer vp) {
		voicePlayer = vp;
	}
	
    protected Object doInBackground(Object...objects) {
        return downloadVoice((String[])objects);
    }

    protected void onPostExecute(Object result) {
    	applyDownload((String)result);
    }
    
    protected String downloadVoice(String... strings) {
        String word = strings[0];
        String hash = NoteBookHolder.getNotebook().WordToHashPath(word);
        String url = "http://voice.flashcards.example/basic/" + NoteBookHolder.getNotebook().NoteType() + "/" + hash + "v.mp3";
        
        Log.d("BradeDex", "Quest voice of " + word);
        String path = AppUtils.createTempFilePath();
        
        this.word = word;
        
        if (ServerApi.downloadFile(url, path)) {
        	localPath = path;
        } else {
        	localPath = null;
        	Log.e("BradeDex", SyncErrorMessages.getErrorDetail());
        	return null;
        }
        
        return word;
    }

    protected void onPreExecute() {
    	// Set here and cleared in applyDownload, so VoicePlayer.loadVoice will not start a second
    	// download in the meantime.
    	voicePlayer.downloading = true;
    }
    
    protected void applyDownload(String word)
    {
    	voicePlayer.downloading = false;
    	// Null means the download failed. The flag is cleared first so that later words can still
    	// download.
    	if (word == null) return;
    	
    	String filepath = localPath;
    	
    	boolean addVocSuccess = NoteBookHolder.getNotebook().AddVoiceData(filepath, word);
    	AppUtils.deleteFile(filepath);
    	if (!addVocSuccess) {
    		Log.d("BradeDex", "Fail to AddVoiceData: " + filepath + ", word " + word);
    	} else if (voicePlayer.currentWord.equals(word)){
    		voicePlayer.loadVoice(word);
    	}
    }

    
}
