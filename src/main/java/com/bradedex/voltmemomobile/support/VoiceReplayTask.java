/*
 * Runs one delayed replay, but only while repeat mode is on and stop has not reset the count.
 */
package com.bradedex.voltmemomobile.support;

class VoiceReplayTask implements Runnable {
	final VoicePlayer voicePlayer;
	
	VoiceReplayTask(VoicePlayer vp) {
		voicePlayer = vp;
	}
	
	@Override
	public void run()
	{
		if (voicePlayer.replaying && voicePlayer.replayCount != 0) {
			voicePlayer.playVoiceFile();
		}
	}
}
