// Stand-in for Brigadier's CommandExceptionType: marker for the kinds of command syntax error.
package com.mojang.brigadier.exceptions;

public interface CommandExceptionType {
}
