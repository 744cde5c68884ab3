package com.tortemex.threecomrades.host;

import android.media.MediaPlayer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Host's part: a device's decoder reports the video's size once a stream is set (here every
 * episode is 640x360); Robolectric's player always reports 0x0.
 */
@Implements(MediaPlayer.class)
public class SizedMediaPlayer extends ShadowMediaPlayer {

	@Implementation
	@Override
	protected int getVideoWidth() {
		return getDataSource() == null ? 0 : 640;
	}

	@Implementation
	@Override
	protected int getVideoHeight() {
		return getDataSource() == null ? 0 : 360;
	}
}
