// Stand-in for the game's server address (class_639): parses "host[:port]" (port 25565 when absent; IPv6 in brackets).
package net.minecraft;

public final class class_639 {
    private final String address;
    private final int port;

    public class_639(String address, int port) {
        this.address = address;
        this.port = port;
    }

    /** parse */
    public static class_639 method_2950(String text) {
        if (text == null) {
            return new class_639("", 25565);
        }
        String trimmed = text.trim();
        String host = trimmed;
        String portText = null;
        if (trimmed.startsWith("[")) {
            int close = trimmed.indexOf(']');
            if (close > 0) {
                host = trimmed.substring(1, close);
                if (trimmed.length() > close + 1 && trimmed.charAt(close + 1) == ':') {
                    portText = trimmed.substring(close + 2);
                }
            }
        } else {
            int colon = trimmed.lastIndexOf(':');
            if (colon >= 0 && trimmed.indexOf(':') == colon) {
                host = trimmed.substring(0, colon);
                portText = trimmed.substring(colon + 1);
            }
        }
        int port = 25565;
        if (portText != null) {
            try {
                port = Integer.parseInt(portText);
            } catch (NumberFormatException e) {
                port = 25565;
            }
            // A port that does not parse or is out of range falls back to 25565 here, where the
            // game's parse gives its invalid address instead.
            if (port < 1 || port > 65535) {
                port = 25565;
            }
        }
        return new class_639(host, port);
    }

    /** getAddress */
    public String method_2952() {
        return address;
    }

    /** getPort */
    public int method_2954() {
        return port;
    }

    @Override
    public String toString() {
        return address + ":" + port;
    }
}
