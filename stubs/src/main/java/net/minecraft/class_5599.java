// Stand-in for the game's entity model loader (class_5599): model layers mapped to textured model data, baked on request.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_5599 {
    private final Map<class_5601, class_5607> layers = new HashMap<>();

    public class_5599() {
        layers.put(class_5602.field_27577, class_591.method_32028(false));
    }

    /** Adds (or replaces) the model data of a layer; the host or a model-layer registry calls this. */
    public void register(class_5601 layer, class_5607 data) {
        layers.put(layer, data);
    }

    /** getModelPart */
    public class_630 method_32072(class_5601 layer) {
        class_5607 data = layers.get(layer);
        if (data == null) {
            throw new IllegalArgumentException("No model for layer " + layer);
        }
        return data.method_32109();
    }
}
