/*
 * Stores and looks up a per-player RGB colour in an SQLib data store named "colors" under the mod
 * id, with one row per player UUID. Both accessors open the store lazily through init on first
 * use, so callers need not call init first. When no row is stored, getColor returns a fixed colour
 * for each listed UUID and a random colour for every other player.
 */
package uk.co.pelnonia.bodkin_boats.track;

import java.util.Optional;
import java.util.Random;
import java.util.UUID;

import me.mrnavastar.sqlib.SQLib;
import me.mrnavastar.sqlib.api.DataContainer;
import me.mrnavastar.sqlib.api.DataStore;
import me.mrnavastar.sqlib.api.database.Database;
import me.mrnavastar.sqlib.api.types.JavaTypes;

import uk.co.pelnonia.bodkin_boats.BodkinBoats;
import uk.co.pelnonia.bodkin_boats.misc.RgbColor;

public class BbDatabase {
    /**
     * Stays null until init runs; setColor and getColor check it on every call.
     */
    private static DataStore COLORS_STORE = null;
    private static final Random RANDOM = new Random();

    /**
     * Can be called more than once; each call replaces the store reference.
     */
    public static void init(){
        Database DB = SQLib.getDatabase();

        COLORS_STORE = DB.dataStore(BodkinBoats.MOD_ID, "colors");
    }

    public static void setColor(UUID player, float red, float green, float blue){
        if(COLORS_STORE == null){
            init();
        }

        // Fetches or creates the row keyed by player_uuid, so repeated calls for one player
        // overwrite a single row instead of adding new ones.
        DataContainer row = COLORS_STORE.getOrCreateContainer("player_uuid", player);
        // All four values are put into one transaction and committed together.
        row.transaction()
                .put(JavaTypes.UUID, "player_uuid", player)
                .put(JavaTypes.FLOAT, "red", red)
                .put(JavaTypes.FLOAT, "green", green)
                .put(JavaTypes.FLOAT, "blue", blue)
                .commit();
    }

    public static RgbColor getColor(UUID player){
        if(COLORS_STORE == null){
            init();
        }

        // This is only a read; a missing row is not created here, so no fallback colour is ever
        // saved.
        Optional<DataContainer> existingRow = COLORS_STORE.getContainer("player_uuid", player);

        // With no stored row, each listed UUID gets a fixed preset; channels are divided by 256,
        // so 255 gives about 0.996 and 127 about 0.496, rather than 1.0 and 0.5.
        if(existingRow.isEmpty()){
            // Preset colours for specific players without a stored colour
            if(player.equals(UUID.fromString("9406eed0-7f45-4e88-b64b-fbe01f0ba82c"))){
                return new RgbColor(154.0f/256.0f, 0.0f/256.0f, 255.0f/256.0f);
            }
            if(player.equals(UUID.fromString("def5bd28-54f4-4271-a6f2-98f0fa57fbbc"))){
                return new RgbColor(88.0f/256.0f, 57.0f/256.0f, 39.0f/256.0f);
            }
            if(player.equals(UUID.fromString("d2fa6c66-97d4-440f-b90f-e7b2f8355512"))){
                return new RgbColor( 3.0f/256.0f, 223.0f/256.0f, 252.0f/256.0f);
            }
            if(player.equals(UUID.fromString("82e4e34a-e964-448d-8e03-da75b26438d8"))){
                return new RgbColor(10.0f/256.0f, 20.0f/256.0f, 50.0f/256.0f);
            }
            if(player.equals(UUID.fromString("80d61d41-2c4f-49dc-be29-0d1055a83a47"))){
                return new RgbColor(255.0f/256.0f, 127.0f/256.0f, 0.0f/256.0f);
            }
            if(player.equals(UUID.fromString("8114ef5c-1abc-4b0d-9e9a-41a1241c5bd7"))){
                return new RgbColor(100.0f/256.0f, 0.0f/256.0f, 0.0f/256.0f);
            }
            if(player.equals(UUID.fromString("a6c86c96-06c9-4585-ae88-c8bede08c453"))){
                return new RgbColor(187.0f/256.0f, 13.0f/256.0f, 250.0f/256.0f);
            }

            if(player.equals(UUID.fromString("e92c90c3-c9ce-4437-9e0b-71987074ae47"))){
                return new RgbColor(128.0f/256.0f, 0.0f/256.0f, 255.0f/256.0f);
            }
            if(player.equals(UUID.fromString("8680b6fc-277d-404e-aa90-f4002de6afc5"))){
                return new RgbColor(255.0f/256.0f, 100.0f/256.0f, 0.0f/256.0f);
            }
            if(player.equals(UUID.fromString("9c1bc454-a793-41f7-91a2-22d54d85aa12"))){
                return new RgbColor(255.0f/256.0f, 0.0f/256.0f, 0.0f/256.0f);
            }

            if(player.equals(UUID.fromString("4d6820da-a0cb-486d-b01c-339c54315ee9"))){
                return new RgbColor(100.0f/256.0f, 0.0f/256.0f, 0.0f/256.0f);
            }

            // Any other unsaved player gets a new random colour on every call, with each channel
            // in [0, 1), so the result can change between calls until setColor stores one.
            return new RgbColor(RANDOM.nextFloat(), RANDOM.nextFloat(), RANDOM.nextFloat());
        } else {

            // A stored row that lacks a channel uses 1.0 for it; for example, red 0.2 and green
            // 0.4 with no blue gives (0.2, 0.4, 1.0).
            return existingRow.map(dataContainer -> new RgbColor(
                    dataContainer.get(JavaTypes.FLOAT, "red").orElse(1.0f),
                    dataContainer.get(JavaTypes.FLOAT, "green").orElse(1.0f),
                    dataContainer.get(JavaTypes.FLOAT, "blue").orElse(1.0f)
            )).orElseGet(() -> new RgbColor(1.0f, 1.0f, 1.0f));

        }
    }
}
