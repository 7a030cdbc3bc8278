/*
 * Turns a height-baked TopDownScene into an ARGB map image, drawing each block column as a k-by-k
 * pixel square. shade first derives the sun direction and the scene's tallest height, then colours
 * each column through glow or lit and outlines sides that face taller neighbours. lit combines
 * contact occlusion, slopeLight, the inShadow ray march and the sky view factor into ambient and
 * direct light, and mixes in water colour. All lookups go through heightAt, where
 * Integer.MIN_VALUE means no data.
 */
package io.github.ixvofen.render;

/**
 * Final pass of the top-down renderer: turn a height-baked {@link TopDownScene} into an
 * orthographic, sun-lit map.
 *
 * <p>This pass is pure array math, with no Minecraft and no GL.
 */
public final class TopDownShader {
  /** How far (in blocks, horizontally) the cast shadow is traced toward the sun. */
  static final int SHADOW_DISTANCE = 48;
  /** How far (in blocks) sky occlusion looks for taller neighbours in each direction. */
  static final int SKY_REACH = 8;
  /** The eight compass directions used by the contact-occlusion and sky-occlusion gathers. */
  private static final int[][] DIRS = {{1, 0}, {-1, 0}, {0, 1}, {0, -1}, {1, 1}, {1, -1}, {-1, 1}, {-1, -1}};

  private TopDownShader() {}

  /**
   * Render the scene. Each block becomes a {@code pixelsPerBlock} square (clamped to 1..8): flat
   * top-down lighting fills it, and it carries an outline on any side that meets a taller
   * neighbour. Columns with no height stay transparent.
   *
   * @return an ARGB pixel buffer of {@code (width × pixelsPerBlock)} by {@code (depth × pixelsPerBlock)}
   */
  public static int[] shade(TopDownScene s, MapStyle style, int pixelsPerBlock) {
    // Out-of-range scales are clamped, so 0 gives 1 pixel per block and 20 gives 8.
    int k = Math.max(1, Math.min(8, pixelsPerBlock));
    int outW = s.width * k;
    int[] out = new int[outW * s.depth * k];

    double el = Math.toRadians(style.sunElevation());
    // sunX and sunZ share cos(el); horiz is therefore cos(el) times the azimuth vector's length,
    // and is 0 when the sun is straight overhead.
    double sunX = Math.cos(el) * style.sunAzimuthX();
    double sunY = Math.sin(el);
    double sunZ = Math.cos(el) * style.sunAzimuthZ();
    double horiz = Math.hypot(sunX, sunZ);

    // inShadow uses the tallest column to end rays early; if every column is unknown no pixel is
    // shaded, so the MIN_VALUE start is never read.
    int maxHeight = Integer.MIN_VALUE;
    for (int h : s.height) {
      maxHeight = Math.max(maxHeight, h);
    }

    float keep = 1f - style.outline();
    for (int z = 0; z < s.depth; z++) {
      for (int x = 0; x < s.width; x++) {
        int i = s.index(x, z);
        int y = s.height[i];
        // Skipped columns keep the array's zero, which is fully transparent because alpha is 0.
        if (y == Integer.MIN_VALUE) {
          continue;
        }

        int argb = s.glow[i]
            ? glow(s, i, style)
            : lit(s, style, x, z, y, sunX, sunY, sunZ, horiz, maxHeight);

        // Step depth per cardinal side: 2 where the neighbour is 2+ blocks higher (dark outline),
        // 1 where it is 1 block higher (faint outline), 0 otherwise.
        int west = drop(s.heightAt(x - 1, z), y);
        int east = drop(s.heightAt(x + 1, z), y);
        int north = drop(s.heightAt(x, z - 1), y);
        int south = drop(s.heightAt(x, z + 1), y);

        // With one pixel per block the whole pixel is an edge, so the outline is halved; for
        // example outline 0.4 gives strong 0.8 and faint 1 − 0.2 × 0.25 = 0.95.
        float strong = k == 1 ? 1f - style.outline() * 0.5f : keep;
        int dark = darken(argb, strong);
        int faint = darken(argb, 1f - (1f - strong) * 0.25f);

        for (int pz = 0; pz < k; pz++) {
          int row = (z * k + pz) * outW + x * k;
          for (int px = 0; px < k; px++) {
            boolean edgeW = px == 0;
            boolean edgeE = px == k - 1;
            boolean edgeN = pz == 0;
            boolean edgeS = pz == k - 1;
            // A corner pixel lies on two sides and takes the stronger of their step depths; when k
            // is 1 all four sides meet in the single pixel.
            int edge = Math.max(Math.max(edgeW ? west : 0, edgeE ? east : 0), Math.max(edgeN ? north : 0, edgeS ? south : 0));
            out[row + px] = edge == 2 ? dark : (edge == 1 ? faint : argb);
          }
        }
      }
    }
    return out;
  }

  /** Step depth for one side: 2 = neighbour 2+ higher, 1 = neighbour 1 higher, 0 = not higher or unknown. */
  private static int drop(int neighbour, int y) {
    // Unknown or equal-height neighbours never draw an outline.
    if (neighbour == Integer.MIN_VALUE || neighbour <= y) {
      return 0;
    }
    return neighbour - y >= 2 ? 2 : 1;
  }

  /**
   * Directional slope light: the surface normal is reconstructed from the 4 cardinal neighbour
   * heights and dotted with the sun direction, then normalised by the sun's height and clamped to
   * 0.35..1.6. Unknown neighbours count as the centre height so edges and gaps stay flat.
   */
  static float slopeLight(TopDownScene s, int x, int z, int y, double sunX, double sunY, double sunZ) {
    int w = s.heightAt(x - 1, z);
    int e = s.heightAt(x + 1, z);
    int n = s.heightAt(x, z - 1);
    int so = s.heightAt(x, z + 1);
    // Central differences give the slope; with no data on one side the centre height stands in,
    // which halves that slope rather than spiking it.
    double dhx = ((e == Integer.MIN_VALUE ? y : e) - (w == Integer.MIN_VALUE ? y : w)) / 2.0;
    double dhz = ((so == Integer.MIN_VALUE ? y : so) - (n == Integer.MIN_VALUE ? y : n)) / 2.0;
    dhx = Math.max(-2, Math.min(2, dhx));
    dhz = Math.max(-2, Math.min(2, dhz));
    // Normalise by the sun's height so a flat face reads exactly 1 and only tilt moves the light.
    double len = Math.sqrt(dhx * dhx + 1 + dhz * dhz); // normal = (-dhx, 1, -dhz) / len
    double lambert = (-dhx * sunX + sunY - dhz * sunZ) / len;
    // For a flat face lambert equals sunY, so dividing by sunY yields exactly 1; a face tilted
    // toward the sun rises above 1, up to the 1.6 cap.
    return (float) Math.max(0.35, Math.min(1.6, lambert / sunY));
  }

  private static int glow(TopDownScene s, int i, MapStyle style) {
    // Glowing columns skip all lighting and shadow and are only brightened by 10% before grading.
    return ColorMath.grade(
        s.color[i * 3] * 1.1f, s.color[i * 3 + 1] * 1.1f, s.color[i * 3 + 2] * 1.1f, style);
  }

  private static int lit(
      TopDownScene s, MapStyle style, int x, int z, int y,
      double sunX, double sunY, double sunZ, double horiz, int maxHeight) {
    int i = s.index(x, z);

    // Contact occlusion: count the taller blocks among the eight neighbours.
    int higher = 0;
    for (int[] d : DIRS) {
      if (s.heightAt(x + d[0], z + d[1]) > y) {
        higher++;
      }
    }
    // Each taller neighbour removes 7%: three give 0.79, and eight would give 0.44, which is
    // clamped to 0.5.
    float ao = Math.max(0.5f, 1f - 0.07f * higher);
    // How much of the contact occlusion also dims direct sun is set by cornerOcclusion.
    float aoSun = Math.max(0f, 1f - style.cornerOcclusion() * (1f - ao));

    boolean shadow = inShadow(s, x, z, y, sunX, sunY, sunZ, horiz, maxHeight);
    float direct = shadow ? 0f : style.sunStrength() * aoSun * slopeLight(s, x, z, y, sunX, sunY, sunZ);
    // Remaps the sky factor from 0..1 into 0.15..1, so a fully walled-in column still gets some
    // ambient.
    float skyGather = 0.15f + 0.85f * sky(s, x, z, y);
    // Ambient fill ignores slope; part of it is occluded by the sky view factor, scaled by skyOcclusion.
    float ambient = style.ambient() * ao * (1f - style.skyOcclusion() * (1f - skyGather));
    // Ambient light is tinted by shadowTint, direct sun by sunTint.
    float[] sunT = style.sunTint();
    float[] shadeT = style.shadowTint();
    // Height shading: scales light by the block's height relative to y = 64, clamped to ±1.
    float hShade = 1f + style.heightShade() * (float) Math.max(-1, Math.min(1, ((y + 1) - 64) / 64.0));
    float lr = (ambient * shadeT[0] + direct * sunT[0]) * hShade;
    float lg = (ambient * shadeT[1] + direct * sunT[1]) * hShade;
    float lb = (ambient * shadeT[2] + direct * sunT[2]) * hShade;
    float r = s.color[i * 3] * lr;
    float g = s.color[i * 3 + 1] * lg;
    float b = s.color[i * 3 + 2] * lb;

    int depth = s.water[i];
    if (depth > 0) {
      // Opacity grows with depth: depth 1 gives 0.56, and from depth 7 on it stays at 0.92.
      float a = Math.min(0.92f, 0.5f + 0.06f * depth);
      r = r * 0.8f * (1 - a) + s.waterColor[i * 3] * lr * a;
      g = g * 0.8f * (1 - a) + s.waterColor[i * 3 + 1] * lg * a;
      b = b * 0.8f * (1 - a) + s.waterColor[i * 3 + 2] * lb * a;
    }
    return ColorMath.grade(r, g, b, style);
  }

  /** March toward the sun; any taller block on the way casts shadow. */
  static boolean inShadow(
      TopDownScene s, int x, int z, int y, double sunX, double sunY, double sunZ, double horiz, int maxHeight) {
    if (horiz <= 0) {
      return false;
    }
    // step is chosen so that each t increment moves 0.5 block horizontally, giving up to 96
    // samples over SHADOW_DISTANCE.
    double step = 0.5 / horiz; // half a block horizontally per step
    double ox = x + 0.5;
    double oz = z + 0.5;
    double oy = y + 1.0;
    for (double t = step; t * horiz <= SHADOW_DISTANCE; t += step) {
      double py = oy + sunY * t;
      // The ray climbs as it goes, so once it is above the tallest block top no later sample can
      // hit.
      if (py > maxHeight + 1) {
        return false; // nothing above the scene can shadow anything
      }
      int cx = (int) Math.floor(ox + sunX * t);
      int cz = (int) Math.floor(oz + sunZ * t);
      // Half-block steps can land in the starting column again; it must not shadow itself.
      if (cx == x && cz == z) {
        continue;
      }
      int h = s.heightAt(cx, cz);
      // A column's top surface sits at h + 1, matching oy = y + 1 for the origin.
      if (h != Integer.MIN_VALUE && (h + 1) > py) {
        return true;
      }
    }
    return false;
  }

  /**
   * Sky view factor, a simple ambient-occlusion approximation. For each of 8 directions find the
   * steepest rise to a nearby taller block and average the openness: 1 = open to the sky, toward 0
   * = walled in.
   */
  static float sky(TopDownScene s, int x, int z, int y) {
    float total = 0f;
    for (int[] d : DIRS) {
      // Diagonal steps cover √2 blocks, so the slope uses true horizontal distance.
      double len = Math.hypot(d[0], d[1]);
      double maxSlope = 0;
      for (int n = 1; n <= SKY_REACH; n++) {
        int h = s.heightAt(x + d[0] * n, z + d[1] * n);
        if (h != Integer.MIN_VALUE && h > y) {
          maxSlope = Math.max(maxSlope, (h - y) / (n * len));
        }
      }
      // Openness is 1 minus the horizon angle over 90°; a rise of 4 at distance 2 gives atan(2) ≈
      // 63°, about 0.30 open.
      total += 1f - (float) (Math.atan(maxSlope) / (Math.PI / 2));
    }
    return total / DIRS.length;
  }

  static int darken(int argb, float f) {
    int r = (int) (((argb >> 16) & 0xFF) * f);
    int g = (int) (((argb >> 8) & 0xFF) * f);
    int b = (int) ((argb & 0xFF) * f);
    // Alpha is carried over unchanged; only the colour channels are scaled and truncated.
    return (argb & 0xFF000000) | (r << 16) | (g << 8) | b;
  }
}
