/*
 * ColorMath's rules: a neutral grade undoes toLinear, toLinear reads the low byte only, and grade
 * applies exposure and saturation before clamping to 0..255.
 */
package io.github.ixvofen.render;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class ColorMathTest {
    /** A grade with the given saturation and exposure; grade reads no other field. */
    static MapStyle style(float saturation, float exposure) {
        return new MapStyle(saturation, exposure, null, null, 0f, 0f, 0, 0, 0, 0f, 0f, 0f, 0f);
    }

    @Test
    void neutralGradeOfToLinearGivesTheGreyBack() {
        MapStyle neutral = style(1f, 1f);
        for (int v = 0; v < 256; v++) {
            float l = ColorMath.toLinear(v);
            assertEquals(0xFF000000 | v * 0x010101, ColorMath.grade(l, l, l, neutral), "grey " + v);
        }
    }

    @Test
    void toLinearReadsTheLowByteOnly() {
        // Callers pass tint >> 16 and tint >> 8 unmasked, and a tint of 0xFFxxxxxx is negative.
        assertEquals(ColorMath.toLinear(0x80), ColorMath.toLinear(0x3F7F80));
        assertEquals(1f, ColorMath.toLinear(-1));
        assertEquals(0f, ColorMath.toLinear(0x100));
    }

    @Test
    void gradeExposesSaturatesAndClamps() {
        MapStyle neutral = style(1f, 1f);
        assertEquals(ColorMath.grade(0.4f, 0.2f, 0.1f, neutral),
                ColorMath.grade(0.2f, 0.1f, 0.05f, style(1f, 2f)));
        // Saturation 0 leaves the grey of the color's luminance (0.2126 for pure red).
        assertEquals(ColorMath.grade(0.2126f, 0.2126f, 0.2126f, neutral),
                ColorMath.grade(1f, 0f, 0f, style(0f, 1f)));
        // Saturation 2 pushes red above 1 and green and blue below 0; both ends clamp.
        assertEquals(0xFFFF0000, ColorMath.grade(1f, 0f, 0f, style(2f, 1f)));
        assertEquals(0xFFFF0000, ColorMath.grade(3f, -1f, -0.5f, neutral));
    }
}
