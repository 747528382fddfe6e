/*
 * Base class for the game. It runs a loop thread that requests a repaint about every 66 ms. Each
 * paint measures the frame time, captures the key bits gathered by the key callbacks, and calls
 * the subclass's update. It also reads resource packs: a header, per-file offset tables, and
 * entries that may be LZMA-compressed, decoded into raw bytes, typed arrays or a string table. All
 * state is static and shared, so openFile must precede entry reads, loadTextTable must precede
 * getString, setFillColor must precede fillAlphaRect, and startGame starts the loop.
 */
package com.solsatra.android.LATAM.GloftUNOG;

import com.solsatra.android.wrapper.ResourceLoader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Random;

/**
 * Subclasses supply update(), which runs once per painted frame. run is the body of the loop
 * thread that startGame starts.
 */
public abstract class GLLib
  extends javax.microedition.graphics.GameCore
  implements Runnable
{
  private static boolean isPaused;
  /**
   * A negative value means stopped. startGame sets it to 0, run loops while it stays non-negative,
   * and an exception from update sets it back to -1, which ends the loop.
   */
  static int state;
  private static long frameStartTime;
  private static long lastPaintTime;
  static boolean justResumed;
  private static javax.microedition.graphics.DisplayManager display;
  /**
   * Blocks re-entry into the frame code in paint. It starts true so that no frame runs until run
   * clears it.
   */
  private static boolean isPainting;
  static javax.microedition.midlet.MidletActivity midlet;
  static int frameDt;
  private static long lastFrameTime;
  private static int elapsedTime;
  static int frameCount;
  /**
   * A snapshot that paint takes once per frame from keysReleasedPending. Bit n stands for mapped
   * key n, as tested by isKeyDown.
   */
  static int frameKeys;
  private static int keysHeld;
  private static int keysPressed;
  private static int keysReleasedPending;
  private static Hashtable keyMap;
  private static Hashtable gameActionMap;
  private static Random random;
  private static String packName;
  static InputStream packStream;
  /**
   * Counts the bytes consumed from packStream since it was opened. seekEntry compares it with
   * entry offsets, so any read that bypasses readByte and readPackBytes must add to it by hand.
   */
  private static int packPos;
  private static short packCount;
  /**
   * Holds one more offset than the current sub-pack has entries, so entry r spans offsets[r] to
   * offsets[r+1]. The offsets are byte positions within that sub-pack's file.
   */
  private static int[] packOffsets;
  private static short packSubCount;
  /**
   * Holds the first global entry index of each sub-pack. Sub-pack 0 is the named file and sub-pack
   * n is the name plus "." plus n.
   */
  private static short[] packSubStart;
  private static int packSubIndex;
  /**
   * The type byte of the entry last positioned by seekEntry, with the compression marker removed.
   */
  static int packEntryType;
  // Format of the clip handed to the player factory next: the entry type byte of its sound
  static int extraByte;
  private static boolean packEntryCompressed;
  private static byte[] skipBuffer;
  static byte[][] textTable;
  private static byte[] lzmaInput;
  private static int lzmaInputSize;
  private static long lzmaRange;
  private static long lzmaCode;
  private static byte[] lzmaOutput;
  private static int lzmaInputPos;
  /**
   * The adaptive probabilities of the LZMA model, on a 2048 scale. They exist only during one
   * readEntryData call.
   */
  private static short[] lzmaProbs;
  private static int stringCount;
  private static byte[] stringData;
  private static int[] stringOffsets;
  private static String[] strings;
  private static int fillColor;
  /**
   * Holds 256 ints, a 16x16 tile of fillColor drawn by fillAlphaRect.
   */
  private static int[] fillBuffer;
  public static javax.microedition.graphics.Painter graphics = null;
  private static javax.microedition.graphics.Painter screenGraphics = null;
  static int screenWidth = 800;
  static int screenHeight = 480;
  /**
   * The target number of milliseconds between repaint requests in run.
   */
  private static int frameInterval = 66;
  // Bytes consumed by the last object read through readObject
  private static int streamBytesRead = 0;
  static String textEncoding = "UTF-8";
  private static String langEN = "EN";
  private static String langDE = "DE";
  private static String langFR = "FR";
  private static String langIT = "IT";
  private static String langES = "ES";
  private static String langBR = "BR";
  private static String langPT = "PT";
  private static String langJP = "JP";
  private static String langCN = "CN";
  private static String langKR = "KR";
  private static String langRU = "RU";
  private static String langTR = "TR";
  private static String langPL = "PL";
  private static String langCZ = "CZ";
  private static String langNL = "NL";
  private long lastSleepTime;
  
  public GLLib(Object midletObj, Object displayObj)
  {
    // A value of -1 marks the game as not started, so startGame will launch the loop thread.
    state = -1;
    isPainting = true;
    midlet = (javax.microedition.midlet.MidletActivity)midletObj;
    display = (javax.microedition.graphics.DisplayManager)displayObj;
    bindDisplay();
    gameActionMap = new Hashtable();
    keyMap = new Hashtable();
    // Raw key codes map to bit numbers in keyMap. mapKey falls back to gameActionMap for codes
    // missing here.
    keyMap.put(new Integer(48), new Integer(6));
    keyMap.put(new Integer(49), new Integer(7));
    keyMap.put(new Integer(50), new Integer(1));
    keyMap.put(new Integer(51), new Integer(9));
    keyMap.put(new Integer(52), new Integer(3));
    keyMap.put(new Integer(53), new Integer(5));
    keyMap.put(new Integer(54), new Integer(4));
    keyMap.put(new Integer(55), new Integer(13));
    keyMap.put(new Integer(56), new Integer(2));
    keyMap.put(new Integer(57), new Integer(15));
    keyMap.put(new Integer(35), new Integer(17));
    keyMap.put(new Integer(42), new Integer(16));
    keyMap.put(new Integer(-6), new Integer(18));
    keyMap.put(new Integer(-7), new Integer(19));
    gameActionMap.put(new Integer(-5), new Integer(5));
    gameActionMap.put(new Integer(-1), new Integer(1));
    gameActionMap.put(new Integer(-2), new Integer(2));
    gameActionMap.put(new Integer(-3), new Integer(3));
    gameActionMap.put(new Integer(-4), new Integer(4));
    // Seeded here so the first frameDt is measured from construction.
    lastFrameTime = System.currentTimeMillis();
    lastSleepTime = lastFrameTime;
  }
  
  /**
   * Resets packPos even when no stream was open, so a freshly opened stream counts from its first
   * byte.
   */
  static void closeStream()
  {
    if (packStream != null)
    {
      try
      {
        packStream.close();
      }
      catch (Exception e) {}
      packStream = null;
    }
    packPos = 0;
  }
  
  /**
   * Returns the next byte, -1 at the end of the stream, or 0 if the read throws. packPos advances
   * by one in every case, which keeps it aligned with the offset table.
   */
  static int readByte()
  {
    int result = 0;
    try
    {
      result = packStream.read();
    }
    catch (Exception e) {}
    packPos += 1;
    
    return result;
  }
  
  /**
   * Unmapped codes give 0, so they set bit 0 of the key masks.
   */
  private static byte mapKey(int key)
  {
    Integer keyObj = new Integer(key);
    Integer mappedObj = (Integer)keyMap.get(keyObj);
    if (mappedObj != null) {
      return mappedObj.byteValue();
    }
    mappedObj = (Integer)gameActionMap.get(keyObj);
    return mappedObj != null ? mappedObj.byteValue() : 0;
  }
  
  /**
   * Reads little-endian: bytes 0x34 then 0x12 give 0x1234.
   */
  private static int readShort()
  {
    return readByte() & 0xFF | (readByte() & 0xFF) << 8;
  }
  
  /**
   * Once the input is exhausted, 0xFF is fed to the range decoder instead of throwing.
   */
  private static int readInputByte()
  {
    return lzmaInputPos == lzmaInputSize ? 255 : lzmaInput[lzmaInputPos++] & 0xFF;
  }
  
  /**
   * Tests frameKeys, which paint fills from the keys released during the previous frame.
   */
  public static boolean isKeyDown(int k)
  {
    return (frameKeys & 1 << k) != 0;
  }
  
  // Positions the pack stream at the given entry and returns its data size
  private static int seekEntry(int index)
  {
    // Scans down from the last sub-pack for the first one whose start is at most index. For
    // example, starts {0, 50} with index 60 pick sub-pack 1, relative entry 10.
    int blockIdx = packSubCount - 1;
    while ((blockIdx >= 0) && (packSubStart[blockIdx] > index)) {
      blockIdx--;
    }
    if (packSubIndex != blockIdx)
    {
      packSubIndex = blockIdx;
      
      closeStream();
      if (packSubIndex == 0)
      {
        // Clearing packName makes openFile reopen the file and re-read its header and offset
        // table, instead of returning early for the same name.
        String name = packName;
        packName = null;
        openFile(name);
      }
      else
      {
        // Sub-pack files other than the first begin directly with their offset table.
        packStream = openResource(packName + "." + packSubIndex);
        loadBlockTable();
      }
    }
    else if (packStream == null)
    {
      if (packSubIndex == 0)
      {
        String name = packName;
        packName = null;
        openFile(name);
      }
      else
      {
        packStream = openResource(packName + "." + packSubIndex);
      }
    }
    int rel = index - packSubStart[packSubIndex];
    int offset = packOffsets[rel];
    int size = packOffsets[rel + 1] - packOffsets[rel];
    // Streams only move forward. If the position is already past the entry, the file is reopened
    // at byte 0 and the full offset is skipped; otherwise only the gap is skipped.
    if (packPos != offset)
    {
      if (packPos > offset)
      {
        closeStream();
        if (packSubIndex == 0) {
          packStream = openResource(packName);
        } else {
          packStream = openResource(packName + "." + packSubIndex);
        }
      }
      else
      {
        offset -= packPos;
      }
      skipBytes(offset);
    }
    packEntryCompressed = false;
    if (size > 0)
    {
      // A non-empty entry starts with a type byte, and values of 127 or more mark LZMA. For
      // example, 130 means type 3, compressed. The returned size excludes this byte, and empty
      // entries return 0 with the flag cleared.
      if ((packEntryType = readByte() & 0xFF) >= 127)
      {
        packEntryType -= 127;
        packEntryCompressed = true;
      }
      size--;
    }
    return size;
  }
  
  /**
   * Must run while strings is null, so getString decodes from the raw data. Afterwards the raw
   * arrays are dropped and getString serves from this cache.
   */
  private static void cacheStrings()
  {
    String[] tmp = new String[stringCount];
    for (int i = 0; i < stringCount; i++) {
      tmp[i] = getString(i);
    }
    strings = tmp;
    stringOffsets = null;
    stringData = null;
  }
  
  /**
   * Returns the entry's bytes. Compressed entries are decoded into a new array of the size stored
   * in their header. If anything throws during decoding, the result is null.
   */
  static byte[] readEntryData(int index)
  {
    int size = seekEntry(index);
    byte[] result;
    if (packEntryCompressed)
    {
      result = null;
      try
      {
        // LZMA entry: 13-byte header (properties and uncompressed size) followed by the stream
        InputStream is = packStream;
        byte[] header = new byte[13];
        byte[] inData = new byte[size - 13];
        readBytes(is, header, 13);
        readBytes(is, inData, size - 13);
        int[] props = new int[5];
        for (int i = 0; i < 5; i++) {
          props[i] = header[i] & 0xFF;
        }
        // Reads the uncompressed size little-endian from header bytes 5 to 8. The last four header
        // bytes are read but ignored.
        int uncompressedSize = 0;
        for (int i = 0; i < 4; i++) {
          uncompressedSize = ((header[i + 5] & 0xFF) << (i << 3)) + uncompressedSize;
        }
        // The properties byte packs (pb*5+lp)*9+lc. For example, 93 gives pb 2, lp 0, lc 3.
        int val = props[0];
        int pb = val / 45;
        val %= 45;
        int lp = val / 9;
        int lc = val % 9;
        
        lzmaOutput = new byte[uncompressedSize];
        // There is one 768-entry literal table per context, 2^(lc+lp) contexts, after 1846 fixed
        // probabilities. For lc 3 and lp 0 that is 6144+1846 = 7990 shorts.
        lzmaProbs = new short[(768 << lc + lp) + 1846];
        int inputLength = inData.length;
        int probCount = (768 << lc + lp) + 1846;
        short[] probs = lzmaProbs;
        int lzmaState = 0;
        // Hold the last four match distances plus one, because copies read from outPos - rep. A
        // value of 1 means the previous byte.
        int rep0 = 1;
        int rep1 = 1;
        int rep2 = 1;
        int rep3 = 1;
        int posStateMask = (1 << pb) - 1;
        int literalPosMask = (1 << lp) - 1;
        // 1024 is half of 2048, so every modelled bit starts at even odds.
        for (int i = 0; i < probCount; i++) {
          probs[i] = 1024;
        }
        lzmaInput = inData;
        lzmaInputSize = inputLength;
        lzmaInputPos = 0;
        lzmaCode = 0L;
        lzmaRange = 4294967295L;
        // The range decoder is primed with the first five input bytes.
        for (int i = 0; i < 5; i++) {
          lzmaCode = lzmaCode << 8 | readInputByte();
        }
        int outPos = 0;
        int prevByte = 0;
        int afterMatch = 0;
        while (outPos < uncompressedSize)
        {
          int posState = outPos & posStateMask;
          // The first decision at each position: a 0 bit means a literal byte follows.
          if (decodeBit((lzmaState << 4) + 0 + posState) == 0)
          {
            // The literal table is chosen by the top lc bits of the previous byte and the low lp
            // bits of the position. For example, lc 3, lp 0 and prevByte 0xE0 give context 7, so
            // the base is 7*768+1846.
            int probBase = (((prevByte & 0xFF) >> 8 - lc) + ((outPos & literalPosMask) << lc)) * 768 + 1846;
            // Updates the state after a literal. States below 7 mean the last packet was a
            // literal, which the match branches test.
            lzmaState = lzmaState < 4 ? 0 : lzmaState < 10 ? lzmaState - 3 : lzmaState - 6;
            // Right after a match, the literal is coded against the byte at distance rep0. That
            // byte's bits select the probabilities until the first differing bit, after which
            // decoding continues as a plain literal.
            if (afterMatch != 0)
            {
              byte matchByte = lzmaOutput[outPos - rep0];
              int symbol = 1;
              do
              {
                int matchBit = matchByte >> 7 & 1;
                matchByte <<= 1;
                int bit = decodeBit((matchBit + 1 << 8) + probBase + symbol);
                symbol = symbol << 1 | bit;
                if (matchBit != bit)
                {
                  while (symbol < 256) {
                    symbol = decodeBit(symbol + probBase) | symbol << 1;
                  }
                  break;
                }
              } while (symbol < 256);
              prevByte = symbol & 0xFF;
              afterMatch = 0;
            }
            else
            {
              // Decodes eight bits, most significant first, through a bit tree. symbol grows from
              // 1 to the range 256 to 511, and its low 8 bits are the byte.
              int symbol = 1;
              do
              {
                symbol = symbol << 1 | decodeBit(symbol + probBase);
              } while (symbol < 256);
              prevByte = symbol & 0xFF;
            }
            lzmaOutput[outPos] = ((byte)prevByte);
            outPos++;
            continue;
          }
          int pendingRep;
          int len;
          // A 1 bit here means a recently used distance is reused rather than a new one being
          // decoded.
          if (decodeBit(lzmaState + 192) == 1)
          {
            if (decodeBit(lzmaState + 204) == 0)
            {
              // A short rep copies exactly one byte from distance rep0, with no length decoded.
              if (decodeBit((lzmaState << 4) + 240 + posState) == 0)
              {
                lzmaState = lzmaState < 7 ? 9 : 11;
                prevByte = lzmaOutput[outPos - rep0] & 0xFF;
                lzmaOutput[outPos] = ((byte)prevByte);
                outPos++;
                afterMatch = 1;
                continue;
              }
              // pendingRep holds the value that becomes rep1 after the copy. The chosen distance
              // ends in rep0, and the distances used more recently than it move down one slot.
              pendingRep = rep1;
              rep1 = rep2;
            }
            else
            {
              if (decodeBit(lzmaState + 216) != 0)
              {
                if (decodeBit(lzmaState + 228) == 0)
                {
                  int tmp = rep3;
                  rep3 = rep2;
                  rep2 = tmp;
                }
                int tmp = rep2;
                rep2 = rep1;
                rep1 = rep3;
                rep3 = tmp;
              }
              pendingRep = rep0;
              rep0 = rep1;
              rep1 = rep2;
            }
            len = decodeLength(1332, posState);
            
            lzmaState = lzmaState < 7 ? 8 : 11;
          }
          else
          {
            // A new match decodes its length, then a 6-bit distance slot. The slot's table depends
            // on the length, and lengths above 3 share one table.
            lzmaState = lzmaState < 7 ? 7 : 10;
            
            len = decodeLength(818, posState);
            
            int posSlot = decodeBitTree(((len < 4 ? len : 3) << 6) + 432, 6);
            // Slots 0 to 3 are the distance itself. A higher slot gives a base of 2 or 3 shifted
            // by slot/2-1, plus that many extra bits. For example, slot 6 has 2 extra bits, base
            // 8, and covers distances 8 to 11.
            if (posSlot >= 4)
            {
              int numDirectBits = (posSlot >> 1) - 1;
              int base = (posSlot & 1 | 2) << numDirectBits;
              // Below slot 14 the extra bits come from a reverse bit tree. Above it, all but the
              // last 4 are direct bits at a fixed half probability, decoded inline, and the last 4
              // come from a shared reverse tree.
              if (posSlot < 14)
              {
                posSlot = decodeReverseBitTree(base + 688 - posSlot - 1, numDirectBits) + base;
              }
              else
              {
                long range = lzmaRange;
                long code = lzmaCode;
                int direct = 0;
                for (int i = numDirectBits - 4; i > 0; i--)
                {
                  range >>= 1;
                  direct <<= 1;
                  if (code >= range)
                  {
                    code -= range;
                    direct |= 1;
                  }
                  if (range < 16777216L)
                  {
                    range <<= 8;
                    code = code << 8 | readInputByte();
                  }
                }
                lzmaRange = range;
                lzmaCode = code;
                posSlot = (direct << 4) + base + decodeReverseBitTree(802, 4);
              }
            }
            // The distance is stored plus one, matching the copy from outPos - rep0.
            posSlot++;
            pendingRep = rep0;
            rep0 = posSlot;
            rep3 = rep2;
          }
          // Decoded lengths start at 0, so the shortest match is 2. The copy may overlap its own
          // source, which repeats short runs, and it stops once the output is full.
          len += 2;
          do
          {
            prevByte = lzmaOutput[outPos - rep0] & 0xFF;
            lzmaOutput[(outPos++)] = ((byte)prevByte);
          } while ((--len > 0) && (outPos < uncompressedSize));
          rep2 = rep1;
          rep1 = pendingRep;
          afterMatch = 1;
        }
        lzmaProbs = null;
        lzmaInput = null;
        // The compressed bytes were read through readBytes, which leaves packPos alone, so their
        // count is added here.
        packPos += size;
        
        result = lzmaOutput;
        
        lzmaOutput = null;
      }
      catch (Exception e) {}
    }
    else
    {
      result = new byte[size];
      readPackBytes(result, result.length);
    }
    return result;
  }
  
  /**
   * Skips by reading chunks of at most 256 bytes. For example, 600 bytes are read as 256, 256 and
   * 88. packPos is updated through readPackBytes.
   */
  private static void skipBytes(int count)
  {
    if (count == 0) {
      return;
    }
    if (skipBuffer == null) {
      skipBuffer = new byte[256];
    }
    while (count > 256)
    {
      readPackBytes(skipBuffer, 256);
      count -= 256;
    }
    if (count > 0) {
      readPackBytes(skipBuffer, count);
    }
  }
  
  /**
   * For compressed entries, readEntryData seeks again. The type byte has already moved packPos
   * past the entry start, so that seek reopens the stream and skips from byte 0.
   */
  static Object readEntryObject(int index)
  {
    seekEntry(index);
    
    streamBytesRead = 0;
    Object result;
    if (packEntryCompressed)
    {
      byte[] data = readEntryData(index);
      result = readObject(new ByteArrayInputStream(data));
    }
    else
    {
      // Parses straight from packStream. Bytes are counted in streamBytesRead rather than packPos,
      // so that count is added afterwards.
      result = readObject(packStream);
      packPos += streamBytesRead;
    }
    return result;
  }
  
  /**
   * Returns "" for an index past the end of textTable or on a decoding failure. Each call builds a
   * new String.
   */
  static String getText(int i)
  {
    String result;
    if (i >= textTable.length)
    {
      result = "";
    }
    else
    {
      result = "";
      try
      {
        result = new String(textTable[i], "UTF-8");
      }
      catch (Exception e) {}
    }
    return result;
  }
  
  /**
   * A range decoder step: bound splits the range by the probability of a 0 out of 2048, and the
   * probability moves 1/32 of the way toward the decoded bit. Range and code gain a byte whenever
   * the range drops below 2^24. For example, range 0xFFFFFFFF with probability 1024 puts bound
   * near half.
   */
  private static int decodeBit(int index)
  {
    long bound = (lzmaRange >> 11) * lzmaProbs[index];
    if (lzmaCode < bound)
    {
      lzmaRange = bound;
      lzmaProbs[index] += 2048 - lzmaProbs[index] >> 5;
      if (lzmaRange < 16777216L)
      {
        lzmaCode = (lzmaCode << 8 | readInputByte());
        lzmaRange <<= 8;
      }
      return 0;
    }
    lzmaRange -= bound;
    lzmaCode -= bound;
    lzmaProbs[index] -= lzmaProbs[index] >> 5;
    if (lzmaRange < 16777216L)
    {
      lzmaCode = (lzmaCode << 8 | readInputByte());
      lzmaRange <<= 8;
    }
    return 1;
  }
  
  /**
   * Maps 0 to 14 to two-letter codes. Any other value gives null.
   */
  static String getLanguageCode(int i)
  {
    String result;
    switch (i)
    {
    case 0: 
      result = langEN;
      break;
    case 1: 
      result = langDE;
      break;
    case 2: 
      result = langFR;
      break;
    case 3: 
      result = langIT;
      break;
    case 4: 
      result = langES;
      break;
    case 5: 
      result = langBR;
      break;
    case 6: 
      result = langPT;
      break;
    case 7: 
      result = langJP;
      break;
    case 8: 
      result = langCN;
      break;
    case 9: 
      result = langKR;
      break;
    case 10: 
      result = langRU;
      break;
    case 11: 
      result = langTR;
      break;
    case 12: 
      result = langPL;
      break;
    case 13: 
      result = langCZ;
      break;
    case 14: 
      result = langNL;
      break;
    default: 
      result = null;
      break;
    }
    return result;
  }
  
  /**
   * In raw mode, an empty string or an exception yields null. Once cached, the value comes from
   * strings.
   */
  static String getString(int i)
  {
    String s = null;
    if (strings != null) {
      s = strings[i];
    } else {
      try
      {
        int len = stringOffsets[(i + 1)] - stringOffsets[i];
        if (len != 0) {
          s = new String(stringData, stringOffsets[i], len, textEncoding);
        }
      }
      catch (Exception e) {}
    }
    return s;
  }
  
  /**
   * Refills the tile only when the color changes or no buffer exists, so repeated calls with the
   * same color cost little.
   */
  public static void setFillColor(int color)
  {
    int i = 256;
    if ((color != fillColor) || (fillBuffer == null))
    {
      fillColor = color;
      if (fillBuffer == null) {
        fillBuffer = new int[256];
      }
      while (i > 0)
      {
        i--;
        fillBuffer[i] = color;
      }
    }
  }
  
  /**
   * Loops because read may return fewer bytes than asked. streamBytesRead and the return value
   * grow by the requested len, however many bytes actually arrived.
   */
  private static int readBytes(InputStream in, byte[] b, int len)
  {
    int totalread = 0;
    int current = len;
    while (current > 0)
    {
      try
      {
        int read = in.read(b, totalread, current);
        current -= read;
        totalread += read;
      }
      catch (Exception e)
      {
        break;
      }
    }
    streamBytesRead += len;
    return len;
  }
  
  /**
   * The same read loop as readBytes, on packStream, advancing packPos by len.
   */
  static int readPackBytes(byte[] b, int len)
  {
    int totalread = 0;
    int current = len;
    while (current > 0)
    {
      try
      {
        int read = packStream.read(b, totalread, current);
        current -= read;
        totalread += read;
      }
      catch (Exception e)
      {
        break;
      }
    }
    packPos += len;
    return len;
  }
  
  // Reads a serialized array: header byte holds element format (high nibble), type (low bits) and a wide-size flag
  private static Object readObject(InputStream stream)
  {
    Object result;
    try
    {
      int code = readStreamByte(stream);
      // For example, code 0x2A gives format 2 and type 2 with the wide-size bit set: an int array
      // with a 16-bit count and 4-byte elements.
      int format = code >> 4;
      int type = code & 0x7;
      
      int size;
      if ((code & 0x8) != 0) {
        size = readStreamShort(stream);
      } else {
        size = readStreamByte(stream);
      }
      switch (type)
      {
      case 0: 
      {
        byte[] bytes = new byte[size];
        result = bytes;
        for (int i = 0; i < size; i++) {
          bytes[i] = ((byte)readStreamByte(stream));
        }
        break;
      }
      case 1: 
      {
        short[] shorts = new short[size];
        result = shorts;
        // Format 0 stores each element as one signed byte, which the cast sign-extends. Other
        // formats use two bytes per element.
        if (format == 0)
        {
          for (int i = 0; i < size; i++) {
            shorts[i] = ((byte)readStreamByte(stream));
          }
        }
        else
        {
          for (int i = 0; i < size; i++) {
            shorts[i] = ((short)readStreamShort(stream));
          }
        }
        break;
      }
      case 2: 
      {
        int[] ints = new int[size];
        result = ints;
        if (format == 0)
        {
          for (int i = 0; i < size; i++) {
            ints[i] = ((byte)readStreamByte(stream));
          }
        }
        else if (format == 1)
        {
          for (int i = 0; i < size; i++) {
            ints[i] = ((short)readStreamShort(stream));
          }
        }
        else
        {
          for (int i = 0; i < size; i++) {
            ints[i] = readStreamInt(stream);
          }
        }
        break;
      }
      // Types 3 to 7 are arrays of arrays, with type & 3 picking byte, short or int (3 also means
      // int). Format 2 gives one nested level and other formats give two. Each element is parsed
      // recursively with its own header.
      default: 
      {
        Object[] obj;
        switch (type & 0x3)
        {
        case 0: 
          if (format == 2) {
            obj = new byte[size][];
          } else {
            obj = new byte[size][][];
          }
          break;
        case 1: 
          if (format == 2) {
            obj = new short[size][];
          } else {
            obj = new short[size][][];
          }
          break;
        default: 
          if (format == 2) {
            obj = new int[size][];
          } else {
            obj = new int[size][][];
          }
          break;
        }
        result = obj;
        for (int i = 0; i < size; i++) {
          obj[i] = readObject(stream);
        }
        break;
      }
      }
    }
    catch (Exception e)
    {
      // A failure anywhere in the object, including nested elements, returns null for the whole
      // object.
      result = null;
    }
    return result;
  }
  
  static void setExtraByte(int type)
  {
    extraByte = type;
  }
  
  static final javax.microedition.graphics.GameImage createRGBImage(int[] rgb, int width, int height, boolean alpha)
  {
    return javax.microedition.graphics.GameImage.createFromPixels(rgb, width, height, alpha);
  }
  
  static final void setClip(int x, int y, int width, int height)
  {
    graphics.setClip(x, y, width, height);
  }
  
  static final void drawRGB(javax.microedition.graphics.Painter g, int[] rgb, int scanLength, int x, int y, int width, int height, boolean alpha)
  {
    // offsetX and offsetY both evaluate to 0 for any non-zero scanLength, so drawing starts at
    // rgb[0].
    int offsetX = 0 % scanLength;
    int offsetY = 0 / scanLength;
    int maxX = screenWidth;
    int maxY = screenHeight;
    int offset = offsetX + offsetY * scanLength;
    // Clip against the screen when drawing directly to it
    if (g == screenGraphics)
    {
      if ((x >= maxX) || (x + width <= 0) || (y >= maxY) || (y + height <= 0)) {
        return;
      }
      // Trimming the left edge advances the start index. For example, x -5 with width 16 becomes x
      // 0, width 11, offset 5. Trimming the top edge skips whole rows of scanLength.
      if (x <= 0)
      {
        offset -= x;
        width += x;
        x = 0;
      }
      if (x + width >= maxX) {
        width = maxX - x;
      }
      if (y + height >= maxY) {
        height = maxY - y;
      }
      if (y <= 0)
      {
        offset -= y * scanLength;
        height += y;
        y = 0;
      }
    }
    try
    {
      g.drawRGB(rgb, offset, scanLength, x, y, width, height, alpha);
    }
    catch (Exception e) {}
  }
  
  /**
   * At the end of the stream this returns -1 without counting a byte.
   */
  private static int readStreamByte(InputStream stream)
    throws IOException
  {
    int read = stream.read();
    if (read >= 0) {
      streamBytesRead++;
    }
    return read;
  }
  
  /**
   * Draws the rectangle as 16x16 tiles of fillBuffer with alpha, so setFillColor must run first.
   * The clip is narrowed to the intersection of the rectangle and the current clip, so edge tiles
   * cannot spill, then restored. For example, width 40 puts tiles at x, x+16 and x+32.
   */
  public static void fillAlphaRect(javax.microedition.graphics.Painter g, int x, int y, int width, int height)
  {
    int clipX = graphics.getClipX();
    int clipY = graphics.getClipY();
    int clipWidth = graphics.getClipWidth();
    int clipHeight = graphics.getClipHeight();
    setClip(x > clipX ? x : clipX, y > clipY ? y : clipY,
      (x + width < clipX + clipWidth ? x + width : clipX + clipWidth) - (x > clipX ? x : clipX),
      (y + height < clipY + clipHeight ? y + height : clipY + clipHeight) - (y > clipY ? y : clipY));
    for (int px = x; px < width + x; px += 16) {
      for (int py = y; py < height + y; py += 16) {
        drawRGB(g, fillBuffer, 16, px, py, 16, 16, true);
      }
    }
    setClip(clipX, clipY, clipWidth, clipHeight);
  }
  
  private static int readStreamShort(InputStream stream)
    throws IOException
  {
    return readStreamByte(stream) & 0xFF | (readStreamByte(stream) & 0xFF) << 8;
  }
  
  /**
   * Reads a little-endian 32-bit value.
   */
  private static int readStreamInt(InputStream stream)
    throws IOException
  {
    return 
      readStreamByte(stream) & 0xFF | (readStreamByte(stream) & 0xFF) << 8 | (
      (readStreamByte(stream) & 0xFF) << 16 | (readStreamByte(stream) & 0xFF) << 24);
  }
  
  /**
   * Expects an int count, then count end offsets (the start offset 0 is implied), then the string
   * bytes. Returns the bytes consumed. For example, 3 strings with 20 data bytes give 20+16 = 36.
   */
  private static int loadStringTable(InputStream input)
  {
    try
    {
      stringOffsets = new int[(stringCount = readStreamInt(input)) + 1];
      for (int j = 1; j < stringCount + 1; j++) {
        stringOffsets[j] = readStreamInt(input);
      }
      stringData = new byte[stringOffsets[stringCount]];
      readBytes(input, stringData, stringData.length);
    }
    catch (Exception e) {}
    return stringData.length + (stringCount + 1 << 2);
  }
  
  /**
   * Replaces any existing mapping for key code i.
   */
  public static void setKeyMapping(int i, int k)
  {
    Integer keyObj = new Integer(i);
    Integer keyMappedObj = (Integer)keyMap.get(keyObj);
    if (keyMappedObj != null) {
      keyMap.remove(keyObj);
    }
    keyMap.put(keyObj, new Integer(k));
  }
  
  /**
   * Reads entries 0 and 1 of the pack and discards the results, then closes the stream.
   */
  static void preloadPack(String name)
  {
    openFile(name);
    readEntryObject(0);
    readEntryObject(1);
    closeStream();
  }
  
  /**
   * The result lies in [min, max), and equal bounds return max. For example, min 2, max 5 and k -7
   * give 7 % 3 = 1, so the result is 3.
   */
  static int randomInRange(int min, int max)
  {
    if (max == min)
    {
      return max;
    }
    int k = random.nextInt();
    return min + (k < 0 ? -k : k) % (max - min);
  }
  
  /**
   * Does nothing if the same pack name is already set, even when its stream is closed. The header
   * holds an entry count, a sub-pack count and the sub-pack starts, all 16-bit little-endian,
   * followed by the offset table of sub-pack 0.
   */
  static void openFile(String name)
  {
    if ((packName == null) || (name.compareTo(packName) != 0))
    {
      closeStream();
      packName = name;
      packStream = openResource(name);
      packCount = ((short)readShort());
      
      packSubStart = new short[packSubCount = ((short)readShort())];
      for (int j = 0; j < packSubCount; j++) {
        packSubStart[j] = ((short)readShort());
      }
      packSubIndex = 0;
      loadBlockTable();
    }
  }
  
  /**
   * Decodes bits most significant first. For example, bits 1, 0, 1 take res from 1 to 3, 6, 13,
   * and 13-8 = 5.
   */
  private static int decodeBitTree(int bitStart, int bitCount)
  {
    int res = 1;
    for (int i = bitCount; i > 0; i--) {
      res = decodeBit(res + bitStart) + (res << 1);
    }
    return res - (1 << bitCount);
  }
  
  static InputStream openResource(String name)
  {
    return ResourceLoader.getResourceAsStream(name);
  }
  
  /**
   * Returns 0 to 7 or 8 to 15 from 3-bit trees chosen by posState, or 16 to 271 from an 8-bit
   * tree.
   */
  private static int decodeLength(int bitStart, int posState)
  {
    if (decodeBit(bitStart) == 0) {
      return decodeBitTree(bitStart + 2 + (posState << 3), 3);
    }
    if (decodeBit(bitStart + 1) == 0) {
      return decodeBitTree(bitStart + 130 + (posState << 3), 3) + 8;
    }
    return decodeBitTree(bitStart + 258, 8) + 16;
  }
  
  /**
   * Drops any previous table, reads entry 0 of the named pack as a string table, closes the
   * stream, then caches every string. The reset must come first so that cacheStrings decodes the
   * new raw data.
   */
  static void loadTextTable(String txtName)
  {
    if (strings != null)
    {
      for (int i = 0; i < stringCount; i++) {
        strings[i] = null;
      }
      strings = null;
    }
    stringOffsets = null;
    stringData = null;
    stringCount = 0;
    
    openFile(txtName);
    seekEntry(0);
    if (packEntryCompressed)
    {
      byte[] tmp = readEntryData(0);
      loadStringTable(new ByteArrayInputStream(tmp));
    }
    else
    {
      loadStringTable(packStream);
    }
    closeStream();
    cacheStrings();
  }
  
  /**
   * Decodes bits least significant first. For example, bits 1, 0, 1 give 1 | 0 | 4 = 5.
   */
  private static int decodeReverseBitTree(int bitStart, int bits)
  {
    int res = 1;
    int mul = 0;
    for (int i = 0; i < bits; i++)
    {
      int bit = decodeBit(bitStart + res);
      res = (res << 1) + bit;
      mul |= (bit << i);
    }
    return mul;
  }
  
  static final void fillArea(int width, int height)
  {
    graphics.fillRect(0, 0, width, height);
  }
  
  /**
   * Makes this the current display only if it is not already.
   */
  private void bindDisplay()
  {
    if (javax.microedition.graphics.DisplayManager.getCurrent() != this) {
      display.setCurrent(this);
    }
  }
  
  /**
   * Clears all key masks, so no press or release carries over.
   */
  public static void resetKeyState()
  {
    frameKeys = 0;
    keysHeld = 0;
    keysPressed = 0;
    keysReleasedPending = 0;
  }
  
  // Reads the entry offset table of the current sub-pack
  private static void loadBlockTable()
  {
    int count;
    // The last sub-pack runs up to packCount. For example, packCount 80 with starts {0, 50} gives
    // sub-pack 1 30 entries, so 31 offsets are read.
    if (packSubIndex == packSubCount - 1) {
      count = packCount - packSubStart[packSubIndex];
    } else {
      count = packSubStart[(packSubIndex + 1)] - packSubStart[packSubIndex];
    }
    packOffsets = new int[count + 1];
    for (int j = 0; j < count + 1; j++) {
      packOffsets[j] = (readByte() & 0xFF | (readByte() & 0xFF) << 8 | 
        ((readByte() & 0xFF) << 16 | (readByte() & 0xFF) << 24));
    }
  }
  
  @Override
  protected final void keyPressed(int k)
  {
    // The key's bit is set in both the pressed and the held masks.
    int key = 1 << mapKey(k);
    
    keysPressed |= key;
    
    keysHeld = (key | keysHeld);
  }
  
  @Override
  protected void keyReleased(int k)
  {
    // The release stays pending until the next painted frame moves it into frameKeys. The key's
    // bit is cleared from the held mask.
    int key = 1 << mapKey(k);
    
    keysReleasedPending |= key;
    
    keysHeld = (~key & keysHeld);
  }
  
  @Override
  public final void paint(javax.microedition.graphics.Painter g)
  {
    long sinceLastPaint = System.currentTimeMillis() - lastPaintTime;
    // A gap of over three seconds between paints is treated as an implicit pause and resume,
    // resetting timing; the first paint has no earlier one.
    if ((sinceLastPaint > 3000L) && (lastPaintTime != 0L))
    {
      onHide();
      onShow();
    }
    lastPaintTime = System.currentTimeMillis();
    // A frame runs only while the game is not paused and no frame is already running.
    if ((!isPaused) && (!isPainting))
    {
      isPainting = true;
      
      frameKeys = keysReleasedPending;
      keysPressed = 0;
      keysReleasedPending = 0;
      // frameDt is clamped to 0 to 1000 ms, so a clock step or a long stall gives no negative or
      // huge step.
      if ((frameDt = (int)((frameStartTime = System.currentTimeMillis()) - lastFrameTime)) < 0) {
        frameDt = 0;
      }
      if (frameDt > 1000) {
        frameDt = 1000;
      }
      lastFrameTime = frameStartTime;
      elapsedTime += frameDt;
      frameCount++;
      try
      {
        // update draws through graphics, which is pointed at this frame's painter here.
        screenGraphics = g;
        graphics = g;
        update();
      }
      catch (Exception e)
      {
        // An exception from update stops the loop thread.
        state = -1;
      }
      justResumed = false;
      isPainting = false;
    }
  }
  
  @Override
  public void onSizeChanged(int width, int height)
  {
    screenWidth = width;
    screenHeight = height;
  }
  
  /**
   * Has no effect once state is non-negative. It resets the screen size, seeds the generator with
   * the current time and starts the loop thread.
   */
  protected final void startGame()
  {
    if (state < 0)
    {
      screenWidth = 800;
      screenHeight = 480;
      long cur = System.currentTimeMillis();
      if (random == null) {
        random = new Random(cur);
      } else {
        random.setSeed(cur);
      }
      state = 0;
      new Thread(this).start();
    }
  }
  
  @Override
  public void run()
  {
    try
    {
      bindDisplay();
      isPainting = false;
      // Each pass requests a repaint, then sleeps for the rest of frameInterval. For example, 20
      // ms since the last wake gives a 46 ms sleep, and the sleep is at least 1 ms. Taking the
      // minimum with cur guards against the clock going backwards.
      while (state >= 0)
      {
        if (!isPaused)
        {
          postInvalidate();
          
          long cur = System.currentTimeMillis();
          
          lastSleepTime = Math.min(lastSleepTime, cur);
          try
          {
            Thread.sleep(Math.max(1L, frameInterval - (cur - lastSleepTime)));
          }
          catch (Exception e) {}
          lastSleepTime = System.currentTimeMillis();
        }
        else
        {
          // While paused, the loop only polls every millisecond.
          lastSleepTime = Math.min(lastSleepTime, System.currentTimeMillis());
          try
          {
            Thread.sleep(1L);
          }
          catch (Exception e) {}
        }
      }
    }
    catch (Exception e)
    {
      state = -1;
    }
    // After the loop ends, the text table is released and the midlet is asked to be destroyed.
    textTable = null;
    
    midlet.notifyDestroyed();
  }
  
  abstract void update()
    throws javax.microedition.io.ConnectionNotFoundException;
  
  @Override
  public void onHide()
  {
    isPaused = true;
  }
  
  @Override
  public void onShow()
  {
    // Resets every clock so the first frame after resuming has a frameDt near 0. It also clears
    // the keys and sets justResumed, which paint clears after one frame.
    if (isPaused)
    {
      long cur = System.currentTimeMillis();
      
      frameStartTime = cur;
      lastFrameTime = cur;
      lastSleepTime = cur;
      isPaused = false;
      bindDisplay();
      justResumed = true;
      postInvalidate();
      resetKeyState();
    }
  }
  
  @Override
  public void pauseGame()
  {
    onHide();
  }
  
  @Override
  public void resumeGame()
  {
    onShow();
  }
}
