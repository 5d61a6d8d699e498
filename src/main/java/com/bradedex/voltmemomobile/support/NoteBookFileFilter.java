/*
 * Lets a directory listing keep only files whose names end in .nbk, in any letter case, such as
 * NOTES.NBK.
 */
package com.bradedex.voltmemomobile.support;

import java.io.File;
import java.io.FilenameFilter;

class NoteBookFileFilter implements FilenameFilter
{
	final NoteBookList owner;

	NoteBookFileFilter(NoteBookList nbl)
	{
		owner = nbl;
	}

	@Override
	public boolean accept(File dir, String filename)
	{
		return filename.toLowerCase().endsWith(".nbk");
	}
}
