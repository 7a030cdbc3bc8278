/*
 * Stand-in for Minecraft's Button: a labelled widget that runs its action when clicked, built with
 * Button.builder.
 */
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/** A push button. */
public class Button extends AbstractWidget {
    private final OnPress onPress;

    protected Button(int x, int y, int width, int height, Component message, OnPress onPress) {
        super(x, y, width, height, message);
        this.onPress = onPress;
    }

    public static Builder builder(Component message, OnPress onPress) {
        return new Builder(message, onPress);
    }

    @Override
    public void onClick(double mouseX, double mouseY) {
        this.onPress.onPress(this);
    }

    @Override
    protected void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        boolean hovered = this.active && isMouseOver(mouseX, mouseY);
        // The game draws a button from its widget textures; this stub fills flat colours instead,
        // and where the game scrolls a label wider than the button, the clipping below only cuts
        // it off.
        g.fill(this.x, this.y, this.x + this.width, this.y + this.height,
                !this.active ? 0xFF2A2A2A : hovered ? 0xFF6A7AA0 : 0xFF555555);
        g.renderOutline(this.x, this.y, this.width, this.height, hovered ? 0xFFFFFFFF : 0xFF000000);
        // Centred, or left-aligned and cut at the edges when the label is wider than the button.
        Font font = Minecraft.getInstance().font;
        g.enableScissor(this.x + 2, this.y, this.x + this.width - 2, this.y + this.height);
        g.drawString(font, this.message, Math.max(this.x + 2, this.x + (this.width - font.width(this.message)) / 2),
                this.y + (this.height - 8) / 2, this.active ? 0xFFFFFF : 0xA0A0A0);
        g.disableScissor();
    }

    /** What a click does. */
    public interface OnPress {
        void onPress(Button button);
    }

    /** Collects a button's bounds and tooltip. */
    public static class Builder {
        private final Component message;
        private final OnPress onPress;
        private int x;
        private int y;
        private int width = 150;
        private int height = 20;
        private Tooltip tooltip;

        Builder(Component message, OnPress onPress) {
            this.message = message;
            this.onPress = onPress;
        }

        public Builder bounds(int x, int y, int width, int height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            return this;
        }

        public Builder tooltip(Tooltip tooltip) {
            this.tooltip = tooltip;
            return this;
        }

        public Button build() {
            Button button = new Button(this.x, this.y, this.width, this.height, this.message, this.onPress);
            button.setTooltip(this.tooltip);
            return button;
        }
    }
}
