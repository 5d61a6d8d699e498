/*
 * Plays the stored voice clip for a word, once or repeatedly. loadVoice writes the notebook's clip
 * bytes to one shared voice.mp3 in the app cache and plays it. When there are no bytes but the
 * word is listed, loadVoice starts a VoiceDownloadTask, which calls it again once the clip is
 * stored. In repeat mode each completion releases the player, and scheduleReplay posts a
 * VoiceReplayTask after replayDelay milliseconds.
 */
package com.bradedex.voltmemomobile.support;

import android.media.MediaPlayer;
import android.os.Handler;
import android.util.Log;

import com.bradedex.voltmemomobile.holders.NoteBookHolder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class VoicePlayer {
	/**
	 * Total plays in repeat mode: completions 1 to 29 each post a replay, and the 30th completion
	 * ends repeat mode.
	 */
	protected final int maxReplays = 30;
	
	protected MediaPlayer player = null;
	protected String currentWord = "";
	protected boolean downloading = false;
	protected boolean replaying = false;
	protected String voiceFilePath = AppUtils.getAppCacheDir() + "/voice.mp3";
	protected int replayCount = 0;
	protected int replayDelay;
	
	public VoicePlayer()
	{
		replayDelay = AppSettings.getLoopInterval();
	}
	
	public int getReplayDelay() {
		return replayDelay;
	}

	public void setReplayDelay(int replayDelay) {
		this.replayDelay = replayDelay;
	}

	/**
	 * With replaying false and currentWord empty, a pending VoiceReplayTask and any later
	 * playVoiceFile call do nothing.
	 */
	public void stop()
	{
		releasePlayer();
		replaying = false;
		currentWord = "";
		replayCount = 0;
	}
	
	final void releasePlayer()
	{
		if (player != null) {
			player.stop();
			player.release();
			player = null;
		}
	}
	
	protected void playVoiceFile()
	{
		if (currentWord.length() == 0) {
			return;
		}
		
		// Only one MediaPlayer is held, so the previous one is stopped and released first.
		releasePlayer();
		player = new MediaPlayer();
		
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(voiceFilePath);
			player.setDataSource(fis.getFD());
			player.prepare();
			// Looping stays off so that each play ends with a completion callback, which advances
			// the replay count.
			player.setLooping(false);
			player.setOnCompletionListener(new PlaybackCompletionListener(this));
			
			player.start();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// the player holds its own copy of the descriptor once the data source is set
			try {
				if (fis != null) fis.close();
			} catch (IOException e) {
			}
		}
	}
	
	protected void scheduleReplay()
	{
		if (replaying == false) return;
		
		replayCount ++;
		if (replayCount < maxReplays) {
			Runnable task = new VoiceReplayTask(this);
			// new Handler() binds to the Looper of the calling thread.
			Handler handler = new Handler();
			handler.postDelayed(task, replayDelay);
		} else {
			replayCount = 0;
			replaying = false;
		}
	}
	
	public void playOnce(String word)
    {
		stop();
		replaying = false;
		replayCount = 0;
		
		loadVoice(word);
	}
	
	public void playRepeated(String word)
	{
		stop();
		replaying = true;
		replayCount = 0;
		
		loadVoice(word);
	}
	
	protected void loadVoice(String word)
	{
		currentWord = word;
		// currentWord is set before any lookup, so a download already running for another word
		// will not play that word when it finishes.
		byte[] voc = NoteBookHolder.getNotebook().GetVocData(word);
        if (voc.length != 0) {
        	try {
	            File file = new File(voiceFilePath);
	            file.createNewFile();
	            FileOutputStream fos = new FileOutputStream(file.getPath());
	            fos.write(voc);
	            fos.close();
	            if (!file.exists())
	            {
	            	Log.d("BradeDex", "Not exist");
	            }

	    		playVoiceFile();
	            
        	} catch (IOException io_err) {
        		io_err.printStackTrace();
        		Log.d("BradeDex", io_err.getMessage());
        	} catch (Exception exception) {
        		exception.printStackTrace();
        	}
        } else if (NoteBookHolder.getNotebook().VocDataExistInList(word)){
        	// Only one download runs at a time, and a word asked for in the meantime is not
        	// queued.
        	if (downloading) {
        		Log.d("BradeDex", "Voice is downloading... Skip");
        	} else {
        		VoiceDownloadTask downloadTask = new VoiceDownloadTask(this);
        		downloadTask.execute(new String[]{word});
        	}
        }
	}
}
