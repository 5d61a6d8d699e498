/*
 * Checks that the language chooser lists four entries, each with a name and a flag drawable in a
 * fixed order, and that tapping an entry finishes with that language's code as the result.
 */
package com.bradedex.voltmemomobile.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bradedex.voltmemomobile.AppTestRunner;
import com.bradedex.voltmemomobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(AppTestRunner.class)
public class ActivityLanguageChooseTest {
	@Test
	public void listsTheFourOtherLanguagesWithFlags() {
		ActivityLanguageChoose chooser = Robolectric.buildActivity(ActivityLanguageChoose.class).setup().get();
		ListView list = (ListView) chooser.findViewById(R.id.languageListView);
		// Expected names, in the same order as the fr, jpn, rus and de flags below.
		String[] names = { "法语", "日语", "俄语", "德语" };
		int[] flags = { R.drawable.fr_flag, R.drawable.jpn_flag, R.drawable.rus_flag, R.drawable.de_flag };
		assertEquals(4, list.getAdapter().getCount());
		for (int i = 0; i < 4; i++) {
			// Passing a null convertView makes the adapter build a new row, whose flag is checked
			// by the resource it was created from.
			View row = list.getAdapter().getView(i, null, list);
			assertEquals(names[i], ((TextView) row.findViewById(R.id.languageTextView)).getText().toString());
			ImageView flag = (ImageView) row.findViewById(R.id.languageFlagImageView);
			assertEquals(flags[i], shadowOf(flag.getDrawable()).getCreatedFromResId());
		}
	}

	@Test
	public void choosingOneReturnsItsCode() {
		ActivityLanguageChoose chooser = Robolectric.buildActivity(ActivityLanguageChoose.class).setup().get();
		// Position 2 is the third entry, the row with the rus flag, so "rus" is returned under the
		// I_CHANGE_NOTE_TYPE extra.
		shadowOf((ListView) chooser.findViewById(R.id.languageListView)).performItemClick(2);
		assertTrue(chooser.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
		assertEquals("rus", shadowOf(chooser).getResultIntent()
				.getStringExtra("com.bradedex.voltmemomobile.I_CHANGE_NOTE_TYPE"));
	}
}
