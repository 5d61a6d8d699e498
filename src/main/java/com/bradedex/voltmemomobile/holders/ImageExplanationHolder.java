package com.bradedex.voltmemomobile.holders;

import com.bradedex.voltmemomobile.PackCore.CacheImageExplanation;

public class ImageExplanationHolder
{
	private static CacheImageExplanation explanation = null;

	public static CacheImageExplanation getExplanation()
	{
		if (explanation == null)
		{
			explanation = new CacheImageExplanation();
			explanation.Initial();
		}
		return explanation;
	}

	public static void release()
	{
		if (explanation != null)
		{
			explanation.Dispose();
			explanation = null;
		}
	}
}
