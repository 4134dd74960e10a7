/*
 * Lets commands take a power-up type as one word: Brigadier calls parse on the typed text, and a
 * handler reads the parsed PowerUpType back with getPowerUpType under the argument's name.
 * Suggestions and examples both come from PowerUpType.values(), and init registers the shared
 * instance with Fabric's argument-type registry under the mod's id.
 */
package uk.co.pelnonia.bodkin_boats.commands.argumentTypes;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.Arrays;
import java.util.Collection;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;

import net.fabricmc.fabric.api.command.v2.ArgumentTypeRegistry;
import net.minecraft.class_2172;
import net.minecraft.class_2319;
import net.minecraft.class_2561;
import net.minecraft.class_2960;

import uk.co.pelnonia.bodkin_boats.BodkinBoats;
import uk.co.pelnonia.bodkin_boats.track.PowerUpType;

public class PowerUpArgumentType implements ArgumentType<PowerUpType> {
    public static final PowerUpArgumentType instance = new PowerUpArgumentType();
    /**
     * Builds the error text from the rejected word, so typing foo gives the message "Invalid
     * power-up type foo".
     */
    public static final DynamicCommandExceptionType exceptionType = new DynamicCommandExceptionType(object -> class_2561.method_43470("Invalid power-up type " + object));

    /**
     * argName must match the name the argument was declared with, or Brigadier's getArgument
     * throws IllegalArgumentException.
     */
    public static <S> PowerUpType getPowerUpType(final CommandContext<S> context, final String argName) {
        return context.getArgument(argName, PowerUpType.class);
    }

    @Override
    public PowerUpType parse(final StringReader reader) throws CommandSyntaxException {
        final String s = reader.readUnquotedString();
        try {
            // Underscores become spaces before lookup, so a_b is looked up as "a b"; an
            // IllegalArgumentException from fromString is turned into a command syntax error at
            // the reader's position.
            return PowerUpType.fromString(s.replace("_", " "));
        } catch (IllegalArgumentException e) {
            throw exceptionType.createWithContext(reader, s);
        }
    }

    public <S> CompletableFuture<Suggestions> listSuggestions(final CommandContext<S> context, final SuggestionsBuilder builder) {
        // Offers the raw constant names, while getExamples uses each constant's toString text.
        return class_2172.method_9265(Arrays.stream(PowerUpType.values()).map(Enum::name).collect(Collectors.toList()), builder);
    }

    public Collection<String> getExamples() {
        return Arrays.stream(PowerUpType.values()).map(Enum::toString).collect(Collectors.toList());
    }

    public static void init(){
        ArgumentTypeRegistry.registerArgumentType(
                class_2960.method_60655(BodkinBoats.MOD_ID, "power_up_type_argument"),
                PowerUpArgumentType.class,
                class_2319.method_41999(() -> PowerUpArgumentType.instance)
        );
    }
}
