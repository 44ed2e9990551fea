// Stand-in for brigadier's Message (com.mojang.brigadier); a text for errors.
package com.mojang.brigadier;

/** Something that reads as a text. */
public interface Message {
    String getString();
}
