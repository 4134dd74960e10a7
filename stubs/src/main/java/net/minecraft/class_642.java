// Stand-in for the game's server info (class_642) with its server type (class_8678) and ping status (class_9083).
package net.minecraft;

public class class_642 {
    /** name, address */
    public String field_3752;
    public String field_3761;
    private final class_8678 serverType;
    private class_9083 status = class_9083.field_47880;

    public class_642(String name, String address, class_8678 serverType) {
        this.field_3752 = name;
        this.field_3761 = address;
        this.serverType = serverType;
    }

    /** setStatus */
    public void method_55824(class_9083 status) {
        this.status = status;
    }

    /** getStatus */
    public class_9083 method_55825() {
        return status;
    }

    /** getServerType */
    public class_8678 method_52811() {
        return serverType;
    }

    @Override
    public String toString() {
        return "ServerInfo[" + field_3752 + " @ " + field_3761 + ", " + status + "]";
    }

    public enum class_8678 {
        /** LAN */
        field_45610,
        /** REALM */
        field_45612,
        /** OTHER */
        field_45611
    }

    public enum class_9083 {
        /** INITIAL */
        field_47880,
        /** PINGING */
        field_47881,
        /** UNREACHABLE */
        field_47882,
        /** INCOMPATIBLE */
        field_47883,
        /** SUCCESSFUL */
        field_47884
    }
}
