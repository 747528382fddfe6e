package javax.microedition.media;

import com.solsatra.android.wrapper.DeviceUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import javax.microedition.audio.AudioPlayer;
import javax.microedition.audio.MediaAudioPlayer;

/**
 * Builds players: the clip is copied to a temporary file that a MediaAudioPlayer plays; null when
 * the clip cannot be stored or opened.
 */
public final class Manager {
    /**
     * Counts within one process. A new process starts at 0 again and overwrites the clip files
     * left in the cache.
     */
    private static int clipCount;

    public static AudioPlayer createPlayer(InputStream stream) {
        try {
            File file = new File(DeviceUtils.getContext().getCacheDir(), "clip" + (clipCount++) + ".snd");
            FileOutputStream out = new FileOutputStream(file);
            byte[] buffer = new byte[4096];
            // read returns -1 at the end of the stream, which ends the copy.
            for (int n; (n = stream.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            out.close();
            return new MediaAudioPlayer(file);
        } catch (Exception e) {
            return null;
        }
    }
}
