package com.bradedex.voltmemomobile;

import android.os.Environment;

import com.bradedex.voltmemomobile.holders.ImageExplanationHolder;
import com.bradedex.voltmemomobile.holders.NoteBookHolder;

import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The device's part, set before the app starts: a mounted SD card and media info for any voice
 * file the player is given.
 */
public class TestApplication extends BradeDexApplication {
	@Override
	public void onCreate() {
		// a new process: no notebook or image data left open by an earlier run
		NoteBookHolder.release();
		ImageExplanationHolder.release();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			@Override
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				return new ShadowMediaPlayer.MediaInfo(1000, 0);
			}
		});
		super.onCreate();
	}
}
