/*
 * Stand-in for Minecraft's Screen: a full-window GUI with a title and widgets. Minecraft.setScreen
 * sizes it and builds its widgets; clicks go to the first widget that takes them, which then holds
 * the focus; keys and typed chars go to the focused widget, and Escape closes the screen.
 */
package net.minecraft.client.gui.screens;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.Nullable;

/** A GUI screen. */
public abstract class Screen {
    protected final Component title;
    public int width;
    public int height;
    protected Minecraft minecraft;
    protected Font font;
    private final List<AbstractWidget> children = new ArrayList<>();
    private @Nullable AbstractWidget focused;

    protected Screen(Component title) {
        this.title = title;
    }

    /** Called when the screen is shown. */
    public final void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
        rebuildWidgets();
    }

    protected void init() {}

    /** Drops every widget and the focus, then lets init add them again. */
    protected void rebuildWidgets() {
        this.children.clear();
        setFocused(null);
        init();
    }

    protected <T extends AbstractWidget> T addRenderableWidget(T widget) {
        this.children.add(widget);
        return widget;
    }

    public void setFocused(@Nullable AbstractWidget widget) {
        if (this.focused != null) this.focused.setFocused(false);
        this.focused = widget;
        if (widget != null) widget.setFocused(true);
    }

    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // In game the world shows dimmed behind a screen; no world is drawn here, so a dark fill.
        g.fill(0, 0, this.width, this.height, 0xFF202020);
        for (AbstractWidget w : this.children) w.render(g, mouseX, mouseY, partialTick);
    }

    public void tick() {}

    /** Called when another screen replaces this one, or none does. */
    public void removed() {}

    public boolean isPauseScreen() {
        return true;
    }

    public void onClose() {
        this.minecraft.setScreen(null);
    }

    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // A copy, since a button's action may rebuild the widgets.
        for (AbstractWidget w : List.copyOf(this.children)) {
            if (w.mouseClicked(mouseX, mouseY, button)) {
                setFocused(w);
                return true;
            }
        }
        return false;
    }

    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        return false;
    }

    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        return false;
    }

    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        return false;
    }

    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (keyCode == InputConstants.KEY_ESCAPE) {
            onClose();
            return true;
        }
        return this.focused != null && this.focused.keyPressed(keyCode, scanCode, modifiers);
    }

    public boolean charTyped(char c, int modifiers) {
        return this.focused != null && this.focused.charTyped(c, modifiers);
    }
}
