/*
 * Resets a MediaAudioPlayer's state to 0 when Android's MediaPlayer reports that playback has
 * reached its end.
 */
package javax.microedition.audio;

import android.media.MediaPlayer;

final class PlaybackEndListener implements MediaPlayer.OnCompletionListener {

	private MediaAudioPlayer player;

	PlaybackEndListener(MediaAudioPlayer itsMediaAudioPlayer) {
		this.player = itsMediaAudioPlayer;
	}

	@Override
	public final void onCompletion(MediaPlayer mp) {
		this.player.state = 0;
	}

}
