/*
 * Converts between 8-bit sRGB and linear light. Renderers light and blend colors in linear light,
 * where adding and scaling behave like light does, and grade turns the result back into a pixel
 * through a MapStyle's exposure and saturation and the sRGB curve.
 */
package io.github.ixvofen.render;

/**
 * Color conversions shared by the renderers and the game-side samplers.
 */
public final class ColorMath {
    /** Luminance weights of linear sRGB (Rec. 709). */
    private static final float LUM_R = 0.2126f;
    private static final float LUM_G = 0.7152f;
    private static final float LUM_B = 0.0722f;

    private ColorMath() {}

    /**
     * One 8-bit sRGB channel as linear light in 0..1. Only the low byte is read, so callers can
     * pass {@code rgb >> 16} or {@code rgb >> 8} without masking.
     */
    public static float toLinear(int channel) {
        double c = (channel & 0xFF) / 255.0;
        return (float) (c <= 0.04045 ? c / 12.92 : Math.pow((c + 0.055) / 1.055, 2.4));
    }

    /**
     * Grades linear light into an opaque {@code 0xFFRRGGBB} pixel: the style's exposure, then its
     * saturation around the luminance, then the sRGB curve, each channel clamped to 0..255.
     */
    public static int grade(float r, float g, float b, MapStyle style) {
        float e = style.exposure();
        r *= e;
        g *= e;
        b *= e;
        // Saturation scales each channel's distance from the grey of equal luminance, so the
        // brightness stays and only the colorfulness changes.
        float lum = LUM_R * r + LUM_G * g + LUM_B * b;
        float s = style.saturation();
        r = lum + (r - lum) * s;
        g = lum + (g - lum) * s;
        b = lum + (b - lum) * s;
        return 0xFF000000 | (toSrgb(r) << 16) | (toSrgb(g) << 8) | toSrgb(b);
    }

    /** One linear channel as an 8-bit sRGB value. */
    private static int toSrgb(float linear) {
        // Saturation can push a channel below 0 and lighting above 1; both are clamped before the
        // curve, whose power is undefined for negative values.
        double c = Math.max(0.0, Math.min(1.0, linear));
        c = c <= 0.0031308 ? c * 12.92 : 1.055 * Math.pow(c, 1 / 2.4) - 0.055;
        return (int) Math.round(c * 255);
    }
}
