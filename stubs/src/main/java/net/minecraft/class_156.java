// Stand-in for the game's utilities (class_156): the shared background worker and the timestamp used in file names.
package net.minecraft;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class class_156 {
    private static final DateTimeFormatter FILE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd_HH.mm.ss");
    private static final ExecutorService MAIN_WORKER = Executors.newFixedThreadPool(2, runnable -> {
        Thread thread = new Thread(runnable, "Worker-Main");
        thread.setDaemon(true);
        return thread;
    });

    /** getMainWorkerExecutor */
    public static ExecutorService method_27958() {
        return MAIN_WORKER;
    }

    /** getFormattedCurrentTime */
    public static String method_44893() {
        return LocalDateTime.now().format(FILE_TIME);
    }
}
