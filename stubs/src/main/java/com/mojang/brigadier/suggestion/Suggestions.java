// Stand-in for brigadier's Suggestions (com.mojang.brigadier.suggestion); the proposed texts.
package com.mojang.brigadier.suggestion;

import java.util.List;

/** Completions for the word that starts at {@code start} in the input. */
public record Suggestions(int start, List<String> list) {

    public Suggestions {
        list = List.copyOf(list);
    }
}
