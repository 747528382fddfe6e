/*
 * Wraps one MediaPlayer over a clip file and tracks a state number. The constructor sets the data
 * source and the completion listener, prefetch prepares the player, start and stop play and pause
 * it, and close releases the player and deletes the file.
 */
package javax.microedition.audio;

import android.media.MediaPlayer;

import java.io.File;
import java.io.IOException;

/**
 * Streaming player over android.media.MediaPlayer for one clip file; state 300 is prefetched,
 * 400 started, 0 stopped or finished.
 */
public final class MediaAudioPlayer implements AudioPlayer {
    private final File file;
    private final MediaPlayer player;
    int state;

    public MediaAudioPlayer(File file) throws IOException {
        this.file = file;
        player = new MediaPlayer();
        player.setDataSource(file.getPath());
        player.setOnCompletionListener(new PlaybackEndListener(this));
    }

    @Override
    public void setLooping(int count) {
        // A count of -1 or above 1 loops without end; 0 or 1 plays once, so 3 loops forever rather
        // than three times.
        player.setLooping(count < 0 || count > 1);
    }

    @Override
    public void close() {
        player.release();
        // The clip file is deleted with the player.
        file.delete();
        state = 0;
    }

    @Override
    public long setMediaTime(long time) {
        player.seekTo((int) time);
        return time;
    }

    @Override
    public int getState() {
        return state;
    }

    @Override
    public void prefetch() {
        try {
            player.prepare();
            state = 300;
        } catch (Exception e) {
            // A failed prepare leaves the state at 0, not prefetched.
            state = 0;
        }
    }

    @Override
    public void deallocate() {
        player.reset();
        state = 0;
    }

    @Override
    public void start() {
        player.start();
        state = 400;
    }

    @Override
    public void stop() {
        // Only a started player pauses; its position is kept and the state returns to prefetched.
        if (state == 400) {
            player.pause();
            state = 300;
        }
    }
}
