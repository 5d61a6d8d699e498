/*
 * Keeps one shared CacheImageExplanation, initialised when first requested; release disposes it so
 * the next getCache call builds and initialises a fresh one.
 */
package com.bradedex.voltmemomobile.holders;

import com.bradedex.voltmemomobile.PackCore.CacheImageExplanation;

public class ImageExplanationHolder
{
	private static CacheImageExplanation cache = null;

	public static CacheImageExplanation getCache()
	{
		if (cache == null)
		{
			cache = new CacheImageExplanation();
			cache.Initial();
		}
		return cache;
	}

	public static void release()
	{
		if (cache != null)
		{
			cache.Dispose();
			cache = null;
		}
	}
}
