package com.bradedex.voltmemomobile.PackCore;

public class ToolKit
{ // just a wrapper of native Toolkit class
	public static native int GetNoteTypeID();

	public static native void SetDefaultNoteTypeID(int nbTypeID);

	// Sync
	public static native int Sync(String appPath, String politicFilePath,
			String syncDataFile);

	public static native int getModifiedTimeEx(String fileName);

	public static native boolean setModifiedTimeEx(String fileName, int value);

	public static native boolean cleanModifiedTimeEx(String fileName);

	public static native boolean updateModifiedTimeEx(String fileName);

	public static native boolean compress_file(String in, String out);

	public static native boolean decompress_file(String in, String out);
	
	public static native boolean IniSaveFile(String fileName, String sectionKey, int value);
	public static native String IniRead(String fileName, String sectionKey);

}
