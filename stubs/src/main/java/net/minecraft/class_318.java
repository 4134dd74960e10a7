// Stand-in for the game's screenshot recorder (class_318): "takes" a screenshot of a framebuffer as an image of its size (ScreenshotRecorderMixin target takeScreenshot).
package net.minecraft;

public class class_318 {
    public static class_1011 takeScreenshot(class_276 framebuffer) {
        return new class_1011(framebuffer.field_1482, framebuffer.field_1481);
    }
}
