/*
 * OpenData loads every record of the cache file into a map keyed by the word's MD5, and
 * AddImageData checks a downloaded .dat with parse, appends it as a new record and puts it in the
 * map. FindImageMatch parses a word's bytes from that map into the image and explanation fields,
 * which ImageSize, GetImage and GetExplanation return until the next successful parse. Call
 * OpenData first: until it sets dataFile, AddImageData returns false.
 */
package com.bradedex.voltmemomobile.PackCore;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Image explanations of words: the server's list of words that have one, and a cache file of the
 * downloaded data files (.dat: 4-byte big-endian text length, UTF-8 text, image bytes), stored
 * as appended records (md5 as writeUTF, length, .dat bytes). The kind argument (1) is not used.
 */
public class CacheImageExplanation
{
	private String dataFile;
	private Map<String, byte[]> cache = new HashMap<String, byte[]>();
	private Set<String> imageList = new HashSet<String>();
	private byte[] image = new byte[0];
	private String explanation = "";

	public void Initial()
	{
		dataFile = null;
		cache.clear();
		imageList.clear();
		image = new byte[0];
		explanation = "";
	}

	public void Dispose()
	{
		Initial();
	}

	public boolean OpenData(String file)
	{
		dataFile = file;
		cache.clear();
		try
		{
			// A missing cache file is created empty, and the result of that creation is returned
			// with the map left empty.
			if (!new File(file).exists())
				return new File(file).createNewFile();
			DataInputStream in = new DataInputStream(new FileInputStream(file));
			try
			{
				// The loop ends only through EOFException, which readFully also throws on a record
				// cut short, so records read before it stay loaded. A later record with the same
				// MD5 replaces the earlier one in the map.
				while (true)
				{
					String md5 = in.readUTF();
					byte[] dat = new byte[in.readInt()];
					in.readFully(dat);
					cache.put(md5, dat);
				}
			}
			catch (EOFException end)
			{
				return true;
			}
			finally
			{
				in.close();
			}
		}
		catch (IOException e)
		{
			return false;
		}
	}

	public boolean LoadImgList(String dir, String type)
	{
		imageList = new HashSet<String>();
		return NoteBook.readHashList(new File(dir, type + "_image.lst").getPath(), imageList);
	}

	public int ImageCount()
	{
		return imageList.size();
	}

	public boolean ImageExist(String word, int kind)
	{
		return imageList.contains(NoteBook.md5(word));
	}

	public String GetDataUrl(String word, int kind)
	{
		return NoteBook.WordToHashPath(word);
	}

	public boolean AddImageData(String file, String word, int kind)
	{
		byte[] dat = NoteBook.readBytes(file);
		// parse runs before anything is appended, so data too short or with a bad text length is
		// never stored. A successful parse also leaves the added word's image and text in the
		// fields.
		if (dataFile == null || dat == null || !parse(dat))
			return false;
		try
		{
			DataOutputStream out = new DataOutputStream(new FileOutputStream(dataFile, true));
			out.writeUTF(NoteBook.md5(word));
			out.writeInt(dat.length);
			out.write(dat);
			out.close();
		}
		catch (IOException e)
		{
			return false;
		}
		cache.put(NoteBook.md5(word), dat);
		return true;
	}

	/** Loads the word's image and text for ImageSize, GetImage and GetExplanation. */
	public boolean FindImageMatch(String word, int kind)
	{
		byte[] dat = cache.get(NoteBook.md5(word));
		return dat != null && parse(dat);
	}

	public int ImageSize()
	{
		return image.length;
	}

	public byte[] GetImage()
	{
		return image;
	}

	public String GetExplanation()
	{
		return explanation;
	}

	private boolean parse(byte[] dat)
	{
		if (dat.length < 4)
			return false;
		int textLength = ((dat[0] & 0xff) << 24) | ((dat[1] & 0xff) << 16) | ((dat[2] & 0xff) << 8) | (dat[3] & 0xff);
		// A length with its top bit set comes out negative. Example: bytes 00 00 00 03, then
		// "abc", then 10 more bytes give the explanation "abc" and a 10-byte image copied from
		// offset 7.
		if (textLength < 0 || textLength > dat.length - 4)
			return false;
		try
		{
			explanation = new String(dat, 4, textLength, "UTF-8");
		}
		catch (IOException e)
		{
			return false;
		}
		image = new byte[dat.length - 4 - textLength];
		System.arraycopy(dat, 4 + textLength, image, 0, image.length);
		return true;
	}
}
