/*
 * Wraps an Android Bitmap together with its size, created blank, from an ARGB pixel array, or by
 * decoding encoded bytes. getPainter hands out one Painter per image over a Canvas on the bitmap.
 * On each call it unwinds the canvas to the save made at the previous call, so every caller starts
 * from the same canvas state.
 */
package javax.microedition.graphics;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

public final class GameImage {
    public Bitmap bitmap;
    /**
     * Captured once in the constructor; a later reassignment of the public bitmap does not update
     * width or height.
     */
    public final int width;
    public final int height;
    private Painter painter;
    private int saveCount;

    /**
     * When set, blank and pixel images use the 16-bit configs to save memory instead of ARGB_8888.
     */
    public static boolean preferRgb565 = false;

    private static boolean ready = false;

    private GameImage(Bitmap bitmap) {
        this.bitmap = bitmap;
        this.width = bitmap.getWidth();
        this.height = bitmap.getHeight();
    }

    public static GameImage createImage(int width, int height) {
        Config config = preferRgb565 ? Config.RGB_565 : Config.ARGB_8888;
        return new GameImage(Bitmap.createBitmap(width, height, config));
    }

    public static GameImage createFromPixels(int[] pixels, int width, int height, boolean hasAlpha) {
        Config config = Config.ARGB_8888;
        if (preferRgb565) {
            // ARGB_4444 keeps an alpha channel at 16 bits, while RGB_565 drops it entirely.
            config = hasAlpha ? Config.ARGB_4444 : Config.RGB_565;
        }
        return new GameImage(Bitmap.createBitmap(pixels, width, height, config));
    }


    public static GameImage createFromBytes(byte[] imageData, int offset, int length) {
        // A null decode result makes the constructor throw.
        Bitmap b = BitmapFactory.decodeByteArray(imageData, offset, length);
        return new GameImage(b);
    }

    @Override
    public final boolean equals(Object obj) {
        // Keeps identity equality from Object.
        return super.equals(obj);
    }

    public final int getHeight() {
        return this.height;
    }

    public final int getWidth() {
        return this.width;
    }

    public final Painter getPainter() {
    	// Images from pixel arrays or decoded bytes are normally immutable bitmaps, so they cannot
    	// be drawn on.
    	if(!this.bitmap.isMutable())
    		throw new IllegalStateException();
        if (painter == null) {
            painter = new Painter(new Canvas(this.bitmap));
        } else {
            // Restoring to the count saved by the previous call pops every save made since,
            // including clip saves from the Painter.
            if (this.saveCount > 0) {
                painter.canvas.restoreToCount(this.saveCount);
            }
        }
        // A save of zero is never restored, so the first call on a fresh canvas leaves nothing to
        // unwind next time.
        this.saveCount = painter.canvas.save();
        return painter;
    }

    public final boolean isMutable() {
        return this.bitmap.isMutable();
    }
}
