/*
 * Streams boat state as JSON over a WebSocket to the server at serverUri. connect() opens the
 * socket without waiting for it. onOpen then sets running and starts a sender thread, which drains
 * messageQueue while the socket is open. onTick takes an entity list and queues one message per
 * boat. It also queues one parking message for each boat that has vanished, using
 * entityPresentLastTick to remember what was already sent. Before the socket opens, and after it
 * closes, onTick does nothing.
 */
package uk.co.pelnonia.bodkin_boats.blender;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.net.URI;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_1690;
import net.minecraft.class_243;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import uk.co.pelnonia.bodkin_boats.BodkinBoatsClient;
import uk.co.pelnonia.bodkin_boats.misc.NtpTimeSync;
import uk.co.pelnonia.bodkin_boats.misc.RgbColor;

public class BlenderWebSocketClient {
    private WebSocketClient client;
    private final String serverUri = "ws://localhost:8765";
    private final com.google.gson.Gson gson = new com.google.gson.Gson();
    /**
     * A LinkedBlockingQueue with no capacity bound, so offer fails only at Integer.MAX_VALUE
     * elements; it carries messages from callers to the sender thread.
     */
    private final BlockingQueue<String> messageQueue = new LinkedBlockingQueue<>();
    /**
     * Maps an entity id to whether a message for it was queued on the last onTick; it goes true
     * when queued and false after the vanished message.
     */
    private final Map<Integer, Boolean> entityPresentLastTick = new HashMap<>();
    private Thread senderThread;
    /**
     * Atomic because the socket's callback thread, the sender thread and callers of onTick all
     * share it.
     */
    private final AtomicBoolean running = new AtomicBoolean(false);

    public void connect() {
        try {
            URI uri = URI.create(serverUri);
            client = new WebSocketClient(uri) {
                @Override
                public void onOpen(ServerHandshake handshake) {
                    System.out.println("Connected to Blender WebSocket server");
                    // Set before the sender starts, or its loop condition would fail at once on an
                    // empty queue.
                    running.set(true);
                    startSenderThread();
                }

                @Override
                public void onMessage(String message) {
                    System.out.println("Received from Blender: " + message);
                }

                @Override
                public void onClose(int code, String reason, boolean remote) {
                    System.out.println("Disconnected from Blender: " + reason);
                    // Lets the sender loop end once the queue is empty; messages still queued are
                    // polled and dropped, because client.isOpen() is then false.
                    running.set(false);
                }

                @Override
                public void onError(Exception ex) {
                    System.err.println("WebSocket error: " + ex.getMessage());
                }
            };

            client.connect();
        } catch (Exception e) {
            System.err.println("Failed to connect to Blender: " + e.getMessage());
        }
    }

    private void startSenderThread() {
        senderThread = new Thread(() -> {
            // The one-second poll timeout lets the loop notice running turning false even when
            // nothing is queued.
            while (running.get() || !messageQueue.isEmpty()) {
                try {
                    String message = messageQueue.poll(1, TimeUnit.SECONDS);
                    if (message != null && client != null && client.isOpen()) {
                        client.send(message);
                    }
                } catch (InterruptedException e) {
                    // disconnect() interrupts this thread; the interrupt flag is restored and the
                    // loop stops, leaving any queued messages unsent.
                    Thread.currentThread().interrupt();
                    break;
                } catch (Exception e) {
                    System.err.println("Error sending message: " + e.getMessage());
                }
            }
        });

        senderThread.setName("BlenderWebSocket-Sender");
        senderThread.setDaemon(true);
        senderThread.start();
    }

    public void onTick(List<class_1297> entities) {
        if (!running.get()) return;

        for(class_1297 entity : entities) {
            if (shouldTrackEntity(entity)) {
                JsonObject entityData = createEntityJson(entity);
                if (entityData != null) {
                    String message = gson.toJson(entityData);
                    if (!messageQueue.offer(message)) {
                        System.err.println("Message queue is full, dropping entity data");
                    }
                }
                // Marked even if JSON creation failed. createEntityJson ran first, so it still saw
                // the previous flag and added Username fields only on the first tick the boat
                // appears.
                entityPresentLastTick.put(entity.method_5628(), true);
            }
        }

        // A put on an existing key only replaces its value, so the map can be updated during this
        // keySet loop. For example, if boat 42 was tracked and is now missing from entities, one
        // message with position (0, -1000, 0) is queued and its flag goes false, so later ticks
        // send nothing until the boat returns.
        for (int presentLast : entityPresentLastTick.keySet()) {
            if (entityPresentLastTick.get(presentLast).booleanValue() && entities.stream().noneMatch(x -> x.method_5628() == presentLast)) {
                JsonObject data = new JsonObject();

                data.addProperty("id", presentLast);

                JsonArray position = new JsonArray();
                position.add(0);
                position.add(-1000);
                position.add(0);
                JsonArray rotation = new JsonArray();
                rotation.add(0);
                rotation.add(0);
                rotation.add(0);
                data.add("position", position);
                data.add("rotation", rotation);
                data.addProperty("extra", "");
                data.addProperty("timestamp", NtpTimeSync.getTrueTime() / 1000.0);

                if (!messageQueue.offer(gson.toJson(data))) {
                    System.err.println("Message queue is full, dropping entity data");
                }

                entityPresentLastTick.put(presentLast, false);
            }
        }
    }

    /**
     * Any exception yields null, which both callers skip.
     */
    private JsonObject createEntityJson(class_1297 entity) {
        try {
            int entityId = entity.method_5628();
            String entityType = getEntityType(entity);
            class_243 pos = entity.method_19538();

            JsonObject data = new JsonObject();
            data.addProperty("id", entityId);
            data.addProperty("type", entityType);

            JsonArray position = new JsonArray();
            // x and z are shifted by 0.5 and z is negated, so a boat at (10.5, 64.0, -3.5) becomes
            // [10.0, 63.5, 4.0]; other types keep y unchanged.
            position.add(pos.field_1352 - 0.5);
            if(entityType.equals("boat")) {
                position.add(pos.field_1351 - 0.5);
            }else {
                position.add(pos.field_1351);
            }
            position.add(-pos.field_1350 + 0.5);
            data.add("position", position);
            JsonArray rotation = new JsonArray();
            rotation.add(0);
            // Only the middle component carries yaw, negated and in radians: a boat at yaw 90 gets
            // (-90 + 180) degrees, about 1.571, and another entity gets about -1.571.
            if(entityType.equals("boat")) {
                rotation.add(Math.toRadians(-entity.method_36454() + 180f));
            }else {
                rotation.add(Math.toRadians(-entity.method_36454()));
            }
            rotation.add(0);
            data.add("rotation", rotation);
            JsonObject extraData = getExtraEntityData(entity);
            data.add("extra", extraData);
            data.addProperty("timestamp", NtpTimeSync.getTrueTime() / 1000.0);

            return data;

        } catch (Exception e) {
            System.err.println("Error creating entity JSON: " + e.getMessage());
            return null;
        }
    }

    private String getEntityType(class_1297 entity) {
        // Map Minecraft entities to Blender object types
        if (entity instanceof class_1690) {
            return "boat";
        }
        return "default";
    }

    private JsonObject getExtraEntityData(class_1297 entity) {
        JsonObject data = new JsonObject();

        // Fields are added only when the boat's method_5642 is a class_1657.
        if(entity instanceof class_1690 boatEntity) {
            if (boatEntity.method_5642() instanceof class_1657 playerEntity) {
                float ghostAmt = BodkinBoatsClient.getGhostAmount(playerEntity);
                float red = 1.0f;
                float green = 1.0f;
                float blue = 1.0f;
                // ghostAmt 0 gives alpha 1.0 and ghostAmt 1 gives 0.3.
                float alpha = 1f - (ghostAmt * 0.7f);
                data.addProperty("A", alpha);
                if (BodkinBoatsClient.BOAT_COLOR.containsKey(playerEntity.method_5667())) {
                    RgbColor rgbColor = BodkinBoatsClient.BOAT_COLOR.get(playerEntity.method_5667());
                    // Maps each channel from the range 0..1 to 0.04..1, so 0.5 becomes 0.52.
                    red = 0.04f + rgbColor.red() * 0.96f;
                    green = 0.04f + rgbColor.green() * 0.96f;
                    blue = 0.04f + rgbColor.blue() * 0.96f;
                    data.addProperty("R", red);
                    data.addProperty("G", green);
                    data.addProperty("B", blue);
                }
                // Name and head data are sent only while the boat is not flagged present, that is,
                // in its first message after it appears or reappears.
                if (!entityPresentLastTick.getOrDefault(entity.method_5628(), false)) {
                    String username = Objects.requireNonNull(playerEntity.method_5476()).method_10858(32);
                    data.addProperty("Username", username);
                    // Pitch is clamped to -90..5 and negated, so a pitch of 30 sends -5; HeadYaw
                    // is the boat yaw minus the head yaw, for example 90 - 100 = -10.
                    data.addProperty("HeadPitch", -Math.clamp(playerEntity.method_36455(), -90f, 5f));
                    data.addProperty("HeadYaw", -playerEntity.method_5791() + boatEntity.method_36454());
                }
            }
        }
        return data;
    }

    /**
     * Unlike onTick, this neither checks running nor updates entityPresentLastTick. Messages
     * queued before the socket opens wait for the sender thread, and each one carries Username
     * fields until onTick flags the boat.
     */
    public void onEntityUpdate(class_1297 entity) {
        if (shouldTrackEntity(entity)) {
            JsonObject entityData = createEntityJson(entity);
            if (entityData != null) {
                String message = gson.toJson(entityData);
                messageQueue.offer(message);
            }
        }
    }

    private boolean shouldTrackEntity(class_1297 entity) {
        // Only track boat entities.
        return entity instanceof class_1690;
    }

    public void disconnect() {
        try {
            // Cleared before the interrupt so the sender loop cannot resume; the client is closed
            // last.
            running.set(false);
            if (senderThread != null && senderThread.isAlive()) {
                senderThread.interrupt();
            }
            if (client != null) {
                client.close();
            }
        } catch (Exception e) {
            System.err.println("Error disconnecting: " + e.getMessage());
        }
    }
}
