/*
 * Plays short sounds through one static SoundPool that every instance shares, each instance
 * holding a sample id and the stream ids its plays return. onLoadComplete matches the loaded
 * sample id across the static activePlayers list and sets state to 300 on success or 0 on failure.
 * start busy-waits up to loadTimeoutMillis for that state, then plays and sets 400. close and
 * deallocate unload the sample and drop the instance from activePlayers.
 */
package javax.microedition.audio;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.solsatra.android.wrapper.DeviceUtils;

import java.io.File;
import java.util.ArrayList;

public final class PooledSoundPlayer implements SoundPool.OnLoadCompleteListener,
		AudioPlayer {

	private static int maxStreams;

	private static int sourceQuality;

	private static long loadTimeoutMillis;

	private static ArrayList activePlayers;

	private static SoundPool soundPool;

	private static boolean poolReady;

	static {
		maxStreams = 100;
		sourceQuality = 100;
		loadTimeoutMillis = 1000L;
		activePlayers = new ArrayList();
		// Built once per class load, so all instances share the 100-stream limit.
		soundPool = new SoundPool(maxStreams, AudioManager.STREAM_MUSIC, sourceQuality);
		poolReady = false;
	}

	private boolean looping;

	private int sampleId;

	private ArrayList streamIds = new ArrayList();

	private int state;

	private String tempFileName;

	public static void release() {
		try {
			PooledSoundPlayer.soundPool.release();
		} catch (Exception ex) {
		}
		// With the pool nulled, later unload, play or stop calls on any instance throw; close,
		// deallocate and start catch that.
		PooledSoundPlayer.soundPool = null;
	}

	public void setLooping(int repeat) {
		// A count of 0 or 1 plays once; any other count loops
		if (!this.looping || repeat <= 1 && repeat >= 0) {
			if (repeat <= 1 && repeat >= 0) {
				this.looping = false;
			} else {
				this.looping = true;
			}
		}
	}

	public void close() {
		try {
			this.looping = false;
			PooledSoundPlayer.soundPool.unload(this.sampleId);
			this.sampleId = 0;
			this.streamIds.clear();
			if (this.tempFileName != null) {
				Context appContext = DeviceUtils.getContext();
				File tempFile = appContext.getFileStreamPath(this.tempFileName);
				tempFile.delete();
				if (DeviceUtils.DEBUG) {
					String msg = "Deleted temp file " + this.tempFileName;
				}
			}
			this.state = 0;
			PooledSoundPlayer.activePlayers.remove(this);
		} catch (Exception ex) {
			if (DeviceUtils.DEBUG) {
			}
		}
	}

	public long setMediaTime(long param) {
		return 0L;
	}

	/**
	 * Reports 0 whenever no sample id is held, whatever state was stored.
	 */
	public int getState() {
		if (this.sampleId != 0) {
			return this.state;
		}
		return 0;
	}

	public void prefetch() {
	}

	public void deallocate() {
		try {
			PooledSoundPlayer.soundPool.unload(this.sampleId);
			this.sampleId = 0;
			this.streamIds.clear();
			this.looping = false;
			this.state = 0;
			PooledSoundPlayer.activePlayers.remove(this);
		} catch (Exception ex) {
			if (DeviceUtils.DEBUG) {
			}
		}
	}

	@Override
	public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
		// Every listed player holding this sample id is updated, not only the first match.
		for (int i = 0; i < PooledSoundPlayer.activePlayers.size(); i++) {
			if (((PooledSoundPlayer) PooledSoundPlayer.activePlayers.get(i)).sampleId == sampleId) {
				if (status == 0) {
					((PooledSoundPlayer) PooledSoundPlayer.activePlayers.get(i)).state = 300;
				} else {
					((PooledSoundPlayer) PooledSoundPlayer.activePlayers.get(i)).state = 0;
				}
			}
		}
	}

	public void start() {
		if (this.sampleId != 0) {
			try {
				long init = System.currentTimeMillis();
				// Wait for the sample to finish loading, up to the timeout
				while (this.state < 300
						&& System.currentTimeMillis() - init < loadTimeoutMillis) {
				}
				// State stays below 300 if loading failed or timed out, so no stream starts and
				// the exception is swallowed below.
				if (this.state < 300) {
					throw new Exception("error for loading");
				}
				// Loop value -1 repeats until stopped and 0 plays once; each id is kept so stop
				// can halt overlapping plays.
				this.streamIds.add(new Integer(PooledSoundPlayer.soundPool
						.play(this.sampleId, 1.0f, 1.0f, 1,
								this.looping ? -1 : 0, 1.0f)));
				this.state = 400;
			} catch (Exception ex) {
				if (DeviceUtils.DEBUG) {
					String msg = "Player has not been Prefetched at "
							+ ex.toString();
				}

			}
		} else if (DeviceUtils.DEBUG) {
		}
	}

	public void stop() {
		this.looping = false;
		// Ids are not cleared here, so a later stop repeats these calls.
		for (int i = 0; i < this.streamIds.size(); i++) {
			PooledSoundPlayer.soundPool.stop(((Integer) this.streamIds.get(i)));
		}
	}
}
