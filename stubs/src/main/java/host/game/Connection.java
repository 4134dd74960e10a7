// Stand-in for the game's single-player connection: one player joined on both sides, payloads and packets passed through their codecs, the server world's entities mirrored into the client's.
package host.game;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import com.mojang.authlib.GameProfile;

import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.fabricmc.fabric.api.client.networking.v1.ClientLoginConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1109;
import net.minecraft.class_1293;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_1838;
import net.minecraft.class_2168;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2596;
import net.minecraft.class_269;
import net.minecraft.class_2718;
import net.minecraft.class_2783;
import net.minecraft.class_2828;
import net.minecraft.class_2833;
import net.minecraft.class_2851;
import net.minecraft.class_2885;
import net.minecraft.class_2886;
import net.minecraft.class_310;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3244;
import net.minecraft.class_419;
import net.minecraft.class_442;
import net.minecraft.class_500;
import net.minecraft.class_5819;
import net.minecraft.class_5904;
import net.minecraft.class_634;
import net.minecraft.class_638;
import net.minecraft.class_742;
import net.minecraft.class_745;
import net.minecraft.class_746;
import net.minecraft.class_7472;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;
import net.minecraft.class_9817;
import net.minecraft.server.MinecraftServer;

/**
 * Joins the client's player to the integrated server ({@link #join()}) and takes it out again
 * ({@link #leave()}, run when the client leaves its world). While joined: payloads go both ways encoded to
 * bytes by the codec registered for their id and decoded on the other side (S2C onto the client's task
 * queue, C2S onto the server's); a command packet runs its command as the player; the packets the
 * server queues for the player (titles, status effects) are applied on the client; and after each server
 * tick the entities of the server world are mirrored into the client world (same type and id; position,
 * rotation and velocity on spawn, riding, leash holder and tracked data whenever they change, later moves as
 * tracked position updates unless the client is the entity's authority),
 * as the game's entity tracker does; other players show as other-player entities, every player's game mode,
 * the held item and the scoreboard (objectives, teams, scores) are kept as the game's packets keep them; a
 * right-click ({@link #use}) uses the held item on the client, then on the server.
 */
final class Connection {
    /** Where an entity stood when last mirrored. */
    private record Pose(double x, double y, double z, float yaw, float pitch) {
        static Pose of(class_1297 e) {
            return new Pose(e.method_23317(), e.method_23318(), e.method_23321(), e.method_36454(), e.method_36455());
        }
    }

    private final Game game;
    private final MinecraftServer server;
    private final class_310 client;
    private boolean joined;
    private class_3222 serverPlayer;
    private class_3244 handler;
    private class_746 clientPlayer;
    private class_638 clientWorld;
    /** Server entity id to its copy in the client world. */
    private final Map<Integer, class_1297> mirrored = new HashMap<>();
    private final Set<Integer> notMirrored = new HashSet<>();
    private final Map<Integer, Pose> lastPose = new HashMap<>();
    /** Server entity id to its tracked data as last sent to the client. */
    private final Map<Integer, Map<Integer, Object>> lastTracked = new HashMap<>();
    private final Set<class_8710.class_9154<?>> reportedUnreceived = new HashSet<>();
    private class_1799 lastHeld;

    Connection(Game game, MinecraftServer server, class_310 client) {
        this.game = game;
        this.server = server;
        this.client = client;
    }

    boolean isJoined() {
        return joined;
    }

    class_3222 serverPlayer() {
        return serverPlayer;
    }

    /** Logs the client's player in and joins it to the server's overworld, on both sides. */
    void join() {
        if (joined) {
            return;
        }
        ClientLoginConnectionEvents.INIT.invoker().onLoginStart(null, client);
        lastHeld = null;

        class_3218 world = server.method_30002();
        GameProfile profile = new GameProfile(client.method_1548().method_44717(), client.method_1548().method_1676());
        serverPlayer = new class_3222(server, world, profile);
        class_2338 spawn = world.method_43126();
        serverPlayer.method_5808(spawn.method_10263() + 0.5, spawn.method_10264(), spawn.method_10260() + 0.5, 0.0f, 0.0f);
        handler = new class_3244(server, serverPlayer);
        handler.disconnectListener = this::disconnected;
        serverPlayer.field_13987 = handler;
        server.method_3760().addPlayer(serverPlayer);
        world.method_8649(serverPlayer);

        clientWorld = new class_638(new class_269());
        clientWorld.showBlocksOf(world);
        class_634 clientHandler = new class_634(this::sendPacketToServer);
        clientPlayer = new class_746(client, clientWorld, clientHandler);
        clientPlayer.setId(serverPlayer.method_5628());
        clientPlayer.method_5808(serverPlayer.method_23317(), serverPlayer.method_23318(), serverPlayer.method_23321(),
                serverPlayer.method_36454(), serverPlayer.method_36455());
        clientWorld.method_8649(clientPlayer);
        for (class_3222 p : server.method_3760().method_14571()) {
            clientHandler.addPlayerListEntry(p.method_5667(), p.method_7334().getName());
        }

        final class_3222 player = serverPlayer;
        // Sounds played on the server reach the client when near it and not played by its own player, as the game's sound packets do.
        world.soundListener = (except, x, y, z, sound, category, volume, pitch) -> {
            if (joined && except != player && player.method_19538().method_1028(x, y, z) <= Math.pow(16 * Math.max(1, volume), 2)) {
                client.execute(() -> client.method_1483().method_4873(new class_1109(sound, category, volume, pitch, class_5819.method_43047(),
                        new class_2338((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z)))));
            }
        };
        ServerPlayNetworking.setSender(this::sendPayloadToClient);
        ServerPlayNetworking.setClientAccepts((p, type) -> (p == player || game.otherPlayers().has(p)) && ClientPlayNetworking.receivers().containsKey(type));
        ClientPlayNetworking.connect(this::sendPayloadToServer,
                type -> PayloadTypeRegistry.playC2S().contains(type) && ServerPlayNetworking.receivers().containsKey(type));
        ClientCommandManager.createActiveDispatcher(null);
        client.joinWorld(clientWorld, clientPlayer, clientHandler);
        joined = true;
        lastPose.put(serverPlayer.method_5628(), Pose.of(serverPlayer));
        mirrorEntities();

        game.print("[game] " + profile.getName() + " joined the world");
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(handler, ServerPlayNetworking.getSender(serverPlayer), server);
    }

    /** The client has left its world: the player leaves the server and the connection closes. */
    void leave() {
        if (!joined) {
            return;
        }
        joined = false;
        ClientPlayNetworking.disconnect();
        ClientCommandManager.clearActiveDispatcher();
        class_3222 player = serverPlayer;
        player.method_29239();
        server.method_3760().removePlayer(player);
        player.method_31472();
        server.method_30002().removeEntity(player);
        mirrored.clear();
        notMirrored.clear();
        lastPose.clear();
        lastTracked.clear();
        handler.outbox.clear();
        game.print("[game] " + player.method_7334().getName() + " left the world");
    }

    /** The server closed the player's connection (a kick): the player leaves the server at once; the client shows the game's disconnect screen with the reason. */
    private void disconnected(class_2561 reason) {
        if (!joined) {
            return;
        }
        leave();
        client.execute(() -> client.method_56134(
                new class_419(new class_500(new class_442()), class_2561.method_30163("Connection Lost"), reason)));
    }

    // ---- payloads and packets ----

    /** S2C: encoded with the playS2C codec here, decoded and handed to the client's receiver on the client thread. */
    private void sendPayloadToClient(class_3222 player, class_8710 payload) {
        if (!joined || player != serverPlayer) {
            game.otherPlayers().payload(player, payload);
            return;
        }
        class_9139<? super class_9129, ? extends class_8710> codec = PayloadTypeRegistry.playS2C().get(payload.method_56479());
        byte[] bytes = encode(codec, payload);
        client.execute(() -> {
            if (!joined) {
                return;
            }
            class_8710 decoded = decode(codec, bytes, payload.method_56479());
            if (!ClientPlayNetworking.deliver(decoded, new ClientPlayNetworking.Context(client, client.field_1724))
                    && reportedUnreceived.add(decoded.method_56479())) {
                game.print("[net] the client has no receiver for " + decoded.method_56479());
            }
        });
    }

    /** C2S: encoded with the playC2S codec here, decoded and handed to the server's receiver on the server thread. */
    private void sendPayloadToServer(class_8710 payload) {
        class_9139<? super class_9129, ? extends class_8710> codec = PayloadTypeRegistry.playC2S().get(payload.method_56479());
        if (codec == null) {
            throw new IllegalArgumentException("Payload " + payload.method_56479() + " is not registered with playC2S");
        }
        byte[] bytes = encode(codec, payload);
        class_3222 player = serverPlayer;
        server.execute(() -> {
            if (!joined || player != serverPlayer) {
                return;
            }
            class_8710 decoded = decode(codec, bytes, payload.method_56479());
            if (!ServerPlayNetworking.deliver(decoded, new ServerPlayNetworking.Context(player, server))
                    && reportedUnreceived.add(decoded.method_56479())) {
                game.print("[net] the server has no receiver for " + decoded.method_56479());
            }
        });
    }

    /** A packet the client's network handler sends: a typed command, the player's move on foot, the ridden vehicle's move, or the rider's jump and sneak keys. */
    private void sendPacketToServer(class_2596<?> packet) {
        class_3222 player = serverPlayer;
        if (packet instanceof class_7472 command) {
            server.execute(() -> {
                if (joined && player == serverPlayer) {
                    class_2168 source = new class_2168(server, player.method_51469(), player, 4, player.method_7334().getName());
                    server.method_3734().method_44252(source, command.command());
                }
            });
        } else if (packet instanceof class_2828 move) {
            class_3244 h = handler;
            server.execute(() -> h.onPlayerMove(move));
        } else if (packet instanceof class_2833 move) {
            class_3244 h = handler;
            server.execute(() -> h.onVehicleMove(move));
        } else if (packet instanceof class_2851 input) {
            server.execute(() -> player.setSneaking(input.sneaking()));
        } else if (packet instanceof class_2886 use) {
            class_3244 h = handler;
            server.execute(() -> h.onPlayerInteractItem(use));
        } else if (packet instanceof class_2885 use) {
            class_3244 h = handler;
            server.execute(() -> h.onPlayerInteractBlock(use));
        } else {
            game.print("[net] the server does not take " + packet.getClass().getSimpleName());
        }
    }

    @SuppressWarnings("unchecked")
    static byte[] encode(class_9139<? super class_9129, ? extends class_8710> codec, class_8710 payload) {
        class_9129 buf = new class_9129();
        ((class_9139<class_9129, class_8710>) codec).encode(buf, payload);
        return buf.toByteArray();
    }

    private static class_8710 decode(class_9139<? super class_9129, ? extends class_8710> codec, byte[] bytes,
            class_8710.class_9154<?> id) {
        class_9129 buf = class_9129.of(bytes);
        class_8710 decoded = codec.decode(buf);
        if (buf.readableBytes() > 0) {
            throw new IllegalStateException("Payload " + id + " left " + buf.readableBytes() + " of " + bytes.length
                    + " bytes unread when decoded");
        }
        return decoded;
    }

    /** After each server tick: the packets queued for the player go to the client, and the entities are mirrored. */
    void afterServerTick() {
        game.otherPlayers().afterServerTick();
        if (!joined) {
            return;
        }
        class_1799 held = serverPlayer.method_5998(class_1268.field_5808);
        if (held != lastHeld) {
            lastHeld = held;
            client.execute(() -> clientPlayer.setStackInHand(class_1268.field_5808,
                    held.method_7960() ? class_1799.field_8037 : new class_1799(held.getItem(), held.getCount())));
        }
        client.execute(() -> clientWorld.method_8428().copyFrom(server.method_3845()));
        class_2596<?> packet;
        while ((packet = handler.outbox.poll()) != null) {
            final class_2596<?> p = packet;
            client.execute(() -> applyPacket(p));
        }
        mirrorEntities();
    }

    private void applyPacket(class_2596<?> packet) {
        if (!joined) {
            return;
        }
        if (packet instanceof class_5904 title) {
            client.field_1705.method_34004(title.text());
        } else if (packet instanceof class_2783 effect) {
            if (clientWorld.method_8469(effect.entityId()) instanceof class_1309 living) {
                class_1293 e = effect.effect();
                living.setStatusEffect(new class_1293(e.method_5579(), e.method_5584(), e.method_5578(), e.method_5591(),
                        e.method_5581(), e.method_5592()));
            }
        } else if (packet instanceof class_2718 removed) {
            if (clientWorld.method_8469(removed.entityId()) instanceof class_1309 living) {
                living.method_6016(removed.effect());
            }
        } else {
            game.print("[net] the client does not take " + packet.getClass().getSimpleName());
        }
    }

    /** A right-click with the main hand, on the block at pos (or into the air when null): used here, then the server is told, as the game's client does. */
    void use(class_2338 pos) {
        class_1268 hand = class_1268.field_5808;
        class_1799 stack = clientPlayer.method_5998(hand);
        if (pos != null) {
            class_1269 result = stack.method_7960() ? class_1269.field_5811
                    : stack.getItem().method_7884(new class_1838(clientWorld, clientPlayer, hand, stack, pos));
            sendPacketToServer(new class_2885(hand, pos));
            if (result != class_1269.field_5811) {
                return;
            }
        }
        if (!stack.method_7960()) {
            stack.getItem().method_7836(clientWorld, clientPlayer, hand);
            sendPacketToServer(new class_2886(hand));
        }
    }

    // ---- the server world, as the client sees it ----

    private class_1297 clientCopy(class_1297 serverEntity) {
        return serverEntity == serverPlayer ? clientPlayer : mirrored.get(serverEntity.method_5628());
    }

    private void mirrorEntities() {
        Set<Integer> present = new HashSet<>();
        for (class_1297 e : server.method_30002().entityList()) {
            present.add(e.method_5628());
            if (e != serverPlayer && !mirrored.containsKey(e.method_5628())
                    && !notMirrored.contains(e.method_5628())) {
                spawnCopy(e);
            }
        }
        for (Iterator<Map.Entry<Integer, class_1297>> it = mirrored.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<Integer, class_1297> entry = it.next();
            if (!present.contains(entry.getKey())) {
                if (entry.getValue() instanceof class_745 gone) {
                    clientPlayer.field_3944.removePlayerListEntry(gone.method_5667());
                }
                entry.getValue().method_31472();
                clientWorld.removeEntity(entry.getValue());
                lastPose.remove(entry.getKey());
                lastTracked.remove(entry.getKey());
                it.remove();
            }
        }
        notMirrored.retainAll(present);

        for (class_1297 e : server.method_30002().entityList()) {
            class_1297 copy = clientCopy(e);
            if (copy == null) {
                continue;
            }
            class_1297 vehicle = e.method_5854() == null ? null : clientCopy(e.method_5854());
            if (copy.method_5854() != vehicle) {
                if (vehicle == null) {
                    copy.stopRiding();
                } else {
                    copy.method_5873(vehicle, true);
                }
            }
            if (copy instanceof class_742 p && e instanceof class_3222 sp && p.getGameMode() != sp.field_13974.method_14257()) {
                p.setGameMode(sp.field_13974.method_14257());
            }
            // Tracked data the server changed and leash holders reach the client as the game's entity tracker sends them.
            if (copy != clientPlayer) {
                Map<Integer, Object> now = e.method_5841().snapshot();
                Map<Integer, Object> changed = new HashMap<>(now);
                changed.entrySet().removeAll(lastTracked.getOrDefault(e.method_5628(), Map.of()).entrySet());
                copy.method_5841().apply(changed);
                lastTracked.put(e.method_5628(), now);
            }
            if (e instanceof class_9817 leashable && copy instanceof class_9817 copyLeashable) {
                class_1297 holder = leashable.method_60952() == null ? null : clientCopy(leashable.method_60952());
                if (copyLeashable.method_60952() != holder) {
                    if (holder == null) {
                        copyLeashable.method_5932(false, false);
                    } else {
                        copyLeashable.method_60964(holder, false);
                    }
                }
            }
        }

        for (class_1297 e : server.method_30002().entityList()) {
            class_1297 copy = clientCopy(e);
            if (copy == null) {
                continue;
            }
            Pose pose = Pose.of(e);
            Pose last = lastPose.put(e.method_5628(), pose);
            if (last == null || last.equals(pose)) {
                continue;
            }
            if (copy == clientPlayer) {
                // The server moved the player itself (a teleport): the client's player goes there.
                if (!clientPlayer.method_5765() && !serverPlayer.method_5765()) {
                    clientPlayer.method_5808(pose.x(), pose.y(), pose.z(), pose.yaw(), pose.pitch());
                }
            } else if (copy != clientPlayer.method_5854() && !copy.method_5787()) {
                // The client drives the vehicle its player rides (and what it is authority for); every other entity follows the server.
                copy.updateTrackedPositionAndAngles(pose.x(), pose.y(), pose.z(), pose.yaw(), pose.pitch(), 3);
            }
        }
    }

    private void spawnCopy(class_1297 e) {
        class_1297 copy = e.getType() == null ? null : e.getType().method_5883(clientWorld);
        if (e instanceof class_3222 other) {
            copy = new class_745(clientWorld, other.method_7334());
            clientPlayer.field_3944.addPlayerListEntry(other.method_5667(), other.method_7334().getName());
        }
        if (copy == null) {
            notMirrored.add(e.method_5628());
            game.print("[net] the client cannot show " + e);
            return;
        }
        copy.setId(e.method_5628());
        copy.setUuid(e.method_5667());
        copy.method_5808(e.method_23317(), e.method_23318(), e.method_23321(), e.method_36454(), e.method_36455());
        copy.method_18799(e.method_18798());
        if (e.getCustomName() != null) {
            copy.method_5665(class_2561.method_30163(e.getCustomName().getString()));
        }
        clientWorld.method_8649(copy);
        mirrored.put(e.method_5628(), copy);
        lastPose.put(e.method_5628(), Pose.of(e));
    }
}
