/*
 * The render core's example. It builds a small synthetic world (an island with a hill, a steep
 * mesa, a pond, a glowing block and tufts of grass), renders the four level-0 oblique tiles under
 * one level-1 parent, packs their hits and builds the parent's hits from them, and shades a
 * top-down map of the same terrain. Each image is written as PNG into the folder named by the
 * first argument.
 */
package io.github.ixvofen.examples;

import io.github.ixvofen.render.ColorMath;
import io.github.ixvofen.render.LookTable;
import io.github.ixvofen.render.MapStyle;
import io.github.ixvofen.render.ObliqueRenderer;
import io.github.ixvofen.render.ObliqueTiles;
import io.github.ixvofen.render.TopDownScene;
import io.github.ixvofen.render.TopDownShader;
import io.github.ixvofen.render.VoxelWorld;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.SplittableRandom;
import javax.imageio.ImageIO;

/**
 * Draws oblique tiles, their pyramid parent and a top-down map of a synthetic world.
 */
public final class RenderExample {
    static final int MIN_Y = 40;
    static final int GROUND = 60;

    private RenderExample() {}

    /** Writes oblique-tiles.png, tile-hits.png, parent-hits.png and topdown.png into args[0]. */
    public static void main(String[] args) throws IOException {
        Path dir = Path.of(args.length > 0 ? args[0] : "out");
        Files.createDirectories(dir);
        Island world = new Island();
        ObliqueRenderer renderer = new ObliqueRenderer(world, world.looks, MapStyle.DIORAMA,
                ObliqueRenderer.DEFAULT_PITCH);
        int px = ObliqueTiles.PIXELS;
        double units = ObliqueTiles.units(0);

        // The four children of parent tile (0, 0) in downsampleHits' quadrant order: bit 0 steps
        // right and bit 1 steps down; the mosaics place each child where the parent takes it.
        BufferedImage tiles = new BufferedImage(2 * px, 2 * px, BufferedImage.TYPE_INT_ARGB);
        BufferedImage hits = new BufferedImage(2 * px, 2 * px, BufferedImage.TYPE_INT_ARGB);
        int[][] children = new int[4][];
        int[] zRefs = new int[4];
        for (int q = 0; q < 4; q++) {
            int tu = q & 1;
            int tv = q >> 1;
            ObliqueRenderer.Tile tile = renderer.render(tu * units, tv * units, units, px, world.maxY());
            zRefs[q] = ObliqueTiles.zRef(tv, 0, MIN_Y, renderer.sin(), renderer.cos());
            children[q] = ObliqueTiles.encode(tile, zRefs[q], MIN_Y);
            tiles.setRGB(tu * px, tv * px, px, px, tile.argb(), 0, px);
            hits.setRGB(tu * px, tv * px, px, px, hitView(children[q], zRefs[q]), 0, px);
        }
        int parentZRef = ObliqueTiles.zRef(0, 1, MIN_Y, renderer.sin(), renderer.cos());
        int[] parent = ObliqueTiles.downsampleHits(children, zRefs, parentZRef, px);
        write(tiles, dir, "oblique-tiles.png");
        write(hits, dir, "tile-hits.png");
        write(image(hitView(parent, parentZRef), px, px), dir, "parent-hits.png");

        TopDownScene scene = world.scene();
        int k = 2;
        write(image(TopDownShader.shade(scene, MapStyle.DIORAMA, k), scene.width * k, scene.depth * k),
                dir, "topdown.png");
    }

    /**
     * Shows a packed hit field: red from the hit's z, decoded against the field's own reference,
     * so a parent that re-based z wrongly would not match its children; green from the height byte.
     */
    static int[] hitView(int[] hits, int zRef) {
        int[] out = new int[hits.length];
        for (int i = 0; i < hits.length; i++) {
            int p = hits[i];
            if (p >>> 24 == 0) continue; // a miss stays transparent
            int red = ObliqueTiles.decodeZ(p, zRef) * 255 / Island.DEPTH;
            out[i] = 0xFF000000 | red << 16 | (p & 0xFF) * 8 << 8;
        }
        return out;
    }

    static BufferedImage image(int[] argb, int width, int height) {
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        img.setRGB(0, 0, width, height, argb, 0, width);
        return img;
    }

    static void write(BufferedImage img, Path dir, String name) throws IOException {
        Path file = dir.resolve(name);
        ImageIO.write(img, "png", file.toFile());
        System.out.println("wrote " + file);
    }

    /**
     * The synthetic world: an island of grass over dirt and stone, floating in nothing, so rays
     * that pass it miss. World x and z are the grid units of the renderer.
     */
    static final class Island implements VoxelWorld {
        static final int WIDTH = 256;
        static final int DEPTH = 400;
        static final int GRASS_TINT = 0x79C05A;
        static final int WATER_TINT = 0x3F76E4;

        final LookTable looks = new LookTable();
        /** Top color of each look id, kept here because the LookTable does not give colors back. */
        private final float[][] tops = new float[8][];
        final int stone = add(LookTable.SOLID, LookTable.TINT_NONE, true, 1f, 0x7F7F7F, 0x737373);
        final int dirt = add(LookTable.SOLID, LookTable.TINT_NONE, true, 1f, 0x86603E, 0x86603E);
        final int sand = add(LookTable.SOLID, LookTable.TINT_NONE, true, 1f, 0xDBD3A0, 0xD5C98F);
        // Grass is tinted on top only; its sides show dirt.
        final int grass = add(LookTable.SOLID, LookTable.TINT_GRASS, false, 1f, 0x939393, 0x86603E);
        final int tuft = add(LookTable.PARTIAL, LookTable.TINT_GRASS, true, 0.5f, 0x8C8C8C, 0x8C8C8C);
        final int water = add(LookTable.WATER, LookTable.TINT_WATER, true, 1f, 0xB0B0B0, 0xB0B0B0);
        final int glow = add(LookTable.GLOW, LookTable.TINT_NONE, true, 1f, 0xFFD27A, 0xE8B860);
        /** Top solid y of each column, UNKNOWN off the island. */
        private final int[] ground = new int[WIDTH * DEPTH];

        Island() {
            for (int z = 0; z < DEPTH; z++) {
                for (int x = 0; x < WIDTH; x++) {
                    boolean island = x >= 16 && x < 240 && z >= 64 && z < 368;
                    ground[x + z * WIDTH] = island ? height(x, z) : UNKNOWN;
                }
            }
        }

        private int add(byte kind, byte tint, boolean sideTinted, float coverage, int top, int side) {
            float[] t = linear(top);
            int id = looks.add(kind, tint, sideTinted, coverage, t, linear(side));
            tops[id] = t;
            return id;
        }

        private static float[] linear(int rgb) {
            // toLinear reads the low byte only, so the shifted channels need no mask.
            return new float[] {ColorMath.toLinear(rgb >> 16), ColorMath.toLinear(rgb >> 8),
                    ColorMath.toLinear(rgb)};
        }

        private static int height(int x, int z) {
            double hill = Math.hypot(x - 80, z - 200) / 48;
            double pond = Math.hypot(x - 170, z - 300) / 30;
            // The mesa's steep walls cast long shadows; the hill rises in one-block terraces.
            if (x >= 168 && x < 196 && z >= 180 && z < 200) return GROUND + 14;
            if (hill < 1) return GROUND + (int) (28 * (1 - hill * hill));
            if (pond < 1) return GROUND - 1 - (int) (5 * (1 - pond));
            return GROUND;
        }

        private int groundAt(int x, int z) {
            return x < 0 || z < 0 || x >= WIDTH || z >= DEPTH ? UNKNOWN : ground[x + z * WIDTH];
        }

        private static boolean glowing(int x, int z) {
            return x >= 100 && x < 104 && z >= 320 && z < 324;
        }

        private static boolean tufted(int x, int z) {
            // A fixed scatter of about one column in eight, seeded per column so it never moves.
            return new SplittableRandom(x * 4096L + z).nextInt(8) == 0;
        }

        @Override public int minY() { return MIN_Y; }
        @Override public int maxY() { return GROUND + 28; }

        @Override
        public int look(int x, int y, int z) {
            int g = groundAt(x, z);
            // Off the island everything is air, so rays pass on and miss.
            if (g == UNKNOWN || y < MIN_Y) return 0;
            if (y > g) {
                if (y <= GROUND) return water; // only pond floors lie below the ground level
                if (glowing(x, z)) return y <= GROUND + 4 ? glow : 0;
                return y == g + 1 && tufted(x, z) ? tuft : 0;
            }
            boolean pond = g < GROUND;
            if (y == g) return pond ? sand : grass;
            return y > g - 3 ? (pond ? sand : dirt) : stone;
        }

        @Override
        public int surface(int x, int z) {
            int g = groundAt(x, z);
            if (g == UNKNOWN) return UNKNOWN;
            if (g < GROUND) return GROUND;
            if (glowing(x, z)) return GROUND + 4;
            return tufted(x, z) ? g + 1 : g;
        }

        @Override
        public int tint(int x, int z, byte layer) {
            return layer == LookTable.TINT_GRASS ? GRASS_TINT : layer == LookTable.TINT_WATER ? WATER_TINT : -1;
        }

        /** The same terrain as a top-down scene, sampled as the game's sampler does. */
        TopDownScene scene() {
            TopDownScene s = new TopDownScene(WIDTH, DEPTH);
            for (int z = 0; z < DEPTH; z++) {
                for (int x = 0; x < WIDTH; x++) {
                    int top = surface(x, z);
                    if (top == UNKNOWN) continue;
                    // Water is counted and looked through, covers blend over what lies under them,
                    // and the first full block ends the column.
                    float r = 0, g = 0, b = 0, cover = 0;
                    float[] waterColor = null;
                    int depth = 0;
                    for (int y = top; ; y--) {
                        int id = look(x, y, z);
                        float[] c = color(id, x, z);
                        byte kind = looks.kind(id);
                        if (kind == LookTable.WATER) {
                            waterColor = c;
                            depth++;
                            continue;
                        }
                        float a = (kind == LookTable.PARTIAL ? looks.coverage(id) : 1f) * (1f - cover);
                        r += c[0] * a;
                        g += c[1] * a;
                        b += c[2] * a;
                        cover += a;
                        if (kind == LookTable.PARTIAL) continue;
                        // A column under water takes the water surface as its height.
                        s.set(x, z, depth > 0 ? top : y, r, g, b);
                        if (depth > 0) s.setWater(x, z, depth, waterColor[0], waterColor[1], waterColor[2]);
                        s.glow[s.index(x, z)] = kind == LookTable.GLOW;
                        break;
                    }
                }
            }
            return s;
        }

        private float[] color(int id, int x, int z) {
            int t = tint(x, z, looks.tint(id));
            float[] c = tops[id].clone();
            if (t != -1) {
                for (int ch = 0; ch < 3; ch++) c[ch] *= ColorMath.toLinear(t >> (16 - 8 * ch));
            }
            return c;
        }
    }
}
