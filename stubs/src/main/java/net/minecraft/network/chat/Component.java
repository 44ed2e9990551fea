// Stand-in for the game's Component (net.minecraft.network.chat); only what this project calls.
package net.minecraft.network.chat;

import java.util.List;

import com.mojang.brigadier.Message;
import net.minecraft.locale.Language;
import org.jspecify.annotations.Nullable;

/** A chat text: literal or translatable content, a style and appended siblings. */
public interface Component extends Message {

    /** The text of this component alone, translations resolved, without siblings. */
    String contentString();

    Style getStyle();

    List<Component> getSiblings();

    /** The whole text: content and siblings, translations resolved (see {@link Language}). */
    @Override
    default String getString() {
        StringBuilder out = new StringBuilder(contentString());
        for (Component sibling : getSiblings()) {
            out.append(sibling.getString());
        }
        return out.toString();
    }

    /** A mutable deep copy. */
    MutableComponent copy();

    static MutableComponent literal(String text) {
        return new MutableComponent(args -> text, new Object[0]);
    }

    static MutableComponent empty() {
        return literal("");
    }

    static MutableComponent translatable(String key, Object... args) {
        return translatableWithFallback(key, null, args);
    }

    static MutableComponent translatableWithFallback(String key, @Nullable String fallback, Object... args) {
        return new MutableComponent(resolved -> Language.getInstance().format(key, fallback, resolved), args);
    }
}
