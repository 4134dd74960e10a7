// Stand-in for Fabric API's entity model layer registry: a map from model layer to model data provider that the host puts into the client's model loader.
package net.fabricmc.fabric.api.client.rendering.v1;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.class_5599;
import net.minecraft.class_5601;
import net.minecraft.class_5607;

public final class EntityModelLayerRegistry {
    private static final Map<class_5601, TexturedModelDataProvider> PROVIDERS = new LinkedHashMap<>();

    private EntityModelLayerRegistry() {
    }

    public static void registerModelLayer(class_5601 modelLayer, TexturedModelDataProvider provider) {
        PROVIDERS.put(modelLayer, provider);
    }

    @FunctionalInterface
    public interface TexturedModelDataProvider {
        class_5607 createModelData();
    }

    // ---- host side ----

    public static Map<class_5601, TexturedModelDataProvider> providers() {
        return Collections.unmodifiableMap(PROVIDERS);
    }

    /** Puts every registered layer's model data into the client's model loader (`client.method_31974()`). */
    public static void registerInto(class_5599 modelLoader) {
        PROVIDERS.forEach((layer, provider) -> modelLoader.register(layer, provider.createModelData()));
    }
}
