/*
 * Checks how SyncInfo chooses a sync opcode for each notebook and how ToolKit.Sync merges two
 * notebooks. Each test points a fresh SyncInfo at a temporary folder and writes record files
 * there. Each record line holds a name, a cloud name, a kind, a time and two hashes. The opcodes
 * are then read back by index or by file name.
 */
package com.bradedex.voltmemomobile.PackCore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.bradedex.voltmemomobile.AppTestRunner;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class SyncInfoTest {
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@Test
	public void firstSyncRedirectsNotebooksTheServerHoldsAndOffersUploadForOthers() throws Exception {
		SyncInfo info = info();
		// A local notebook whose hashes match a default-hash line is redirected to that server
		// path. One with no match waits for upload under a cloud name of the MD5 of its file name
		// in 32 hex digits plus .nbk.
		assertTrue(info.LoadDefaultHash(write("default_hash", "m1\ts1\tpublic/en/en_basic_words.nbk\n")));
		info.AddHashInfo("m1", "s1", "known.nbk");
		info.AddHashInfo("m1", "s2", "other.nbk");
		assertEquals(SyncManager.SYNC_SERVER_REDIR, info.Opcode(0));
		assertEquals("redir:public/en/en_basic_words.nbk", info.Setting(0));
		assertEquals(SyncManager.SYNC_WAIT_LOCAL_UPLOAD, info.Opcode(1));
		assertEquals("file", info.Setting(1));
		String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest("other.nbk".getBytes("UTF-8"))));
		assertEquals(md5 + ".nbk", info.CloudName(1));
	}

	@Test
	public void laterSyncGivesEachCaseItsOpcode() throws Exception {
		SyncInfo info = info();
		// E.g. "get" has its base equal to the local hashes but a different cloud MD5, so the
		// cloud copy is fetched; "put" is the reverse. "sha1" differs only in the second hash,
		// which is enough to fetch.
		String[][] cases = { // name, cloud md5/sha1, base md5/sha1 ("" = no base line), local md5/sha1 ("" = none)
				{ "keep", "a/1", "a/1", "a/1" }, { "get", "b/2", "x/2", "x/2" }, { "put", "c/3", "c/3", "y/3" },
				{ "merge", "d/4", "x/4", "y/4" }, { "nobase", "e/5", "", "y/5" }, { "sha1", "f/6", "f/7", "f/7" },
				{ "cloud", "g/8", "g/8", "" }, { "local", "", "", "h/9" } };
		StringBuilder record = new StringBuilder(), base = new StringBuilder();
		for (String[] c : cases) {
			if (!c[1].isEmpty())
				record.append(line(c[0], c[1]));
			if (!c[2].isEmpty())
				base.append(line(c[0], c[2]));
		}
		// The .last_sync file in the notebook folder holds the base lines. Changes on both sides,
		// or a missing base, lead to a merge.
		write(".last_sync", base.toString());
		assertTrue(info.LoadSyncData(write("watch", record.toString())));
		for (String[] c : cases)
			if (!c[3].isEmpty())
				info.PrepareHashExam(c[3].split("/")[0], c[3].split("/")[1], c[0] + ".nbk");
		assertTrue(info.ProcessFileCompare());

		Map<String, Integer> op = new HashMap<String, Integer>();
		for (int i = 0; i < info.Size(); i++)
			op.put(info.Filename(i), info.Opcode(i));
		// One entry per case means notebooks known on only one side are still listed.
		assertEquals(cases.length, op.size());
		assertEquals(SyncManager.SYNC_KEEP, (int) op.get("keep.nbk"));
		assertEquals(SyncManager.SYNC_GET_TO_LOCAL, (int) op.get("get.nbk"));
		assertEquals(SyncManager.SYNC_PUT_TO_SERVER, (int) op.get("put.nbk"));
		assertEquals(SyncManager.SYNC_MERGE, (int) op.get("merge.nbk"));
		assertEquals(SyncManager.SYNC_MERGE, (int) op.get("nobase.nbk"));
		assertEquals(SyncManager.SYNC_GET_TO_LOCAL, (int) op.get("sha1.nbk"));
		// A notebook only in the cloud record waits for download, and one only present locally
		// waits for upload.
		assertEquals(SyncManager.SYNC_WAIT_SERVER_DOWNLOAD, (int) op.get("cloud.nbk"));
		assertEquals(SyncManager.SYNC_WAIT_LOCAL_UPLOAD, (int) op.get("local.nbk"));
	}

	@Test
	public void mergeKeepsNotesOfBothSidesAndTheNewerExplanation() throws Exception {
		// The last field decides which explanation wins: both1 keeps the local one (300 over 200)
		// and both2 takes the cloud one (200 over 100).
		String local = write("local.nbk", "NBK1\nname=Local\ntype=en\nmodified=100\nturns=\n\n"
				+ "both1\tlocal-newer\t\t300\nboth2\tlocal-older\t\t100\nmine\tL\n");
		String cloud = write("cloud.nbk", "NBK1\nname=Cloud\ntype=en\nmodified=200\nturns=\n\n"
				+ "both1\tcloud-older\t\t200\nboth2\tcloud-newer\t\t200\ntheirs\tC\n");
		String out = dir.getRoot() + "/merged.nbk";
		assertEquals(0, ToolKit.Sync(out, cloud, local));
		String merged = new String(Files.readAllBytes(new File(out).toPath()), "UTF-8");
		// The merge keeps the local name, the later modified time 200, and words found on only one
		// side.
		for (String part : new String[] { "\nname=Local\n", "\nmodified=200\n", "\nboth1\tlocal-newer\t",
				"\nboth2\tcloud-newer\t", "\nmine\tL\t", "\ntheirs\tC\t" })
			assertTrue(merged, merged.contains(part));
		// A missing cloud file makes Sync return nonzero.
		assertNotEquals(0, ToolKit.Sync(out, dir.getRoot() + "/missing.nbk", local));
	}

	private SyncInfo info() {
		SyncInfo info = new SyncInfo();
		info.Initial();
		info.SetNotebookDir(dir.getRoot() + "/");
		return info;
	}

	private static String line(String name, String hashes) {
		// E.g. line("get", "b/2") gives "get.nbk\tget-cloud.nbk\tfile\t1700000000\tb\t2\n".
		return name + ".nbk\t" + name + "-cloud.nbk\tfile\t1700000000\t" + hashes.replace('/', '\t') + "\n";
	}

	private String write(String name, String text) throws Exception {
		File f = new File(dir.getRoot(), name);
		Files.write(f.toPath(), text.getBytes("UTF-8"));
		return f.getPath();
	}
}
