package com.bradedex.voltmemomobile.PackCore;

public class SyncInfo
{ // just a wrapper of native SyncInfo class
	private long nativeHandle;

	public native void Initial();

	public native void Dispose();

	public native void Clear();

	public native boolean PrepareHashExam(String localListPath,
			String cloudHashFile, String localHashFile);

	public native boolean LoadSyncData(String fileName);

	public native boolean SaveSyncData(String fileName);

	public native boolean AddHashInfo(String orignalPath, String sha1Sum,
			String md5Sum);

	public native boolean LoadDefaultHash(String offlineDbFileName);

	public native boolean ProcessFileCompare();

	public native int Size();

	public native String Filename(int index);

	public native int Opcode(int index);

	public native String Sha1Sum(int index);

	public native String Md5Sum(int index);

	public native String CloudName(int index);

	public native String Setting(int key);

	public native void SetFilename(int slot, String val);

	public native void SetOpcode(int slot, int val);

	public native void SetSha1Sum(int slot, String val);

	public native void SetMd5Sum(int slot, String val);

	public native int ModifiedTime(int index);

	public native String NotebookDir();

	public native void SetNotebookDir(String dir);

	public native void SetModifiedTime(int slot, int val);

	public native void SetSetting(int key, String val);

}
