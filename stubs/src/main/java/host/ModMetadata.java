// Stand-in for the game's mod loader: what the host reads from a mod's fabric.mod.json (id, version, entrypoints, mixin configs).
package host;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One {@code fabric.mod.json} found on the class path. Entrypoint values are class names (a string, or an
 * object with "value"); "mixins" entries are config file names (a string, or an object with "config" and
 * "environment": "*", "client" or "server").
 */
public record ModMetadata(URL source, String id, String version, String name,
                          Map<String, List<String>> entrypoints, List<MixinConfig> mixins) {

    public record MixinConfig(String config, String environment) {
        /** Whether the config applies on the given side ("CLIENT" or "SERVER"). */
        public boolean appliesTo(String side) {
            return environment.equals("*") || environment.equalsIgnoreCase(side);
        }
    }

    public static final String FILE = "fabric.mod.json";

    /** Every fabric.mod.json the class loader sees, in class path order. */
    public static List<ModMetadata> findAll(ClassLoader classLoader) throws IOException {
        List<ModMetadata> mods = new ArrayList<>();
        Enumeration<URL> urls = classLoader.getResources(FILE);
        while (urls.hasMoreElements()) {
            mods.add(read(urls.nextElement()));
        }
        return mods;
    }

    public static ModMetadata read(URL url) throws IOException {
        try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
            JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
            String id = string(json, "id", "");
            String version = string(json, "version", "0");
            String name = string(json, "name", id);

            Map<String, List<String>> entrypoints = new LinkedHashMap<>();
            if (json.has("entrypoints")) {
                for (Map.Entry<String, JsonElement> e : json.getAsJsonObject("entrypoints").entrySet()) {
                    List<String> classes = new ArrayList<>();
                    for (JsonElement value : array(e.getValue())) {
                        classes.add(value.isJsonObject()
                                ? value.getAsJsonObject().get("value").getAsString()
                                : value.getAsString());
                    }
                    entrypoints.put(e.getKey(), Collections.unmodifiableList(classes));
                }
            }

            List<MixinConfig> mixins = new ArrayList<>();
            if (json.has("mixins")) {
                for (JsonElement value : array(json.get("mixins"))) {
                    if (value.isJsonObject()) {
                        JsonObject o = value.getAsJsonObject();
                        mixins.add(new MixinConfig(o.get("config").getAsString(), string(o, "environment", "*")));
                    } else {
                        mixins.add(new MixinConfig(value.getAsString(), "*"));
                    }
                }
            }
            return new ModMetadata(url, id, version, name, Collections.unmodifiableMap(entrypoints),
                    Collections.unmodifiableList(mixins));
        } catch (RuntimeException e) {
            throw new IOException("Cannot read " + url + ": " + e, e);
        }
    }

    /** The class names of one entrypoint kind ("main", "client", ...), empty when there are none. */
    public List<String> entrypoints(String kind) {
        return entrypoints.getOrDefault(kind, List.of());
    }

    private static String string(JsonObject json, String key, String fallback) {
        JsonElement e = json.get(key);
        return e != null && e.isJsonPrimitive() ? e.getAsString() : fallback;
    }

    private static JsonArray array(JsonElement e) {
        if (e.isJsonArray()) {
            return e.getAsJsonArray();
        }
        JsonArray a = new JsonArray();
        a.add(e);
        return a;
    }
}
