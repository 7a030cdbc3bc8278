/*
 * Stand-in for Minecraft's GuiGraphics: draws GUI rectangles, text, textures and tooltips, here into
 * a java.awt BufferedImage of the screen's GUI pixels so a screen can be saved as PNG. Colours are
 * ARGB and blend over what is drawn below. Text is drawn glyph by glyph at the Font's advance.
 */
package net.minecraft.client.gui;

import com.mojang.blaze3d.platform.NativeImage;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.TextColor;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

/** Drawing operations on one frame. */
public class GuiGraphics {
    /** A monospaced face whose advance at size 10 is the Font's 6 pixels. */
    private static final java.awt.Font GLYPHS = new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.PLAIN, 10);
    /** Widget tooltips wrap at this width, as in the game. */
    private static final int TOOLTIP_WIDTH = 170;

    private final BufferedImage image;
    private final Graphics2D g;
    private @Nullable Tooltip deferredTooltip;

    public GuiGraphics(BufferedImage image) {
        this.image = image;
        this.g = image.createGraphics();
        this.g.setFont(GLYPHS);
    }

    public int guiWidth() {
        return this.image.getWidth();
    }

    public int guiHeight() {
        return this.image.getHeight();
    }

    /** Fills the rectangle between two corners, in either order. */
    public void fill(int x1, int y1, int x2, int y2, int color) {
        this.g.setColor(new Color(color, true));
        this.g.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    /** A one-pixel frame just inside the rectangle. */
    public void renderOutline(int x, int y, int width, int height, int color) {
        fill(x, y, x + width, y + 1, color);
        fill(x, y + height - 1, x + width, y + height, color);
        fill(x, y + 1, x + 1, y + height - 1, color);
        fill(x + width - 1, y + 1, x + width, y + height - 1, color);
    }

    /** Clips later drawing to the rectangle until disableScissor. */
    public void enableScissor(int x1, int y1, int x2, int y2) {
        this.g.setClip(x1, y1, x2 - x1, y2 - y1);
    }

    public void disableScissor() {
        this.g.setClip(null);
    }

    /** Text with its top-left corner at (x, y). */
    public void drawString(Font font, String text, int x, int y, int color) {
        // As in the game's font, a colour without alpha bits is drawn opaque.
        this.g.setColor(new Color((color & 0xFC000000) == 0 ? color | 0xFF000000 : color, true));
        for (int i = 0; i < text.length(); i++) {
            this.g.drawString(text.substring(i, i + 1), x + font.width(text.substring(0, i)), y + 8);
        }
    }

    public void drawString(Font font, Component text, int x, int y, int color) {
        // The component's own colour wins over the one given, as in the game.
        TextColor own = text.getStyle().getColor();
        drawString(font, text.getString(), x, y, own != null ? own.getValue() : color);
    }

    public void drawCenteredString(Font font, String text, int x, int y, int color) {
        drawString(font, text, x - font.width(text) / 2, y, color);
    }

    public void drawCenteredString(Font font, Component text, int x, int y, int color) {
        drawString(font, text, x - font.width(text) / 2, y, color);
    }

    /** Text broken at spaces into lines no wider than width, one line height apart. */
    public void drawWordWrap(Font font, Component text, int x, int y, int width, int color) {
        for (String line : wrap(font, text.getString(), width)) {
            drawString(font, line, x, y, color);
            y += font.lineHeight;
        }
    }

    /**
     * Draws the region (u, v, uWidth, vHeight) of a registered texture, whose full size is
     * textureWidth x textureHeight, stretched over width x height pixels at (x, y). A texture that
     * is not registered draws nothing.
     */
    public void blit(ResourceLocation id, int x, int y, int width, int height, float u, float v,
            int uWidth, int vHeight, int textureWidth, int textureHeight) {
        DynamicTexture texture = Minecraft.getInstance().getTextureManager().getTexture(id);
        NativeImage pixels = texture == null ? null : texture.getPixels();
        if (pixels == null) return;
        int w = pixels.getWidth();
        int h = pixels.getHeight();
        BufferedImage argb = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        for (int py = 0; py < h; py++) {
            for (int px = 0; px < w; px++) {
                // NativeImage holds ABGR: red and blue swap places.
                int c = pixels.getPixelRGBA(px, py);
                argb.setRGB(px, py, (c & 0xFF00FF00) | ((c >> 16) & 0xFF) | ((c & 0xFF) << 16));
            }
        }
        this.g.drawImage(argb, x, y, x + width, y + height, (int) (u * w / textureWidth), (int) (v * h / textureHeight),
                (int) ((u + uWidth) * w / textureWidth), (int) ((v + vHeight) * h / textureHeight), null);
    }

    /** A tooltip box beside the cursor, kept on screen as the game keeps it. */
    public void renderTooltip(Font font, List<Component> lines, Optional<?> image, int mouseX, int mouseY) {
        int w = 0;
        for (Component line : lines) w = Math.max(w, font.width(line));
        int h = lines.size() * 10 - 2;
        int x = mouseX + 12;
        int y = mouseY - 12;
        // Past the right edge the box moves to the cursor's left; near the bottom it moves up.
        if (x + w + 4 > guiWidth()) x = Math.max(4, mouseX - 16 - w);
        y = Math.max(4, Math.min(y, guiHeight() - h - 4));
        fill(x - 3, y - 3, x + w + 3, y + h + 3, 0xF0100010);
        renderOutline(x - 3, y - 3, w + 6, h + 6, 0x505000FF);
        for (Component line : lines) {
            drawString(font, line, x, y, 0xFFFFFF);
            y += 10;
        }
    }

    /** A hovered widget's tooltip, drawn over the whole screen by renderDeferredTooltip. */
    public void setTooltipForNextRenderPass(Tooltip tooltip) {
        this.deferredTooltip = tooltip;
    }

    public void renderDeferredTooltip(Font font, int mouseX, int mouseY) {
        if (this.deferredTooltip == null) return;
        List<Component> lines = new ArrayList<>();
        for (String line : wrap(font, this.deferredTooltip.message().getString(), TOOLTIP_WIDTH)) {
            lines.add(Component.literal(line));
        }
        renderTooltip(font, lines, Optional.empty(), mouseX, mouseY);
        this.deferredTooltip = null;
    }

    private static List<String> wrap(Font font, String text, int width) {
        List<String> lines = new ArrayList<>();
        for (String paragraph : text.split("\n")) {
            StringBuilder line = new StringBuilder();
            for (String word : paragraph.split(" ")) {
                if (line.length() > 0 && font.width(line + " " + word) > width) {
                    lines.add(line.toString());
                    line.setLength(0);
                }
                if (line.length() > 0) line.append(' ');
                line.append(word);
            }
            lines.add(line.toString());
        }
        return lines;
    }
}
