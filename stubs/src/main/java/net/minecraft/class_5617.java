// Stand-in for the game's entity renderer factory (class_5617) and its context (class_5618).
package net.minecraft;

/**
 * A factory builds an entity renderer from a context; the context returns what it was built with,
 * and getPart bakes the named layer through the model loader, which throws for an unknown layer.
 */
@FunctionalInterface
public interface class_5617<T extends class_1297> {
    /** create */
    class_897<T> create(class_5618 context);

    class class_5618 {
        private final class_898 renderDispatcher;
        private final class_918 itemRenderer;
        private final class_776 blockRenderManager;
        private final class_5599 modelLoader;
        private final class_327 textRenderer;

        public class_5618(class_898 renderDispatcher, class_918 itemRenderer, class_776 blockRenderManager,
                          class_5599 modelLoader, class_327 textRenderer) {
            this.renderDispatcher = renderDispatcher;
            this.itemRenderer = itemRenderer;
            this.blockRenderManager = blockRenderManager;
            this.modelLoader = modelLoader;
            this.textRenderer = textRenderer;
        }

        /** getRenderDispatcher */
        public class_898 method_32166() {
            return renderDispatcher;
        }

        /** getItemRenderer */
        public class_918 method_32168() {
            return itemRenderer;
        }

        /** getBlockRenderManager */
        public class_776 method_43337() {
            return blockRenderManager;
        }

        /** getPart */
        public class_630 method_32167(class_5601 layer) {
            return modelLoader.method_32072(layer);
        }

        /** getTextRenderer */
        public class_327 method_32171() {
            return textRenderer;
        }
    }
}
