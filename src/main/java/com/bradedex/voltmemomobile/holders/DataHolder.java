package com.bradedex.voltmemomobile.holders;

import com.bradedex.voltmemomobile.support.VoicePlayer;

public class DataHolder
{
	private static VoicePlayer cached = null;

	public static VoicePlayer getCached()
	{
		if (cached == null)
		{
			cached = new VoicePlayer();
		}
		return cached;
	}
}
