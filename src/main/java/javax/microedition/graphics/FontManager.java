/*
 * Builds a table of eight typefaces once, when the class loads, and keeps one shared anti-aliased
 * Paint. Each typeface is paired with the style bits it cannot render. The private constructor
 * sets that paint while holding its lock, and getInstance creates a single lazily made instance.
 */
package javax.microedition.graphics;

import android.graphics.Paint;
import android.graphics.Typeface;

public final class FontManager {
    private static FontManager instance = null;

	/**
	 * The size index is shifted right by 3 before indexing: 0 gives 14, 8 gives 11, and 16 gives
	 * 18.
	 */
	private static float[] fontSizes = {14, 11, 18};
	private static Typeface[] typefaces = new Typeface[8];
	private static byte[] styles = new byte[typefaces.length];
	private static Paint paint;

    static {
    	// Indices 0..3 use the default family because family stays null, and 4..7 switch to
    	// monospace; bits 0 and 1 of the index are the bold and italic style.
    	String family = null;
		for (int i = 0; i < typefaces.length; ++i) {
			if ((i & 4) != 0) {
				family = "monospace";
			}
			typefaces[i] = Typeface.create(family, i & 3);
			// style bits the typeface lacks, to be faked on the paint
			styles[i] = (byte) (i & 3 & ~typefaces[i].getStyle());
		}
		paint = new Paint();
		paint.setAntiAlias(true);
    }

    private byte attrs = 0;
    private byte face = 0;
    private byte sizeIndex = 0;

	private FontManager(int face, int attrs, int sizeIndex) {
		synchronized (paint) {
			// Bit 0x20 of attrs, shifted right by 3, becomes 4 and selects the monospace half of
			// the table; for example face 1 with attrs 0x20 gives index 5.
			int style = (this.face & 3) | ((this.attrs & 0x20) >> 3);
			byte typefaceStyle = styles[style];
			paint.setTypeface(typefaces[style]);
			paint.setTextSize(fontSizes[this.sizeIndex >> 3]);
			paint.setFakeBoldText((typefaceStyle & 1) != 0);
			// Italic is faked with a 0.25 skew only when the chosen typeface lacks it.
			paint.setTextSkewX((typefaceStyle & 2) != 0 ? 0.25f : 0);
		}
	}
	public static FontManager getInstance() {
        if (instance == null) instance = new FontManager(0, 0, 0);
        return instance;
    }
}
