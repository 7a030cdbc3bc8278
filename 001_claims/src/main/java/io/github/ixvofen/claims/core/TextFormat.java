/*
 * Turns editable strings into styled text: runs scans for & codes and emits a Run each time the
 * active color or style changes, strip joins those runs' text to drop the codes, and fill swaps
 * {key} tokens for values from a map. Every method is static and keeps no state. If fill runs
 * before runs, any codes inside the substituted values are parsed as well.
 */
package io.github.ixvofen.claims.core;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Tiny formatting layer for the editable strings (welcome titles, messages). Supports legacy {@code &} color codes,
 * {@code &#rrggbb} hex colors, the {@code &l} bold / {@code &o} italic / {@code &n} underline / {@code &m} strikethrough
 * styles, and {@code {placeholder}} substitution. Pure (no Minecraft types).
 */
public final class TextFormat {

    /** One styled run of text. {@code color} is 0xRRGGBB, or -1 for no color; the flag bits below OR together. */
    public record Run(String text, int color, int flags) {}

    /**
     * Bit values for Run.flags; a run's flags are the OR of every style code seen since the last
     * color or reset code, e.g. &l&o gives BOLD|ITALIC = 3.
     */
    public static final int BOLD = 1;
    public static final int ITALIC = 2;
    public static final int STRIKE = 4;
    public static final int UNDERLINE = 16;

    /** The 16 legacy ChatFormatting colors, indexed by their code hex digit 0-f. */
    public static final int[] PALETTE = {
            0x000000, 0x0000AA, 0x00AA00, 0x00AAAA,
            0xAA0000, 0xAA00AA, 0xFFAA00, 0xAAAAAA,
            0x555555, 0x5555FF, 0x55FF55, 0x55FFFF,
            0xFF5555, 0xFF55FF, 0xFFFF55, 0xFFFFFF
    };

    private TextFormat() {}

    /** Parses {@code &}-codes into styled runs (defaulting to no color, no flags). */
    public static List<Run> runs(String input) {
        List<Run> out = new ArrayList<>();
        // Null or empty input yields an empty, mutable list rather than a single empty run.
        if (input == null || input.isEmpty()) return out;

        StringBuilder cur = new StringBuilder();
        // color -1 and flags 0 are the state before any code, and they also apply to text that
        // comes before the first code.
        int color = -1;
        int flags = 0;
        int i = 0;
        while (i < input.length()) {
            char c = input.charAt(i);
            // A trailing & with nothing after it fails this test and is kept as literal text.
            if (c == '&' && i + 1 < input.length()) {
                // Lowercasing makes &C and &c equivalent; 0-9 and a-f select palette colors, so &b
                // is a color, not a style.
                char k = Character.toLowerCase(input.charAt(i + 1));
                int newColor = color;
                int newFlags = flags;
                int len = 2;
                boolean code = true;
                int hex = Character.digit(k, 16);

                // The &# branch is tested before the palette branch and needs exactly six hex
                // digits, e.g. &#ff8800 gives 0xFF8800 and consumes 8 chars; with fewer chars or a
                // bad digit, '#' is not a hex digit, so the sequence reaches code = false and
                // stays literal.
                if (k == '#' && i + 8 <= input.length() && isHex(input, i + 2, 6)) {
                    newColor = Integer.parseInt(input.substring(i + 2, i + 8), 16);
                    newFlags = 0; // a fresh color drops any style, like a legacy color code
                    len = 8;
                } else if (hex >= 0) {
                    // hex is 0-15 here, so it indexes the 16-entry palette directly; the flag
                    // reset means &l&cX renders X colored but not bold.
                    newColor = PALETTE[hex];
                    newFlags = 0;
                } else if (k == 'l') {
                    newFlags |= BOLD;
                } else if (k == 'o') {
                    newFlags |= ITALIC;
                } else if (k == 'n') {
                    newFlags |= UNDERLINE;
                } else if (k == 'm') {
                    newFlags |= STRIKE;
                } else if (k == 'r') {
                    // &r returns to the same state text has before any code.
                    newColor = -1;
                    newFlags = 0;
                } else {
                    // Any other character after & is not a code; both characters are kept as text,
                    // the second on the next pass.
                    code = false;
                }

                if (code) {
                    // Pending text is flushed with the style it was written under before the new
                    // state applies, so consecutive codes like &c&l add no empty runs; "&cHi
                    // &lthere" gives ("Hi ", 0xFF5555, 0) then ("there", 0xFF5555, BOLD).
                    if (!cur.isEmpty()) {
                        out.add(new Run(cur.toString(), color, flags));
                        cur.setLength(0);
                    }
                    color = newColor;
                    flags = newFlags;
                    i += len;
                    continue;
                }
            }
            cur.append(c);
            i++;
        }
        // Flush trailing text; codes at the very end with nothing after them add no run.
        if (!cur.isEmpty()) out.add(new Run(cur.toString(), color, flags));
        return out;
    }

    private static boolean isHex(String s, int from, int n) {
        // Callers check bounds first, so charAt never reads past the end.
        for (int j = from; j < from + n; j++) if (Character.digit(s.charAt(j), 16) < 0) return false;
        return true;
    }

    /** Strips all {@code &}-codes, returning the plain visible text. */
    public static String strip(String input) {
        StringBuilder sb = new StringBuilder();
        // Only run text is kept, so unrecognised & sequences survive because runs kept them as
        // text.
        for (Run r : runs(input)) sb.append(r.text());
        return sb.toString();
    }

    /** Replaces {@code {key}} tokens using the supplied values; unknown tokens are left as-is. */
    public static String fill(String input, Map<String, String> values) {
        // Null becomes an empty string; input without '{' is returned as-is without consulting
        // values.
        if (input == null || input.indexOf('{') < 0) return input == null ? "" : input;
        StringBuilder sb = new StringBuilder();
        int i = 0;
        while (i < input.length()) {
            char c = input.charAt(i);
            if (c == '{') {
                // The search starts after the brace; with no closing '}' end is -1 and the brace
                // stays literal.
                int end = input.indexOf('}', i + 1);
                if (end > i) {
                    String v = values.get(input.substring(i + 1, end));
                    // An unknown key keeps only '{' and rescans from the next char, so "{{n}}"
                    // with n=5 gives "{5}": key "{n" misses, then "n" matches. Inserted values are
                    // never rescanned.
                    if (v != null) {
                        sb.append(v);
                        i = end + 1;
                        continue;
                    }
                }
            }
            sb.append(c);
            i++;
        }
        return sb.toString();
    }
}
