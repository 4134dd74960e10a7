// Stand-in for the game's own commands that the jobs need (/gamemode, /tp, /setblock, /fill, /summon, /give, /effect, /data, /kick), as plain Brigadier commands on the stand-in's command manager.
package host.game;

import java.util.List;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.FloatArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.class_1268;
import net.minecraft.class_1291;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1934;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2248;
import net.minecraft.class_2277;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2520;
import net.minecraft.class_2522;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_6880;
import net.minecraft.class_7923;

/**
 * {@code /gamemode <survival|creative|adventure|spectator>} and {@code /tp <x> <y> <z> [<yaw> <pitch>]} for the
 * player running them, {@code /setblock <x> <y> <z> <block>} and {@code /fill <x1> <y1> <z1> <x2> <y2> <z2> <block>}
 * (block ids as registered, e.g. {@code ice}, {@code bodkin_boats:launch_pad}), all needing permission level 2
 * as the game's do. In the game's syntax, also needing level 2: {@code /tp <targets> <x> <y> <z>},
 * {@code /summon <entity> [<x> <y> <z> [<nbt>]]} (the nbt's {@code Passengers} ride the summoned entity, its {@code Motion} is its velocity),
 * {@code /give <targets> <item> [<count>]} (into the main hand),
 * {@code /effect give <targets> <effect> [<seconds>|infinite] [<amplifier>] [<hideParticles>]},
 * {@code /effect clear <targets> [<effect>]} and {@code /data get entity <target> [<key>]} (an entity's data:
 * {@code Pos}, {@code Motion}, {@code Rotation}, ...); {@code /kick <player> [<reason>]} (level 3).
 */
final class GameCommands {
    private GameCommands() {
    }

    static void register(CommandDispatcher<class_2168> dispatcher) {
        LiteralArgumentBuilder<class_2168> gamemode = class_2170.method_9247("gamemode").requires(source -> source.method_9259(2));
        for (class_1934 mode : class_1934.values()) {
            // Each mode only changes the running player's own game mode. The game's /gamemode also
            // takes an optional target, which this stub has no branch for.
            gamemode.then(class_2170.method_9247(mode.getId()).executes(context -> setGameMode(context, mode)));
        }
        dispatcher.register(gamemode);

        // The coordinates here are plain floats, so relative (~) and local (^) coordinates are not
        // accepted, unlike the game's /tp. There is also no /teleport alias and no form that
        // teleports to another entity.
        dispatcher.register(class_2170.method_9247("tp").requires(source -> source.method_9259(2))
                .then(class_2170.method_9244("x", FloatArgumentType.floatArg())
                        .then(class_2170.method_9244("y", FloatArgumentType.floatArg())
                                .then(class_2170.method_9244("z", FloatArgumentType.floatArg())
                                        .executes(context -> teleport(context, false))
                                        .then(class_2170.method_9244("yaw", FloatArgumentType.floatArg())
                                                .then(class_2170.method_9244("pitch", FloatArgumentType.floatArg())
                                                        .executes(context -> teleport(context, true))))))));

        // The block position is three plain integers and the block is a bare registry id, so
        // relative coordinates are not accepted. Block states or nbt in brackets after the id are
        // not accepted either, though the game accepts both.
        dispatcher.register(class_2170.method_9247("setblock").requires(source -> source.method_9259(2))
                .then(position("", class_2170.method_9244("block", StringArgumentType.greedyString())
                        .executes(context -> fill(context, "", "")))));
        // /fill here has none of the game's modes (replace, hollow, keep and the like) after the
        // block; any such word is read as part of the block id.
        dispatcher.register(class_2170.method_9247("fill").requires(source -> source.method_9259(2))
                .then(position("1", position("2", class_2170.method_9244("block", StringArgumentType.greedyString())
                        .executes(context -> fill(context, "1", "2"))))));

        // The player is matched by one exact name, not by a selector as in the game's /kick.
        dispatcher.register(class_2170.method_9247("kick").requires(source -> source.method_9259(3))
                .then(class_2170.method_9244("player", StringArgumentType.word())
                        .executes(context -> kick(context, "Kicked by an operator"))
                        .then(class_2170.method_9244("reason", StringArgumentType.greedyString())
                                .executes(context -> kick(context, StringArgumentType.getString(context, "reason"))))));
        registerMore(dispatcher);
    }

    private static void registerMore(CommandDispatcher<class_2168> dispatcher) {
        dispatcher.register(class_2170.method_9247("tp").requires(source -> source.method_9259(2))
                .then(class_2170.method_9244("targets", Targets.ARGUMENT)
                        .then(class_2170.method_9244("location", class_2277.method_9737()).executes(GameCommands::teleportTargets))));
        dispatcher.register(class_2170.method_9247("summon").requires(source -> source.method_9259(2))
                .then(class_2170.method_9244("entity", Targets.ID).executes(c -> summon(c, false, false))
                        .then(class_2170.method_9244("pos", class_2277.method_9737()).executes(c -> summon(c, true, false))
                                .then(class_2170.method_9244("nbt", reader -> new class_2522(reader).readCompound()).executes(c -> summon(c, true, true))))));
        dispatcher.register(class_2170.method_9247("give").requires(source -> source.method_9259(2))
                .then(class_2170.method_9244("targets", Targets.ARGUMENT)
                        .then(class_2170.method_9244("item", Targets.ID).executes(c -> give(c, 1))
                                .then(class_2170.method_9244("count", IntegerArgumentType.integer(1))
                                        .executes(c -> give(c, IntegerArgumentType.getInteger(c, "count")))))));
        dispatcher.register(class_2170.method_9247("effect").requires(source -> source.method_9259(2))
                .then(class_2170.method_9247("give").then(class_2170.method_9244("targets", Targets.ARGUMENT)
                        .then(class_2170.method_9244("effect", Targets.ID).executes(c -> effect(c, 600, 0, false))
                                .then(class_2170.method_9247("infinite").executes(c -> effect(c, class_1293.INFINITE, 0, false)))
                                .then(class_2170.method_9244("seconds", IntegerArgumentType.integer(1, 1000000))
                                        .executes(c -> effect(c, IntegerArgumentType.getInteger(c, "seconds") * 20, 0, false))
                                        .then(class_2170.method_9244("amplifier", IntegerArgumentType.integer(0, 255))
                                                .executes(c -> effect(c, IntegerArgumentType.getInteger(c, "seconds") * 20, IntegerArgumentType.getInteger(c, "amplifier"), false))
                                                .then(class_2170.method_9244("hideParticles", BoolArgumentType.bool())
                                                        .executes(c -> effect(c, IntegerArgumentType.getInteger(c, "seconds") * 20,
                                                                IntegerArgumentType.getInteger(c, "amplifier"), BoolArgumentType.getBool(c, "hideParticles")))))))))
                .then(class_2170.method_9247("clear").then(class_2170.method_9244("targets", Targets.ARGUMENT).executes(c -> clear(c, false))
                        .then(class_2170.method_9244("effect", Targets.ID).executes(c -> clear(c, true))))));
        dispatcher.register(class_2170.method_9247("data").requires(source -> source.method_9259(2))
                .then(class_2170.method_9247("get").then(class_2170.method_9247("entity").then(class_2170.method_9244("target", Targets.ARGUMENT)
                        .executes(c -> data(c, null))
                        .then(class_2170.method_9244("path", StringArgumentType.word()).executes(c -> data(c, StringArgumentType.getString(c, "path"))))))));
    }

    private static int data(CommandContext<class_2168> context, String path) throws CommandSyntaxException {
        List<class_1297> targets = Targets.get(context, "target");
        if (targets.size() > 1) {
            context.getSource().method_9213(class_2561.method_43470("Only one entity is allowed, but the provided selector allows more than one"));
            return 0;
        }
        class_1297 e = targets.getFirst();
        class_2487 nbt = e.writeNbt(new class_2487());
        class_2487 shown = new class_2487();
        shown.method_10566("Pos", list(class_2520.DOUBLE, e.method_23317(), e.method_23318(), e.method_23321()));
        shown.method_10566("Motion", list(class_2520.DOUBLE, e.method_18798().field_1352, e.method_18798().field_1351, e.method_18798().field_1350));
        shown.method_10566("Rotation", list(class_2520.FLOAT, e.method_36454(), e.method_36455()));
        for (String key : List.of("PosX", "PosY", "PosZ", "MotionX", "MotionY", "MotionZ", "Yaw", "Pitch")) {
            nbt.method_10551(key);
        }
        shown.entries().putAll(nbt.entries());
        if (e.method_5854() != null) {
            shown.method_10582("Vehicle", name(e.method_5854()));
        }
        // Only a top-level key is looked up. The game's /data get reads full NBT paths, such as
        // Pos[0] or nested keys.
        class_2520 value = path == null ? shown : shown.method_10580(path);
        if (value == null) {
            context.getSource().method_9213(class_2561.method_43470("Found no elements matching " + path));
            return 0;
        }
        context.getSource().method_9226(() -> class_2561.method_43470(name(e) + " has the following entity data: " + snbt(value)), false);
        return 1;
    }

    private static class_2520.NbtList list(byte kind, double... values) {
        class_2520.NbtList list = new class_2520.NbtList();
        for (double v : values) {
            list.add(new class_2520.NbtNumber(kind, kind == class_2520.FLOAT ? (Number) (float) v : (Number) v));
        }
        return list;
    }

    /** NBT as the game writes it in text: {Pos: [1.5d, 64.0d, 2.5d], Health: 20.0f, ...}. */
    private static String snbt(class_2520 value) {
        if (value instanceof class_2487 compound) {
            List<String> parts = new java.util.ArrayList<>();
            compound.entries().forEach((k, v) -> parts.add(k + ": " + snbt(v)));
            return "{" + String.join(", ", parts) + "}";
        }
        if (value instanceof class_2520.NbtList list) {
            return "[" + String.join(", ", list.stream().map(GameCommands::snbt).toList()) + "]";
        }
        if (value instanceof class_2520.NbtNumber n) {
            return n.value() + switch (n.method_10711()) {
                case class_2520.BYTE -> "b";
                case class_2520.SHORT -> "s";
                case class_2520.LONG -> "L";
                case class_2520.FLOAT -> "f";
                case class_2520.DOUBLE -> "d";
                default -> "";
            };
        }
        return value.toString();
    }

    /** The shown name of a registered thing: its translation ("entity.ns.path"); the game's own in words ("iron_golem" is "Iron Golem"), else its id. */
    static String shown(String kind, class_2960 id) {
        String key = kind + "." + id.method_12836() + "." + id.method_12832();
        if (class_2561.TRANSLATIONS.containsKey(key) || !id.method_12836().equals("minecraft")) {
            return class_2561.TRANSLATIONS.getOrDefault(key, id.toString());
        }
        StringBuilder name = new StringBuilder();
        for (String word : id.method_12832().split("_")) {
            name.append(name.isEmpty() ? "" : " ").append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return name.toString();
    }

    /** An entity's name as the game shows it in command feedback. */
    private static String name(class_1297 e) {
        class_2960 type = class_7923.field_41177.method_10221(e.getType());
        return e instanceof class_1657 || e.getCustomName() != null || type == null ? e.method_5477().getString() : shown("entity", type);
    }

    private static int teleportTargets(CommandContext<class_2168> context) throws CommandSyntaxException {
        class_243 to = class_2277.method_9736(context, "location");
        List<class_1297> targets = Targets.get(context, "targets");
        for (class_1297 e : targets) {
            e.stopRiding();
            e.method_5814(to.field_1352, to.field_1351, to.field_1350);
        }
        context.getSource().method_9226(() -> class_2561.method_43470("Teleported " + name(targets.getFirst())
                + (targets.size() > 1 ? " and " + (targets.size() - 1) + " more" : "") + " to " + to.field_1352 + ", " + to.field_1351 + ", " + to.field_1350), true);
        return targets.size();
    }

    private static int summon(CommandContext<class_2168> context, boolean atPos, boolean withNbt) {
        class_2168 source = context.getSource();
        // Without a position, a source that is not a player gets a fixed fallback position here,
        // whereas the game summons at the source's own position.
        class_243 pos = atPos ? class_2277.method_9736(context, "pos")
                : source.method_44023() != null ? source.method_44023().method_19538() : class_243.field_1353;
        class_2487 nbt = withNbt ? context.getArgument("nbt", class_2487.class) : new class_2487();
        class_2960 id = context.getArgument("entity", class_2960.class);
        class_1297 entity = spawn(source.method_9225(), id, nbt, pos, null);
        if (entity == null) {
            source.method_9213(class_2561.method_43470(class_7923.field_41177.method_10223(id) == null
                    ? "Can't find element '" + id + "' in registry 'minecraft:entity_type'" : "Unable to summon entity"));
            return 0;
        }
        source.method_9226(() -> class_2561.method_43470("Summoned new " + shown("entity", id)), true);
        return 1;
    }

    /** Makes the entity of the type with the nbt at pos, spawns it, then its Passengers riding it (as the game loads an entity with passengers). */
    private static class_1297 spawn(class_3218 world, class_2960 id, class_2487 nbt, class_243 pos, class_1297 vehicle) {
        class_1299<?> type = class_7923.field_41177.method_10223(id);
        class_1297 entity = type == null || type == class_1299.PLAYER ? null : type.method_5883(world);
        if (entity == null) {
            return null;
        }
        if (!nbt.entries().isEmpty()) {
            entity.readNbt(nbt);
        }
        if (nbt.method_10580("Motion") instanceof class_2520.NbtList motion && motion.size() == 3
                && motion.stream().allMatch(m -> m instanceof class_2520.NbtNumber)) {
            entity.method_18800(((class_2520.NbtNumber) motion.get(0)).value().doubleValue(),
                    ((class_2520.NbtNumber) motion.get(1)).value().doubleValue(), ((class_2520.NbtNumber) motion.get(2)).value().doubleValue());
        }
        entity.method_5808(pos.field_1352, pos.field_1351, pos.field_1350, entity.method_36454(), entity.method_36455());
        world.method_8649(entity);
        if (vehicle != null) {
            entity.method_5873(vehicle, true);
        }
        if (nbt.method_10580("Passengers") instanceof class_2520.NbtList passengers) {
            for (class_2520 p : passengers) {
                if (p instanceof class_2487 passenger) {
                    spawn(world, class_2960.method_60654(passenger.method_10558("id")), passenger, pos, entity);
                }
            }
        }
        return entity;
    }

    private static int give(CommandContext<class_2168> context, int count) throws CommandSyntaxException {
        class_2960 id = context.getArgument("item", class_2960.class);
        class_1792 item = class_7923.field_41178.method_10223(id);
        if (item == null) {
            context.getSource().method_9213(class_2561.method_43470("Unknown item '" + id + "'"));
            return 0;
        }
        List<class_1297> targets = Targets.get(context, "targets");
        for (class_1297 e : targets) {
            if (e instanceof class_1657 player) {
                // The new stack replaces whatever is in the main hand, whereas the game's /give
                // adds it to the inventory and drops what does not fit.
                player.setStackInHand(class_1268.field_5808, new class_1799(item, count));
            }
        }
        String name = class_7923.field_41175.method_10223(id) != null ? shown("block", id) : shown("item", id);
        context.getSource().method_9226(() -> class_2561.method_43470("Gave " + count + " [" + name + "] to "
                + (targets.size() == 1 ? name(targets.getFirst()) : targets.size() + " players")), true);
        return targets.size();
    }

    private static class_6880<class_1291> effectType(CommandContext<class_2168> context) {
        class_1294.field_5909.comp_349(); // the game's effects are registered
        class_2960 id = context.getArgument("effect", class_2960.class);
        class_1291 effect = class_7923.field_41174.method_10223(id);
        if (effect == null) {
            context.getSource().method_9213(class_2561.method_43470("Can't find element '" + id + "' in registry 'minecraft:mob_effect'"));
            return null;
        }
        return class_7923.field_41174.entryOf(effect);
    }

    private static int effect(CommandContext<class_2168> context, int ticks, int amplifier, boolean hideParticles) throws CommandSyntaxException {
        class_6880<class_1291> effect = effectType(context);
        if (effect == null) {
            return 0;
        }
        List<class_1297> targets = Targets.get(context, "targets");
        int applied = 0;
        for (class_1297 e : targets) {
            if (e instanceof class_1309 living && living.method_6092(new class_1293(effect, ticks, amplifier, false, !hideParticles))) {
                applied++;
            }
        }
        if (applied == 0) {
            context.getSource().method_9213(class_2561.method_43470("Unable to apply this effect (target is either immune to effects, or has something stronger)"));
            return 0;
        }
        context.getSource().method_9226(() -> class_2561.method_43470("Applied effect " + shown("effect", effect.id()) + " to "
                + (targets.size() == 1 ? name(targets.getFirst()) : targets.size() + " targets")), true);
        return applied;
    }

    private static int clear(CommandContext<class_2168> context, boolean one) throws CommandSyntaxException {
        class_6880<class_1291> effect = one ? effectType(context) : null;
        if (one && effect == null) {
            return 0;
        }
        List<class_1297> targets = Targets.get(context, "targets");
        int cleared = 0;
        for (class_1297 e : targets) {
            if (e instanceof class_1309 living && (one ? living.method_6016(effect) : living.method_6012())) {
                cleared++;
            }
        }
        if (cleared == 0) {
            context.getSource().method_9213(class_2561.method_43470(one ? "Target doesn't have the requested effect" : "Target has no effects to remove"));
            return 0;
        }
        String who = targets.size() == 1 ? name(targets.getFirst()) : targets.size() + " targets";
        context.getSource().method_9226(() -> class_2561.method_43470(one ? "Removed effect " + shown("effect", effect.id()) + " from " + who
                : "Removed every effect from " + who), true);
        return cleared;
    }

    private static ArgumentBuilder<class_2168, ?> position(String suffix, ArgumentBuilder<class_2168, ?> then) {
        return class_2170.method_9244("x" + suffix, IntegerArgumentType.integer())
                .then(class_2170.method_9244("y" + suffix, IntegerArgumentType.integer())
                        .then(class_2170.method_9244("z" + suffix, IntegerArgumentType.integer()).then(then)));
    }

    private static class_2338 position(CommandContext<class_2168> context, String suffix) {
        return new class_2338(IntegerArgumentType.getInteger(context, "x" + suffix), IntegerArgumentType.getInteger(context, "y" + suffix),
                IntegerArgumentType.getInteger(context, "z" + suffix));
    }

    /** /setblock (from and to the same position) and /fill: sets every block of the box; counts the ones changed. */
    private static int fill(CommandContext<class_2168> context, String from, String to) {
        String id = StringArgumentType.getString(context, "block").strip();
        class_2248 block = class_7923.field_41175.method_10223(class_2960.method_60654(id));
        if (block == null) {
            context.getSource().method_9213(class_2561.method_43470("Unknown block type '" + id + "'"));
            return 0;
        }
        class_2338 a = position(context, from);
        class_2338 b = to.isEmpty() ? a : position(context, to);
        class_3218 world = context.getSource().method_9225();
        int changed = 0;
        // There is no cap on the size of the box, whereas the game refuses a /fill whose volume is
        // above its block limit.
        for (int x = Math.min(a.method_10263(), b.method_10263()); x <= Math.max(a.method_10263(), b.method_10263()); x++) {
            for (int y = Math.min(a.method_10264(), b.method_10264()); y <= Math.max(a.method_10264(), b.method_10264()); y++) {
                for (int z = Math.min(a.method_10260(), b.method_10260()); z <= Math.max(a.method_10260(), b.method_10260()); z++) {
                    changed += world.method_8501(new class_2338(x, y, z), block.method_9564()) ? 1 : 0;
                }
            }
        }
        if (changed == 0) {
            context.getSource().method_9213(class_2561.method_43470(to.isEmpty() ? "Could not set the block" : "No blocks were filled"));
            return 0;
        }
        String done = to.isEmpty() ? "Changed the block at " + a.method_10263() + ", " + a.method_10264() + ", " + a.method_10260()
                : "Successfully filled " + changed + " block(s)";
        context.getSource().method_9226(() -> class_2561.method_43470(done), true);
        return changed;
    }

    private static int setGameMode(CommandContext<class_2168> context, class_1934 mode) {
        class_3222 player = context.getSource().method_44023();
        if (player == null) {
            context.getSource().method_9213(class_2561.method_43470("A player is required to run this command here"));
            return 0;
        }
        player.method_7336(mode);
        String name = Character.toUpperCase(mode.getId().charAt(0)) + mode.getId().substring(1);
        context.getSource().method_9226(() -> class_2561.method_43470("Set own game mode to " + name + " Mode"), true);
        return 1;
    }

    private static int teleport(CommandContext<class_2168> context, boolean rotated) {
        class_3222 player = context.getSource().method_44023();
        if (player == null) {
            context.getSource().method_9213(class_2561.method_43470("A player is required to run this command here"));
            return 0;
        }
        double x = FloatArgumentType.getFloat(context, "x");
        double y = FloatArgumentType.getFloat(context, "y");
        double z = FloatArgumentType.getFloat(context, "z");
        player.method_29239();
        player.method_5814(x, y, z);
        if (rotated) {
            player.method_36456(FloatArgumentType.getFloat(context, "yaw"));
            player.method_36457(FloatArgumentType.getFloat(context, "pitch"));
        }
        context.getSource().method_9226(() -> class_2561.method_43470(
                "Teleported " + player.method_7334().getName() + " to " + x + ", " + y + ", " + z), true);
        return 1;
    }

    /** /kick <player> [<reason>]: closes the player's connection with the reason; refused on a server nobody joins from elsewhere. */
    private static int kick(CommandContext<class_2168> context, String reason) {
        if (!context.getSource().method_9211().method_3860()) {
            context.getSource().method_9213(class_2561.method_43470("Cannot kick in an offline singleplayer game"));
            return 0;
        }
        String name = StringArgumentType.getString(context, "player");
        for (class_3222 player : context.getSource().method_9211().method_3760().method_14571()) {
            if (player.method_7334().getName().equals(name)) {
                player.field_13987.method_52396(class_2561.method_43470(reason));
                context.getSource().method_9226(() -> class_2561.method_43470("Kicked " + name + ": " + reason), true);
                return 1;
            }
        }
        context.getSource().method_9213(class_2561.method_43470("No player was found"));
        return 0;
    }
}
