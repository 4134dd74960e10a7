// Stand-in for Brigadier's Message: a text that can be shown to a person (the game's text type implements it).
package com.mojang.brigadier;

public interface Message {
    String getString();
}
