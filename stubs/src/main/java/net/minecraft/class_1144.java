// Stand-in for the game's sound manager (class_1144): the list of sounds playing; ticks tickable ones and drops those done. Nothing is heard.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class class_1144 {
    private final List<class_1113> playing = new ArrayList<>();
    /** Told about every sound started (the host may print or record them); may be null. */
    public Consumer<class_1113> playListener;

    /** play */
    public synchronized void method_4873(class_1113 sound) {
        if (sound instanceof class_1117 tickable && tickable.method_4793()) {
            return;
        }
        playing.add(sound);
        if (playListener != null) {
            playListener.accept(sound);
        }
    }

    /** stop */
    public synchronized void method_4870(class_1113 sound) {
        playing.remove(sound);
    }

    /** stopAll */
    public synchronized void method_4881() {
        playing.clear();
    }

    /** isPlaying */
    public synchronized boolean method_4877(class_1113 sound) {
        return playing.contains(sound);
    }

    /** The sounds playing now. */
    public synchronized List<class_1113> getPlaying() {
        return List.copyOf(playing);
    }

    /** tick: ticks every tickable sound; done sounds and finished one-shot sounds are dropped. */
    public void method_4880() {
        List<class_1113> snapshot;
        synchronized (this) {
            snapshot = new ArrayList<>(playing);
        }
        List<class_1113> finished = new ArrayList<>();
        for (class_1113 sound : snapshot) {
            if (sound instanceof class_1117 tickable) {
                if (!tickable.method_4793()) {
                    tickable.method_16896();
                }
                if (tickable.method_4793()) {
                    finished.add(sound);
                }
            } else if (!sound.method_4786()) {
                finished.add(sound);
            }
        }
        synchronized (this) {
            playing.removeAll(finished);
        }
    }
}
