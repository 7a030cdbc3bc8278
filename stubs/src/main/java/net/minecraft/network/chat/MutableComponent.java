/*
 * Stand-in for Minecraft's MutableComponent: the one Component implementation here, holding either
 * a literal text or a translation key with its fallback and arguments.
 */
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

/** A component that can still be styled and appended to. */
public final class MutableComponent implements Component {
    // %s, %1$s and %% as the game's translations use them.
    private static final Pattern FORMAT = Pattern.compile("%(?:(\\d+)\\$)?([s%])");

    private final String key;
    private final String literal;
    private final String fallback;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    MutableComponent(String key, String literal, String fallback, Object[] args) {
        this.key = key;
        this.literal = literal;
        this.fallback = fallback;
        this.args = args;
    }

    public MutableComponent append(Component sibling) {
        this.siblings.add(sibling);
        return this;
    }

    public MutableComponent append(String text) {
        return append(Component.literal(text));
    }

    public MutableComponent withStyle(Style style) {
        this.style = style;
        return this;
    }

    public MutableComponent withStyle(ChatFormatting... formats) {
        for (ChatFormatting f : formats) this.style = this.style.applyFormat(f);
        return this;
    }

    @Override
    public Style getStyle() {
        return this.style;
    }

    @Override
    public String resolve(Language language) {
        StringBuilder out = new StringBuilder();
        if (this.key == null) {
            out.append(this.literal);
        } else {
            String pattern = language.getOrDefault(this.key, this.fallback != null ? this.fallback : this.key);
            Matcher m = FORMAT.matcher(pattern);
            int next = 0;
            while (m.find()) {
                String value;
                if (m.group(2).equals("%")) {
                    value = "%";
                } else {
                    int index = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
                    Object arg = index < this.args.length ? this.args[index] : "";
                    // A Component argument is inserted as its text in the same language.
                    value = arg instanceof Component c ? c.resolve(language) : String.valueOf(arg);
                }
                m.appendReplacement(out, Matcher.quoteReplacement(value));
            }
            m.appendTail(out);
        }
        for (Component sibling : this.siblings) out.append(sibling.resolve(language));
        return out.toString();
    }

    @Override
    public String toString() {
        return getString();
    }
}
