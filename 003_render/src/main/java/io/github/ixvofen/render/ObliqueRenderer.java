/*
 * Renders a square tile of an oblique view by marching one ray per pixel down through the y and z
 * cells of a fixed world column x. Each ray stops at the first solid or glowing look. PARTIAL
 * covers are blended in front of that hit, and a run of WATER blocks tints it. Face lighting
 * combines sun, shadow, ambient occlusion, sky visibility and height, and is memoized per block
 * face in lightCache, which is shared across render calls and never cleared. After all the rays,
 * an outline pass darkens pixels that sit at a depth step, using the ray distances recorded per
 * pixel.
 */
package io.github.ixvofen.render;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * The game-agnostic oblique-cabinet terrain renderer: the game supplies a
 * {@link VoxelWorld}; no blocks, biomes or game types on this path.
 *
 * <p>Geometry: the camera faces grid -z from +z, looking down at a fixed
 * {@code pitch} below horizontal, so world x maps to image u and each image
 * row v is traced as a ray that steps through y and z cells front to back.
 */
public final class ObliqueRenderer {
    /** Pitch below horizontal of the cabinet camera. */
    public static final double DEFAULT_PITCH = 50.0;
    /** Cast shadows march out this far along the sun direction. */
    static final double SHADOW_DISTANCE = 40.0;
    /** Outline depth threshold in ray distance. */
    static final float OUTLINE_DEPTH = 1.5f;
    /** Coarse AO profile keyed by occluder count. */
    private static final float[] AO_LEVELS = {0.60f, 0.74f, 0.87f, 1.0f};
    /**
     * Neighbor offsets (dx, dz): the four axis directions first, then the four diagonals; aoTop
     * and sky both iterate all eight.
     */
    private static final int[][] DIRS = {
            {1, 0}, {-1, 0}, {0, 1}, {0, -1},
            {1, 1}, {1, -1}, {-1, 1}, {-1, -1}
    };
    /**
     * Face ids are 0 and 1, so the face fits in the lowest bit of the light cache key.
     */
    static final int FACE_TOP = 0;
    static final int FACE_SOUTH = 1; // the +z face

    /** A rendered tile plus the per-pixel hit z/y and coverage. */
    public record Tile(int size, int[] argb, int[] hitZ, int[] hitY, boolean[] hit) {}

    private final VoxelWorld world;
    private final LookTable looks;
    private final MapStyle style;
    /**
     * Sine and cosine of the pitch; at 50 degrees these are about 0.766 and 0.643.
     */
    private final double sin;
    private final double cos;
    /**
     * Sun direction as a vector: y is sin(elevation) and x, z are the azimuth scaled by
     * cos(elevation); with DIORAMA this is about (-0.692, 0.616, 0.377).
     */
    private final double sunX;
    private final double sunY;
    private final double sunZ;
    /** Light memo: AO/sky/shadow lookups are expensive (shadow traces walk
     * the world) and neighboring rays hit the same faces. */
    private final Map<Long, float[]> lightCache = new HashMap<>();

    public ObliqueRenderer(VoxelWorld world, LookTable looks, MapStyle style,
                           double pitchDegrees) {
        this.world = world;
        this.looks = looks;
        this.style = style;
        this.sin = Math.sin(Math.toRadians(pitchDegrees));
        this.cos = Math.cos(Math.toRadians(pitchDegrees));
        double el = Math.toRadians(style.sunElevation());
        this.sunX = Math.cos(el) * style.sunAzimuthX();
        this.sunY = Math.sin(el);
        this.sunZ = Math.cos(el) * style.sunAzimuthZ();
    }

    public double sin() { return sin; }
    public double cos() { return cos; }

    /** Renders one tile: grid u in [u0, u0 + units) and v in [v0, v0 + units)
     * across {@code pixels} columns and rows; {@code topY} is the highest block. */
    public Tile render(double u0, double v0, double units, int pixels, int topY) {
        int n = pixels * pixels;
        int[] argb = new int[n];
        int[] hitZ = new int[n];
        int[] hitY = new int[n];
        boolean[] hit = new boolean[n];
        float[] depth = new float[n];
        // NaN marks a pixel no ray hit, so the outline pass can skip it and never treat it as a
        // nearer neighbor.
        Arrays.fill(depth, Float.NaN);
        // For example, 128 units over 512 pixels gives 0.25 units per pixel.
        double unitPerPixel = units / pixels;

        for (int px = 0; px < pixels; px++) {
            // Samples the pixel center, then floors to a block column; with u0 0 and 0.25 units
            // per pixel, px 3 gives u 0.875, which is column 0.
            int x = (int) Math.floor(u0 + (px + 0.5) * unitPerPixel);
            for (int py = 0; py < pixels; py++) {
                double v = v0 + (py + 0.5) * unitPerPixel;
                int i = py * pixels + px;
                trace(x, v, topY, i, argb, hitZ, hitY, hit, depth);
            }
        }
        outline(argb, depth, pixels);
        return new Tile(pixels, argb, hitZ, hitY, hit);
    }

    private void trace(int x, double v, int topY, int i, int[] argb, int[] hitZ,
                       int[] hitY, boolean[] hit, float[] depth) {
        // Starts just above the top block, so floor gives topY + 1 and the first y step enters
        // topY itself.
        double y0 = topY + 1.0001;
        // Every ray for one image row keeps v = z * sin - y * cos; the ray descends at dy/dt =
        // -sin and dz/dt = -cos, so these t values are the distances to the next y and z cell
        // planes (a standard grid traversal).
        double z0 = (v + y0 * cos) / sin; // the ray's z at the top block plane
        int iy = (int) Math.floor(y0);
        int iz = (int) Math.floor(z0);
        double tMaxY = (y0 - iy) / sin;
        double tDeltaY = 1.0 / sin;
        double tMaxZ = (z0 - iz) / cos;
        double tDeltaZ = 1.0 / cos;
        int minY = world.minY();

        float pr = 0, pg = 0, pb = 0, cover = 0;
        // Water accumulates its own color so what lies underneath still shows.
        float wr = 0, wg = 0, wb = 0;
        int waterBlocks = 0;
        double waterT = -1;
        int waterFace = FACE_TOP, waterY = 0, waterZ = 0;

        // Hard cap on cell steps, so a ray through endless air or unknown columns still
        // terminates.
        for (int steps = 0; steps < 4096; steps++) {
            double t;
            int face;
            // Whichever plane is crossed first decides the step: moving down in y enters a block
            // through its top face, and moving down in z enters it through its +z face.
            if (tMaxY < tMaxZ) {
                iy--;
                t = tMaxY;
                tMaxY += tDeltaY;
                face = FACE_TOP;
            } else {
                iz--;
                t = tMaxZ;
                tMaxZ += tDeltaZ;
                face = FACE_SOUTH;
            }
            if (iy < minY) return; // below the world: background

            // Integer.MIN_VALUE from surface() marks a column with no known height.
            int surface = world.surface(x, iz);
            if (surface == Integer.MIN_VALUE) {
                // Unknown column: only a negative look ends the ray, on the water seen so far if any.
                if (world.look(x, iy, iz) < 0) break; // unknown background
                continue;
            }
            // Cells above the column's surface are skipped without calling look().
            if (iy > surface) continue; // above the column's surface

            int id = world.look(x, iy, iz);
            if (id < 0) break; // unloaded: background, or the water seen so far
            if (id == 0) continue; // air

            byte kind = looks.kind(id);
            if (kind == LookTable.WATER) {
                // Only the first water block fixes the water color, its light and the hit point
                // that gets reported; deeper blocks only add to the count.
                if (waterBlocks == 0) {
                    waterT = t;
                    waterFace = face;
                    waterY = iy;
                    waterZ = iz;
                    int tint = world.tint(x, iz, LookTable.TINT_WATER);
                    float[] light = light(x, iy, iz, face);
                    wr = surfaceColor(id, face, 0, tint) * light[0];
                    wg = surfaceColor(id, face, 1, tint) * light[1];
                    wb = surfaceColor(id, face, 2, tint) * light[2];
                }
                // After 12 blocks the loop breaks, and the code after the loop paints the pixel
                // with the water color alone.
                if (++waterBlocks >= 12) break; // deep water resolves to the water color
                continue;
            }
            if (kind == LookTable.PARTIAL) {
                // Each cover takes at most 85% of whatever is still uncovered: two full covers
                // give 0.85, then 0.85 * 0.15 = 0.1275, so cover is 0.9775 and stays below 1.
                float c = Math.min(1f, looks.coverage(id))
                        * 0.85f // the block behind stays visible underneath
                        * (1f - cover);
                if (c > 0) {
                    int tint = world.tint(x, iz, looks.tint(id));
                    float[] light = light(x, iy, iz, face);
                    pr += surfaceColor(id, face, 0, tint) * light[0] * c;
                    pg += surfaceColor(id, face, 1, tint) * light[1] * c;
                    pb += surfaceColor(id, face, 2, tint) * light[2] * c;
                    cover += c;
                }
                continue;
            }

            int tint = world.tint(x, iz, looks.tint(id));
            float r, g, b;
            // Glowing looks ignore lighting and get a fixed 1.1 gain.
            if (kind == LookTable.GLOW) {
                r = surfaceColor(id, face, 0, tint) * 1.1f;
                g = surfaceColor(id, face, 1, tint) * 1.1f;
                b = surfaceColor(id, face, 2, tint) * 1.1f;
            } else {
                float[] light = light(x, iy, iz, face);
                r = surfaceColor(id, face, 0, tint) * light[0];
                g = surfaceColor(id, face, 1, tint) * light[1];
                b = surfaceColor(id, face, 2, tint) * light[2];
            }
            // The solid fills the pixel behind what was accumulated in front.
            r = pr + r * (1f - cover);
            g = pg + g * (1f - cover);
            b = pb + b * (1f - cover);
            if (waterBlocks > 0) {
                // Water opacity grows with the block count: 1 block gives 0.60, 5 blocks 0.80, and
                // from 8 blocks it is capped at 0.92; the scene below is also dimmed by 0.8.
                float a = Math.min(0.92f, 0.55f + 0.05f * waterBlocks);
                r = r * 0.8f * (1 - a) + wr * a;
                g = g * 0.8f * (1 - a) + wg * a;
                b = b * 0.8f * (1 - a) + wb * a;
                // The hit records the water's entry point.
                t = waterT;
                iy = waterY;
                iz = waterZ;
            }
            finish(i, r, g, b, t, iy, iz, argb, hitZ, hitY, hit, depth);
            return;
        }
        // Deep or unfinished water stacks resolve to the water so far.
        if (waterBlocks > 0) {
            finish(i, wr, wg, wb, waterT, waterY, waterZ, argb, hitZ, hitY, hit, depth);
        }
    }

    private void finish(int i, float r, float g, float b, double t, int y, int z,
                        int[] argb, int[] hitZ, int[] hitY, boolean[] hit, float[] depth) {
        // The depth stored here is the ray distance t that the outline pass compares.
        argb[i] = ColorMath.grade(r, g, b, style);
        hitZ[i] = z;
        hitY[i] = y;
        hit[i] = true;
        depth[i] = (float) t;
    }

    private float surfaceColor(int id, int face, int channel, int tint) {
        float base = face == FACE_TOP ? looks.top(id, channel) : looks.side(id, channel);
        // A tint of -1 means untinted; side faces also keep their base color when the look's
        // sideTinted flag is false.
        if (tint == -1 || (face != FACE_TOP && !looks.sideTinted(id))) return base;
        // Picks the channel's byte out of the packed RGB tint, e.g. 0x80FF40 gives 0x80 for red,
        // then multiplies the base by its linear value.
        int c = channel == 0 ? tint >> 16 : channel == 1 ? tint >> 8 : tint;
        return base * ColorMath.toLinear(c & 255);
    }

    /** [r,g,b] multipliers for one face: a direct sun term (shadowed, weighted by
     * corner AO) plus an ambient term (AO and sky visibility), both tinted and
     * scaled by height. */
    float[] light(int x, int y, int z, int face) {
        // Key layout: x in 26 bits from bit 38, y + 2048 in 12 bits from bit 26, z in 25 bits from
        // bit 1, and the face in bit 0; keys are distinct only within those ranges.
        long key = ((x & 0x3FFFFFFL) << 38) | (((long) (y + 2048) & 0xFFFL) << 26)
                | ((z & 0x1FFFFFFL) << 1) | face;
        float[] cached = lightCache.get(key);
        if (cached != null) return cached;

        boolean top = face == FACE_TOP;
        double ox = x + 0.5;
        // Start just off the face plane (top / south), so the terrain
        // never self-shadows from floating point error.
        double oy = top ? y + 1.001 : y + 0.5;
        double oz = top ? z + 0.5 : z + 1.001;
        // AO is sampled in the layer just above a top face, or in the plane just in front of a
        // south face.
        float ao = top ? aoTop(x, y + 1, z) : aoSouth(x, y, z + 1);
        // The sun term also picks up corner occlusion; AO for the
        // ambient term is unchanged.
        float aoSun = Math.max(0f, 1f - style.cornerOcclusion() * (1f - ao));
        // A top face gets full lambert; a south face gets sunZ relative to sunY (about 0.61 with
        // DIORAMA), and 0 when the sun comes from -z, which also skips the shadow march.
        double lambert = top ? 1.0 : Math.max(0, sunZ) / sunY;
        float direct = 0f;
        if (lambert > 0 && !inShadow(ox, oy, oz)) {
            direct = (float) (style.sunStrength() * lambert) * aoSun;
        }
        // South faces see at most 60% of the sky value measured in front of them.
        float sky = top ? sky(x, z, y + 1) : sky(x, z + 1, y) * 0.6f;
        // A sky of 0 still leaves 1 - 0.85 * 0.85 = 0.2775 of ambient * ao under skyOcclusion
        // 0.85, while a sky of 1 leaves it whole.
        float ambient = style.ambient() * ao
                * (1f - style.skyOcclusion() * (1f - (0.15f + 0.85f * sky)));
        float[] shadowTint = style.shadowTint();
        float[] sunTint = style.sunTint();
        // Brighten high ground and darken low ground, clamped around y = 64.
        float hHeight = 1f + style.heightShade()
                * (float) Math.max(-1, Math.min(1, (oy - 64) / 64));
        float[] light = {
                (ambient * shadowTint[0] + direct * sunTint[0]) * hHeight,
                (ambient * shadowTint[1] + direct * sunTint[1]) * hHeight,
                (ambient * shadowTint[2] + direct * sunTint[2]) * hHeight
        };
        // The same array is returned on every later hit for this key, so callers only read it.
        lightCache.put(key, light);
        return light;
    }

    /** Shadow test: does anything opaque lie along the sun direction from the
     * face? A fixed-step march that tests each newly entered block once. */
    boolean inShadow(double ox, double oy, double oz) {
        int maxY = world.maxY();
        // A 0.35 step out to 40 units takes about 114 samples; a thin occluder can fall between
        // samples when the ray clips its corner.
        double step = 0.35;
        int lx = Integer.MIN_VALUE, ly = 0, lz = 0;
        for (double t = step; t <= SHADOW_DISTANCE; t += step) {
            double y = oy + sunY * t;
            // Once the march is above maxY nothing can block it, so the face is lit.
            if (y > maxY) return false; // climbed above the world: open sky
            int bx = (int) Math.floor(ox + sunX * t);
            int by = (int) Math.floor(y);
            int bz = (int) Math.floor(oz + sunZ * t);
            // Consecutive samples often land in the same block, so each block is tested only once
            // in a row.
            if (bx == lx && by == ly && bz == lz) continue; // dedupe the test
            lx = bx;
            ly = by;
            lz = bz;
            if (opaqueAt(bx, by, bz)) return true;
        }
        return false;
    }

    private boolean opaqueAt(int x, int y, int z) {
        int s = world.surface(x, z);
        // Unknown columns and cells above a column's surface count as not opaque.
        if (s == Integer.MIN_VALUE || y > s) return false;
        int id = world.look(x, y, z);
        return id > 0 && looks.opaque(id);
    }

    /** Coarse top-face AO against the eight neighbors in the layer above. */
    private float aoTop(int x, int y, int z) {
        int n = 0;
        for (int[] d : DIRS) if (opaqueAt(x + d[0], y, z + d[1])) n++;
        // Maps the occluder count to a level: 0 gives 1.0, 1-2 give 0.87, 3-4 give 0.74 and 5-8
        // give 0.60.
        return AO_LEVELS[Math.max(0, 3 - Math.min(3, (n + 1) / 2))];
    }

    /** Coarse south-face AO against the eight neighbors in the plane one block south. */
    private float aoSouth(int x, int y, int z) {
        int n = 0;
        for (int dx = -1; dx <= 1; dx++)
            for (int dy = -1; dy <= 1; dy++)
                if ((dx != 0 || dy != 0) && opaqueAt(x + dx, y + dy, z)) n++;
        return AO_LEVELS[Math.max(0, 3 - Math.min(3, (n + 1) / 2))];
    }

    /** Ambient visibility at a point: average over horizontal directions of the
     * slope to whatever terrain climbs above the point (8-sample horizon). */
    private float sky(int x, int z, int y) {
        float total = 0;
        for (int[] d : DIRS) {
            // Diagonal steps cover sqrt(2) horizontally, so the slope divides by the true
            // distance.
            double len = Math.hypot(d[0], d[1]);
            double maxSlope = 0;
            for (int s = 1; s <= 8; s++) {
                int h = world.surface(x + d[0] * s, z + d[1] * s);
                if (h == Integer.MIN_VALUE) continue;
                // A column of height h blocks up to h + 1; unknown columns are ignored, and a
                // direction with no higher terrain keeps slope 0.
                if (h + 1 > y) maxSlope = Math.max(maxSlope, (h + 1 - y) / (s * len));
            }
            // A direction's visibility is 1 - atan(slope) / (pi / 2): slope 0 gives 1 and slope 1
            // gives 0.5.
            total += 1f - (float) (Math.atan(maxSlope) / (Math.PI / 2));
        }
        return total / DIRS.length;
    }

    /** Darkens hit pixels that have a noticeably nearer neighbor. */
    private void outline(int[] argb, float[] depth, int size) {
        float keep = 1f - style.outline();
        int[] copy = argb.clone();
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                int i = y * size + x;
                float d = depth[i];
                // A hit pixel is darkened when a 4-neighbor is more than 1.5 nearer along the ray,
                // so only the far side of a depth step is outlined.
                if (Float.isNaN(d)) continue;
                if (nearer(depth, x - 1, y, size, d) || nearer(depth, x + 1, y, size, d)
                        || nearer(depth, x, y - 1, size, d) || nearer(depth, x, y + 1, size, d)) {
                    argb[i] = TopDownShader.darken(copy[i], keep);
                }
            }
        }
    }

    private static boolean nearer(float[] depth, int x, int y, int size, float here) {
        // Neighbors outside the tile never count, so nothing is outlined across tile edges.
        if (x < 0 || y < 0 || x >= size || y >= size) return false;
        float d = depth[y * size + x];
        return !Float.isNaN(d) && d < here - OUTLINE_DEPTH;
    }
}
