/*
 * Exercises the engine layer's painter, images, underline span, markers and pooled sound on real
 * bitmaps under native graphics. sheet builds a 20x10 image whose left half is red and right half
 * blue, so a single pixel read shows which part of it was drawn. Each test draws or calls once and
 * checks pixels or returned values.
 */
package com.solsatra.android2d.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import com.solsatra.android.wrapper.UnderlinedTextSpan;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import javax.microedition.audio.PooledSoundPlayer;
import javax.microedition.graphics.GameImage;
import javax.microedition.graphics.Marker;
import javax.microedition.graphics.Painter;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import phone.AppRunner;

/** The engine and platform layer: painting, images, the span, markers, pooled sound. */
@RunWith(AppRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EngineLayerTest {
    /**
     * Opaque ARGB values, the form in which getPixel returns them.
     */
    static final int RED = 0xFFFF0000, BLUE = 0xFF0000FF;

    /** A 20x10 sheet of two frames: red on the left, blue on the right. */
    static GameImage sheet() {
        GameImage sheet = GameImage.createImage(20, 10);
        Painter g = sheet.getPainter();
        g.setColor(RED);
        g.fillRect(0, 0, 10, 10);
        g.setColor(BLUE);
        g.fillRect(10, 0, 10, 10);
        return sheet;
    }

    /**
     * Anchor 1|2 centres the 10x10 region at (5,5), covering 0..9, so (1,1) is blue. Anchor 8|32
     * puts the sheet's bottom right at (40,40), covering x 20..39 and y 30..39, so x 25 falls in
     * the red half. The arc from 90 for 90 degrees fills the upper left quarter of the circle
     * centred at (30,10): (25,5) is inside it, and (35,15) in the lower right stays transparent.
     */
    @Test
    public void regionsImagesAndArcsLandWhereAsked() {
        Bitmap screen = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        Painter g = new Painter(new Canvas(screen));
        g.drawRegion(sheet(), 10, 0, 10, 10, 0, 5, 5, 1 | 2);
        assertEquals("the second frame, centred", BLUE, screen.getPixel(1, 1));
        g.drawImage(sheet(), 40, 40, 8 | 32);
        assertEquals("bottom right anchor", RED, screen.getPixel(25, 35));
        g.setColor(BLUE);
        g.fillArc(20, 0, 20, 20, 90, 90);
        assertEquals("from 12 to 9 o'clock", BLUE, screen.getPixel(25, 5));
        assertEquals(0, screen.getPixel(35, 15));
    }

    /** A clip set on an image's painter in between leaves the screen's own saved state alone. */
    @Test
    public void clipOnAnotherCanvasKeepsTheScreensState() {
        Bitmap screen = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(screen);
        canvas.save();
        canvas.save();
        canvas.translate(10, 10);
        Painter g = new Painter(canvas);
        g.setClip(0, 0, 20, 20);
        sheet().getPainter().setClip(0, 0, 5, 5);
        g.setClip(0, 0, 20, 20);
        g.setColor(RED);
        g.fillRect(0, 0, 1, 1);
        // translate(10,10) maps the painter's (0,0) to screen pixel (10,10), which turns red only
        // if the screen clip was set again after the image painter's clip.
        assertEquals(RED, screen.getPixel(10, 10));
    }

    /**
     * The PNG starts 5 bytes into a larger array, so a width of 3 shows that both the offset and
     * the length were honoured.
     */
    @Test
    public void imageIsDecodedFromItsOffset() {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        byte[] data = new byte[png.size() + 5];
        System.arraycopy(png.toByteArray(), 0, data, 5, png.size());
        assertEquals(3, GameImage.createFromBytes(data, 5, png.size()).getWidth());
    }

    /**
     * getSize is called before draw, as in a layout pass. The line is expected 2 px below the
     * middle of the text, whose baseline is at y 30.
     */
    @Test
    public void spanLineTakesTheColourAsked() {
        Bitmap bitmap = Bitmap.createBitmap(100, 40, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setTextSize(20);
        UnderlinedTextSpan span = new UnderlinedTextSpan(BLUE);
        span.getSize(paint, "abc", 0, 3, null);
        span.draw(new Canvas(bitmap), "abc", 0, 3, 0, 0, 30, 40, paint);
        int lineY = (int) (30 + (paint.ascent() + paint.descent()) / 2 + 2);
        assertEquals(BLUE, bitmap.getPixel(1, lineY));
    }

    /**
     * remove returns true only when an element equal to the marker was found.
     */
    @Test
    public void markerIsFoundInAList() {
        ArrayList<Marker> markers = new ArrayList<>();
        Marker marker = new Marker();
        markers.add(marker);
        assertTrue(markers.remove(marker));
    }

    /**
     * Stopping a player that never played must not throw.
     */
    @Test
    public void pooledPlayerStops() {
        new PooledSoundPlayer().stop();
    }
}
