// Stand-in for the game's MutableComponent (net.minecraft.network.chat); only what this project calls.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.function.UnaryOperator;

import net.minecraft.ChatFormatting;

/** A component whose style and siblings can be changed. */
public final class MutableComponent implements Component {
    /** Makes the content text from the (copied) arguments. */
    private final Function<Object[], String> content;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    MutableComponent(Function<Object[], String> content, Object[] args) {
        this.content = content;
        this.args = args.clone();
    }

    @Override
    public String contentString() {
        return content.apply(args);
    }

    @Override
    public Style getStyle() {
        return style;
    }

    @Override
    public List<Component> getSiblings() {
        return siblings;
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public MutableComponent append(String text) {
        return append(Component.literal(text));
    }

    public MutableComponent setStyle(Style value) {
        style = value;
        return this;
    }

    public MutableComponent withStyle(UnaryOperator<Style> change) {
        return setStyle(change.apply(style));
    }

    public MutableComponent withStyle(ChatFormatting... formats) {
        for (ChatFormatting format : formats) {
            style = style.applyFormat(format);
        }
        return this;
    }

    public MutableComponent withColor(int rgb) {
        return setStyle(style.withColor(rgb));
    }

    @Override
    public MutableComponent copy() {
        MutableComponent out = new MutableComponent(content, args);
        out.style = style;
        for (Component sibling : siblings) {
            // Siblings are copied one by one, unlike the game's copy(), which puts the same
            // sibling objects in a new list.
            out.siblings.add(sibling.copy());
        }
        return out;
    }

    @Override
    public String toString() {
        // Gives the plain text; the game's toString shows contents, siblings and style.
        return getString();
    }
}
