// Stand-in for the game's connect screen (class_412): opening it asks the client to connect to an address (the host decides what connecting means).
package net.minecraft;

public class class_412 extends class_437 {
    private final class_437 parent;
    private final class_639 address;

    private class_412(class_437 parent, class_639 address) {
        super(class_2561.method_30163("Connecting to the server..."));
        this.parent = parent;
        this.address = address;
    }

    /** connect: shows this screen and hands the address to the client */
    public static void method_36877(class_437 parent, class_310 client, class_639 address, class_642 info, boolean quickPlay,
                                    class_9112 cookieStorage) {
        class_412 screen = new class_412(parent, address);
        client.method_1507(screen);
        client.connect(screen, address, info);
    }

    public class_437 getParent() {
        return parent;
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25394(context, mouseX, mouseY, delta);
        context.method_51439(this.field_22793, class_2561.method_30163("Connecting to " + address + "..."), this.field_22789 / 2, this.field_22790 / 2 - 50, -1, true);
    }

    @Override
    public void method_25419() {
        this.field_22787.method_1507(parent);
    }
}
