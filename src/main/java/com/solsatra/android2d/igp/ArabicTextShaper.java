/*
 * Converts a string of Arabic base letters into contextual presentation forms for drawing, then
 * reorders its mixed-direction runs. shape walks each char, looks its code up in letterTable, asks
 * isJoiningLetter about the neighbouring chars and picks one of the four ArabicLetterForms fields;
 * non-letters and letters without a table row pass through unchanged. The shaped chars are rebuilt
 * into a string, zero-width non-joiners become spaces, two shaped pairs become single ligature
 * chars, and reorderSegments reverses the order of the Latin/digit and Arabic runs. letterTable is
 * filled once in the static initializer and is only read afterwards.
 */
package com.solsatra.android2d.igp;

public final class ArabicTextShaper {
    /**
     * When false, shape returns its argument untouched, even null; nothing in this class assigns
     * it after initialization.
     */
    private static boolean shapingEnabled = true;

    /**
     * The two-char sequences searched for in the already-shaped output consist of
     * presentation-form chars, so they can only match after the shaping loop has produced them.
     */
    private static final String lamAlefShort = String.valueOf((char)'ﻟ') + String.valueOf((char)'ﺎ');

    private static final String lamAlefHamza = String.valueOf((char)'ﻠ') + String.valueOf((char)'ﺎ');

    /**
     * Single-char replacements for lamAlefShort and lamAlefHamza; each substitution shortens the
     * output by one char, so output length can be less than input length.
     */
    private static final String lamAlefShortForm = String.valueOf((char)0xfefb);

    private static final String lamAlefHamzaForm = String.valueOf((char)0xfefc);

    /**
     * Holds 43 rows and is scanned linearly by baseLetter in shape; the literal bound 43 used
     * there must stay equal to this array's length.
     */
    private static ArabicLetterForms[] letterTable;

    static {
        String legacyLamAlefShort = String.valueOf((char)0xe1) + String.valueOf((char)0xbb);
        String legacyLamAlefHamza = String.valueOf((char)0x90) + String.valueOf((char)0xbb);
        String.valueOf((char)0xd9);
        String.valueOf((char)0xd9);

        // Rows whose initialForm equals isolatedForm and whose medialForm equals finalForm (for
        // example 0, 18, 25, 26) change shape only with the preceding letter, so a linked next
        // letter makes no difference for them.
        letterTable = new ArabicLetterForms[43];
        letterTable[0] = new ArabicLetterForms((char)0x630, (char)0xfeac, (char)0xfeab, (char)0xfeac, (char)0xfeab);
        letterTable[1] = new ArabicLetterForms((char)0x62f, (char)0xfeaa, (char)0xfea9, (char)0xfeaa, (char)0xfea9);
        letterTable[2] = new ArabicLetterForms((char)0x62c, (char)0xfe9e, (char)0xfe9f, (char)0xfea0, (char)0xfe9d);
        letterTable[3] = new ArabicLetterForms((char)0x62d, (char)0xfea2, (char)0xfea3, (char)0xfea4, (char)0xfea1);
        letterTable[4] = new ArabicLetterForms((char)0x62e, (char)0xfea6, (char)0xfea7, (char)0xfea8, (char)0xfea5);
        letterTable[5] = new ArabicLetterForms((char)0x647, (char)0xfeea, (char)0xfeeb, (char)0xfeec, (char)0xfee9);
        letterTable[6] = new ArabicLetterForms((char)0x639, (char)0xfeca, (char)0xfecb, (char)0xfecc, (char)0xfec9);
        letterTable[7] = new ArabicLetterForms((char)0x63a, (char)0xfece, (char)0xfecf, (char)0xfed0, (char)0xfecd);
        letterTable[8] = new ArabicLetterForms((char)0x641, (char)0xfed2, (char)0xfed3, (char)0xfed4, (char)0xfed1);
        letterTable[9] = new ArabicLetterForms((char)0x642, (char)0xfed6, (char)0xfed7, (char)0xfed8, (char)0xfed5);
        letterTable[10] = new ArabicLetterForms((char)0x62b, (char)0xfe9a, (char)0xfe9b, (char)0xfe9c, (char)0xfe99);
        letterTable[11] = new ArabicLetterForms((char)0x635, (char)0xfeba, (char)0xfebb, (char)0xfebc, (char)0xfeb9);
        letterTable[12] = new ArabicLetterForms((char)0x636, (char)0xfebe, (char)0xfebf, (char)0xfec0, (char)0xfebd);
        letterTable[13] = new ArabicLetterForms((char)0x637, (char)0xfec2, (char)0xfec3, (char)0xfec4, (char)0xfec1);
        letterTable[14] = new ArabicLetterForms((char)0x643, (char)0xfeda, (char)0xfedb, (char)0xfedc, (char)0xfed9);
        letterTable[15] = new ArabicLetterForms((char)0x645, (char)0xfee2, (char)0xfee3, (char)0xfee4, (char)0xfee1);
        letterTable[16] = new ArabicLetterForms((char)0x646, (char)0xfee6, (char)0xfee7, (char)0xfee8, (char)0xfee5);
        letterTable[17] = new ArabicLetterForms((char)0x62a, (char)0xfe96, (char)0xfe97, (char)0xfe98, (char)0xfe95);
        letterTable[18] = new ArabicLetterForms((char)0x627, (char)0xfe8e, (char)0xfe8d, (char)0xfe8e, (char)0xfe8d);
        letterTable[19] = new ArabicLetterForms((char)0x644, (char)0xfede, (char)0xfedf, (char)0xfee0, (char)0xfedd);
        letterTable[20] = new ArabicLetterForms((char)0x628, (char)0xfe90, (char)0xfe91, (char)0xfe92, (char)0xfe8f);
        letterTable[21] = new ArabicLetterForms((char)0x64a, (char)0xfef2, (char)0xfef3, (char)0xfef4, (char)0xfef1);
        letterTable[22] = new ArabicLetterForms((char)0x633, (char)0xfeb2, (char)0xfeb3, (char)0xfeb4, (char)0xfeb1);
        letterTable[23] = new ArabicLetterForms((char)0x634, (char)0xfeb6, (char)0xfeb7, (char)0xfeb8, (char)0xfeb5);
        letterTable[24] = new ArabicLetterForms((char)0x638, (char)0xfec6, (char)0xfec7, (char)0xfec8, (char)0xfec5);
        letterTable[25] = new ArabicLetterForms((char)0x632, (char)0xfeb0, (char)0xfeaf, (char)0xfeb0, (char)0xfeaf);
        letterTable[26] = new ArabicLetterForms((char)0x648, (char)0xfeee, (char)0xfeed, (char)0xfeee, (char)0xfeed);
        // Three forms share one value here, so only a link to the preceding letter changes this
        // letter's output.
        letterTable[27] = new ArabicLetterForms((char)0x629, (char)0xfe94, (char)0xfe93, (char)0xfe93, (char)0xfe93);
        letterTable[28] = new ArabicLetterForms((char)0x649, (char)0xfef0, (char)0xfeef, (char)0xfef0, (char)0xfeef);
        letterTable[29] = new ArabicLetterForms((char)0x631, (char)0xfeae, (char)0xfead, (char)0xfeae, (char)0xfead);
        letterTable[30] = new ArabicLetterForms((char)0x624, (char)0xfe86, (char)0xfe85, (char)0xfe86, (char)0xfe85);
        // All four forms are equal, so this letter comes out the same whatever its neighbours are.
        letterTable[31] = new ArabicLetterForms((char)0x621, (char)0xfe80, (char)0xfe80, (char)0xfe80, (char)0xfe80);
        letterTable[32] = new ArabicLetterForms((char)0x626, (char)0xfe8a, (char)0xfe8b, (char)0xfe8c, (char)0xfe89);
        letterTable[33] = new ArabicLetterForms((char)0x623, (char)0xfe84, (char)0xfe83, (char)0xfe84, (char)0xfe83);
        letterTable[34] = new ArabicLetterForms((char)0x622, (char)0xfe82, (char)0xfe81, (char)0xfe82, (char)0xfe81);
        letterTable[35] = new ArabicLetterForms((char)0x625, (char)0xfe88, (char)0xfe87, (char)0xfe88, (char)0xfe87);
        letterTable[36] = new ArabicLetterForms((char)0x67e, (char)0xfb57, (char)0xfb58, (char)0xfb59, (char)0xfb56);
        letterTable[37] = new ArabicLetterForms((char)0x686, (char)0xfb7b, (char)0xfb7c, (char)0xfb7d, (char)0xfb7a);
        letterTable[38] = new ArabicLetterForms((char)0x698, (char)0xfb8b, (char)0xfb8a, (char)0xfb8b, (char)0xfb8a);
        letterTable[39] = new ArabicLetterForms((char)0x6a9, (char)0xfb8f, (char)0xfb90, (char)0xfb91, (char)0xfb8e);
        letterTable[40] = new ArabicLetterForms((char)0x6af, (char)0xfb93, (char)0xfb94, (char)0xfb95, (char)0xfb92);
        // initialForm and medialForm are the same values as in row 21, so these two rows differ
        // only in their final and isolated forms.
        letterTable[41] = new ArabicLetterForms((char)0x6cc, (char)0xfbfd, (char)0xfef3, (char)0xfef4, (char)0xfbfc);
        letterTable[42] = new ArabicLetterForms((char)0x6c0, (char)0xfba5, (char)0xfba4, (char)0xfba5, (char)0xfba4);

        // alternate mapping table; built but never used
        ArabicLetterForms[] different_alternate_forms = {
                new ArabicLetterForms((char)0x630, (char)0xb5, (char)0x82, (char)0xb5, (char)0x82),
                new ArabicLetterForms((char)0x62f, (char)0xb4, (char)0x81, (char)0xb4, (char)0x81),
                new ArabicLetterForms((char)0x62c, (char)0x9b, (char)0xb1, (char)0xf9, (char)0xbf),
                new ArabicLetterForms((char)0x62d, (char)0x9c, (char)0xb2, (char)0xfa, (char)0xc0),
                new ArabicLetterForms((char)0x62e, (char)0x9d, (char)0xb3, (char)0xfe, (char)0xc1),
                new ArabicLetterForms((char)0x647, (char)0xac, (char)0xe4, (char)0x93, (char)0xd5),
                new ArabicLetterForms((char)0x639, (char)0xc9, (char)0xd3, (char)0x8b, (char)0xa4),
                new ArabicLetterForms((char)0x63a, (char)0xca, (char)0xdd, (char)0x8c, (char)0xa5),
                new ArabicLetterForms((char)0x641, (char)0xa6, (char)0xde, (char)0x8d, (char)0xcc),
                new ArabicLetterForms((char)0x642, (char)0xa7, (char)0xdf, (char)0x8e, (char)0xce),
                new ArabicLetterForms((char)0x62b, (char)0xbd, (char)0xaf, (char)0xea, (char)0x99),
                new ArabicLetterForms((char)0x635, (char)0xc4, (char)0xc8, (char)0x87, (char)0xa0),
                new ArabicLetterForms((char)0x636, (char)0xc5, (char)0xcb, (char)0x88, (char)0xa1),
                new ArabicLetterForms((char)0x637, (char)0xc6, (char)0xcd, (char)0xcd, (char)0xa2),
                new ArabicLetterForms((char)0x643, (char)0xcf, (char)0xe0, (char)0x8f, (char)0xa8),
                new ArabicLetterForms((char)0x645, (char)0xd2, (char)0xe2, (char)0x91, (char)0xaa),
                new ArabicLetterForms((char)0x646, (char)0xd4, (char)0xe3, (char)0x92, (char)0xab),
                new ArabicLetterForms((char)0x62a, (char)0xbd, (char)0xaf, (char)0xea, (char)0x99),
                new ArabicLetterForms((char)0x627, (char)0xbb, (char)0x80, (char)0xbb, (char)0x80),
                new ArabicLetterForms((char)0x644, (char)0xd1, (char)0xe1, (char)0x90, (char)0xa9),
                new ArabicLetterForms((char)0x628, (char)0xbc, (char)0xae, (char)0xe9, (char)0x98),
                new ArabicLetterForms((char)0x64a, (char)0xdc, (char)0xe6, (char)0x95, (char)0xdc),
                new ArabicLetterForms((char)0x633, (char)0xc2, (char)0xb8, (char)0xb8, (char)0x9e),
                new ArabicLetterForms((char)0x634, (char)0xc3, (char)0xb9, (char)0xb9, (char)0x9f),
                new ArabicLetterForms((char)0x638, (char)0xc7, (char)0xcd, (char)0xcd, (char)0xc7),
                new ArabicLetterForms((char)0x632, (char)0xb7, (char)0xb7, (char)0xb7, (char)0xb7),
                new ArabicLetterForms((char)0x648, (char)0x94, (char)0x94, (char)0x94, (char)0x94),
                new ArabicLetterForms((char)0x629, (char)0xda, (char)0xda, (char)0xda, (char)0xda),
                new ArabicLetterForms((char)0x649, (char)0xdc, (char)0xe6, (char)0x95, (char)0xdc),
                new ArabicLetterForms((char)0x631, (char)0xb6, (char)0xb6, (char)0xb6, (char)0xb6),
                new ArabicLetterForms((char)0x624, (char)0xe7, (char)0xe7, (char)0xe7, (char)0xe7),
                new ArabicLetterForms((char)0x621, (char)0xba, (char)0xba, (char)0xba, (char)0xba),
                new ArabicLetterForms((char)0x626, (char)0xd7, (char)0xe8, (char)0x97, (char)0xd7),
                new ArabicLetterForms((char)0x623, (char)0x80, (char)0x80, (char)0x80, (char)0x80),
                new ArabicLetterForms((char)0x622, (char)0x80, (char)0x80, (char)0x80, (char)0x80),
                new ArabicLetterForms((char)0x625, (char)0x80, (char)0x80, (char)0x80, (char)0x80),
                new ArabicLetterForms((char)0x67e, (char)0xbc, (char)0xae, (char)0xe9, (char)0x98),
                new ArabicLetterForms((char)0x686, (char)0x9b, (char)0xb1, (char)0xf9, (char)0xbf),
                new ArabicLetterForms((char)0x698, (char)0xb7, (char)0xb7, (char)0xb7, (char)0xb7),
                new ArabicLetterForms((char)0x6a9, (char)0xcf, (char)0xe0, (char)0x8f, (char)0xa8),
                new ArabicLetterForms((char)0x6af, (char)0xcf, (char)0xe0, (char)0x8f, (char)0xa8),
                new ArabicLetterForms((char)0x6cc, (char)0xdc, (char)0xe6, (char)0x95, (char)0xdc),
                new ArabicLetterForms((char)0x6c0, (char)0xac, (char)0xe4, (char)0x93, (char)0xd5)
        };
    }


    /**
     * Returns "" for null input. Otherwise it returns a string with one output char per input
     * char, minus one char for each ligature substitution, after reordering.
     */
    public static final String shape(String input) {
        if (shapingEnabled) {

            if (input == null) {
                input = "";
            } else {
                char[] result = new char[input.length()];
                char[] original = input.toCharArray();
                for (int i = 0; i < input.length(); i++) {
                    char p = original[i];
                    // Only chars in 0x621..0x64A and the seven listed extra letters are shaped.
                    // Everything else, including digits, Latin text and the zero-width non-joiner,
                    // is copied as-is and is handled later by the replace and reorder steps.
                    boolean isArabicLetter = (p >= 0x621 && p <= 0x64A) || p == 'پ' || p == 'چ' || p == 'ژ' || p == 'ک' || p == 'گ' || p == 'ی' || p == '\u06c0';
                    if (!isArabicLetter) {
                        result[i] = original[i];
                        continue;
                    }

                    // This is a linear lookup, and pos ends at 43 when no row matches. Chars 0x63B
                    // through 0x640 pass the range check above but have no row, so they reach pos
                    // 43 and are copied unchanged.
                    int pos = 0;
                    while (pos < 43 && letterTable[pos].baseLetter != original[i]) {
                        pos++;
                    }
                    // The current letter counts as linked forward when it is not the last char and
                    // the next char either passes isJoiningLetter or appears in
                    // lettersWithoutJoin. A space, digit or letter in neither list leaves it
                    // unlinked. Whether the current letter can itself link forward is not checked
                    // here; its table row handles that. Example: in a two-letter string whose
                    // second char is in lettersWithoutJoin, index 0 takes this branch, finds the
                    // match and gets true.
                    boolean nextIsJoiningLetter = false;
                    if (i != (input.length() - 1) && !isJoiningLetter(original[i + 1])) {
                        char letterChar = original[i + 1];
                        // letters that join only to the preceding letter
                        char[] lettersWithoutJoin = {
                                'ا', 'أ', 'إ', 'آ', 'د', 'ذ', 'ر', 'ز', 'و', 'ؤ', 'ة', 'ى', 'ژ', 'ۀ'
                        };
                        boolean isNotJoining = false;
                        for (int j = 0; j < lettersWithoutJoin.length; j++) {
                            if (letterChar == lettersWithoutJoin[j]) {
                                isNotJoining = true;
                                break;
                            }
                        }
                        nextIsJoiningLetter = isNotJoining;
                    } else {
                        nextIsJoiningLetter = i != (input.length() - 1);
                    }
                    boolean prevIsJoiningLetter = false;
                    // Linked backward only when a previous char exists and passes isJoiningLetter.
                    // Letters found only in lettersWithoutJoin do not count, so the letter after
                    // one of them starts a new joined group.
                    prevIsJoiningLetter = !(i == 0 || !isJoiningLetter(original[i - 1]));
                    if (pos < 43) {
                        // Exactly one of the four checks holds for any pair of flags. Example: a
                        // letter between two letters that pass isJoiningLetter gets medialForm,
                        // and the last letter of that word, with only the previous flag true, gets
                        // finalForm.
                        if (prevIsJoiningLetter && nextIsJoiningLetter) {
                            result[i] = letterTable[pos].medialForm; // not first and not last
                        }
                        if (prevIsJoiningLetter && !nextIsJoiningLetter) {
                            result[i] = letterTable[pos].finalForm;// last
                        }
                        if (!prevIsJoiningLetter && nextIsJoiningLetter) {
                            result[i] = letterTable[pos].initialForm;// first
                        }
                        if (!prevIsJoiningLetter && !nextIsJoiningLetter) {
                            result[i] = letterTable[pos].isolatedForm;
                        }
                    } else {
                        // Reached only for chars that passed the range check but have no table
                        // row.
                        result[i] = original[i];
                    }
                }

                // At this point result holds exactly one char per input char, in input order.
                String output = "";
                for (int i = 0; i < result.length; i++) {
                    output += result[i];
                }

                // replace zero width non-joiner characters with spaces
                output = output.replace('\u200c', ' ');
                // This must run after shaping, because the searched pairs exist only in the shaped
                // text; run earlier, it would find nothing to replace.
                output = output.replace(lamAlefShort, lamAlefShortForm).replace(lamAlefHamza, lamAlefHamzaForm);
                // Reordering runs last, so it sees ligatures and spaces already in place; a space
                // from a non-joiner stays in whichever run it falls into.
                output = reorderSegments(output);
                input = output;
            }
        }
        return input;
    }

    /**
     * Tests whether a char links to the following letter. shape uses it for both neighbour flags,
     * and a char on this list makes its neighbours take joined forms whether or not it has its own
     * table row.
     */
    private static final boolean isJoiningLetter(char p) {
        char[] letters = {
                 'ج', 'ح', 'خ', 'ه', 'ع', 'غ', 'ف', 'ق', 'ث', 'ص', 'ض', 'ط', '\u0643', 'م', 'ن', 'ت', 'ل', 'ب', '\u064a', 'س', 'ش',
                 'ظ', 'پ', 'چ', 'ک', 'گ', 'ی', 'ئ'
        };
        boolean res = false;
        for (int j = 0; j < letters.length; j++) {
            if (p == letters[j]) {
                res = true;
                break;
            }
        }
        return res;
    }

    // reverses the order of runs of Latin/digit text and Arabic text
    private static final String reorderSegments(String output) {
        // Runs keep their internal char order and only their sequence is reversed. Example: "ab
        // xy" with x and y at or above 0x621 puts "ab " in the first run, then x opens a new run
        // and flushes it, y extends that run, and the final flush gives "xyab ".
        String reorderedChars = "";
        String latinNumsChars = "";
        char[] segmentsArray = output.toCharArray();

        boolean isBiDi = false;
        for (int i = 0; i < segmentsArray.length; i++) {
            char ch = segmentsArray[i];
            // Covers 'A' (65) to 'z' (122), which also takes in the six symbols between 'Z' and
            // 'a'. The non-short-circuit & and | give the same result as && and || here.
            boolean latinCharacter = ch >= 65 & ch <= 122;
            // A Latin letter, digit or '!' starts a new run only while a non-Latin run is open.
            // Prepending the finished run is what reverses the order of the runs.
            if ((latinCharacter | Character.isDigit(ch) | ch == '!') && !isBiDi) {
                reorderedChars = latinNumsChars + reorderedChars;
                latinNumsChars = "" + segmentsArray[i];
                isBiDi = true;
            } else if (segmentsArray[i] >= 0x621 && isBiDi) {
                reorderedChars = latinNumsChars + reorderedChars;
                latinNumsChars = "" + segmentsArray[i];
                isBiDi = false;

            } else {
                latinNumsChars += segmentsArray[i];
            }
        }
        // Flushes the last open run to the front; for an empty input both strings stay empty and
        // "" is returned.
        reorderedChars = latinNumsChars + reorderedChars;

        return reorderedChars;
    }
}
