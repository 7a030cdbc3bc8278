/*
 * Bundles the color grade and lighting constants that ObliqueRenderer reads when it shades faces,
 * and that it passes on to ColorMath.grade.
 */
package io.github.ixvofen.render;

/**
 * A map grade: exposure, tints, outline and lighting parameters.
 */
public record MapStyle(
        float saturation,
        float exposure,
        float[] sunTint,
        float[] shadowTint,
        float outline,
        float skyOcclusion,
        double sunElevation,
        /** Horizontal sun direction (x, z), scaled by the cosine of the elevation. */
        double sunAzimuthX,
        double sunAzimuthZ,
        /** Strength of the ambient light term. */
        float ambient,
        /** Strength of the direct sun term on lit, unshadowed faces. */
        float sunStrength,
        /** Fraction of brightness gained or lost per unit of normalized height. */
        float heightShade,
        /** Weight of the corner AO in the sun term (raw AO for the ambient term
            is unchanged). */
        float cornerOcclusion) {

    /**
     * Components in declaration order: saturation 1.35, exposure 1.16, the sun and shadow tints,
     * outline 0.38, skyOcclusion 0.85, sunElevation 38 degrees, azimuth (-0.878, 0.479), which is
     * about unit length, ambient 0.34, sunStrength 0.62, heightShade 0.22 and cornerOcclusion 1.5.
     */
    public static final MapStyle DIORAMA = new MapStyle(
            1.35f, 1.16f,
            new float[] {1.14f, 1.0f, 0.80f},
            new float[] {0.74f, 0.86f, 1.18f},
            0.38f, 0.85f,
            38.0, -0.878, 0.479, 0.34f, 0.62f, 0.22f, 1.5f);
}
