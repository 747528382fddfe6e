import java.awt.*;
import java.awt.geom.*;
import java.awt.image.BufferedImage;
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.List;
import javax.imageio.ImageIO;

/**
 * Makes the promotion screens' placeholder data src/main/assets/dataIGP_800x480 in the chunk format
 * IGP reads: u16 count and count u32 offsets (little-endian), then the chunks. Chunk 0 the header
 * (languages, image counts, layout, the promoted and the free games with their image indexes),
 * 1 the strings of each language, 2 the list's images (row background, welcome mask, the "more
 * games" label per language, the "more games" banner and its pressed look), 3 the promoted game's
 * images (list splash, icon, screenshot), 4 the free game's. Images are PNGs, one solid shape each.
 * Run from the repository root: java tools/MakeIgpData.java
 */
public class MakeIgpData {
    static final String[] LANGS = { "EN", "SP_LATAM" };
    static final String PROMO = "TILE", FREE = "KART";
    static final String[][] STRINGS = {
        { "BUY NOW", "FREE", "MORE GAMES", "OK", "CANCEL", "The download could not start.",
          "Open the game page in the browser?", "TOUCH HERE TO DOWNLOAD FOR FREE", "Note:",
          "this download uses your mobile network; your operator may charge for the data.", "FREE",
          "Price:", "Size:", "Download now", "Resume", "Cancel download", "The download is paused.",
          "The download failed.", "Please try again later.", "No network connection.",
          "", "", "", "", "", "TILE QUEST", "KART RUSH" },
        { "COMPRAR", "GRATIS", "MÁS JUEGOS", "OK", "CANCELAR", "La descarga no pudo empezar.",
          "¿Abrir la página del juego en el navegador?", "TOCA AQUÍ PARA DESCARGAR GRATIS", "Nota:",
          "esta descarga usa tu red móvil; tu operador puede cobrar los datos.", "GRATIS",
          "Precio:", "Tamaño:", "Descargar ahora", "Seguir", "Cancelar descarga", "La descarga está en pausa.",
          "La descarga falló.", "Inténtalo más tarde.", "Sin conexión de red.",
          "", "", "", "", "", "TILE QUEST", "KART RUSH" } };
    static Font bold;

    static void le(ByteArrayOutputStream o, int v, int n) {
        for (int i = 0; i < n; i++) o.write(v >> (8 * i));
    }

    static void str(ByteArrayOutputStream o, String s) {
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        le(o, b.length, 2);
        o.writeBytes(b);
    }

    static void strs(ByteArrayOutputStream o, String... s) {
        le(o, s.length, 2);
        for (String x : s) str(o, x);
    }

    static byte[] header() {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        le(o, 1, 2);
        strs(o, LANGS);
        // Five empty strings.
        for (int i = 0; i < 5; i++) str(o, "");
        le(o, 2, 2);                  // row background, welcome mask
        le(o, LANGS.length + 2, 2);   // "more games" label per language, banner, banner pressed
        le(o, 0, 2);                  // no French asset
        str(o, "");
        str(o, "800x480");
        le(o, 0, 2);
        le(o, 0, 2);                  // no welcome page
        // Each game is written as a one-string list, followed by its frame count and one index per
        // language for the icon and for the frame.
        for (String game : new String[] { PROMO, FREE }) {
            strs(o, game);
            le(o, 1, 2);              // one screenshot frame
            for (String l : LANGS) le(o, 0, 2);   // icon index per language
            for (String l : LANGS) le(o, 0, 2);   // frame index per language
        }
        return o.toByteArray();
    }

    static byte[] strings() {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        for (String[] lang : STRINGS) {
            ByteArrayOutputStream text = new ByteArrayOutputStream(), ends = new ByteArrayOutputStream();
            for (int i = 0; i < lang.length; i++) {
                text.writeBytes(lang[i].getBytes(StandardCharsets.UTF_8));
                // The last string's end equals the text size, so it is left out: 27 strings write
                // 26 ends.
                if (i < lang.length - 1) le(ends, text.size(), 2);
            }
            // the block's length counts its own two bytes (IGP skips a language by adding it to the
            // position of the length itself)
            le(o, 2 + 2 + text.size() + 4 + ends.size(), 2);
            // Each field is a u16, so a language's text must stay under 65536 bytes.
            le(o, text.size(), 2);
            o.writeBytes(text.toByteArray());
            le(o, 0, 2);
            // Both languages must list the same 27 strings in the same order, since a string is
            // found by its index.
            le(o, lang.length, 2);
            o.writeBytes(ends.toByteArray());
        }
        return o.toByteArray();
    }

    /** One image: a solid shape of the colour on a clear ground, with a word in white if given. */
    static byte[] png(int w, int h, int color, boolean oval, String word, float size) throws IOException {
        BufferedImage im = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = im.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        // The alpha comes from the colour itself, so 0x00000000 leaves only the word on a clear
        // ground.
        g.setColor(new Color(color, true));
        g.fill(oval ? new Ellipse2D.Double(0, 0, w, h) : new RoundRectangle2D.Double(0, 0, w, h, 16, 16));
        if (word != null) {
            g.setFont(bold.deriveFont(size));
            g.setColor(Color.WHITE);
            FontMetrics m = g.getFontMetrics();
            String[] lines = word.split("\n");
            for (int i = 0; i < lines.length; i++) {
                // Line i is offset from the centre by (i - (n-1)/2) line heights; two lines sit
                // half a line above and half a line below it.
                float y = h / 2f + (i - (lines.length - 1) / 2f) * m.getHeight() + (m.getAscent() - m.getDescent()) / 2f;
                g.drawString(lines[i], (w - m.stringWidth(lines[i])) / 2f, y);
            }
        }
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        ImageIO.write(im, "png", o);
        // The length prefix is a u16, and le would drop the high bits, so a larger image stops the
        // run instead.
        if (o.size() > 65535) throw new IllegalStateException("image over 65535 bytes: " + word);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        le(out, o.size(), 2);
        out.writeBytes(o.toByteArray());
        return out.toByteArray();
    }

    static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        for (byte[] p : parts) o.writeBytes(p);
        return o.toByteArray();
    }

    /** A game's images: list splash with its name, icon, screenshot frame. */
    static byte[] game(String name, int color, String kind) throws IOException {
        // The order splash, icon, screenshot fixes the images' indexes within chunks 3 and 4.
        return concat(png(200, 120, color, false, name.replace(' ', '\n'), 26),
            png(110, 110, color, true, kind, 22),
            png(560, 315, color, false, name + "\nscreenshot", 34));
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("java.awt.headless", "true");
        bold = Font.createFont(Font.TRUETYPE_FONT, new File("/usr/share/fonts/truetype/dejavu/DejaVuSans-Bold.ttf"));
        // The chunk order fixes the chunk numbers 0-4. The "more games" labels follow LANGS, so EN
        // comes before SP_LATAM.
        List<byte[]> chunks = List.of(header(), strings(),
            concat(png(540, 150, 0xFF1E3A5F, false, null, 0), png(64, 64, 0xFF808080, true, null, 0),
                png(220, 60, 0x00000000, false, "MORE GAMES", 24), png(220, 60, 0x00000000, false, "MÁS JUEGOS", 24),
                png(230, 230, 0xFF7A3FA0, false, null, 0), png(230, 230, 0xFFB060E0, false, null, 0)),
            game("TILE QUEST", 0xFFE07020, "BUY"), game("KART RUSH", 0xFF20A060, "FREE"));
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        // The count includes the end offset: 5 chunks write 6 offsets.
        le(o, chunks.size() + 1, 2);
        int at = 0;
        // Unlike the game packs, offsets count from the end of the offset table, so the first
        // chunk is at 0.
        for (byte[] c : chunks) { le(o, at, 4); at += c.length; }
        le(o, at, 4);
        for (byte[] c : chunks) o.writeBytes(c);
        new File("src/main/assets").mkdirs();
        try (FileOutputStream f = new FileOutputStream("src/main/assets/dataIGP_800x480")) {
            o.writeTo(f);
        }
    }
}
