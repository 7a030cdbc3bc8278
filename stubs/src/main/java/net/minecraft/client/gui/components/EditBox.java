/*
 * Stand-in for Minecraft's EditBox: a one-line text field. A click focuses it with the cursor at
 * the end; while focused and editable, typed chars are inserted at the cursor and backspace deletes
 * before it, up to the maximum length. Each change goes to the responder.
 */
package net.minecraft.client.gui.components;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.Nullable;

/** A text input. */
public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private int cursor;
    private boolean editable = true;
    private @Nullable Component hint;
    private @Nullable Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    /** Replaces the text, cut to the maximum length, and puts the cursor at its end. */
    public void setValue(String text) {
        this.value = text.length() > this.maxLength ? text.substring(0, this.maxLength) : text;
        this.cursor = this.value.length();
        changed();
    }

    public void setHint(Component hint) {
        this.hint = hint;
    }

    public void setResponder(Consumer<String> responder) {
        this.responder = responder;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public void moveCursorToStart(boolean extendSelection) {
        this.cursor = 0;
    }

    @Override
    public void onClick(double mouseX, double mouseY) {
        this.cursor = this.value.length();
    }

    @Override
    public boolean charTyped(char c, int modifiers) {
        if (!isFocused() || !this.editable || this.value.length() >= this.maxLength) return false;
        this.value = this.value.substring(0, this.cursor) + c + this.value.substring(this.cursor);
        this.cursor++;
        changed();
        return true;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (!isFocused() || !this.editable || keyCode != InputConstants.KEY_BACKSPACE || this.cursor == 0) return false;
        this.value = this.value.substring(0, this.cursor - 1) + this.value.substring(this.cursor);
        this.cursor--;
        changed();
        return true;
    }

    private void changed() {
        if (this.responder != null) this.responder.accept(this.value);
    }

    @Override
    protected void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        g.fill(this.x, this.y, this.x + this.width, this.y + this.height, isFocused() ? 0xFFFFFFFF : 0xFFA0A0A0);
        g.fill(this.x + 1, this.y + 1, this.x + this.width - 1, this.y + this.height - 1, 0xFF000000);
        int ty = this.y + (this.height - 8) / 2;
        if (this.value.isEmpty() && !isFocused() && this.hint != null) {
            g.drawString(this.font, this.hint, this.x + 4, ty, 0x808080);
            return;
        }
        // Scrolled so the cursor stays in view.
        int fits = this.font.plainSubstrByWidth(this.value, this.width - 8).length();
        int start = Math.max(0, this.cursor - fits);
        g.drawString(this.font, this.font.plainSubstrByWidth(this.value.substring(start), this.width - 8),
                this.x + 4, ty, this.editable ? 0xE0E0E0 : 0x707070);
        if (isFocused()) {
            int cx = this.x + 4 + this.font.width(this.value.substring(start, this.cursor));
            g.fill(cx, ty - 1, cx + 1, ty + 9, 0xFFD0D0D0);
        }
    }
}
