// Stand-in for other people joined to the game: players without a client here, joined from the console as the game joins a player (not operators).
package host.game;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import com.mojang.authlib.GameProfile;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2168;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2596;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3244;
import net.minecraft.class_8710;
import net.minecraft.server.MinecraftServer;

/**
 * Console words {@code add_player <name> [uuid]}, {@code remove_player <name>} and {@code as <name> /command}:
 * a player joins the server's overworld at its spawn with a network handler but no client (the JOIN event runs
 * as for any player), runs commands with permission level 0, and each payload or packet sent to it is printed
 * as {@code [net] <name> <- <id>} after passing through its codec; what it is shown is printed by the game.
 */
final class OtherPlayers {
    private final Game game;
    private final Map<String, class_3222> players = new LinkedHashMap<>();

    OtherPlayers(Game game) {
        this.game = game;
    }

    boolean has(class_3222 player) {
        return players.containsValue(player);
    }

    void join(MinecraftServer server, String name, String uuid) {
        if (name.isEmpty() || players.containsKey(name)) {
            game.print(name.isEmpty() ? "[error] add_player takes a name and, optionally, a UUID" : "[error] " + name + " is already in the world");
            return;
        }
        UUID id;
        try {
            id = uuid.isEmpty() ? UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)) : UUID.fromString(uuid);
        } catch (IllegalArgumentException e) {
            game.print("[error] not a UUID: " + uuid);
            return;
        }
        class_3218 world = server.method_30002();
        class_3222 player = new class_3222(server, world, new GameProfile(id, name));
        class_2338 spawn = world.method_43126();
        player.method_5808(spawn.method_10263() + 0.5, spawn.method_10264(), spawn.method_10260() + 0.5, 0.0f, 0.0f);
        player.field_13987 = new class_3244(server, player);
        // A closed connection (a kick) takes the player out of the world, as leaving does.
        player.field_13987.disconnectListener = reason -> leave(server, name);
        server.method_3760().addPlayer(player);
        world.method_8649(player);
        players.put(name, player);
        game.print("[game] " + name + " (" + id + ") joined the world");
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(player.field_13987, ServerPlayNetworking.getSender(player), server);
    }

    void leave(MinecraftServer server, String name) {
        class_3222 player = players.remove(name);
        if (player == null) {
            game.print("[error] no player " + name + " was added");
            return;
        }
        player.method_29239();
        server.method_3760().removePlayer(player);
        player.method_31472();
        server.method_30002().removeEntity(player);
        game.print("[game] " + name + " left the world");
    }

    /** Runs a typed command as the player, as its client would send it; what the command answers is printed with its name. */
    void run(MinecraftServer server, String name, String command) {
        class_3222 player = players.get(name);
        if (player == null) {
            game.print("[error] no player " + name + " was added");
            return;
        }
        server.execute(() -> {
            class_2168 source = new class_2168(server, player.method_51469(), player, 0, name) {
                @Override
                public void method_9226(java.util.function.Supplier<class_2561> feedback, boolean broadcastToOps) {
                    game.print("[" + name + "] [feedback] " + feedback.get().getString());
                }

                @Override
                public void method_45068(class_2561 message) {
                    game.print("[" + name + "] [feedback] " + message.getString());
                }

                @Override
                public void method_9213(class_2561 error) {
                    game.print("[" + name + "] [error] " + error.getString());
                }
            };
            server.method_3734().method_44252(source, command.startsWith("/") ? command.substring(1) : command);
        });
    }

    /** A payload the server sends to one of these players: through its codec, then printed. */
    boolean payload(class_3222 player, class_8710 payload) {
        if (!has(player)) {
            return false;
        }
        Connection.encode(PayloadTypeRegistry.playS2C().get(payload.method_56479()), payload);
        game.print("[net] " + player.method_7334().getName() + " <- " + payload.method_56479().comp_2242());
        return true;
    }

    /** After each server tick: the packets queued for these players are taken and printed. */
    void afterServerTick() {
        for (class_3222 player : players.values()) {
            class_2596<?> packet;
            while ((packet = player.field_13987.outbox.poll()) != null) {
                game.print("[net] " + player.method_7334().getName() + " <- " + packet);
            }
        }
    }
}
