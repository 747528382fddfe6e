/*
 * Draws placeholder card art with Java2D, turns it into the sprite, font, string and sound
 * formats, and writes the packs gfx, txt and snd to src/main/assets. Each sheet is drawn into ARGB
 * images, quantised by Sheet.image to the nearest entry of the sheet's first palette, run-length
 * coded by rle and laid out by Sheet.bytes. pack then puts several such byte arrays behind an
 * offset table. The static font bold is read by every text-drawing helper, so main must load it
 * before building any sheet. Every multi-byte number goes through le, least significant byte
 * first.
 */
import java.awt.*;
import java.awt.geom.*;
import java.awt.image.BufferedImage;
import java.io.*;
import java.util.*;
import java.util.List;

/**
 * Makes the card game's placeholder data in src/main/assets: the pack "gfx" (sprite sheets 16,
 * 23, 24, 25, a large and a small font and their char map), "txt" (the string table) and "snd"
 * (one short tone per sound). Formats as GLLib and BitmapFont read them. Cards are solid shapes:
 * the four colours, dimmed copies, backs, and the card type drawn in DejaVu Sans Bold.
 * Run from the repository root: java tools/MakeGameData.java
 */
public class MakeGameData {
    /**
     * Cards are W×H pixels, 64×96; side backs swap the two to 96×64. COL[0] is black and
     * COL[1]-COL[4] are the four card colours.
     */
    static final int W = 64, H = 96, K = 0x000000, WH = 0xFFFFFF, BACK = 0x3A2A6A;
    static final int[] COL = { 0x000000, 0xD82020, 0xF0C010, 0x20A040, 0x2060D0 };
    /**
     * Both arrays are indexed by card type 0-14: types 0-9 are digits, and types 10-14 also get a
     * word under the large label.
     */
    static final String[] BIG = { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "\u21C4", "\u2298", "+2", "W", "+4" };
    static final String[] WORD = { null, null, null, null, null, null, null, null, null, null, "REVERSE", "SKIP", "DRAW 2", "WILD", "WILD +4" };
    /**
     * Null until main loads it; text, font and the card drawers all use it.
     */
    static Font bold;

    /**
     * Blends each of the three 8-bit channels on its own, so t=0 gives a and t=1 gives b; alpha
     * bits are dropped. Example dim(0xD82020): red 216·0.4+112·0.6=153.6 rounds to 0x9A, and green
     * and blue 32·0.4+112·0.6=80 give 0x50, so the result is 0x9A5050.
     */
    static int mix(int a, int b, double t) {
        int r = 0;
        for (int s = 0; s < 24; s += 8) {
            r |= (int) Math.round(((a >> s) & 255) * (1 - t) + ((b >> s) & 255) * t) << s;
        }
        return r;
    }

    static int dim(int c) {
        return mix(c, 0x707070, 0.6);
    }

    /** Palette: transparent, the bases, then every pair of bases blended at 1/3 and 2/3. */
    static int[] palette(int... bases) {
        // Index 0 stays 0, fully transparent; the other entries are made opaque. n bases give
        // 1+n+n(n−1)=1+n² entries, so palette(c, WH, K) has 10.
        List<Integer> p = new ArrayList<>(List.of(0));
        for (int b : bases) p.add(0xFF000000 | b);
        for (int i = 0; i < bases.length; i++)
            for (int j = i + 1; j < bases.length; j++)
                for (int k = 1; k < 3; k++) p.add(0xFF000000 | mix(bases[i], bases[j], k / 3.0));
        return p.stream().mapToInt(Integer::intValue).toArray();
    }

    static BufferedImage image(int w, int h) {
        return new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
    }

    static Graphics2D g(BufferedImage im) {
        Graphics2D g = im.createGraphics();
        // Antialiased edges leave in-between colours, which the quantiser maps onto the palette's
        // 1/3 and 2/3 blends.
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        return g;
    }

    static void text(Graphics2D g, String s, float size, int color, double cx, double cy) {
        g.setFont(bold.deriveFont(size));
        g.setColor(new Color(color));
        FontMetrics m = g.getFontMetrics();
        // Centres the string on (cx, cy): x moves back half the width, and the baseline sits
        // (ascent−descent)/2 below cy.
        g.drawString(s, (float) (cx - m.stringWidth(s) / 2.0), (float) (cy + (m.getAscent() - m.getDescent()) / 2.0));
    }

    static Graphics2D cardBase(BufferedImage im, int fill) {
        Graphics2D g = g(im);
        int w = im.getWidth(), h = im.getHeight();
        g.setColor(new Color(K));
        // The black rounded rectangle under a fill inset by 3 px leaves a 3-pixel black border;
        // the Graphics is returned for drawing on top.
        g.fill(new RoundRectangle2D.Double(0, 0, w, h, 12, 12));
        g.setColor(new Color(fill));
        g.fill(new RoundRectangle2D.Double(3, 3, w - 6, h - 6, 9, 9));
        return g;
    }

    /** A coloured face: the colour, a white oval, the type large in black, small in the corner. */
    static BufferedImage face(int type, int c, int k, int w) {
        BufferedImage im = image(W, H);
        Graphics2D g = cardBase(im, c);
        g.setColor(new Color(w));
        g.fill(new Ellipse2D.Double(8, 16, W - 16, H - 32));
        // Digits are drawn at 38 pt and labels at 26. When a word follows, the label moves 6 px up
        // and the word goes 16 px below the centre.
        text(g, BIG[type], type < 10 ? 38 : 26, k, W / 2.0, WORD[type] == null ? H / 2.0 : H / 2.0 - 6);
        if (WORD[type] != null) text(g, WORD[type], 8, k, W / 2.0, H / 2.0 + 16);
        text(g, BIG[type], 12, k, 11, 12);
        return im;
    }

    /** An uncoloured wild: black with the four colours in the oval and the type on white. */
    static BufferedImage wild(int type, boolean dimmed) {
        BufferedImage im = image(W, H);
        Graphics2D g = cardBase(im, dimmed ? dim(K) : K);
        Shape oval = new Ellipse2D.Double(8, 16, W - 16, H - 32);
        // The clip keeps the four colour quarters inside the oval.
        g.setClip(oval);
        for (int q = 0; q < 4; q++) {
            g.setColor(new Color(dimmed ? dim(COL[q + 1]) : COL[q + 1]));
            // q%2 picks the left or right half and q/2 the top or bottom: q=1 fills the top-right
            // quarter with COL[2], q=2 the bottom-left with COL[3].
            g.fillRect(q % 2 * W / 2, q / 2 * H / 2, W / 2, H / 2);
        }
        g.setClip(null);
        int w = dimmed ? dim(WH) : WH;
        g.setColor(new Color(w));
        g.fill(new Ellipse2D.Double(W / 2.0 - 16, H / 2.0 - 16, 32, 32));
        text(g, BIG[type], 20, dimmed ? dim(K) : K, W / 2.0, H / 2.0);
        text(g, BIG[type], 12, w, 11, 12);
        return im;
    }

    /**
     * Width and height are parameters so the same drawing serves an upright (W, H) back and a side
     * (H, W) back; the ring is inset 10 px.
     */
    static BufferedImage back(int w, int h, int fill) {
        BufferedImage im = image(w, h);
        Graphics2D g = cardBase(im, fill);
        g.setColor(new Color(WH));
        g.setStroke(new BasicStroke(3));
        g.draw(new Ellipse2D.Double(10, 10, w - 20, h - 20));
        return im;
    }

    /** One sprite sheet in BitmapFont's format: modules, tiles, frames, steps, anims, pixels. */
    static class Sheet {
        /**
         * The module records are written in order, with one pixels entry for each module, so a
         * module's index is its pixels index. Tiles point at modules, frames at a run of tiles,
         * and anims at a run of steps.
         */
        ByteArrayOutputStream modules = new ByteArrayOutputStream();
        List<byte[]> pixels = new ArrayList<>();
        List<int[]> tiles = new ArrayList<>(), frames = new ArrayList<>(), steps = new ArrayList<>(), anims = new ArrayList<>();
        int[][] palettes = {};
        /**
         * When set, tile offsets and frame sizes take 2 bytes instead of 1.
         */
        boolean wide;

        /**
         * Writes module kind 0 with a one-byte width and height, so images wider or taller than
         * 255 px do not fit. Quantises against palettes[0] only, so palettes must be set first.
         */
        int image(BufferedImage im) {
            modules.write(0);
            size(im.getWidth(), im.getHeight());
            int[] pal = palettes[0];
            List<Integer> idx = new ArrayList<>();
            for (int y = 0; y < im.getHeight(); y++)
                for (int x = 0; x < im.getWidth(); x++) {
                    int argb = im.getRGB(x, y), best = 0;
                    // Pixels with alpha under 128 keep index 0. The rest take the entry from 1 up
                    // with the least sum of channel differences; because the comparison is strict,
                    // ties go to the lower index.
                    if ((argb >>> 24) >= 128)
                        for (int i = 1, d = Integer.MAX_VALUE; i < pal.length; i++) {
                            int e = 0;
                            for (int s = 0; s < 24; s += 8) e += Math.abs(((argb >> s) & 255) - ((pal[i] >> s) & 255));
                            if (e < d) { d = e; best = i; }
                        }
                    idx.add(best);
                }
            pixels.add(rle(idx));
            return pixels.size() - 1;
        }

        /**
         * Shape modules carry a 4-byte ARGB value, the size and each extra as 2 bytes. The empty
         * pixel entry keeps module indexes and pixels in step.
         */
        int shape(int kind, int argb, int w, int h, int... extra) {
            modules.write(kind);
            le(modules, argb, 4);
            size(w, h);
            for (int e : extra) le(modules, e, 2);
            pixels.add(new byte[0]);
            return pixels.size() - 1;
        }

        void size(int w, int h) {
            modules.write(w);
            modules.write(h);
        }

        /** A frame from (module, x, y) triples; returns its index. */
        int frame(int w, int h, int... t) {
            // Stores {tile count, first tile index, w, h}; the tiles are appended together, so
            // frame(124, 8, plate, -62, 0, edge, -62, 0) has two tiles.
            frames.add(new int[] { t.length / 3, tiles.size(), w, h });
            for (int i = 0; i < t.length; i += 3) tiles.add(new int[] { t[i], t[i + 1], t[i + 2] });
            return frames.size() - 1;
        }

        /** An anim from (frame, duration) pairs. */
        void anim(int... s) {
            anims.add(new int[] { s.length / 2, steps.size() });
            for (int i = 0; i < s.length; i += 2) steps.add(new int[] { s[i], s[i + 1] });
        }

        byte[] bytes() {
            ByteArrayOutputStream o = new ByteArrayOutputStream();
            int n = wide ? 2 : 1;
            le(o, 0xDF03, 2);
            // The flag bits are set when palettes exist and when the sheet is wide.
            le(o, (palettes.length > 0 ? 0x01000000 : 0) | (wide ? 0x400 : 0), 4);
            le(o, pixels.size(), 2);
            o.writeBytes(modules.toByteArray());
            le(o, tiles.size(), 2);
            // Tile record: module byte, x and y at n bytes each, then a zero byte.
            for (int[] t : tiles) { o.write(t[0]); le(o, t[1], n); le(o, t[2], n); o.write(0); }
            le(o, frames.size(), 2);
            for (int[] f : frames) { o.write(f[0]); o.write(0); le(o, f[1], 2); }
            // After the frame headers, each frame gets a rectangle 0, 0, w, h at n bytes per
            // value.
            for (int[] f : frames) { le(o, 0, n); le(o, 0, n); le(o, f[2], n); le(o, f[3], n); }
            le(o, steps.size(), 2);
            for (int[] s : steps) { o.write(s[0]); o.write(s[1]); o.write(0); o.write(0); o.write(0); }
            le(o, anims.size(), 2);
            for (int[] a : anims) { o.write(a[0]); o.write(0); le(o, a[1], 2); }
            if (palettes.length > 0) {
                le(o, 0x8888, 2);
                o.write(palettes.length);
                // Stores a single colour count from palettes[0], so all palettes must have that
                // length; the & 255 makes counts above 255 wrap.
                o.write(palettes[0].length & 255);
                for (int[] p : palettes) for (int c : p) le(o, c, 4);
                le(o, 0x27F1, 2);
                for (byte[] p : pixels) { le(o, p.length, 2); o.writeBytes(p); }
            }
            return o.toByteArray();
        }
    }

    /** Pixel format 0x27F1: 0x80+n then an index is a run of n; a byte below 0x80 is one index. */
    static byte[] rle(List<Integer> idx) {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        for (int i = 0; i < idx.size(); ) {
            // Runs stop at 127 so 0x80+n stays within a byte. An index of 128 or more can't be
            // written alone and becomes a run of 1. Example [3,3,3,200,5] gives 83 03 81 C8 05.
            int v = idx.get(i), n = 1;
            while (i + n < idx.size() && idx.get(i + n) == v && n < 127) n++;
            if (n == 1 && v < 128) o.write(v);
            else { o.write(0x80 + n); o.write(v); }
            i += n;
        }
        return o.toByteArray();
    }

    static void le(ByteArrayOutputStream o, int v, int n) {
        // Writes the n low bytes of v; a negative value gives two's complement bytes, so −76 over
        // 2 bytes is B4 FF.
        for (int i = 0; i < n; i++) o.write(v >> (8 * i));
    }

    /** Card faces (sheet 24): one module, frame and anim per type; palettes 0-3 colours, 4-7 dimmed. */
    static byte[] faces() {
        Sheet s = new Sheet();
        s.palettes = new int[8][];
        for (int p = 0; p < 8; p++) {
            // p%4+1 walks COL[1]-COL[4] twice: palettes 0-3 are the plain colours and 4-7 the
            // dimmed ones.
            int c = COL[p % 4 + 1];
            s.palettes[p] = p < 4 ? palette(c, WH, K) : palette(dim(c), dim(WH), dim(K));
        }
        // Every face is drawn once as COL[1], K and WH. In palette(c, WH, K) those land at indexes
        // 1, 3 and 2, with the blends in fixed places, so choosing palette p recolours the same
        // pixels, edges included.
        for (int t = 0; t < 15; t++) s.anim(s.frame(W, H, s.image(face(t, COL[1], K, WH)), 0, 0), 1);
        return s.bytes();
    }

    /** Sheet 23: wild faces (anims 0-3), the stock back (4, drawn left of the pile), the hand backs (5-8) and back moves (9-14). */
    static byte[] backs() {
        Sheet s = new Sheet();
        // Wide because the stock back's tile sits at x=280, which is past a one-byte offset.
        s.wide = true;
        // One palette for every colour this sheet draws: 13 bases, giving 1+13²=170 entries, so
        // rle also writes indexes of 128 and up.
        List<Integer> bases = new ArrayList<>(List.of(K, WH, BACK, dim(K), dim(WH)));
        for (int c = 1; c < 5; c++) { bases.add(COL[c]); bases.add(dim(COL[c])); }
        s.palettes = new int[][] { palette(bases.stream().mapToInt(Integer::intValue).toArray()) };
        int up = s.image(back(W, H, BACK)), wild = s.image(wild(13, false)), four = s.image(wild(14, false));
        int dimWild = s.image(wild(13, true)), dimFour = s.image(wild(14, true)), side = s.image(back(H, W, BACK));
        for (int m : new int[] { wild, four, dimWild, dimFour }) s.anim(s.frame(W, H, m, 0, 0), 1);
        // Anim 4, whose one tile is placed at (280, −76).
        s.anim(s.frame(W, H, up, 280, -76), 1);
        // left and right are separate frames with the same content, so anims can refer to them
        // apart.
        int bottom = s.frame(W, H, up, 0, 0), left = s.frame(H, W, side, 0, 0), right = s.frame(H, W, side, 0, 0);
        // Anims 5-14 use these frames in this order.
        for (int f : new int[] { bottom, left, bottom, right, bottom, right, left, right, bottom, left }) s.anim(f, 1);
        return s.bytes();
    }

    /** Sheet 25: card moves; anims 0-14 flip a back to the played colour, 15-29 show a back. */
    static byte[] moves() {
        Sheet s = new Sheet();
        s.palettes = new int[][] { palette(K, WH, BACK, COL[1], COL[2], COL[3], COL[4]) };
        int up = s.frame(W, H, s.image(back(W, H, BACK)), 0, 0), side = s.frame(H, W, s.image(back(H, W, BACK)), 0, 0);
        int[] blank = new int[5];
        // blank[v] is a back filled with COL[v]; v=0 is black.
        for (int v = 0; v < 5; v++) blank[v] = s.frame(W, H, s.image(back(W, H, COL[v])), 0, 0);
        for (int a = 0; a < 30; a++) {
            // Anims 0-14 have two steps: the upright back when a%3==1, otherwise the side back,
            // then blank[a/3]. Example: a=7 gives up, then blank[2].
            if (a < 15) s.anim(a % 3 == 1 ? up : side, 1, blank[a / 3], 1);
            else s.anim(up, 1);
        }
        return s.bytes();
    }

    /** Sheet 16: seat plates (frames 0, 1), the last-card bubble, a particle dot, colour marks 4-7, direction arrows 8-9. */
    static byte[] ui() {
        Sheet s = new Sheet();
        s.palettes = new int[][] { palette(K, WH, 0xFFE040) };
        int plate = s.shape(254, 0xFF143C24, 124, 22), lit = s.shape(254, 0xFF2C6040, 124, 22);
        int edge = s.shape(255, 0xFFC8C8C8, 124, 22), litEdge = s.shape(255, 0xFFFFD800, 124, 22);
        BufferedImage bubble = image(120, 28);
        Graphics2D g = g(bubble);
        g.setColor(new Color(K));
        g.fill(new RoundRectangle2D.Double(0, 0, 120, 28, 14, 14));
        g.setColor(new Color(0xFFE040));
        g.fill(new RoundRectangle2D.Double(2, 2, 116, 24, 12, 12));
        text(g, "LAST CARD!", 14, K, 60, 14);
        // Module order: plate 0, lit 1, edge 2, litEdge 3, bubble 4, dot 5, ring 6. Frames then
        // follow: 0-1 plates, 2 bubble, 3 dot, 4-7 marks, 8-9 arrows.
        int bub = s.image(bubble), dot = s.shape(254, 0xFFFFFFFF, 3, 3), ring = s.shape(252, 0xFFFFFFFF, 24, 24, 0, 360);
        s.frame(124, 8, plate, -62, 0, edge, -62, 0);
        s.frame(124, 8, lit, -62, 0, litEdge, -62, 0);
        s.frame(120, 28, bub, -60, -32);
        s.frame(3, 3, dot, -1, -1);
        // Each colour mark is a kind-251 shape in that colour followed by the shared ring, both at
        // the origin.
        for (int c = 1; c < 5; c++) s.frame(24, 24, s.shape(251, 0xFF000000 | COL[c], 24, 24, 0, 360), 0, 0, ring, 0, 0);
        for (String arrow : new String[] { "\u21BB", "\u21BA" }) {
            BufferedImage im = image(26, 26);
            text(g(im), arrow, 24, WH, 13, 13);
            s.frame(26, 26, s.image(im), 0, 0);
        }
        // Anim 0 holds the bubble frame for 25; anims 1-3 show frames 0, 1 and 3.
        s.anim(2, 25);
        s.anim(0, 1);
        s.anim(1, 1);
        s.anim(3, 1);
        return s.bytes();
    }

    /**
     * A font: frame 0 holds ascent, descent and leading as tile offsets, frame 1 is the unknown
     * character, frames 2-96 are codes 32-126. Each char frame is a marker tile whose x is the
     * advance, then the glyph. Palettes 0-3: white, yellow, black, grey, 8 alpha levels each.
     */
    static byte[] font(float size) {
        Sheet s = new Sheet();
        int[] colors = { 0xFFFFFF, 0xFFE040, 0x000000, 0xB0B0B0 };
        s.palettes = new int[4][8];
        // Palette entry i has alpha i·255/7: i=1 gives 36 and i=7 is opaque. Index 0 stays
        // transparent.
        for (int p = 0; p < 4; p++) for (int i = 1; i < 8; i++) s.palettes[p][i] = (i * 255 / 7) << 24 | colors[p];
        int marker = 0;
        // Module 0 is an empty kind-253 module; tiles that name it carry only numbers in their
        // offsets.
        s.modules.write(253);
        s.size(0, 0);
        s.pixels.add(new byte[0]);
        Font f = bold.deriveFont(size);
        FontMetrics m = g(image(1, 1)).getFontMetrics(f);
        int asc = m.getAscent(), desc = m.getDescent();
        // Leading is set to 2: the third tile's y is desc+2.
        s.frame(0, 0, marker, 0, -asc, marker, 0, desc, marker, 0, desc + 2);
        // i=−1 draws '?' as frame 1, and i 0-94 draw codes 32-126 as frames 2-96.
        for (int i = -1; i < 95; i++) {
            int c = i < 0 ? '?' : 32 + i;
            int adv = m.charWidth(c);
            // 2 px of padding on each side keeps overhanging strokes from being cut; the baseline
            // is y=asc.
            BufferedImage im = image(adv + 4, asc + desc);
            Graphics2D g = g(im);
            g.setFont(f);
            g.setColor(Color.WHITE);
            g.drawString(String.valueOf((char) c), 2, asc);
            int x0 = im.getWidth(), y0 = im.getHeight(), x1 = -1, y1 = -1;
            for (int y = 0; y < im.getHeight(); y++)
                for (int x = 0; x < im.getWidth(); x++)
                    if ((im.getRGB(x, y) >>> 24) > 18) { x0 = Math.min(x0, x); y0 = Math.min(y0, y); x1 = Math.max(x1, x); y1 = Math.max(y1, y); }
            // A blank glyph, such as the space, gets only its advance marker.
            if (x1 < 0) { s.frame(0, 0, marker, adv, 0); continue; }
            List<Integer> idx = new ArrayList<>();
            // Scales alpha to the 8 palette levels with rounding: 255 gives 7 and 128 gives
            // (896+127)/255=4.
            for (int y = y0; y <= y1; y++) for (int x = x0; x <= x1; x++) idx.add(((im.getRGB(x, y) >>> 24) * 7 + 127) / 255);
            s.modules.write(0);
            s.size(x1 - x0 + 1, y1 - y0 + 1);
            s.pixels.add(rle(idx));
            // The glyph tile is placed relative to the pen and the baseline: x0−2 undoes the
            // padding, and y0−asc lifts the crop to the baseline.
            s.frame(0, 0, marker, adv, 0, s.pixels.size() - 1, x0 - 2, y0 - asc);
        }
        return s.bytes();
    }

    /** The char map for BitmapFont.buildCharMap: 97 buckets of (code, frame); codes 32-126 fall in distinct buckets. */
    static byte[] charMap() {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        o.write(0x19);
        le(o, 1 + 2 * 97, 2);
        le(o, 97, 2);
        for (int b = 0; b < 97; b++) {
            // Bucket b holds code b+97 for b<30 (97-126) and code b for b≥32 (32-96). Buckets 30
            // and 31 are empty, written as 0xFFFF and pointing at frame 1. The frame is code−30,
            // so 'a' (97) is in bucket 0 with frame 67.
            int code = b < 30 ? b + 97 : b >= 32 ? b : -1;
            le(o, code, 2);
            le(o, code < 0 ? 1 : code - 30, 2);
        }
        return o.toByteArray();
    }

    static byte[] strings(String... s) throws IOException {
        ByteArrayOutputStream data = new ByteArrayOutputStream(), o = new ByteArrayOutputStream();
        le(o, s.length, 4);
        // Layout: a count, then each string's end offset into the data, then the UTF-8 bytes with
        // no terminators. Example "You", "CPU 1" gives 2, 3, 8.
        for (String t : s) { data.write(t.getBytes("UTF-8")); le(o, data.size(), 4); }
        o.writeBytes(data.toByteArray());
        return o.toByteArray();
    }

    /** A short 8 kHz 8-bit WAV tone sliding from f0 to f1 Hz. */
    static byte[] tone(double f0, double f1, int ms) {
        // At 8000 samples a second, one ms is 8 samples, so 80 ms gives 640.
        int n = 8 * ms;
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        o.writeBytes("RIFF".getBytes());
        le(o, 36 + n, 4);
        o.writeBytes("WAVEfmt ".getBytes());
        // A 16-byte fmt chunk: PCM, mono, 8000 Hz, 8000 bytes a second, 1-byte blocks, 8 bits.
        le(o, 16, 4); le(o, 1, 2); le(o, 1, 2); le(o, 8000, 4); le(o, 8000, 4); le(o, 1, 2); le(o, 8, 2);
        o.writeBytes("data".getBytes());
        le(o, n, 4);
        double phase = 0;
        for (int i = 0; i < n; i++) {
            // Adding up the swept frequency each sample keeps the sweep free of phase jumps.
            phase += 2 * Math.PI * (f0 + (f1 - f0) * i / n) / 8000;
            // Unsigned 8-bit samples centred on 128 with amplitude 90, fading to silence by the
            // end, so every value lies in 38-218.
            o.write(128 + (int) (90 * Math.sin(phase) * (1 - (double) i / n)));
        }
        return o.toByteArray();
    }

    /** Pack: u16 entry count, u16 sub-pack count 1, u16 start 0, count+1 u32 offsets, then [type][payload] entries. */
    static void pack(String name, byte[]... entries) throws IOException {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        le(o, entries.length, 2);
        le(o, 1, 2);
        le(o, 0, 2);
        // The first entry starts after the 6-byte header and count+1 offsets; each entry takes a
        // type byte plus its payload. For gfx's 7 entries that is 6+32=38.
        int off = 6 + 4 * (entries.length + 1);
        for (byte[] e : entries) { le(o, off, 4); off += e.length + 1; }
        le(o, off, 4);
        for (byte[] e : entries) { o.write(0); o.writeBytes(e); }
        try (FileOutputStream f = new FileOutputStream("src/main/assets/" + name)) { o.writeTo(f); }
    }

    public static void main(String[] args) throws Exception {
        // Headless mode lets the AWT drawing run without a display.
        System.setProperty("java.awt.headless", "true");
        bold = Font.createFont(Font.TRUETYPE_FONT, new File("/usr/share/fonts/truetype/dejavu/DejaVuSans-Bold.ttf"));
        new File("src/main/assets").mkdirs();
        // An entry's position in the pack is its index, so this order must not change.
        pack("gfx", ui(), backs(), faces(), moves(), font(20), font(13), charMap());
        pack("txt", strings("You", "CPU 1", "CPU 2", "CPU 3", "Your turn",
            "LEFT/RIGHT select   FIRE play   UP last card", "No match: DOWN draws a card", "FIRE plays the drawn card, DOWN passes",
            "Choose a colour: LEFT/RIGHT, then FIRE", " won the round!"));
        pack("snd", tone(660, 660, 80), tone(440, 330, 80), tone(880, 990, 150), tone(523, 784, 300));
    }
}
