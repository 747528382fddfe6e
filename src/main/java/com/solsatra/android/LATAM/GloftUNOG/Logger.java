/*
 * Static helpers shared by the analytics and SMS wrapper code: console logging and an external
 * debug log gated by debugEnabled and debugLevel, length-prefixed private files, big-endian and
 * little-endian number packing, and a SharedPreferences key-value store named after the app
 * package. It also builds bit-string fields for SMS payloads and parses SMS profiles from
 * ';'-terminated text, bumping counters in AppState and SMS for certain field values as it goes.
 * Bundled text resources are read whole through ResourceLoader and split into lines or around a
 * tag.
 */
package com.solsatra.android.LATAM.GloftUNOG;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.solsatra.android.wrapper.DeviceUtils;
import com.solsatra.android.wrapper.ResourceLoader;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Random;
import java.util.regex.Pattern;

import javax.microedition.midlet.MidletActivity;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;

public final class Logger {
    /**
     * Off by default, which silences every log method except logException and skips all
     * external-file writes.
     */
    public static boolean debugEnabled = false;
    /**
     * Highest level printed; at the default 1, logInfo and logStackTrace output (level 2) is
     * dropped even with debugging on.
     */
    public static int debugLevel = 1;

    public static void logStackTrace() {
        try {
            // The frames start with this method itself, each printed at level 2.
            StackTraceElement[] elements = new Throwable().getStackTrace();
            for (int i = 0; i < elements.length; i++) {
                logAtLevel("" + elements[i], 2);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Checks only debugEnabled, not debugLevel.
     */
    public static void debugLog(String str) {
        String msg = "[GLOTv3] >>>\t" + str;
        if (debugEnabled) {
            try {
                DeviceUtils.printLog(str);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Falls back to the platform default charset if UTF-8 is reported unsupported.
     */
    private static String decodeUtf8(byte[] b, int i, int length) {
        String result = null;
        try {
            result = new String(b, i, length, "UTF-8");
        } catch (UnsupportedEncodingException ex) {
            result = new String(b, i, length);
        }

        return result;
    }

    public static final void logAtLevel(String str, int level) {
        if (debugEnabled && level <= debugLevel) {
            try {
                DeviceUtils.printLog(str);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public static final void logInfo(String str) {
        logAtLevel(str, 2);
    }

    public static final void logException(Exception ex) {
        ex.printStackTrace();
    }

    public static String bytesToString(byte[] b, int length) {
        // Decodes the whole array b from offset 0 as UTF-8.
        return decodeUtf8(b, 0, b.length);
    }

    public static String formatTime(long timeInSeconds) {
        // Takes seconds since the epoch and multiplies to milliseconds for Date; the output is
        // always in GMT as year-month-day hour:minute:second zone.
        Date date = new Date(timeInSeconds * 1000);
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z");
        df.setTimeZone(TimeZone.getTimeZone("GMT"));
        return df.format(date);
    }

    public static String getLine(String info, int lineNumber, char endLineCh) {
        String result = null;
        int nIndexStart = 0, nIndexEnd = info.indexOf('\n', 1);
        int linesLeft = lineNumber;
        // Each pass advances one line: the start moves to the previous line's '\n' and the end to
        // the next one, or -1 past the last.
        while (linesLeft > 0) {
            if (nIndexStart == -1) {
                return result;
            }

            int nextEnd = info.indexOf('\n', nIndexEnd + 1);
            linesLeft--;
            nIndexStart = nIndexEnd;
            nIndexEnd = nextEnd;
        }


        if (nIndexStart != -1) {
            if (nIndexEnd == -1) {
                nIndexEnd = info.length();
            }

            // For every line after the first the start sits on the '\n' before it, which this step
            // skips.
            if (lineNumber > 0) {
                nIndexStart++;
            }
            // Two adjacent '\n' characters yield an empty line rather than null.
            if (nIndexStart == nIndexEnd) {
                result = "";
            } else if (nIndexStart <= nIndexEnd) {
                try {
                    char readCh[] = new char[nIndexEnd - nIndexStart];
                    info.getChars(nIndexStart, nIndexEnd, readCh, 0);
                    result = new String(readCh);
                } catch (IndexOutOfBoundsException ex) {
                }
            }
        }

        return result;
    }

    /**
     * Returns a copy without the element at index; an index outside the array gives a full copy,
     * and a null array or a JSONException gives null.
     */
    public static JSONArray removeJsonItem(JSONArray arr, int index) {
        JSONArray result = null;
        if (arr != null) {
            JSONArray newArr = new JSONArray();
            int length = arr.length();
            for (int i = 0; i < length; ++i) {
                if (i != index) {
                    try {
                        newArr.put(arr.get(i));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return result;
                    }
                }
            }
            result = newArr;
        }

        return result;
    }

    /**
     * Appends content and a newline to a file in the GlotDebug/gv3 folder of external storage only
     * while debugging is on; the folder is not created here, and its absence returns false. With
     * debugging off nothing is written and the result is true.
     */
    public static final boolean writeExternalFile(String filename, String content) {
        boolean result = true;
        if (debugEnabled) {
            try {
                File fileLog = new File(Environment.getExternalStorageDirectory(), "GlotDebug/gv3");
                if (!fileLog.exists()) {
                    result = false;
                } else {
                    fileLog = new File(fileLog, filename);
                    try (FileWriter fw = new FileWriter(fileLog, true)) {
                        fw.append(content + '\n');
                        fw.flush();
                    }
                    String msg = "writeFileToExternalStorage(" + filename + "): len = " + content.length();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Replaces the app-private file with the layout readInternalFile checks; 10 bytes of data give
     * a 14-byte file. Returns false on any write error or a failed close.
     */
    public static final boolean writeInternalFile(String filename, byte[] data) {
        boolean result = false;

        BufferedOutputStream bos = null;

        try {
            bos = new BufferedOutputStream(DeviceUtils.getContext().openFileOutput(filename, Context.MODE_PRIVATE));
            // 4-byte big-endian length prefix, then the data
            byte[] b = new byte[4];
            writeInt(data.length, b, 0);
            bos.write(b, 0, b.length);
            bos.write(data, 0, data.length);
            result = true;

            String msg = "writeFileToInternalStorage(" + filename + "): len = " + data.length;
        } catch (Exception ex) {
            ex.printStackTrace();

        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                    result = false;
                }
            }
        }

        return result;
    }

    /**
     * Returns the payload written by writeInternalFile, or null when the file is missing,
     * unreadable or its size disagrees with its header.
     */
    public final static byte[] readInternalFile(String filename) {
        byte[] data = null;

        try (FileInputStream fis = DeviceUtils.getContext().openFileInput(filename)) {
            if (fis == null) {
                String msg = "[WARNING] No data in file '" + filename + "'";
            } else {
                BufferedInputStream bis = new BufferedInputStream(fis);

                byte[] b = new byte[4];
                for (int i = 0; i < b.length; i++) {
                    b[i] = (byte) bis.read();
                }

                // Header bytes are combined big-endian, matching writeInt.
                int countBytes = readInt(b, 0);
                // data is only read when the file size matches the stored length
                if (DeviceUtils.getContext().getFileStreamPath(filename).length() == 4 + countBytes) {
                    String sizeMsg = "Size of '" + filename + "' file: " + countBytes;
                    data = new byte[countBytes];
                    bis.read(data, 0, data.length);
                    String readMsg = "readFileFromInternalStorage(" + filename + "): size = " + countBytes + ", len = " + data.length;
                }

                bis.close();
                fis.close();
            }
        } catch (FileNotFoundException ex) {
            String msg = "TrackingManager.readFileFromInternalStorage: '" + filename + "' is not exist!";

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return data;
    }

    public final static boolean deleteInternalFile(String filename) {
        return DeviceUtils.getContext().deleteFile(filename);
    }
    /**
     * Stores i as four bytes, most significant first: 258 becomes 0, 0, 1, 2.
     */
    public final static void writeInt(int i, byte[] buf, int pos) {
        buf[pos] = (byte) ((i >> 24) & 0xFF);
        buf[pos + 1] = (byte) ((i >> 16) & 0xFF);
        buf[pos + 2] = (byte) ((i >> 8) & 0xFF);
        buf[pos + 3] = (byte) (i & 0xFF);
    }

    /**
     * Inverse of writeInt; masking each byte with 0xFF stops sign extension of bytes above 127.
     */
    public final static int readInt(byte[] buf, int pos) {
        return ((buf[pos] & 0xFF) << 24) | ((buf[pos + 1] & 0xFF) << 16)
                | ((buf[pos + 2] & 0xFF) << 8) | (buf[pos + 3] & 0xFF);
    }

    /**
     * The 64-bit form of writeInt: eight bytes, most significant first.
     */
    public final static void writeLong(long l, byte[] buf, int pos) {
        buf[pos] = (byte) ((l >> 56) & 0xFF);
        buf[pos + 1] = (byte) ((l >> 48) & 0xFF);
        buf[pos + 2] = (byte) ((l >> 40) & 0xFF);
        buf[pos + 3] = (byte) ((l >> 32) & 0xFF);
        buf[pos + 4] = (byte) ((l >> 24) & 0xFF);
        buf[pos + 5] = (byte) ((l >> 16) & 0xFF);
        buf[pos + 6] = (byte) ((l >> 8) & 0xFF);
        buf[pos + 7] = (byte) (l & 0xFF);
    }

    public final static long readLong(byte[] buf, int start) {
        // The top four bytes are widened to long before shifting, because an int shift by 32 or
        // more uses only the low five bits of the count.
        return ((long) (buf[start] & 0xFF) << 56) | ((long) (buf[start + 1] & 0xFF) << 48)
                | ((long) (buf[start + 2] & 0xFF) << 40)
                | ((long) (buf[start + 3] & 0xFF) << 32)
                | ((long) (buf[start + 4] & 0xFF) << 24)
                | ((buf[start + 5] & 0xFF) << 16) | ((buf[start + 6] & 0xFF) << 8)
                | (buf[start + 7] & 0xFF);
    }

    public static final boolean internalFileExists(String filename) {
        return DeviceUtils.getContext().getFileStreamPath(filename).exists();
    }

    public static final byte[] intsToBytes(int[] ints, boolean bigEndian, byte[] dst) {
        // Packs each int into four bytes of a new array, least significant first: 0x01020304 gives
        // 04 03 02 01.
        byte[] bytes = new byte[ints.length << 2];

        for (int i = 0; i < bytes.length; ++i) {
            bytes[i] = (byte) (ints[i >>> 2] >>> ((i & 3) << 3));
        }

        return bytes;
    }

    public static final int[] bytesToInts(byte[] bytes, boolean bigEndian, int[] dst) {
        // Rounds the count up: 5 bytes give 2 ints, the missing high bytes of the last one left
        // zero.
        int[] ints = new int[(bytes.length & 3) == 0 ? bytes.length >>> 2 : (bytes.length >>> 2) + 1];

        for (int i = 0, n = bytes.length; i < n; ++i) {
            // Each byte lands in its int little-endian, the inverse of intsToBytes.
            ints[i >>> 2] |= (bytes[i] & 0xFF) << ((i & 3) << 3);
        }

        return ints;
    }

    // ---- SMS wrapper: preference store and helpers ----

    public static boolean useTxtConfig = false;
    public static String platformId = null;
    /** Pairs of browser package name and component that open URLs when the browser priority is on. */
    public static String[] componentPairs = new String[0];
    public static String oldUniqueCode = null;
    public static String boughtKeyPrefix = "PREFERENCES_IGP_BOUGHT_";
    public static String gameCodeKeyPrefix = "PREFERENCES_IGP_GAME_CODE_";
    public static String boughtKey = boughtKeyPrefix;
    public static String gameCodeKey = gameCodeKeyPrefix;
    public static String igpSmsSentKey = "PREFERENCES_IGP_SMS_WAS_SENT";
    public static String igpBillTypeKey = "PREFERENCES_IGP_BILL_TYPE";

    /**
     * XOR mask for the stored trial count; applying it twice restores the value.
     */
    private static final int ATTEMPTS_KEY = 0x5A5A0000;

    /**
     * Fetches the package-named private preference file on each call rather than caching it.
     */
    private static SharedPreferences store() {
        Context context = DeviceUtils.getContext();
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    public static void initPreferences() {
        // Only fetches the store; nothing is written.
        store();
    }

    public static void initLogging() {
        // Like resetLog, appends a marker line to wrapper.log only when writeExternalFile would
        // write at all.
        writeExternalFile("wrapper.log", "---- start " + new Date());
    }

    public static void resetLog() {
        writeExternalFile("wrapper.log", "---- reset " + new Date());
    }

    public static boolean getBoolean(String key) {
        return store().getBoolean(key, false);
    }

    public static String getString(String key) {
        // Missing keys read as the empty string.
        return getString(key, "");
    }

    public static String getString(String key, String defaultValue) {
        return store().getString(key, defaultValue);
    }

    public static int getInt(String key, int defaultValue) {
        return store().getInt(key, defaultValue);
    }

    public static long getLong(String key, long defaultValue) {
        return store().getLong(key, defaultValue);
    }

    /** Stores a Boolean, Integer, Long or String under the key. */
    public static void putValue(String key, Object value) {
        SharedPreferences.Editor editor = store().edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            // Any type other than Boolean, Integer or Long reaches this cast and throws
            // ClassCastException.
            editor.putString(key, (String) value);
        }
        // commit writes synchronously before returning; its success flag is not checked.
        editor.commit();
    }

    public static void clearCachedProfiles() {
        // The key carries the current AppState.simOperator, so only that operator's cached profile
        // is removed.
        store().edit().remove("PREFERENCES_CACHED_PROFILE" + AppState.simOperator).commit();
    }

    public static void clearCachedDigp() {
        store().edit().remove("PREFERENCES_CACHED_DIGP_PROFILE_FOR_PROMO_BUILD" + AppState.simOperator).commit();
    }

    /** A wrapper setting (SMSDemoTime, SMSDemoTrials, CountryCode, PromoTime) from the app's text config; null when absent. */
    public static String getCheatValue(String key) {
        // Consulted only when useTxtConfig is true; otherwise every key reads as absent.
        return useTxtConfig ? MidletActivity.getAppProperty(DeviceUtils.getContext(), key) : null;
    }

    /** The trial count is kept encoded; encoded values lie outside -1..200. */
    public static int writeAttempts(int attempts) {
        // XOR is its own inverse, so readAttempts(writeAttempts(n)) returns n for any int.
        return attempts ^ ATTEMPTS_KEY;
    }

    public static int readAttempts(int stored) {
        return stored ^ ATTEMPTS_KEY;
    }

    /** The demo time is kept in whole seconds. */
    public static long clampDemoTime(long millis) {
        // Integer division truncates: 1999 ms is stored as 1.
        return millis / 1000L;
    }

    public static long toMillis(long seconds) {
        // Reverse of clampDemoTime, so sub-second parts are lost: 1999 ms comes back as 1000.
        return seconds * 1000L;
    }

    public static String generateUniqueNumber() {
        // nextInt(900000) gives 0 to 899999, so the result is always a six-digit number from
        // 100000 to 999999.
        return String.valueOf(100000 + new Random().nextInt(900000));
    }

    /** The unlock code that belongs to a unique number: the number xor 0xd0a4. */
    public static String computeUnlockCode(String uniqueNumber) {
        // Non-numeric input throws NumberFormatException; the result is not zero-padded, so it may
        // have fewer digits than the input.
        return String.valueOf(Integer.parseInt(uniqueNumber.trim()) ^ 0xd0a4);
    }

    public static int getNetworkType() {
        // Returns one of TelephonyManager's network type constants.
        return ((TelephonyManager) DeviceUtils.getContext().getSystemService(Context.TELEPHONY_SERVICE)).getNetworkType();
    }

    /** One field of the SMS payload as bits: 6-bit tag, 8-bit byte count, then 8 bits a byte. */
    public static String encodeField(String tag, String value) {
        byte[] bytes;
        try {
            bytes = (value == null ? "" : value).getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            bytes = new byte[0];
        }
        // toBits keeps only the low 8 bits of the length, so a value over 255 bytes gets its count
        // modulo 256 while all its bytes are still appended. Tag "000001" with value "A" gives
        // "000001" + "00000001" + "01000001"; a null value gives the tag + "00000000".
        StringBuilder bits = new StringBuilder(tag).append(toBits(bytes.length));
        for (byte b : bytes) {
            bits.append(toBits(b & 0xFF));
        }
        return bits.toString();
    }

    private static String toBits(int value) {
        // Left-pads with zeros to eight digits: 5 becomes "00000101".
        String bits = Integer.toBinaryString(value & 0xFF);
        return "00000000".substring(bits.length()) + bits;
    }

    public static byte[] binaryToBytes(String bits) {
        // Reads consecutive eight-character groups from the start; a trailing group shorter than
        // eight is dropped, so 22 bits give 2 bytes.
        byte[] bytes = new byte[bits.length() / 8];
        for (int i = 0; i < bytes.length; i++) {
            // Values 128 to 255 parse fine in base 2 and wrap to negative bytes in the cast.
            bytes[i] = (byte) Integer.parseInt(bits.substring(i * 8, i * 8 + 8), 2);
        }
        return bytes;
    }

    /** Tag of the device id field: an all-digit IMEI, or another id (MEID). */
    public static String getDeviceIdTag(String imei) {
        // An empty or non-digit string gets the second tag; a null imei throws.
        return imei.matches("[0-9]+") ? "000001" : "000110";
    }

    /** Parses one profile in the format of the bundled profiles file: ';'-terminated fields. */
    public static SmsProfile parseProfile(String line) {
        int index = 0;
        SmsProfile profile = null;
        // Walks SmsProfile.maxProperties fields, each of which must end with ';' or substring
        // throws; field 0 creates the profile, so it must be present, and each later field is
        // stored under its index.
        for( int j = 0; j < SmsProfile.maxProperties; j++ )
        {
            int nextindex = line.indexOf(";", index);
            String pro = line.substring(index, nextindex);
            if( j == 0 )
                profile = new SmsProfile(pro);
            else
            if( j == 2 )//keyword(code:country...)
            {
                String phoneCode = null;
                String countryCode = null;
                String optionalKey = null;
                String optionalValue = null;
                String keyword;
                int propIndex = pro.indexOf('(');
                if( propIndex != -1 )
                {
                    // In the full form "kw(33:FR:k:v)" this yields keyword "kw", phoneCode "33",
                    // countryCode "FR", optionalKey "k" and optionalValue "v"; the country code is
                    // always the two characters after the first colon.
                    int colonIndex = pro.indexOf(':', propIndex);
                    keyword = pro.substring(0, propIndex);
                    phoneCode = pro.substring(propIndex + 1, colonIndex);
                    int linespi = colonIndex + 1;
                    countryCode = pro.substring(linespi, linespi + 2);
                    int keyStart = pro.indexOf(':', linespi) + 1;
                    int keyEnd = pro.indexOf(':', keyStart);
                    if( keyEnd != -1 )
                    {
                        optionalKey = pro.substring(keyStart, keyEnd);
                        int valueStart = keyEnd + 1;
                        optionalValue = pro.substring(valueStart, pro.indexOf(')', valueStart));
                    }
                } else
                {
                    keyword = pro;
                }
                profile.setProperty(j, new String[] {
                    keyword, phoneCode, countryCode, optionalKey, optionalValue
                });
                // Exact matches of these two field values increment shared counters in AppState
                // and SMS each time a profile is parsed.
                if( pro.equals("s_isTurkey(90:TR)") )
                    AppState.turkeyProfileCount++;
                if( pro.equals("s_isSFR(33:FR)") )
                    SMS.retryCount = SMS.retryCount + 1;
            } else
            if( j == 6 )//smsEndpoint
            {
                // Counts profiles whose endpoint field is exactly "WAP".
                if( pro.equals("WAP") )
                {
                    AppState.wapProfileCount++;
                }
                profile.setProperty(j, pro);
            } else
            if( j == 14 )//smsLanguages
            {
                // Field 14 holds "||"-separated entries: the first, "[xx]text", fills slots 0 and
                // 1, and each later one fills slots 2 to 6 in turn, so "[en]Hi||Hola||Salut" gives
                // {"en", "Hi", "Hola", "Salut", "", "", ""}.
                String property = line.substring(index, nextindex);
                int pos = 0;
                String langprof[] = {
                    "", "", "", "", "", "", ""
                };
                do
                {
                    if( property.indexOf(";", pos) == -1 )
                        if( pos >= property.length() )
                            break;
                    int tmpSeparatorIndex = property.indexOf("||", pos);
                    String onSingleLang = null;
                    if( tmpSeparatorIndex >= 0 )
                        onSingleLang = property.substring(pos, tmpSeparatorIndex);
                    else
                        onSingleLang = property.substring(pos);
                    int tmpIndex = onSingleLang.indexOf('[');
                    // An entry without '[' leaves slots 0 and 1 empty.
                    if( tmpIndex != -1 )
                    {
                        int tmpIndex0 = onSingleLang.indexOf(']', tmpIndex);
                        langprof[0] = onSingleLang.substring(tmpIndex + 1, tmpIndex0);
                        langprof[1] = onSingleLang.substring(tmpIndex0 + 1, onSingleLang.length());
                    }
                    if( tmpSeparatorIndex == -1 )
                        break;
                    pos = tmpSeparatorIndex + 2;
                    tmpSeparatorIndex = property.indexOf("||", pos);
                    if( tmpSeparatorIndex < 0 )
                    {
                        langprof[2] = property.substring(pos);
                        break;
                    }
                    langprof[2] = property.substring(pos, tmpSeparatorIndex);
                    pos = tmpSeparatorIndex + 2;
                    tmpSeparatorIndex = property.indexOf("||", pos);
                    if( tmpSeparatorIndex < 0 )
                    {
                        langprof[3] = property.substring(pos);
                        break;
                    }
                    langprof[3] = property.substring(pos, tmpSeparatorIndex);
                    pos = tmpSeparatorIndex + 2;
                    tmpSeparatorIndex = property.indexOf("||", pos);
                    if( tmpSeparatorIndex < 0 )
                    {
                        langprof[4] = property.substring(pos);
                        break;
                    }
                    langprof[4] = property.substring(pos, tmpSeparatorIndex);
                    pos = tmpSeparatorIndex + 2;
                    tmpSeparatorIndex = property.indexOf("||", pos);
                    if( tmpSeparatorIndex < 0 )
                    {
                        langprof[5] = property.substring(pos);
                        break;
                    }
                    langprof[5] = property.substring(pos, tmpSeparatorIndex);
                    pos = tmpSeparatorIndex + 2;
                    tmpSeparatorIndex = property.indexOf("||", pos);
                    if( tmpSeparatorIndex < 0 )
                    {
                        langprof[6] = property.substring(pos);
                        break;
                    }
                    langprof[6] = property.substring(pos, tmpSeparatorIndex);
                } while( true );
                profile.setProperty(j, langprof);
            } else//whatever else
            {
                profile.setProperty(j, pro);
            }
            // Skips the ';' so the next field starts right after it.
            index = nextindex;
            index++;
        }
        return profile;
    }

    /** Parses a feed that holds the standard profile on its first line and the promo one on its second. */
    public static SmsProfile parseProfileFeed(String feed, boolean promo) {
        String[] lines = feed.trim().split("\n");
        int index = promo ? 1 : 0;
        return index < lines.length ? parseProfile(lines[index].trim()) : null;
    }

    /**
     * Reads the whole stream into memory and decodes it with the given charset; returns null for a
     * missing resource or a read error.
     */
    private static String readResource(String name, String charset) {
        InputStream in = ResourceLoader.getResourceAsStream(name);
        if (in == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            in.close();
            return new String(out.toByteArray(), charset);
        } catch (IOException e) {
            return null;
        }
    }

    /** The bundled text file split by the separator, without empty entries; null when the file is missing. */
    public static String[] readResourceLines(String name, String charset, String separator) {
        String text = readResource(name, charset);
        if (text == null) {
            return null;
        }
        ArrayList<String> lines = new ArrayList<String>();
        // Pattern.quote makes the separator literal, so characters such as '|' are not regex
        // syntax; "a;;b" split by ";" gives {"a", "b"}.
        for (String line : text.split(Pattern.quote(separator))) {
            line = line.replace("\r", "").trim();
            if (line.length() > 0) {
                lines.add(line);
            }
        }
        return lines.toArray(new String[lines.size()]);
    }

    /** The bundled text file split around the tag: [0] before it, [1] after it; null when the file is missing. */
    public static String[] readLocalizedArray(String name, String charset, String tag) {
        String text = readResource(name, charset);
        // The limit of 2 splits at the first tag only; when the tag is absent the array holds just
        // the whole text.
        return text == null ? null : text.split(Pattern.quote(tag), 2);
    }

    public static String[] toStringArray(Object[] objects) {
        // Any non-String element throws ClassCastException.
        String[] strings = new String[objects.length];
        for (int i = 0; i < objects.length; i++) {
            strings[i] = (String) objects[i];
        }
        return strings;
    }

    public static void showToast(Context context, String text) {
        // Shown for the short toast duration.
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
