/*
 * Wraps a MediaPlayer and tracks its volume, since MediaPlayer cannot report volume back.
 */
package ir.drararia.SmartQuranStudent;

import android.media.MediaPlayer;

public class MyMediaPlayer {

	public MediaPlayer player;
	public float currentVolume;

	public MyMediaPlayer(MediaPlayer m, float vol) {
		player = m;
		currentVolume = vol;
	}

	public void setVolume(float left, float right) {
		player.setVolume(left, right);
		// Only the left channel's value is recorded.
		currentVolume = left;
	}
}
