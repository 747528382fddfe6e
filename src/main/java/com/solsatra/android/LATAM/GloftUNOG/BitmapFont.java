/*
 * Parses a packed binary font and sprite resource into parallel arrays, then draws text, composite
 * frames and animation frames from them. load reads the byte array in a fixed order: modules,
 * composite tile entries, optional kerning, composites with their metrics, animation frames,
 * animation ranges, and then optional palettes and encoded pixel streams. buildCharMap runs after
 * load; it installs the character hash table and derives ascent, line height and space width from
 * composite 0. Text drawing first measures through layoutChars into static fields, shifts the
 * start point by the anchor, then draws each glyph through drawComposite, which recurses into
 * nested composites and ends in drawGlyph. drawGlyph draws a primitive shape, records a bounding
 * box while measure runs, or decodes pixels into a static buffer shared by all instances.
 */
package com.solsatra.android.LATAM.GloftUNOG;

import javax.microedition.graphics.Painter;
import javax.microedition.graphics.GameImage;

public final class BitmapFont
{
	static
	{
		// PNG building blocks: signature, chunk tags, IHDR tails, IEND chunk and zlib header
		final byte[] pngSignature   = { (byte)0x89, 0x50, 0x4E, 0x47, 0x0D, 0x0A, 0x1A, 0x0A };
		final byte[] chunkTypeIHDR  = { 0x49, 0x48, 0x44, 0x52 };
		final byte[] chunkTypePLTE  = { 0x50, 0x4C, 0x54, 0x45 };
		final byte[] chunkTypeTRNS  = { 0x74, 0x52, 0x4E, 0x53 };
		final byte[] chunkTypeIDAT  = { 0x49, 0x44, 0x41, 0x54 };
		final byte[] chunkTypeIEND  = { 0x49, 0x45, 0x4E, 0x44 };
		final byte[] ihdrRgbaTail   = { 0x08, 0x06, 0x00, 0x00, 0x00 };
		final byte[] ihdrPaletteTail = { 0x08, 0x03, 0x00, 0x00, 0x00 };
		final byte[] iendCrc        = { 0x00, 0x00, 0x00, 0x00, 0x49, 0x45, 0x4E, 0x44, (byte)0xAE, 0x42, 0x60, (byte)0x82 };
		final byte[] zlibHeader     = { 0x78, (byte)0x9C, 0x01 };
	}

	BitmapFont()
	{
	}

	/**
	 * Text overload of drawTextInternal; drawMultiline calls it with restorePalette false so
	 * palette escapes carry from one line to the next.
	 */
	private void drawText( final Painter g, final String str, final int x, final int y, final int anchor, final boolean restorePalette )
	{
		this.drawTextInternal( g, str, null, x, y, anchor, restorePalette );
	}

	/**
	 * Widest line, in pixels, found by the most recent layoutChars call on any instance.
	 */
	static int getMaxWidth() { return maxWidth; }
	private static int maxWidth;

	/**
	 * Limits layoutChars and drawTextInternal to characters from start up to but not including
	 * end; -1 on either side means the string's own bound. drawMultiline overwrites both and sets
	 * them back to -1.
	 */
	static void setClipRange( final int start, final int end )
	{
		clipStart = start;
		clipEnd = end;
	}

	static int getTotalHeight() { return totalHeight; }
	/**
	 * Starts at lineHeight and grows by leading + lineHeight per newline, so with lineHeight 10
	 * and leading 2 a two-newline string gives 34.
	 */
	private static int totalHeight;

	/**
	 * Bounding box that drawGlyph widens while measureMode is 1; measure and measureTransformed
	 * seed it with MAX and MIN values first.
	 */
	private static int measureMinX, measureMinY, measureMaxX, measureMaxY;
	private static int measureMode = 0;

	private static int clipStart = -1, clipEnd = -1;
	/**
	 * Caps the end index in drawTextInternal when 0 or more; layoutChars ignores it, so anchoring
	 * still uses the full width.
	 */
	private static int charLimit = -1;

	/**
	 * Scratch array for wrapText: slot 0 holds the line count, then each line takes a pair (end
	 * index, pixel width), so it holds at most 49 lines.
	 */
	private static short[] lineBreaks;

	/**
	 * Indexed by transform & 7 in drawGlyph to choose the transform passed to drawRegion for
	 * cached images; a result of 0 takes the plain drawImage path instead.
	 */
	private static int[] transformMap = { 0, 2, 1, 3, 5, 7, 4, 6 };

	private static boolean debugEnabled = true;

	/**
	 * One ARGB colour array per palette; load allocates 16 slots and fills the first paletteCount.
	 */
	int[][] palettes;
	private int paletteCount;
	private int paletteSize;
	/**
	 * Set when any palette colour is not fully opaque or the pixel format carries its own alpha
	 * stream; passed to drawRGB for frames drawn without a cached image.
	 */
	private boolean hasAlpha;
	/**
	 * Chooses the palette that decodeFrame reads and the frameCache row drawGlyph looks in; escape
	 * codes and per-tile layers change it.
	 */
	private int currentPalette;
	/**
	 * Selects the pixel encoding branch in decodeFrame.
	 */
	private short paletteFormat;
	/**
	 * Only computed for the run-length formats 0x64F0 and 0xA640; see load.
	 */
	private int paletteMask, paletteShift;

	/**
	 * Images per palette row and frame index, built by cacheFrames and preferred by drawGlyph over
	 * decoding.
	 */
	private GameImage[][] frameCache;

	/**
	 * All frames' encoded pixel streams back to back; pixelOffsets gives where each frame starts
	 * in it.
	 */
	private byte[] pixelData;
	private int[] pixelOffsets;
	/**
	 * 640 x 640 decode target shared by every instance; decodeFrame returns this same array, so
	 * each decode overwrites the previous result.
	 */
	private static int[] pixelBuffer;
	/**
	 * Second buffer so a flipped or rotated frame can be written somewhere other than the array it
	 * is read from.
	 */
	private static int[] pixelBuffer2;

	/**
	 * Optional remap tables from tile index to frame index; paletteIndex -1 turns remapping off.
	 */
	private short[][] paletteTables;
	private int paletteIndex = -1;

	private short[] frameWidths;
	private short[] frameHeights;

	private short[] glyphSrcX;
	private short[] glyphSrcY;
	/**
	 * Drawing kind per module: 0 bitmap, 1 rectangle outline, 2 filled rectangle, 3 arc, 4 filled
	 * arc, 5 nothing drawn, 6 triangle outline, 7 filled triangle.
	 */
	private byte[] glyphKind;
	private int[] glyphColor;

	/**
	 * extraIndex holds pairs (module index, start in extraCoords); arcs own two values there and
	 * triangles four.
	 */
	private short[] extraCoords;
	private short[] extraIndex;

	/**
	 * One entry per composite tile: module or composite index, offset, flags and, with font flag
	 * 0x4000, a palette layer. In flags, bit 0x10 marks a nested composite and the low four bits a
	 * transform.
	 */
	private byte[] frameTileIndex;
	private short[] frameOffsetX;
	private short[] frameOffsetY;
	private byte[] frameFlags;
	private byte[] frameLayer;

	/**
	 * Four values per kerning pair, as bytes or, with font flag 0x0400, as 16-bit values.
	 */
	private byte[] kerningData;
	private short[] kerningDataWide;

	/**
	 * Per composite: charCodes holds its tile count and charOffsets the index of its first tile
	 * entry.
	 */
	private byte[] charCodes;
	private short[] charOffsets;

	/**
	 * Four values per composite; getMetricA and getMetricB read the third and fourth.
	 */
	byte[] glyphMetrics;
	short[] glyphMetricsWide;

	/**
	 * Running sum of per-composite advance bytes, one longer than the composite count.
	 */
	private short[] glyphAdvanceSums;

	/**
	 * Per animation a frame count and the start of its frames in the per-frame arrays below.
	 */
	private byte[] animFrameCounts;
	private short[] animFrameStarts;
	private byte[] frameIndex;
	private byte[] frameTimes;
	private byte[] frameOffsetLeft;
	private byte[] frameOffsetTop;
	private byte[] frameTransform;

	/**
	 * Hash buckets of (character code, composite index) pairs keyed by code % charTableSize; built
	 * by buildCharMap.
	 */
	private short[][] charTable;
	private short charTableSize;

	/**
	 * Bits used here: 0x0010 16-bit module sizes, 0x0020 module source positions, 0x0080 32-bit
	 * pixel stream lengths, 0x0400 16-bit offsets, metrics and kerning, 0x4000 per-tile palette
	 * layers, 0x8000 kerning and advances, 0x01000000 palettes and pixel data.
	 */
	int fontFlags;
	private int frameCount;
	private int leading, lineHeight, baseline, ascent;

	private int spaceWidth;

	/**
	 * Toggled by escape codes while drawing and not cleared afterwards, so a toggle left open
	 * carries over to the next drawn string.
	 */
	private boolean underlined = false, bold = false;
	private int savedPalette;

	/**
	 * Advance width of composite i, taken from the x offset of its first tile entry; every width
	 * calculation in this class goes through here.
	 */
	private int getGlyphX( int i )
	{
		final int frmIdx = charOffsets[i];
		return (int) frameOffsetX[frmIdx];
	}

	/**
	 * Reads tile entry i of composite 0; buildCharMap uses entries 0 to 2 as vertical font
	 * metrics.
	 */
	private int getGlyphY( int i )
	{
		return (int) frameOffsetY[ charOffsets[0] + i ];
	}

	/**
	 * Linear scan over the (module, start) pairs; returns the start in extraCoords, or -1 when the
	 * module has no extra values.
	 */
	private int findExtraIndex(int glyphIdx)
	{
		if (extraIndex == null)
		{
			return -1;
		}
		for (int i = 0; i < extraIndex.length; i += 2)
		{
			if (extraIndex[i] == glyphIdx)
			{
				return extraIndex[i + 1];
			}
		}
		return -1;
	}

	/**
	 * Expands one frame into pixelBuffer as ARGB colours from the current palette, writing row by
	 * row; width times height must not exceed 640 * 640. Returns null without pixel data; if
	 * palettes is null the buffer is returned without being written.
	 */
	private int[] decodeFrame(int frame)
	{
		int iSrc = 0, iDst = 0;
		int decodedCount;

		if (pixelOffsets == null || pixelData == null)
		{
			return null;
		}

		byte[] srcData = pixelData;
		iSrc = pixelOffsets[frame];

		// Loops run until this many pixels are written; a run that ends past it may write a few
		// extra entries.
		int frameSize = getFrameWidth(frame) * getFrameHeight(frame);
		if (pixelBuffer == null)
		{
			pixelBuffer = new int[640 * 640];
		}

		if (palettes != null)
		{
			int[] paletteColors = palettes[currentPalette];
			// Each byte holds a palette index in its low bits and an extra-repeat count in its
			// high bits. paletteMask and paletteShift are derived in load from paletteSize; with
			// 16 colours the mask is 0x0F and the shift is 4, so byte 0x35 writes colour 5 four
			// times. 0xA640 frames are packed the same way.
			if (paletteFormat == 0x64F0 || paletteFormat == (short) 0xA640)
			{
				while (iDst < frameSize)
				{
					int byteVal = srcData[iSrc++] & 0xFF;
					int idx = byteVal & paletteMask;
					int colorVal = paletteColors[idx];
					int runLen = byteVal >> paletteShift;
					do
					{
						pixelBuffer[iDst++] = colorVal;
					}
					while (--runLen >= 0);
				}
			}
			else if (paletteFormat == 0x27F1)
			{
				while (iDst < frameSize)
				{
					int byteVal = srcData[iSrc++] & 0xFF;
					if (byteVal > 127)
					{
						int palIdx = srcData[iSrc++] & 0xFF;
						int colorVal = paletteColors[palIdx];
						decodedCount = byteVal - 0x80;
						while (decodedCount-- > 0)
						{
							pixelBuffer[iDst++] = colorVal;
						}
					}
					else
					{
						pixelBuffer[iDst++] = paletteColors[byteVal];
					}
				}
			}
			else if (paletteFormat == 0x56F2)
			{
				while (iDst < frameSize)
				{
					int byteVal = srcData[iSrc++] & 0xFF;
					if (byteVal > 127)
					{
						decodedCount = byteVal - 0x80;
						while (decodedCount-- > 0)
						{
							int palIdx = srcData[iSrc++] & 0xFF;
							pixelBuffer[iDst++] = paletteColors[palIdx];
						}
					}
					else
					{
						int palIdx = srcData[iSrc++] & 0xFF;
						int colorVal = paletteColors[palIdx];
						while (byteVal-- > 0)
						{
							pixelBuffer[iDst++] = colorVal;
						}
					}
				}
			}
			else if (paletteFormat == 0x1600)
			{
				// Two 4-bit indices per byte, high nibble first; the masks drop the sign extension
				// of the byte.
				while (iDst < frameSize)
				{
					int nibbles = srcData[iSrc++];
					pixelBuffer[iDst++] = paletteColors[(nibbles >> 4) & 0x0F];
					pixelBuffer[iDst++] = paletteColors[nibbles & 0x0F];
				}
			}
			else if (paletteFormat == 0x0400)
			{
				// Four 2-bit indices per byte, most significant pair first.
				while (iDst < frameSize)
				{
					int bits = srcData[iSrc++];
					pixelBuffer[iDst++] = paletteColors[(bits >> 6) & 0x03];
					pixelBuffer[iDst++] = paletteColors[(bits >> 4) & 0x03];
					pixelBuffer[iDst++] = paletteColors[(bits >> 2) & 0x03];
					pixelBuffer[iDst++] = paletteColors[bits & 0x03];
				}
			}
			else if (paletteFormat == 0x0200)
			{
				// Eight 1-bit indices per byte, most significant bit first.
				while (iDst < frameSize)
				{
					int bits = srcData[iSrc++];
					pixelBuffer[iDst++] = paletteColors[(bits >> 7) & 0x01];
					pixelBuffer[iDst++] = paletteColors[(bits >> 6) & 0x01];
					pixelBuffer[iDst++] = paletteColors[(bits >> 5) & 0x01];
					pixelBuffer[iDst++] = paletteColors[(bits >> 4) & 0x01];
					pixelBuffer[iDst++] = paletteColors[(bits >> 3) & 0x01];
					pixelBuffer[iDst++] = paletteColors[(bits >> 2) & 0x01];
					pixelBuffer[iDst++] = paletteColors[(bits >> 1) & 0x01];
					pixelBuffer[iDst++] = paletteColors[bits & 0x01];
				}
			}
			else if (paletteFormat == (short) 0xA256)
			{
				// colour runs first, then a separate alpha stream over the same pixels
				while (iDst < frameSize)
				{
					int byteVal = srcData[iSrc++] & 0xFF;
					if (byteVal > 127)
					{
						decodedCount = byteVal - 0x80;
						while (decodedCount-- > 0)
						{
							int palIdx = srcData[iSrc++];
							pixelBuffer[iDst++] = paletteColors[palIdx & 0xFF];
						}
					}
					else
					{
						int palIdx = srcData[iSrc++] & 0xFF;
						int colorVal = paletteColors[palIdx];
						while (byteVal-- > 0)
						{
							pixelBuffer[iDst++] = colorVal;
						}
					}
				}

				// Alpha pass: 0xFE introduces a run of count then alpha, so FE 04 80 gives four
				// pixels alpha 0x80; any other byte is the alpha of one pixel.
				iDst = 0;
				while (iDst < frameSize)
				{
					int byteVal = srcData[iSrc++] & 0xFF;
					if (byteVal == 0xFE)
					{
						decodedCount = srcData[iSrc++] & 0xFF;
						int alpha = srcData[iSrc++] & 0xFF;
						while (decodedCount-- > 0)
						{
							// Keeps the colour from the first pass and replaces only the top byte.
							pixelBuffer[iDst] = (alpha << 24) | (pixelBuffer[iDst] & 0xFFFFFF);
							iDst++;
						}
					}
					else
					{
						pixelBuffer[iDst] = (byteVal << 24) | (pixelBuffer[iDst] & 0xFFFFFF);
						iDst++;
					}
				}
			}
		}

		return pixelBuffer;
	}

	/**
	 * Hashes by code % charTableSize, checks the bucket's first pair, then scans the rest in steps
	 * of two. Example: with 64 buckets, 'A' (65) lands in bucket 1. An unknown code returns
	 * composite 1.
	 */
	private int lookupCharGlyph( int code )
	{
		int codeBucket = code % charTableSize;
		if ( charTable[ codeBucket ][ 0 ] == code )
		{
			return charTable[ codeBucket ][ 1 ];
		}
		int i = 2, bucketLen = charTable[ codeBucket ].length;
		while ( i < bucketLen && charTable[ codeBucket ][ i ] != code )
		{
			i += 2;
		}

		return ( i < bucketLen ) ? charTable[ codeBucket ][ i + 1 ] : 1 ;
	}


	/**
	 * A space uses spaceWidth rather than a glyph lookup.
	 */
	final int getCharWidth(char c)
	{
		return (c == ' ') ? spaceWidth : getGlyphX(lookupCharGlyph(c));
	}

	final int getAnimFrameCount(int index)
	{
		return animFrameCounts[index] & 0xFF;
	}

	final int getFrameTime(int index, int offset)
	{
		return frameTimes[animFrameStarts[index] + offset] & 0xFF;
	}

	/**
	 *  @description Splits the string into lines no wider than maxWidth,
	 *  	breaking at spaces and honouring the \^ bold toggle.
	 *
	 *  @param text The input string we want to split into lines
	 *  @param maxWidth The size of the block that we want it to be fixed
	 *  @return The text with line breaks inserted
	 */
	final String wrapText(String text, int maxWidth)
	{
		// Allocated on first use and shared by all instances, so wrapText calls must not overlap.
		if (lineBreaks == null)
		{
			lineBreaks = new short[100];
		}

		int textLen = text.length();
		short lineWidth = 0;
		// Starts at 1 because slot 0 receives the line count at the end.
		short lineEndCount = 1;
		// lastSpace is the index of the latest space where the line may break; wordWidth is the
		// width added since that space.
		int lastSpace = 0;
		// Bold state at the last break point, restored when the overflowing word is measured again
		// on the next line.
		boolean savedBold = this.bold;
		boolean hasSpace = false;
		short wordWidth = 0;
		boolean bold = this.bold;
		for ( int i = 0; i < textLen; i++ )
		{
			char ch = text.charAt( i );

			if ( ch == ' ' )
			{
				// A space that itself pushes the line past maxWidth ends the line here.
				lineWidth = (short) (spaceWidth + lineWidth);
				short breakPos = (short) i;
				if ( lineWidth > maxWidth )
				{
					int j = breakPos;
					// Walks back over this space and any before it, removing their width so
					// trailing spaces do not count towards the recorded line width.
					while ( j >= 0 && text.charAt( j ) == ' ' )
					{
						j--;
						lineWidth -= spaceWidth;
					}

					while ( ( breakPos < textLen ) && ( text.charAt( breakPos ) == ' ' ) )
					{
						breakPos++;
					}

					// Leaves i just before the next non-space, so the loop's i++ resumes on the
					// first character of the next line and that index is stored as the line end.
					i = (short) ( breakPos - 1 );

					lineBreaks[ lineEndCount++ ] = (short) (i + 1);
					lineBreaks[ lineEndCount++ ] = lineWidth;

					lineWidth = 0;
					savedBold = bold;
					lastSpace = i;
					wordWidth = 0;
					hasSpace = false;
				}
				else
				{
					// Fits: remember this space as the break candidate and start measuring a new
					// word.
					lastSpace = breakPos;
					savedBold = bold;
					wordWidth = 0;
					hasSpace = true;
				}
			}
			else if ( ch == '\\' )
			{
				// Backslash escapes add no width; only \^ changes the bold state used for
				// measuring.
				i++;
				if ( text.charAt( i ) == '^' )
				{
					bold = !bold;
				}
			}
			else if ( ch == '\n' )
			{
				// A newline closes the line at its own index, so the rebuilt string keeps that
				// newline and adds none.
				lineBreaks[ lineEndCount++ ] = (short) i;
				lineBreaks[ lineEndCount++ ] = lineWidth;

				lineWidth = 0;
				wordWidth = 0;
			}
			else
			{
				int glyphIdx;
				// Control code 1 skips one argument character; code 2 takes the next character as
				// a raw composite index; other codes below 32 add nothing.
				if ( ch < 32 )
				{
					if ( ch == 1 )
					{
						i++;
						continue;
					}
					if ( ch != 2 )
					{
						continue;
					}
					i++;
					glyphIdx = text.charAt( i );
				}
				else
				{
					glyphIdx = lookupCharGlyph( ch );
				}
				// Indices past the composite count fall back to composite 0.
				if ( glyphIdx >= ( charCodes == null ? 0 : charCodes.length ) )
				{
					glyphIdx = 0;
				}

				int currentGlyphWidth = getGlyphX( glyphIdx );
				if (bold)
				{
					// Bold text is drawn twice one pixel apart, so each glyph is one pixel wider.
					currentGlyphWidth += 1;
				}

				wordWidth += currentGlyphWidth;
				lineWidth += currentGlyphWidth;

				// line overflows: break at the last space and re-scan the word on the next line
				if ( lineWidth > maxWidth && hasSpace )
				{
					// Example: maxWidth 50, space 4, each glyph 6, "aaaa bbbb": the fourth b
					// reaches 52, one trailing space is removed (48) and the line is recorded as
					// (5, 48 - 24 = 24).
					int j = lastSpace;
					while ( j >= 0 && text.charAt( j ) == ' ' )
					{
						j--;
						lineWidth -= spaceWidth;
					}
					lineBreaks[ lineEndCount++ ] = (short) (lastSpace + 1);
					lineBreaks[ lineEndCount++ ] = (short) (lineWidth - wordWidth);
					lineWidth = 0;
					hasSpace = false;
					// Resuming at lastSpace + 1 measures the overflowing word again on the new
					// line.
					i = lastSpace;
					bold = savedBold;
				}
			}
		}

		// Records the last line if anything was measured after the final break.
		if ( lineWidth != 0 )
		{
			lineBreaks[ lineEndCount++ ] = (short) textLen;
			lineBreaks[ lineEndCount++ ] = lineWidth;
		}

		lineBreaks[ 0 ] = (short) ( lineEndCount / 2 );
		short[] currentLine = lineBreaks;
		int newLineBreaks = 0;
		String result = "";
		// Joins each segment, adding "\n" before every segment that does not already start with
		// one; the example above yields "aaaa \nbbbb" with the space kept.
		for ( int k = 0; k < currentLine[ 0 ] ; k++ )
		{
			if ( newLineBreaks != 0 )
			{
				if ( text.charAt( newLineBreaks ) != '\n' )
				{
					result += "\n";
				}
			}
			result += text.substring( newLineBreaks , currentLine[ ( k << 1 ) + 1 ] );
			newLineBreaks = currentLine[ ( k << 1 ) + 1 ];
		}
		return result;
	}


	final int getMetricA( int idx )
	{
		// Third of the four values stored per composite, unsigned, read from byte or 16-bit
		// storage depending on font flag 0x0400.
		return ( ( fontFlags & 0x0400 ) == 0 ) ? ( (int) glyphMetrics[ ( idx << 2 ) + 2 ] & 0xFF ) : ( (int)glyphMetricsWide[ ( idx << 2 ) + 2 ] & 0xFFFF );
	}

	final int getMetricB( int idx )
	{
		return ( ( fontFlags & 0x0400 ) == 0 ) ? ( 0xFF & (int) glyphMetrics[ ( idx << 2 ) + 3 ] ) : ( 0xFFFF & (int)glyphMetricsWide[ ( idx << 2 ) + 3 ] );
	}

	/**
	 * Drops the loaded tables; palette, remap and cache arrays are kept but their slots are set to
	 * null.
	 */
	final void reset()
	{
		glyphSrcY = null;
		glyphSrcX = null;
		frameWidths = null;
		frameHeights = null;
		charCodes = null;
		charOffsets = null;
		glyphMetrics = null;
		glyphMetricsWide = null;
		kerningData = null;
		kerningDataWide = null;
		glyphAdvanceSums = null;
		animFrameCounts = null;
		animFrameStarts = null;

		if ( paletteTables != null )
		{
			for ( int i = 0 ; i < paletteTables.length; i++ )
			{
				paletteTables[ i ] = null;
			}
		}
		if ( palettes != null )
		{
			for ( int i = 0 ; i < palettes.length ; i++ )
			{
				palettes[ i ] = null;
			}
		}
		pixelData = null;
		pixelOffsets = null;

		if ( frameCache != null )
		{
			for ( int i = 0 ; i < frameCache.length; i++ )
			{
				frameCache[i] = null;
			}
		}
	}

	/**
	 * Prebuilds images for bitmap modules startFrame to endFrame for one palette; -1 as endFrame
	 * means the last frame. It only runs with font flag 0x01000000, and the first call sizes the
	 * outer cache by paletteCount, so load must have run.
	 */
	final void cacheFrames(int palette, int startFrame, int endFrame)
	{
		if ( frameCache == null )
		{
			frameCache = new GameImage[ paletteCount ][];
		}
		if ( frameCount == 0 )
		{
			return;
		}
		if ( endFrame == -1 )
		{
			endFrame = frameCount - 1;
		}

		if ( ( fontFlags & 0x01000000 ) != 0 )
		{
			if ( frameCache[ palette ] == null )
			{
				frameCache[ palette ] = new GameImage[ frameCount ];
			}
			// decodeFrame reads currentPalette, so it is switched to the requested palette for the
			// loop and restored afterwards.
			int prevPalette = currentPalette;
			currentPalette = palette;
			for ( int i = startFrame; i <= endFrame; i++ )
			{
				// Only bitmap modules get images; shapes and empty modules are skipped and stay
				// null in the cache.
				if ( glyphKind[ i ] != 0 )
				{
					continue;
				}
				final int width = getFrameWidth( i );
				final int height = getFrameHeight( i );
				if ( width <= 0 || height <= 0 )
				{
					continue;
				}
				final int[] data = decodeFrame( i );
				if ( data != null )
				{
					boolean hasAlpha = false;
					final int nPixels = width * height;
					// The image is opaque only when every pixel's alpha is 0xFF; the first other
					// pixel sets the alpha flag.
					for ( int j = 0; j < nPixels; j++ )
					{
						if ( ( data[ j ] & 0xFF000000 ) != 0xFF000000 )
						{
							hasAlpha = true;
							break;
						}
					}

					frameCache[ palette ][ i ] = GLLib.createRGBImage( data, width, height, hasAlpha );
				}
			}
			currentPalette = prevPalette;
		}
	}

	final void layoutText( String text )
	{
		layoutChars( text, null );
	}

	/**
	 * Measures text or a char array into maxWidth and totalHeight without drawing, honouring the
	 * clip range. Example: "ab\ncd" with 5-pixel glyphs gives maxWidth 10 and totalHeight 2 *
	 * lineHeight + leading.
	 */
	final void layoutChars(String text, char[] charArray)
	{
		if (text == null && charArray == null)
		{
			return;
		}

		maxWidth = 0;
		totalHeight = lineHeight;

		boolean isTextMode = text != null;

		int startIdx = clipStart >= 0 ? clipStart : 0;
		int endIdx = isTextMode ? (clipEnd >= 0 ? clipEnd : text.length()) : (clipEnd >= 0 ? clipEnd : charArray.length);

		// A local copy, so \^ toggles during measuring never change the bold field.
		boolean useAltGlyph = bold;

		int width = 0;
		char ch;

		for (int index = startIdx; index < endIdx; index++)
		{
			ch = isTextMode ? text.charAt(index) : charArray[index];

			if (ch == '\\')
			{
				// Consumes the escape's argument; like wrapText, only ^ affects width.
				index++;
				char next = isTextMode ? text.charAt(index) : charArray[index];

				if (next == '^')
				{
					useAltGlyph = !useAltGlyph;
				}
				continue;
			}

			int glyphCode;

			if (ch > ' ')
			{
				glyphCode = lookupCharGlyph(ch);
			}
			else if (ch == ' ')
			{
				width += spaceWidth;
				continue;
			}
			else if (ch == '\n')
			{
				if (width > maxWidth)
				{
					maxWidth = width;
				}

				totalHeight += leading + lineHeight;
				width = 0;
				continue;
			}
			else if (ch == 1)
			{
				// Code 1 consumes its argument without width; code 2 reads the next character as a
				// raw composite index.
				index++;
				continue;
			}
			else if (ch == 2)
			{
				index++;
				glyphCode = isTextMode ?  text.charAt(index) : charArray[index];
			}
			else
			{
				continue;
			}

			int glyphWidth = getGlyphX(glyphCode);

			if (useAltGlyph)
			{
				glyphWidth += 1;
			}

			width += glyphWidth;
		}

		if (width > maxWidth)
		{
			maxWidth = width;
		}
	}

	/**
	 * Draws one module. A shape kind is drawn when g is not null; with g null and measure mode on,
	 * its box is recorded instead. Otherwise a bitmap is drawn from the cache or by decoding. The
	 * index is first remapped when a remap table is active.
	 */
	final void drawGlyph( Painter g, int idx, int xpos, int ypos, int transform )
	{
		int width;
		int height;
		if (paletteIndex >= 0)
		{
			idx = paletteTables[ paletteIndex ][ idx ];
		}
		width = getFrameWidth( idx );
		height = getFrameHeight( idx );

		// rotated by 90 degrees: the sides swap
		if ((transform & 4) != 0)
		{
			int tmp = width;
			width = height;
			height = tmp;
		}

		if ( glyphKind[ idx ] != 0 && g != null )
		{
			g.setColor( glyphColor[ idx ] );
			final int kind = glyphKind[ idx ];
			switch ( kind )
			{
				case 1:
					g.drawRect(xpos, ypos, width, height);
					return;
				case 2:
					// Fully opaque or fully clear colours use a plain fillRect; partly transparent
					// colours go through the GLLib alpha fill.
					if ( ( glyphColor[ idx ] & 0xFF000000 ) == 0xFF000000 || ( glyphColor[ idx ] & 0xFF000000 ) == 0 )
					{
						g.fillRect(xpos, ypos, width, height);
					}
					else
					{
						GLLib.setFillColor( glyphColor[ idx ] );
						GLLib.fillAlphaRect(g, xpos, ypos, width, height );
					}
					return;
				case 3:
				case 4:
				{
					int index = findExtraIndex(idx);
					if (index != -1)
					{
						short arcW = extraCoords[index];
						short arcH = extraCoords[index + 1];

						if (glyphKind[idx] == 3)
						{
							// Arcs use the module's own size, not the swapped one; the two stored
							// values are passed as the last two arguments.
							g.drawArc(xpos, ypos, getFrameWidth(idx), getFrameHeight(idx), arcW, arcH);
						}
						else
						{
							g.fillArc(xpos, ypos, getFrameWidth(idx), getFrameHeight(idx), arcW, arcH);
						}
					}
					break;
				}
				case 6:
				case 7:
				{
					int index = findExtraIndex(idx);
					if (index != -1)
					{
						short x1 = extraCoords[index];
						short y1 = extraCoords[index + 1];
						short x2 = extraCoords[index + 2];
						short y2 = extraCoords[index + 3];

						if (glyphKind[idx] == 6)
						{
							// Three edges of the triangle with corners at the position and at the
							// two stored offsets from it.
							g.drawLine(xpos, ypos, xpos + x1, ypos + y1);
							g.drawLine(x1 + xpos, y1 + ypos, xpos + x2, ypos + y2);
							g.drawLine(xpos, ypos, xpos + x2, y2 + ypos);
						}
						else
						{
							g.fillTriangle(xpos, ypos, xpos + x1, ypos + y1, x2 + xpos, ypos + y2);
						}
					}

					break;
				}
				default:
					break;
			}
		}
		else if ( measureMode == 1 )
		{
			// Measure mode grows the bounding box by the module's rectangle instead of drawing.
			if ( xpos < measureMinX )
			{
				measureMinX = xpos;
			}
			if ( ypos < measureMinY )
			{
				measureMinY = ypos;
			}
			if ( xpos + width > measureMaxX )
			{
				measureMaxX = xpos + width;
			}
			if ( ypos + height > measureMaxY )
			{
				measureMaxY = ypos + height;
			}
		}
		else
		{
			if ( width <= 0 || height <= 0 )
			{
				return;
			}
			if ( g != null )
			{
				final int clipX = g.getClipX();
				final int clipY = g.getClipY();
				final int clipW = g.getClipWidth();
				final int clipH = g.getClipHeight();

				// Skips modules lying wholly outside the painter's clip.
				if ( xpos + width < clipX || ypos + height < clipY || xpos >= clipX + clipW || ypos >= clipY + clipH )
				{
					return;
				}
			}
			GameImage im = null;
			// Without pixel data in the font, bitmap modules draw nothing.
			if ( ( fontFlags & 0x01000000 ) != 0 )
			{
				if ( frameCache != null && frameCache[ currentPalette ] != null )
				{
					im = frameCache[ currentPalette ][ idx ];
				}
				boolean useAlpha = hasAlpha;

				if ( im == null )
				{
					int[] data = decodeFrame( idx );
					if ( data != null )
					{
						// Flips and rotations are done in software into a buffer other than the
						// decoded one; decodeFrame returns pixelBuffer, so pixelBuffer2 is
						// normally the target.
						if ( transform != 0 && ( transform & 7 ) != 0 )
						{
							int[] new_data;
							if ( data != pixelBuffer )
							{
								if ( pixelBuffer == null )
								{
									pixelBuffer = new int[ 640 * 640 ];
								}
								new_data = pixelBuffer;
							}
							else if ( data != pixelBuffer2 )
							{
								if ( pixelBuffer2 == null )
								{
									pixelBuffer2 = new int[ 640 * 640 ];
								}
								new_data = pixelBuffer2;
							}
							else
							{
								new_data = null;
							}
							int new_i = 0;
							switch ( transform & 7 )
							{
								// Horizontal flip: each row copied backwards; for width 3, row 0
								// reads source 2, 1, 0.
								case 1:
									for ( int row = 0; row < height; row++ )
									{
										for ( int col = 0, src = ( row + 1 ) * width; col < width; col++ )
										{
											new_data[ new_i++ ] = data[ --src ];
										}
									}
									break;
								// Vertical flip: rows copied in reverse order.
								case 2:
									for ( int row = 0; row < height; row++ )
									{
										System.arraycopy( data, ( height - row - 1 ) * width, new_data, new_i, width );
										new_i += width;
									}
									break;
								// Both flips: the whole frame read backwards.
								case 3:
									for ( int row = 0; row < height; row++ )
									{
										for ( int col = 0, src = ( height - row ) * width; col < width; col++ )
										{
											new_data[ new_i++ ] = data[ --src ];
										}
									}
									break;
								// For these four cases width and height were swapped above, so
								// source rows are height pixels long and output row r, column c
								// reads a source pixel chosen from c and r.
								case 4:
									for ( int row = 0; row < height; row++ )
									{
										for ( int col = 0; col < width; col++ )
										{
											new_data[ new_i++ ] = data[ ( width - 1 - col ) * height + row ];
										}
									}
									break;
								case 5:
									for ( int row = 0; row < height; row++ )
									{
										for ( int col = 0; col < width; col++ )
										{
											new_data[ new_i++ ] = data[ ( width - 1 - col ) * height + ( height - 1 - row ) ];
										}
									}
									break;
								case 6:
									for ( int row = 0; row < height; row++ )
									{
										for ( int col = 0; col < width; col++ )
										{
											new_data[ new_i++ ] = data[ col * height + row ];
										}
									}
									break;
								case 7:
									for ( int row = 0; row < height; row++ )
									{
										for ( int col = 0; col < width; col++ )
										{
											new_data[ new_i++ ] = data[ col * height + ( height - 1 - row ) ];
										}
									}
									break;
								default:
									break;
							}
							data = new_data;
						}
						// Scan length equals width because the pixels are packed row after row.
						GLLib.drawRGB(g, data, width, xpos, ypos, width, height, useAlpha);
					}
				}
				else
				{
					final int cw = im.getWidth();
					final int ch = im.getHeight();

					if ( im != null )
					{
						// A cached image is drawn directly when the mapped transform is 0 and
						// through drawRegion otherwise.
						if ( transformMap[ transform & 7 ] == 0 )
						{
							g.drawImage( im, xpos, ypos, 0 );
						}
						else
						{
							g.drawRegion( im,
								 0, 0, cw, ch,
								 transformMap[ transform & 7 ],
								 xpos,
								 ypos,
								 0 );
						}
					}
				}
			}
		}
	}

	/**
	 * Draws frame frm of animation idx. The frame's offset is mirrored by transform bits 1 and 2,
	 * and its own transform is combined with trans by XOR. Example: offsetLeft 3 with trans 0
	 * gives x0 = -3 and draws at xpos + 3; with bit 1 set it draws at xpos - 3.
	 */
	final void drawFrame( Painter g, int idx, int frm, int xpos, int ypos, int trans )
	{
		final int base = animFrameStarts[ idx ] + frm;
		final int frmIdx = frameIndex[ base ] & 0xFF;

		int x0, y0;
		if ( ( trans & 1 ) != 0 )
		{
			x0 = 0 + frameOffsetLeft[ base ];
		}
		else
		{
			x0 = 0 - frameOffsetLeft[ base ];
		}
		if ( ( trans & 2 ) != 0 )
		{
			y0 = 0 + frameOffsetTop[ base ];
		}
		else
		{
			y0 = 0 - frameOffsetTop[ base ];
		}
		drawComposite( g, frmIdx, xpos - x0, ypos - y0, trans ^ ( ( frameTransform[ base ] & 0xF ) ), x0, y0 );
	}

	/**
	 * Draws every tile entry of a composite relative to the origin, recursing into nested
	 * composites. fixedX and fixedY are only passed on. Per-tile layers change currentPalette and
	 * are not restored.
	 */
	final void drawComposite( Painter g, int index, int originX, int originY, int transform, int fixedX, int fixedY )
	{
		final int tileCount = charCodes[ index ] & 0xFF;

		for ( int i = 0; i < tileCount; i++ )
		{
			final int base = charOffsets[ index ] + i;
			final int flags = frameFlags[ base ] & 0xFF;
			final int tileIdx = frameTileIndex[ base ] & 0xFF;
			int frmIdx;

			if ( ( fontFlags & 0x00004000 ) != 0 )
			{
				currentPalette = frameLayer[ base ] & 0xFF;
			}

			// Remapping applies only to module tiles; frmIdx is used for sizing here, while
			// drawGlyph gets the raw tileIdx and remaps it itself.
			if ( ( flags & 0x10 ) == 0 && paletteIndex >= 0 )
			{
				frmIdx = paletteTables[ paletteIndex ][ tileIdx ];
			}
			else
			{
				frmIdx = tileIdx;
			}

			int xOff, yOff;
			int xPos, yPos;

			if ( ( transform & 4 ) != 0 )
			{
				// rotated: x offsets move vertically, y offsets horizontally
				if ( ( flags & 0x10 ) != 0 )
				{
					yOff = ( (transform & 1) != 0 ) ? (-( frameOffsetX[ base ] )) : (int)( frameOffsetX[ base ] );
					xOff = ( (transform & 2) != 0 ) ? (-( frameOffsetY[ base ] )) : (int)( frameOffsetY[ base ] );
				}
				else
				{
					// A mirrored module ends up at -(offset + size), so its far edge lands where
					// its near edge was: offset 2 with width 5 becomes -7, covering -7 to -2. A
					// nested composite has no size here and is only negated.
					yOff = ( (transform & 1) != 0 ) ? (-( frameOffsetX[ base ] + getFrameWidth( frmIdx ) )) : (int)(  frameOffsetX[ base ] );
					xOff = ( (transform & 2) != 0 ) ? (-( frameOffsetY[ base ] + getFrameHeight( frmIdx ) )) : (int)(  frameOffsetY[ base ] );
				}
			}
			else
			{
				// Unrotated: each flip bit mirrors its own axis, as in the rotated branch.
				if ( ( flags & 0x10 ) != 0 )
				{
					xOff = ( (transform & 1) != 0 ) ? (-( frameOffsetX[ base ] )) :(int)( frameOffsetX[ base ] );
					yOff = ( (transform & 2) != 0 ) ? (-( frameOffsetY[ base ] )) : (int)( frameOffsetY[ base ] );
				}
				else
				{
					xOff = ( (transform & 1) != 0 ) ? (-( frameOffsetX[ base ] + getFrameWidth( frmIdx ) )) : (int)( frameOffsetX[ base ] );
					yOff = ( (transform & 2) != 0 ) ? (-( frameOffsetY[ base ] + getFrameHeight( frmIdx ) )) : (int)( frameOffsetY[ base ] );
				}
			}

			xPos = originX + xOff;
			yPos = originY + yOff;

			if ( ( flags & 0x10 ) != 0 )
			{
				// The child's transform is the parent's combined by XOR with the tile's low four
				// flag bits.
				drawComposite( g, frmIdx, xPos, yPos, transform ^ ( flags & 0xF ), fixedX, fixedY );
			}
			else
			{
				drawGlyph( g, tileIdx, xPos, yPos, transform ^ ( flags & 0xF ) );
			}
		}
	}

	/**
	 * Splits at newlines and draws each line centred on x, with the whole block centred vertically
	 * on y. Boundaries are -1, each newline index, then the length, so at most 98 newlines fit.
	 * Example: 3 lines with spacing 12 start at y - 12.
	 */
	final void drawMultiline( Painter g, String str, int x, int y )
	{
		int len = str.length();
		int[] xpos = new int[ 100 ];
		int lines = 0;
		xpos[ lines ] = -1;
		char ch;
		for ( int i = 0; i < len; i++ )
		{
			ch = str.charAt( i );
			if ( ch == '\n' )
			{
				xpos[ ++lines ] = i;
			}
		}

		xpos[ ++lines ] = len;

		int spacing_y = leading + lineHeight;
		int dy = y - ( ( ( lines - 1 ) * spacing_y ) >> 1 );
		for ( int i = 0; i < lines; i++ )
		{
			clipStart = xpos[ i ] + 1;
			clipEnd = xpos[ i + 1 ];
			// Anchor 3 sets the horizontal and vertical centre bits; each line is selected through
			// the clip range.
			drawText( g, str, x, dy + ( i * spacing_y ), 3, false );
		}
		clipStart = -1;
		clipEnd = -1;
	}

	/**
	 * Draws with restorePalette true, so palette escapes in str do not outlast the call.
	 */
	final void drawString( Painter g, String str, int x, int y, int anchor )
	{
		drawText( g, str, x, y, anchor, true );
	}

	/**
	 * Measures first for anchoring, then draws from the top of the text (y plus ascent) glyph by
	 * glyph, interpreting escapes and control codes as it goes.
	 */
	final void drawTextInternal(Painter g, String text, char[] chars, int x, int y, int anchor, boolean restorePalette)
	{
		if (text == null && chars == null)
		{
			return;
		}

		y += ascent ;
		boolean isTextMode = text != null;

		layoutChars(text, chars);

		// anchor bits: 8 right, 1 horizontal centre, 0x20 bottom, 2 vertical centre
		if ((anchor & 0x2B) != 0)
		{
			if ((anchor & 8) != 0)
			{
				x -= maxWidth;
			}
			else if ((anchor & 1) != 0)
			{
				x -= maxWidth >> 1;
			}

			if ((anchor & 0x20) != 0)
			{
				y -= totalHeight;
			}
			else if ((anchor & 2) != 0)
			{
				y -= totalHeight >> 1;
			}
		}

		if (restorePalette)
		{
			savedPalette = currentPalette;
		}

		int startIdx = clipStart >= 0 ? clipStart : 0;
		int endIdx = isTextMode ? (clipEnd >= 0 ? clipEnd : text.length()) : (clipEnd >= 0 ? clipEnd : chars.length);
		// charLimit shortens drawing only; the anchor already used the unclipped width.
		endIdx = charLimit >= 0 && endIdx > charLimit ? charLimit : endIdx;

		int lineX = x;
		char ch;

		for (int index = startIdx; index < endIdx; index++)
		{
			ch = isTextMode ? text.charAt(index) : chars[index];

			if (ch == '\\')
			{
				index++;
				char next = isTextMode ? text.charAt(index) : chars[index];
				// \_ toggles underline and \^ bold; any other escape picks a palette by digit, so
				// "\2" selects palette 2, and out-of-range values are ignored by setPalette.
				if (next == '_')
				{
					underlined = !underlined;
				}
				else if (next == '^')
				{
					bold = !bold;
				}
				else
				{
					int paletteIdx = (next & 0xFF) - '0';
					setPalette(paletteIdx);
				}
				continue;
			}

			int glyphCode;

			if (ch > ' ')
			{
				glyphCode = lookupCharGlyph(ch);
			}
			else if (ch == ' ')
			{
				if (underlined)
				{
					// An underlined space draws the underline glyph centred in the space width.
					int underlineIdx = lookupCharGlyph('_');
					drawComposite(g, underlineIdx, lineX + ((spaceWidth - getGlyphX(underlineIdx)) >> 1), y, 0, 0, 0);
				}
				lineX += spaceWidth;
				continue;
			}
			else if (ch == '\n')
			{
				y += leading + lineHeight;
				lineX = x;
				continue;
			}
			else if (ch == 1)
			{
				// Code 1 takes a palette number from the next character; 255 goes back to the
				// palette saved at the start of this call.
				index++;
				char next = isTextMode ? text.charAt(index) : chars[index];
				if (next < paletteCount)
				{
					setPalette(next);
				}
				if (next == 255)
				{
					currentPalette = savedPalette;
				}
				continue;
			}
			else if (ch == 2)
			{
				index++;
				glyphCode = isTextMode ? text.charAt(index) : chars[index];
			}
			else
			{
				continue;
			}

			drawComposite(g, glyphCode, lineX, y, 0, 0, 0);

			if (underlined)
			{
				int underlineIdx = lookupCharGlyph('_');
				// Centres the underline under the glyph: half the difference of the two advance
				// widths.
				int prevUAttr = getGlyphX(glyphCode) - getGlyphX(underlineIdx);
				drawComposite(g, underlineIdx, lineX + (prevUAttr >> 1), y, 0, 0, 0);
			}

			if (bold)
			{
				// Bold draws the glyph again one pixel to the right, and that pixel stays in the
				// advance, matching layoutChars.
				lineX += 1;
				drawComposite(g, glyphCode, lineX, y, 0, 0, 0);
			}

			lineX += getGlyphX(glyphCode);
		}

		if (restorePalette)
		{
			currentPalette = savedPalette;
		}
	}

	/**
	 * Reads the resource from offset 2 onwards, little-endian throughout. Any exception ends
	 * parsing silently, so a truncated array leaves the fields read so far in place.
	 */
	final void load(byte[] src)
	{
		if ( src == null )
		{
			return;
		}
		try
		{
			int offset = 2;
			fontFlags = ( ( (int) src[ offset++ ] & 0xFF ) ) | ( ( (int) src[ offset++ ] & 0xFF ) << 8 ) |
						( ( (int) src[ offset++ ] & 0xFF ) << 16 ) | ( ( (int) src[ offset++ ] & 0xFF ) << 24 );
			// Stored through a short, so counts above 32767 become negative and skip the module
			// block.
			frameCount = (short) ( ( (int) src[ offset++ ] & 0xFF ) | ( ( (int) src[ offset++ ] & 0xFF ) << 8 ) );

			if ( frameCount > 0 )
			{
				if ( ( fontFlags & 0x0020 ) != 0 )
				{
					glyphSrcX = new short[ frameCount ];
					glyphSrcY = new short[ frameCount ];
				}

				frameWidths = new short[ frameCount ];
				frameHeights = new short[ frameCount ];
				glyphKind = new byte[ frameCount ];
				glyphColor = new int[ frameCount ];

				// these keep their value for unknown module types
				boolean readColor = false;
				boolean readPos = false;
				boolean readDim = false;

				short[][] extras = null;
				int nExtras = 0;
				int nExtraItems = 0;

				for ( int i = 0; i < frameCount; i++ )
				{
					boolean hasArc = false;
					boolean hasLine;
					// The type byte is consumed only for the known kinds listed below.
					final int type = (int) src[ offset ] & 0xFF;

					if ( type == 0 )
					{
						glyphKind[ i ] = 0;
						readPos = true;
						readColor = false;
						hasLine = false;
						offset++;
						readDim = true;
					}
					else if ( type == 255 )
					{
						glyphKind[ i ] = 1;
						readPos = false;
						readColor = true;
						hasLine = false;
						offset++;
						readDim = true;
					}
					else if ( type == 254 )
					{
						glyphKind[ i ] = 2;
						readPos = false;
						readColor = true;
						hasLine = false;
						offset++;
						readDim = true;
					}
					else if ( type == 253 )
					{
						glyphKind[ i ] = 5;
						readPos = false;
						readColor = false;
						hasLine = false;
						offset++;
						readDim = true;
					}
					else if ( type == 252 )
					{
						glyphKind[ i ] = 3;
						hasArc = true;
						readPos = false;
						readColor = true;
						hasLine = false;
						offset++;
						readDim = true;
					}
					else if ( type == 251 )
					{
						glyphKind[ i ] = 4;
						hasArc = true;
						readPos = false;
						readColor = true;
						hasLine = false;
						offset++;
						readDim = true;
					}
					else if ( type == 250 )
					{
						glyphKind[ i ] = 6;
						readPos = false;
						readColor = true;
						hasLine = true;
						offset++;
						readDim = false;
					}
					else if ( type == 249 )
					{
						glyphKind[ i ] = 7;
						readPos = false;
						readColor = true;
						hasLine = true;
						offset++;
						readDim = false;
					}
					else
					{
						hasLine = false;
					}

					// Colour is a little-endian 32-bit ARGB value.
					if ( readColor )
					{
						glyphColor[ i ] = ( (int) src[ offset++ ] & 0xFF ) +
										   ( ( (int) src[ offset++ ] & 0xFF ) << 8 ) +
										   ( ( (int) src[ offset++ ] & 0xFF ) << 16 ) +
										   ( ( (int) src[ offset++ ] & 0xFF ) << 24 );
					}

					if ( readPos && ( fontFlags & 0x0020 ) != 0 )
					{
						glyphSrcX[ i ] = (short) ( ( (int) src[ offset++ ] & 0xFF ) +
												   ( ( (int) src[ offset++ ] & 0xFF ) << 8 ) );

						glyphSrcY[ i ] = (short) ( ( (int) src[ offset++ ] & 0xFF ) +
												   ( ( (int) src[ offset++ ] & 0xFF ) << 8 ) );
					}

					if ( readDim )
					{
						// Sizes are one byte each unless font flag 0x0010 makes them 16-bit.
						if ( ( fontFlags & 0x0010 ) == 0 )
						{
							frameWidths[ i ] = (short) ( (int) src[ offset++ ] & 0xFF );
							frameHeights[ i ] = (short) ( (int) src[ offset++ ] & 0xFF );
						}
						else
						{
							frameWidths[ i ] = (short) ( ( (int) src[ offset++ ] & 0xFF ) +
														 ( ( (int) src[ offset++ ] & 0xFF ) << 8 ) );

							frameHeights[ i ] = (short) ( ( (int) src[ offset++ ] & 0xFF ) +
														  ( ( (int) src[ offset++ ] & 0xFF ) << 8 ) );
						}
					}

					// Arcs carry two 16-bit values and triangles four; they are held per module
					// until the loop ends.
					if ( hasArc )
					{
						if ( extras == null )
						{
							extras = new short[ frameCount ][];
						}
						short[] extra = new short[ 2 ];
						for ( int j = 0; j < extra.length; j++ )
						{
							extra[ j ] = (short) ( ( (int) src[ offset++ ] & 0xFF ) +
												   ( ( (int) src[ offset++ ] & 0xFF ) << 8 ) );
						}
						extras[ i ] = extra;
						nExtras++;
						nExtraItems += 2;
					}

					if ( hasLine )
					{
						if ( extras == null )
						{
							extras = new short[ frameCount ][];
						}
						short[] extra = new short[ 4 ];
						for ( int j = 0; j < extra.length; j++ )
						{
							extra[ j ] = (short) ( ( (int) src[ offset++ ] & 0xFF ) +
												   ( ( (int) src[ offset++ ] & 0xFF ) << 8 ) );
						}
						extras[ i ] = extra;
						nExtras++;
						nExtraItems += 4;
					}
				}

				// Packs the per-module values into one array. Example: an arc at module 3 and a
				// triangle at module 7 give extraIndex {3, 0, 7, 2} and six coordinates.
				if ( nExtras > 0 )
				{
					extraCoords = new short[ nExtraItems ];
					extraIndex = new short[ nExtras << 1 ];

					int pairIdx = 0;
					short valIdx = 0;
					for ( short i = 0; i < frameCount; i++ )
					{
						int elemCount;
						if ( glyphKind[ i ] == 3 || glyphKind[ i ] == 4 )
						{
							elemCount = 2;
						}
						else if ( glyphKind[ i ] == 6 || glyphKind[ i ] == 7 )
						{
							elemCount = 4;
						}
						else
						{
							elemCount = -1;
						}

						if ( elemCount > 0 )
						{
							extraIndex[ pairIdx << 1 ] = i;
							extraIndex[ ( pairIdx << 1 ) + 1 ] = valIdx;
							for ( int j = 0; j < elemCount; j++ )
							{
								extraCoords[ valIdx++ ] = extras[ i ][ j ];
							}
							extras[ i ] = null;
							pairIdx++;
						}
					}
				}
			}

			short size = (short) ( ( (int) src[ offset++ ] & 0xFF ) | ( ( (int) src[ offset++ ] & 0xFF ) << 8 ) );

			if ( size > 0 )
			{
				frameTileIndex = new byte[ size ];
				frameOffsetX  = new short[ size ];
				frameOffsetY  = new short[ size ];
				frameFlags = new byte[ size ];

				if ( ( fontFlags & 0x4000 ) != 0 )
				{
					frameLayer = new byte[ size ];
				}

				// Entry layout: tile index byte, x and y offsets (signed bytes or 16-bit),
				// optional layer byte, flags byte.
				for ( int i = 0 ; i < size; i++ )
				{
					frameTileIndex[ i ] = src[ offset++ ];
					if ( ( fontFlags & 0x0400 ) == 0 )
					{
						frameOffsetX[ i ] = (short) src[ offset++ ];
						frameOffsetY[ i ] = (short) src[ offset++ ];
					}
					else
					{
						frameOffsetX[ i ] = (short) ( ( (int) src[ offset++ ] & 0xFF ) + ( ( (int) src[ offset++ ] & 0xFF ) << 8 ) );
						frameOffsetY[ i ] = (short) ( ( (int) src[ offset++ ] & 0xFF ) + ( ( (int) src[ offset++ ] & 0xFF ) << 8 ) );
					}

					if ( ( fontFlags & 0x4000 ) != 0 )
					{
						frameLayer [ i ] = src[ offset++ ];
					}

					frameFlags[ i ] = src[ offset++ ];
				}
			}

			if ( ( fontFlags & 0x8000 ) != 0 )
			{
				// Each kerning pair occupies four values.
				short pairs = (short) ( ( (int) src[ offset++ ] & 0xFF ) | ( ( (int) src[ offset++ ] & 0xFF ) << 8 ) );
				if ( ( fontFlags & 0x0400 ) == 0 )
				{
					kerningData = new byte[ pairs << 2 ];
					System.arraycopy( src, offset, kerningData, 0, ( pairs << 2 ) );
					offset += ( pairs << 2 );
				}
				else
				{
					int total = pairs << 2;
					kerningDataWide = new short[ total ];
					for ( int i = 0; i < total; i++ )
					{
						kerningDataWide[ i ] = (short)( ( (int)src[ offset++ ] & 0xFF ) + ( ( (int)src[ offset++ ] & 0xFF ) << 8 ) );
					}
				}
			}

			size = (short) ( ( (int) src[ offset++ ] & 0xFF ) | ( ( (int) src[ offset++ ] & 0xFF ) << 8 ) );

			if ( size > 0 )
			{
				charCodes = new byte[ size ];
				charOffsets = new short[ size ];

				if ( ( fontFlags & 0x8000 ) != 0 )
				{
					glyphAdvanceSums = new short[ size + 1 ];
				}

				// Builds prefix sums of the advance bytes, so advances 5 and 3 give {0, 5, 8}.
				short total = 0;
				for ( int i = 0; i < size; i++ )
				{
					charCodes[ i ] = src[ offset ];
					// the count is followed by an unused byte
					offset += 2;
					charOffsets[ i ] = (short) ( ( (int) src[ offset++ ] & 0xFF ) + ( ( (int) src[ offset++ ] & 0xFF ) << 8 ) );

					if ( ( fontFlags & 0x8000 ) != 0 )
					{
						glyphAdvanceSums[ i ] = total;
						total += src[ offset++ ];
					}
				}

				if ( ( fontFlags & 0x8000 ) != 0 )
				{
					glyphAdvanceSums[ glyphAdvanceSums.length - 1 ] = total;
				}

				// Four metric values per composite, byte or 16-bit by flag 0x0400.
				int metricsLen = size << 2;
				if ( ( fontFlags & 0x0400 ) == 0 )
				{
					glyphMetrics = new byte[ metricsLen ];
					for ( int i = 0; i < metricsLen; i++ )
					{
						glyphMetrics[ i ] = src[ offset++ ];
					}
				}
				else
				{
					glyphMetricsWide = new short[ metricsLen ];
					for ( int i = 0; i < metricsLen; i++ )
					{
						glyphMetricsWide[ i ] = (short)( ( (int) src[ offset++ ] & 0xFF ) + ( ( (int) src[ offset++ ] & 0xFF ) << 8 ) );
					}
				}
			}

			// Five bytes per animation frame: module or composite index, time, left offset, top
			// offset, transform.
			size = (short) ( ( (int) src[ offset++ ] & 0xFF ) | ( ( (int) src[ offset++ ] & 0xFF ) << 8 ) );

			if ( size > 0 )
			{
				frameIndex = new byte[ size ];
				frameTimes = new byte[ size ];
				frameOffsetLeft = new byte[ size ];
				frameOffsetTop  = new byte[ size ];
				frameTransform = new byte[ size ];

				for ( int i = 0; i < size; i++ )
				{
					frameIndex[ i ] = src[ offset++ ];
					frameTimes[ i ] = src[ offset++ ];
					frameOffsetLeft [ i ] = src[ offset++ ];
					frameOffsetTop  [ i ] = src[ offset++ ];
					frameTransform[ i ] = src[ offset++ ];
				}
			}

			size = (short) ( ( (int)src[ offset++ ] & 0xFF ) | ( ( (int)src[ offset++ ] & 0xFF ) << 8 ) );
			if ( size > 0 )
			{
				animFrameCounts = new byte[ size ];
				animFrameStarts = new short[ size ];

				for ( int i = 0 ; i < size; i++ )
				{
					animFrameCounts[ i ] = src[ offset ];
					// the count is followed by an unused byte
					offset += 2;
					animFrameStarts[ i ] = (short) ( ( (int) src[ offset++ ] & 0xFF ) + ( ( (int) src[ offset++ ] & 0xFF ) << 8 ) );
				}
			}

			if ( frameCount <= 0 )
			{
				boolean debugDone = debugEnabled;
			}
			else
			{
				// The palette block is read only with flag 0x01000000 and bytes left over.
				if ( ( fontFlags & 0x01000000 ) != 0 && offset < src.length )
				{
					short colorFormat = (short) ( ( (int) src[ offset++ ] & 0xFF ) +
												 ( ( (int) src[ offset++ ] & 0xFF ) << 8 ) );

					paletteCount = ( (int) src[ offset++ ] & 0xFF );
					paletteSize = ( (int) src[ offset++ ] & 0xFF );
					// A stored size of 0 stands for 256 colours.
					if ( paletteSize == 0 )
					{
						paletteSize = 256;
					}
					if ( palettes == null )
					{
						palettes = new int[ 16 ][];
					}

					for ( int i = 0; i < paletteCount; i++ )
					{
						palettes[ i ] = new int[ paletteSize ];

						// 32-bit ARGB stored little-endian as is.
						if ( colorFormat == (short)0x8888 )
						{
							for ( int j = 0; j < paletteSize; j++ )
							{
								int color = ( (int) src[ offset++ ] & 0xFF ) +
											( ( (int) src[ offset++ ] & 0xFF ) << 8 ) +
											( ( (int) src[ offset++ ] & 0xFF ) << 16 ) +
											( ( (int) src[ offset++ ] & 0xFF ) << 24 );
								if ( ( color & 0xFF000000 ) != 0xFF000000 )
								{
									hasAlpha = true;
								}
								palettes[ i ][ j ] = color;
							}
						}
						else if ( colorFormat == 0x4444 )
						{
							for ( int j = 0; j < paletteSize; j++ )
							{
								// Example: 0xF84C expands to 0xFF8844CC.
								short nibble = (short)( ( (int) src[ offset++ ] & 0xFF ) + ( ( (int) src[ offset++ ] & 0xFF ) << 8 ) );

								if ( ( 0xF000 & nibble ) != 0xF000 )
								{
									hasAlpha = true;
								}

								// expand each 4-bit channel to 8 bits
								palettes[ i ][ j ] = ( nibble & 0x000F ) |
									( ( 0xF000 & nibble ) << 16 | ( 0xF000 & nibble ) << 12 |
									  ( 0x0F00 & nibble ) << 12 | ( 0x0F00 & nibble ) << 8 |
									  ( 0x00F0 & nibble ) << 8 | ( 0x00F0 & nibble ) << 4 |
									  ( 0x000F & nibble ) << 4 );
							}
						}
						else if ( colorFormat == 0x5515 )
						{
							for ( int j = 0; j < paletteSize; j++ )
							{
								short mask = (short) ( ( (int) src[ offset++ ] & 0xFF ) +
													  ( ( (int) src[ offset++ ] & 0xFF ) << 8 ) );

								// Top bit set means opaque, otherwise fully transparent; the 5-bit
								// channels move to the top of each byte, so 0xFFFF becomes
								// 0xFFF8F8F8.
								int alpha = 0xFF000000;
								if ( ( 0x8000 & mask ) != 0x8000 )
								{
									alpha = 0;
									hasAlpha = true;
								}
								palettes[ i ][ j ] = alpha | ( ( 0x7C00 & mask ) << ( 9 ) ) | ( ( 0x03E0 & mask ) << ( 6 ) ) |
													 ( ( 0x001F & mask ) << ( 3 ) );
							}
						}
						else if ( colorFormat == 0x6505 )
						{
							for ( int j = 0; j < paletteSize; j++ )
							{
								short mask = (short) ( ( (int) src[ offset++ ] & 0xFF ) + ( ( (int) src[ offset++ ] & 0xFF ) << 8 ) );

								int alpha = 0xFF000000;
								// Only the value 0xF81F becomes transparent; 0xFFFF becomes
								// 0xFFF8FCF8.
								if ( ( 0xFFFF & mask ) == 0xF81F )
								{
									alpha = 0;
									hasAlpha = true;
								}
								palettes[ i ][ j ] = alpha | ( ( 0xF800 & mask ) << ( 8 ) ) | ( ( 0x07E0 & mask ) << ( 5 ) ) |
													 ( ( 0x001F & mask ) << ( 3 ) );
							}
						}
					}

					paletteFormat = (short) ( ( (int)src[ offset++ ] & 0xFF ) +
											 ( ( (int)src[ offset++ ] & 0xFF ) << 8 ) );

					if ( paletteFormat == (short) 0xA256 )
					{
						hasAlpha = true;
					}
					// Counts the bits needed for paletteSize - 1: 16 colours give shift 4 and mask
					// 15, while 256 colours give shift 8 and mask 255, leaving no bits for run
					// length.
					if ( paletteFormat == 0x64F0 || paletteFormat == (short) 0xA640 )
					{
						int val = paletteSize - 1;
						paletteMask = 1;
						paletteShift = 0;
						while ( val != 0 )
						{
							val >>= 1;
							paletteMask <<= 1;
							paletteShift++;
						}
						paletteMask--;
					}

					if ( frameCount > 0 )
					{
						// first pass sizes the pixel data, second pass copies it
						pixelOffsets = new int[ frameCount ];
						int dataSize = 0;
						int scan = offset;
						for ( int i = 0 ; i < frameCount; i++ )
						{
							int len;
							// Each stream is preceded by its length, 32-bit with flag 0x0080 and
							// 16-bit otherwise.
							if ( ( fontFlags & 0x0080 ) != 0 )
							{
								len = ( ( (int)src[ scan++ ] & 0xFF ) +
									  ( ( (int)src[ scan++ ] & 0xFF ) << 8 ) +
									  ( ( (int)src[ scan++ ] & 0xFF ) << 16 ) +
									  ( ( (int)src[ scan++ ] & 0xFF ) << 24 ) );
							}
							else
							{
								len = (short)( ( (int)src[ scan++ ] & 0xFF ) + ( ( (int)src[ scan++ ] & 0xFF ) << 8 ) );
							}
							// Offsets are relative to pixelData, so lengths 10 and 4 give offsets
							// 0 and 10.
							pixelOffsets[ i ] = dataSize;
							dataSize += len;
							scan += len;
						}

						pixelData = new byte[ dataSize ];
						for ( int i = 0; i < frameCount; i++ )
						{
							int len;
							if ( ( fontFlags & 0x0080 ) != 0 )
							{
								len = ( ( (int)src[ offset++ ] & 0xFF ) +
									  ( ( (int)src[ offset++ ] & 0xFF ) << 8 ) +
									  ( ( (int)src[ offset++ ] & 0xFF ) << 16 ) +
									  ( ( (int)src[ offset++ ] & 0xFF ) << 24 ) );
							}
							else
							{
								len = (short)( ( (int)src[ offset++ ] & 0xFF ) + ( ( (int)src[ offset++ ] & 0xFF ) << 8 ) );
							}
							System.arraycopy( src, offset, pixelData, pixelOffsets[ i ], len );
							offset += len;
						}
					}
				}
				// Resets the remap tables to empty and turns remapping off.
				paletteTables = new short[ 16 ][];
				paletteIndex = -1;
			}
		}
		catch ( Exception ex )
		{
		}
	}

	/**
	 * Computes the screen bounds of a composite by running drawComposite with a null painter in
	 * measure mode; results are minX, minY, maxX, maxY. A composite with nothing to measure leaves
	 * the sentinel values.
	 */
	final void measure(int[] bounds, int index, int x, int y)
	{
		measureMinX = Integer.MAX_VALUE;
		measureMinY = Integer.MAX_VALUE;
		measureMaxX = Integer.MIN_VALUE;
		measureMaxY = Integer.MIN_VALUE;

		measureMode = 1;
		drawComposite( null, index, x, y, 0, 0, 0 );
		measureMode = 0;

		bounds[ 0 ] = measureMinX;
		bounds[ 1 ] = measureMinY;
		bounds[ 2 ] = measureMaxX;
		bounds[ 3 ] = measureMaxY;
	}

	/**
	 * Like measure, but for frame frm of animation anim with a transform, through drawFrame.
	 */
	final void measureTransformed( int[] bounds, int anim, int frm, int x, int y, int transform )
	{
		measureMinX = Integer.MAX_VALUE;
		measureMinY = Integer.MAX_VALUE;
		measureMaxX = Integer.MIN_VALUE;
		measureMaxY = Integer.MIN_VALUE;

		measureMode = 1;
		drawFrame( null, anim, frm, x, y, transform );
		measureMode = 0;

		bounds[ 0 ] = measureMinX;
		bounds[ 1 ] = measureMinY;
		bounds[ 2 ] = measureMaxX;
		bounds[ 3 ] = measureMaxY;
	}

	/**
	 * data[0] is the bucket count, then one (code, composite) pair per bucket, then records of
	 * bucket index, extra count and that many pairs. Example: {2, 98,5, 97,6, 0,1, 100,7} makes
	 * bucket 0 {98,5,100,7}.
	 */
	final void buildCharMap( short[] data )
	{
		int nBuckets = charTableSize = data[ 0 ];
		charTable = new short[ nBuckets ][];

		int bucketEnd = 1;
		for ( int i = 0; i < nBuckets; i++ )
		{
			charTable[ i ] = new short[ 2 ];
			charTable[ i ][ 0 ] = data[ bucketEnd++ ];
			charTable[ i ][ 1 ] = data[ bucketEnd++ ];
		}
		// remaining entries extend buckets that hold more than one code
		while ( bucketEnd < data.length )
		{
			int index = data[ bucketEnd++ ];
			int size = data[ bucketEnd++ ];
			short[] newArray = new short[ ( size << 1 ) + 2 ];

			newArray[ 0 ] = charTable[ index ][ 0 ];
			newArray[ 1 ] = charTable[ index ][ 1 ];

			for ( int i = 0; i < size; i++ )
			{
				newArray[ ( i << 1 ) + 2 ] = data[ bucketEnd++ ];
				newArray[ ( i << 1 ) + 3 ] = data[ bucketEnd++ ];
			}
			charTable[ index ] = newArray;
		}

		// Ascent, baseline and leading come from the y offsets of composite 0's first three tile
		// entries, so load must have run first.
		ascent = -getGlyphY( 0 );
		baseline = getGlyphY( 1 );
		leading = getGlyphY( 2 ) - getGlyphY( 1 );
		lineHeight = ascent + baseline;
		spaceWidth = getGlyphX( lookupCharGlyph( ' ' ) );
	}

	final int getFrameWidth(int frameIndex)
	{
		return frameWidths[frameIndex] & 0xFFFF;
	}

	final int getFrameTransform(int index, int offset)
	{
		return frameTransform[animFrameStarts[index] + offset] & 0xF;
	}

	/**
	 * After this, decodeFrame returns null and only frames already in frameCache still draw.
	 */
	final void freePixelData()
	{
		pixelData = null;
		palettes = null;
		pixelOffsets = null;
	}

	final int getFrameHeight(int frameIndex)
	{
		return frameHeights[frameIndex] & 0xFFFF;
	}

	/**
	 * Top offset of the animation's first frame.
	 */
	final int getOriginY(int glyphIndex)
	{
		return frameOffsetTop[animFrameStarts[glyphIndex]];
	}

	final int getLeading()
	{
		return leading;
	}

	final int getLineHeight()
	{
		return lineHeight;
	}

	final int getFontHeight()
	{
		return lineHeight;
	}

	/**
	 * Out-of-range indices leave the current palette unchanged.
	 */
	final void setPalette(int index)
	{
		if (index >= paletteCount || index < 0)
		{
			return;
		}

		currentPalette = index;
	}

	/**
	 * Works on palette 0 only: each colour with non-zero alpha and RGB other than 0xFF00FF becomes
	 * white with its old blue channel as alpha, so 0xFF202080 becomes 0x80FFFFFF.
	 */
	final void makeOpaque(int index)
	{
		hasAlpha = true;
		for (int i = 0; i < palettes[0].length; i++)
		{
			if ((palettes[0][i] & 0x00FFFFFF) != 0x00FF00FF && palettes[0][i] >> 24 != 0)
			{
				palettes[0][i] = ((palettes[0][i] & 0x000000FF) << 24) | 0x00FFFFFF;
			}
		}
	}
}
