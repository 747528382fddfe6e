/*
 * Playback contract for audio players: looping, state, prefetch and release, start and stop, media
 * time.
 */
package javax.microedition.audio;

public interface AudioPlayer {

	public void setLooping(int paramInt);

	public void close();

	public long setMediaTime(long paramLong);

	public int getState();

	public void prefetch();

	public void deallocate();

	public void start();

	public void stop();
}
