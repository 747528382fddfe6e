/*
 * Draws MIDP-style primitives and images onto an Android Canvas through one reused Paint and Path.
 * Each draw call sets the paint to fill or stroke mode first and then calls the canvas. setClip
 * records its rectangle in fields and keeps its own save count, so replacing the clip unwinds only
 * its own earlier save. drawRegion applies its eight transforms with the canvas matrix, or with a
 * pixel-flip path when transformsSupported is false.
 */
package javax.microedition.graphics;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;

public final class Painter {
    /**
     * The no-argument constructor leaves this null, so it must be assigned before any drawing.
     */
    public Canvas canvas;
    /**
     * The clip fields start at the full canvas size and change only through setClip; the getters
     * report these fields, not the canvas's actual clip.
     */
    private int clipX;
    private int clipY;
    private int clipWidth;
    private int clipHeight;
    private Paint paint;
    /**
     * Holds the RGB part only; alpha is always forced opaque on the paint.
     */
    private int color;
    private Path path;
    /**
     * This painter's own clip save, so a save made on one canvas is never restored on another.
     */
    private int saveCount = -1;
    /**
     * While true, drawRegion uses the canvas-matrix branch; the pixel-flip branch runs only when
     * it is false.
     */
    private static boolean transformsSupported = true;

    public Painter() {
    	this.init();
    }
    public Painter(Canvas c) {
        canvas = c;
        clipWidth = canvas.getWidth();
        clipHeight = canvas.getHeight();
    	this.init();
    }

    /**
     * Returns the single shared paint after changing it, so its style stays whatever the most
     * recent draw asked for. Only DRAW_STROKE gives STROKE; every other mode fills.
     */
    private Paint preparePaint(int mode)
    {
    	Paint paint = this.paint;
    	paint.setAntiAlias(true);
        paint.setStyle(mode != Painter.DRAW_STROKE ? Paint.Style.FILL : Paint.Style.STROKE);
        return paint;
    }

    /**
     * Sets a 1-pixel stroke with square caps. The call to FontManager.getInstance forces the font
     * table and shared font paint to be built.
     */
    private void init() {
        // constructor code
        paint = new Paint();
        paint.setDither(false);
        paint.setStrokeWidth(1.0F);
        paint.setStrokeCap(Paint.Cap.SQUARE);
        FontManager.getInstance();
        this.path = new Path();
    }

    public final void drawImage(GameImage image, int x, int y, int anchor) {
        Paint paint = this.preparePaint(Painter.DRAW_FILL);
        // HCENTER 1, RIGHT 8, VCENTER 2, BOTTOM 32; anything else draws from the top-left corner.
        x -= (anchor & 1) != 0 ? image.getWidth() / 2 : (anchor & 8) != 0 ? image.getWidth() : 0;
        y -= (anchor & 2) != 0 ? image.getHeight() / 2 : (anchor & 32) != 0 ? image.getHeight() : 0;
        this.canvas.drawBitmap(image.bitmap, x, y, paint);
    }

    /**
     * Transforms 1..7 mirror or rotate the region about its own corner so the result still starts
     * at the anchored x, y; a zero or negative size draws nothing.
     */
    public final void drawRegion(GameImage image, int src_x, int src_y, int width_to_draw,
            int height_to_draw, int transform, int x, int y, int anchor) {
        if (width_to_draw <= 0 || height_to_draw <= 0) {
            return;
        }
        // The anchor places the drawn region, whose sides swap for the quarter turns 4..7.
        int drawnWidth = transform >= 4 ? height_to_draw : width_to_draw;
        int drawnHeight = transform >= 4 ? width_to_draw : height_to_draw;
        x -= (anchor & 1) != 0 ? drawnWidth / 2 : (anchor & 8) != 0 ? drawnWidth : 0;
        y -= (anchor & 2) != 0 ? drawnHeight / 2 : (anchor & 32) != 0 ? drawnHeight : 0;
        if (transformsSupported)
        {
	        // The extra save happens only for non-zero transforms, so the matching restore below
	        // removes only the scale or rotate.
	        if (transform != 0) {
	            this.canvas.save();
	        }
	        // Each case moves x and y to the pivot so that, after the transform, the region still
	        // covers x..x+drawnWidth, y..y+drawnHeight. In case 1, mirroring about y+h sends the
	        // rows drawn at y+h..y+2h back onto y..y+h.
	        switch (transform) {
	            case 1:
	                this.canvas.scale(1.0F, -1.0F, x, y + height_to_draw);
	                y += height_to_draw;
	                break;
	            case 2:
	                this.canvas.scale(-1.0F, 1.0F, x + width_to_draw, y);
	                x += width_to_draw;
	                break;
	            case 3:
	                this.canvas.rotate(180.0F, x + width_to_draw, y + height_to_draw);
	                x += width_to_draw;
	                y += height_to_draw;
	                break;
	            case 4:
	                // Rotating by -90 after mirroring swaps the region's axes about x, y, so it
	                // already lies right of and below that point and needs no offset.
	                this.canvas.rotate(-90.0F, x, y);
	                this.canvas.scale(-1.0F, 1.0F, x, y);
	                break;
	            case 5:
	                this.canvas.rotate(90.0F, x + height_to_draw, y);
	                x += height_to_draw;
	                break;
	            case 6:
	                this.canvas.rotate(-90.0F, x, y + width_to_draw);
	                y += width_to_draw;
	                break;
	            case 7:
	                this.canvas.rotate(90.0F, x + height_to_draw, y + width_to_draw);
	                this.canvas.scale(-1.0F, 1.0F, x + height_to_draw, y + width_to_draw);
	                x += height_to_draw;
	                y += width_to_draw;
	                break;
	            default:
	            	break;
	        }
	        // A full-size region draws the bitmap directly; otherwise it is clipped to the region,
	        // with the bitmap shifted so that src_x, src_y falls on x, y.
	        if (width_to_draw == image.width && height_to_draw == image.height) {
	        	this.canvas.drawBitmap(image.bitmap, x, y, null);
	        } else {
	        	// The clip gets its own save, so the restore below pops only the clip and leaves
	        	// the transform save for the restore after it. The clip is given in pre-transform
	        	// coordinates, like the bitmap position.
	        	this.canvas.save(Canvas.CLIP_SAVE_FLAG);
	            this.canvas.clipRect(x, y, x + width_to_draw, y + height_to_draw, Region.Op.INTERSECT);
	            this.canvas.drawBitmap(image.bitmap, x - src_x, y - src_y, null);
	            this.canvas.restore();
	        }
	        if (transform != 0) {
	            this.canvas.restore();
	        }
        }
        else
        {
	        if (transform != 0) {
	            this.canvas.save();
	        }
	        // Paint is used only in this branch; the matrix branch draws with a null paint.
	        Paint paint = this.preparePaint(Painter.DRAW_FILL);
	        int[] pixels = null;
	        this.canvas.save();
	        boolean swapped = false;
	        // mirroring transforms flip the bitmap's pixels horizontally first
	        if (transform == 2 || transform == 1 || transform == 4 || transform == 7) {
	            pixels = new int[width_to_draw * height_to_draw];
	            // Copies a width_to_draw by height_to_draw block starting at the bitmap's 0, 0,
	            // with rows width_to_draw apart.
	            image.bitmap.getPixels(pixels, 0, width_to_draw, 0, 0, width_to_draw, height_to_draw);
	            // setPixels needs a mutable bitmap, so an immutable image's bitmap is replaced
	            // with a blank one of the region's size; the image's width and height fields keep
	            // their old values.
	            if (!image.isMutable())
	                image.bitmap = Bitmap.createBitmap(width_to_draw, height_to_draw, image.bitmap.getConfig());

				int[] destination = new int[pixels.length];
				int limit = height_to_draw;
				int width = width_to_draw;
				
				// Reverses each row: for a width of 3, a row a b c becomes c b a, since column j
				// takes source column width-j-1.
				for (int i = 0; i < limit; i++) {
					for (int j = 0; j < width; j++) {
						destination[j + i * width] = pixels[(width - j - 1) + i * width];
		 			}
				}
				
				image.bitmap.setPixels(destination, 0, width_to_draw, 0, 0, width_to_draw, height_to_draw);
				// Tells the step after drawing to write the saved, unflipped pixels back.
				swapped = true;
	        }
	        Rect srcRect, dstRect;
	        // srcRect is always the region at 0, 0, and only dstRect and the rotation differ. In
	        // case 1, rotating by 180 about x, y+h maps x-w..x, y+h..y+2h onto x..x+w, y..y+h, and
	        // the earlier horizontal flip turns the turn into a vertical mirror. Case 3 uses the
	        // same rectangle without the flip, which gives a plain 180-degree turn.
	        switch (transform) {
	            case 0:
	            	srcRect = new Rect(0, 0, width_to_draw, height_to_draw);
	            	dstRect = new Rect(x, y, x + width_to_draw, y + height_to_draw);
	                break;
	            case 1:
	        		srcRect = new Rect(0, 0, width_to_draw, height_to_draw);
	        		dstRect = new Rect(x - width_to_draw, y + height_to_draw, x + width_to_draw - width_to_draw, y + height_to_draw + height_to_draw);
	        		this.canvas.rotate(180.0F, x, y + height_to_draw);
	                break;
	            case 2:
	            	srcRect = new Rect(0, 0, width_to_draw, height_to_draw);
	            	dstRect = new Rect(x, y, x + width_to_draw, y + height_to_draw);
	                break;
	            case 3:
	        		srcRect = new Rect(0, 0, width_to_draw, height_to_draw);
	        		dstRect = new Rect(x - width_to_draw, y + height_to_draw, x, y + height_to_draw + height_to_draw);
	        		this.canvas.rotate(180.0F, x, y + height_to_draw);
	                break;
	            case 4:
	        		srcRect = new Rect(0, 0, width_to_draw, height_to_draw);
	        		dstRect = new Rect(x - width_to_draw, y, x + width_to_draw - width_to_draw, y + height_to_draw);
	        		this.canvas.rotate(-90.0F, x, y);
	                break;
	            case 5:
	        		srcRect = new Rect(0, 0, width_to_draw, height_to_draw);
	        		dstRect = new Rect(x - height_to_draw, y, x + width_to_draw - height_to_draw, y + height_to_draw);
	        		this.canvas.rotate(90.0F, x, y + height_to_draw);
	                break;
	            case 6:
	        		srcRect = new Rect(0, 0, width_to_draw, height_to_draw);
	        		dstRect = new Rect(x - width_to_draw, y, x + width_to_draw - width_to_draw, y + height_to_draw);
	        		this.canvas.rotate(-90.0F, x, y);
	                break;
	            case 7:
	            	srcRect = new Rect(0, 0, width_to_draw, height_to_draw);
	            	dstRect = new Rect(x - height_to_draw, y, x + width_to_draw - height_to_draw, y + height_to_draw);
	        		this.canvas.rotate(90.0F, x, y + height_to_draw);
	                break;
	            default:
	            	srcRect = new Rect(0, 0, width_to_draw, height_to_draw);
	            	dstRect = new Rect(x, y, x + width_to_draw, y + height_to_draw);
	                break;
	        }
	        // Draws srcRect scaled into dstRect under the rotation set up above.
	        this.canvas.drawBitmap(image.bitmap, srcRect, dstRect, paint);
	        if (swapped)
	        {
	        	// put the unflipped pixels back
	        	image.bitmap.setPixels(pixels, 0, width_to_draw, 0, 0, width_to_draw, height_to_draw);
	        }
	        // Undoes the rotation applied by the switch.
	        this.canvas.restore();
        }
    }

    public final void drawRGB(int[] rgbData, int offset, int scanlength,
            int x, int y, int width, int height, boolean processAlpha) {
        Paint paint = this.preparePaint(Painter.DRAW_FILL);
        // Math.abs lets a negative scanlength step upward through rows; when a row step is shorter
        // than width, nothing is drawn.
        if (Math.abs(scanlength) < width) {
        	String s = "DRAWRGB ERROR: " + offset + " " + scanlength + " " + x + " " + y + " " + width + " " + height + " " + processAlpha;
        } else {
        	this.canvas.drawBitmap(rgbData, offset, scanlength, x, y, width, height, processAlpha, paint);
        }
    }

    public final void drawArc(int x, int y, int width, int height,
            int startAngle, int arcAngle) {
        Paint paint = this.preparePaint(Painter.DRAW_STROKE);
        RectF rect = new RectF(x, y, x + width, y + height);
        // Canvas angles run clockwise from 3 o'clock, so the start is mirrored and the sweep
        // negated. For example, start 90 with arc 90 becomes 270 and -90, which draws from the top
        // to the left edge. useCenter false gives an open outline.
        this.canvas.drawArc(rect, 360 - startAngle, -arcAngle, false, paint);
    }


    public final void drawLine(int x1, int y1, int x2, int y2) {
    	// Equal endpoints draw one 1x1 filled pixel.
    	if (x1 == x2 && y1 == y2) {
    		this.fillRect(x1, y1, 1, 1);
    	} else {
        	this.preparePaint(Painter.DRAW_STROKE);
            // Swapping the endpoints makes the line always run top to bottom; it is still the same
            // segment.
            if (y1 > y2) {
            	int tmp = y1;
            	y1 = y2;
            	y2 = tmp;
            	tmp = x1;
            	x1 = x2;
            	x2 = tmp;
            }
            // The half-pixel offsets put the 1-pixel stroke on pixel centres, so it covers whole
            // pixels.
            this.canvas.drawLine(x1 + 0.5f, y1 + 0.5f, x2 + 0.5f, y2 + 0.5f, this.paint);
    	}
    }

    public final void fillArc(int x, int y, int width, int height,
            int startAngle, int arcAngle){

        Paint paint = this.preparePaint(Painter.DRAW_FILL);
        // Unlike drawArc, useCenter is true here, so the fill is a pie wedge closed through the
        // centre.
        RectF rect = new RectF(x, y, x + width, y + height);
        // As in drawArc, start and sweep are both mirrored onto the canvas's clockwise angles.
        this.canvas.drawArc(rect, 360 - startAngle, -arcAngle, true, paint);
    }

    public final void drawRect(int x, int y, int width, int height) {
        // OR-ing the two values is negative exactly when either one is negative, and zero only
        // when both are zero.
        if ((width | height) < 0) {
            return;
        }
        if ((width | height) == 0) {
        	this.fillRect(x, y, 1, 1);
        } else if (width == 0) {
        	this.drawLine(x, y, x, (y + height));
        } else if (height == 0) {
        	this.drawLine(x, y, (x + width), y);
        } else {
            // With the half-pixel offsets, the outline covers pixel columns x..x+width, which is
            // width+1 pixels wide, and likewise for rows.
            this.canvas.drawRect(x + 0.5f, y + 0.5f, x + width + 0.5f, y + height + 0.5f,
            		this.preparePaint(Painter.DRAW_STROKE));
        }
    }

    public final void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3) {
    	Path path = this.path;
        // The shared path is reset on each call; filling closes the triangle without an explicit
        // close.
        path.reset();
        path.moveTo(x1, y1);
        path.lineTo(x2, y2);
        path.lineTo(x3, y3);
        this.canvas.drawPath(path, this.preparePaint(Painter.DRAW_FILL));
    }

    public final void fillRect(int x, int y, int width, int height) {
        // With no half-pixel offset, the fill covers exactly width by height pixels.
        this.canvas.drawRect(x, y, x + width, y + height, this.preparePaint(Painter.DRAW_FILL));
    }


    public final int getClipHeight() {
        return clipHeight;
    }

    public final int getClipWidth() {
        return clipWidth;
    }

    public final int getClipX() {
        return clipX;
    }


    public final int getClipY() {
        return clipY;
    }

    public final void setClip(int x, int y, int width, int height) {
    	try {
	    	// A negative origin is trimmed to 0: for example, x -5 with width 20 becomes x 0 with
	    	// width 15.
	    	if (x < 0) {
	    		width += x;
	    		x = 0;
	    	}
	    	if (y < 0) {
	    		height += y;
	    		y = 0;
	    	}
	        clipX = x;
	        clipY = y;
	        clipWidth = width;
	        clipHeight = height;
	        try {
				// Restoring to this painter's own earlier save drops the previous clip before a
				// new save is taken. REPLACE then ignores any clip still in place.
				if (saveCount > 0) {
					this.canvas.restoreToCount(saveCount);
				}
			} catch (Exception e) {
			}
			// Any exception from restoring, saving or clipping is swallowed, so the clip fields
			// may already hold the new values even if the canvas clip did not change.
			saveCount = this.canvas.save();
	        
	        this.canvas.clipRect(this.clipX, this.clipY, this.clipX + this.clipWidth, this.clipY + this.clipHeight,
	        		Region.Op.REPLACE);
    	} catch (Exception e) {
    	}
    }

    public final void setColor(int paramInt) {
    	// Alpha bits are discarded: 0x80FF0000 stores 0xFF0000 and sets the paint to 0xFFFF0000.
    	this.color = (0xffffff & paramInt);
        this.paint.setColor(0xff000000 | this.color);
    }

    /**
     * The mode values read by preparePaint.
     */
    public static final int DRAW_FILL = 0;
    public static final int DRAW_STROKE = 1;
}
