package com.bradedex.voltmemomobile;

import com.bradedex.voltmemomobile.support.AppSettings;
import com.bradedex.voltmemomobile.support.AppUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Writes a small notebook (.nbk, see README) into the app's notebooks folder, as a download leaves it. */
public final class TestNotebooks {
	private TestNotebooks() {
	}

	/** Notes are given as word, explanation, word, explanation...; returns the file name. */
	public static String write(String id, String name, String... wordsAndExplanations) throws IOException {
		StringBuilder text = new StringBuilder("NBK1\nname=" + name + "\ntype=" + AppSettings.getDefaultNoteType()
				+ "\nmodified=1700000000\nturns=\n\n");
		for (int i = 0; i < wordsAndExplanations.length; i += 2)
			text.append(wordsAndExplanations[i]).append('\t').append(wordsAndExplanations[i + 1]).append('\n');
		File file = new File(AppUtils.getNotebooksDir(), id + ".nbk");
		FileOutputStream out = new FileOutputStream(file);
		out.write(text.toString().getBytes("UTF-8"));
		out.close();
		return file.getName();
	}
}
