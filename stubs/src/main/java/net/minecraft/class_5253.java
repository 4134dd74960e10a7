// Stand-in for the game's colour helper (class_5253) with its ARGB helper (class_5254): real colour arithmetic.
package net.minecraft;

public class class_5253 {
    public static class class_5254 {
        public static int alpha(int argb) {
            return argb >>> 24;
        }

        public static int red(int argb) {
            return (argb >> 16) & 0xFF;
        }

        public static int green(int argb) {
            return (argb >> 8) & 0xFF;
        }

        public static int blue(int argb) {
            return argb & 0xFF;
        }

        public static int getArgb(int alpha, int red, int green, int blue) {
            return (alpha & 0xFF) << 24 | (red & 0xFF) << 16 | (green & 0xFF) << 8 | (blue & 0xFF);
        }

        /** lerp: each channel moves from start to end by delta */
        public static int method_48780(float delta, int start, int end) {
            int a = lerp(delta, alpha(start), alpha(end));
            int r = lerp(delta, red(start), red(end));
            int g = lerp(delta, green(start), green(end));
            int b = lerp(delta, blue(start), blue(end));
            return getArgb(a, r, g, b);
        }

        private static int lerp(float delta, int start, int end) {
            return start + (int) Math.floor(delta * (end - start));
        }
    }
}
