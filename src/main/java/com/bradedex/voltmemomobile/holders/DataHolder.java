/*
 * Creates one VoicePlayer on the first request and hands that same instance to every later caller.
 */
package com.bradedex.voltmemomobile.holders;

import com.bradedex.voltmemomobile.support.VoicePlayer;

public class DataHolder
{
	private static VoicePlayer voicePlayer = null;

	public static VoicePlayer getVoicePlayer()
	{
		if (voicePlayer == null)
		{
			voicePlayer = new VoicePlayer();
		}
		return voicePlayer;
	}
}
