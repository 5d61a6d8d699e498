/*
 * Releases the finished MediaPlayer and lets the VoicePlayer decide whether to schedule another
 * play.
 */
package com.bradedex.voltmemomobile.support;

import android.media.MediaPlayer;

class PlaybackCompletionListener implements android.media.MediaPlayer.OnCompletionListener {
	final VoicePlayer voicePlayer;
	
	PlaybackCompletionListener(VoicePlayer vp) {
		voicePlayer = vp;
	}
	
    @Override
    public void onCompletion(MediaPlayer mp)
    {
    	voicePlayer.releasePlayer();
    	voicePlayer.scheduleReplay();
    }
};
