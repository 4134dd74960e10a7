/*
 * Runs the program twice as separate JVMs. The first run's folder holds ip.txt and the password
 * files; the second holds only password.txt. Each run reads a scripted console file as its input
 * and writes all output to out.txt. Both runs happen in @BeforeAll, and each must exit with code 0
 * within 120 seconds. After that the tests only read captured lines, taking everything from a
 * typed command up to the next echoed "> " line as what that command printed.
 */
package uk.co.pelnonia.bodkin_boats.play;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The program started as {@code ./run.sh --dedicated --unpaced} does, in a run folder holding the ip.txt and
 * password files a user puts there (made-up content), driven by typed lines; each test reads what its lines printed.
 */
class DedicatedServerTest {
    /**
     * Written into ip.txt and also expected in the printed event updates and connection lines.
     */
    private static final String IP = "203.0.113.7:25565";
    private static List<String> out;
    private static List<String> outWithoutIp;

    @BeforeAll
    static void runBoth() throws Exception {
        Path dir = Files.createTempDirectory("bodkin-dedicated");
        Files.writeString(dir.resolve("ip.txt"), IP + "\n");
        Files.writeString(dir.resolve("password.txt"), "made-up\n");
        Files.writeString(dir.resolve("password_tt.txt"), "made-up-too\n");
        Path noIp = Files.createTempDirectory("bodkin-dedicated-no-ip");
        Files.writeString(noIp.resolve("password.txt"), "made-up\n");
        // The script has Bob join, closes for the next server, restarts, and kicks the player, who
        // then rejoins. It builds a two-checkpoint Loop on ice and drives it once in time trial.
        // The player then leaves, and 1200 ticks are waited for the server to stop itself before
        // quitting.
        Process withIp = start(dir, "add_player Bob", "/close_for_next_server", "wait 300", "restart", "wait 200", "/kick Player Server closed",
                "rejoin", "/gamemode creative", "/fill -3 63 -3 3 63 40 ice", "/tp 0 64 0", "/add_starting_grid_position",
                "/tp 0 64 12", "/add_checkpoint 1 6", "/tp 0 64 24", "/add_checkpoint 2 6", "/set_track_name Loop", "/set_time_trial true",
                "/reset", "wait 70", "hold forward", "wait 60", "release forward", "leave", "wait 1200", "quit");
        // This run only quits, so its output shows what starting without ip.txt prints.
        Process withoutIp = start(noIp, "quit");
        out = output(withIp, dir);
        outWithoutIp = output(withoutIp, noIp);
    }

    private static Process start(Path dir, String... lines) throws Exception {
        Path console = Files.writeString(dir.resolve("console.txt"), String.join("\n", lines) + "\n");
        // The same java binary and classpath are used, with the run folder passed as a property.
        // Stderr is merged into out.txt so errors appear among the lines the tests read.
        return new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), "-Dbodkin.runDir=" + dir, "host.Main", "--dedicated", "--unpaced")
                .directory(dir.toFile()).redirectErrorStream(true).redirectInput(console.toFile())
                .redirectOutput(dir.resolve("out.txt").toFile()).start();
    }

    private static List<String> output(Process process, Path dir) throws Exception {
        // A run that hangs fails after 120 seconds. A non-zero exit fails with the whole output as
        // the message.
        assertTrue(process.waitFor(120, TimeUnit.SECONDS));
        List<String> lines = Files.readAllLines(dir.resolve("out.txt"));
        assertEquals(0, process.exitValue(), String.join("\n", lines));
        return lines;
    }

    /** What the typed line printed, up to the next typed line. */
    private static List<String> after(String typed) {
        // indexOf finds the first echo, so a command typed twice is read only at its first use. A
        // line that was never typed fails the assertion.
        int from = out.indexOf("> " + typed);
        assertTrue(from >= 0, typed + " not typed");
        List<String> printed = new ArrayList<>();
        // Collecting stops at the next echoed command or at the end of the output.
        for (int i = from + 1; i < out.size() && !out.get(i).startsWith("> "); i++) {
            printed.add(out.get(i));
        }
        return printed;
    }

    private static boolean printed(List<String> lines, String text) {
        return lines.stream().anyMatch(l -> l.contains(text));
    }

    @Test
    void eventInfoCarriesTheIpAtStartAndNoneAtStop() {
        // Everything before /close_for_next_server is the startup output.
        List<String> start = out.subList(0, out.indexOf("> /close_for_next_server"));
        assertTrue(printed(start, "[stand-in web] event info update {time=KEEP, ip=" + IP + ", version=1.0.0, passwordGiven=true"), start.toString());
        assertTrue(printed(start, "[game] dedicated server started") && printed(start, "[game] Player joined the world"), start.toString());
        List<String> restart = after("restart");
        // The very first line after restart must be the update with an empty ip, sent as the
        // server stops. A later update in the same slice carries the ip again.
        assertTrue(restart.getFirst().contains("event info update {time=KEEP, ip=, version=1.0.0, passwordGiven=true"), restart.toString());
        assertTrue(printed(restart, "[game] dedicated server stopped") && printed(restart, "event info update {time=KEEP, ip=" + IP), restart.toString());
    }

    @Test
    void withoutIpTxtTheModsErrorIsPrinted() {
        assertTrue(printed(outWithoutIp, "[error] server started: java.lang.RuntimeException: java.nio.file.NoSuchFileException: ip.txt"),
                outWithoutIp.toString());
        assertFalse(printed(outWithoutIp, "event info update"));
    }

    @Test
    void closeForNextServerKicksToTheWaitingScreenWhichJoinsTheNextServerWhenItsIpIsAnnounced() {
        List<String> closed = after("/close_for_next_server");
        assertTrue(printed(closed, "event info update {time=KEEP, ip=,") && printed(closed, "[game] Player left the world"), closed.toString());
        assertTrue(printed(closed, "[screen] WaitingForNextWorldScreen") && printed(closed, "[game] Bob left the world")
                && !printed(closed, "[error]"), closed.toString());
        List<String> waiting = after("wait 300");
        // During the 300-tick wait the client polls the event info, but it must not join yet.
        assertTrue(printed(waiting, "GET /bodkinBoats/event_info.json") && !printed(waiting, "joined"), waiting.toString());
        List<String> joined = after("wait 200");
        assertTrue(printed(joined, "Connecting to " + IP) && printed(joined, "[game] Player joined the world"), joined.toString());
    }

    @Test
    void kickShowsTheDisconnectScreenWithTheReason() {
        List<String> kicked = after("/kick Player Server closed");
        assertTrue(printed(kicked, "[game] Player left the world"), kicked.toString());
        // The disconnect screen is checked by exact lines, its title and then the reason indented
        // below it.
        assertTrue(kicked.containsAll(List.of("[screen] class_419 \"Connection Lost\"", "[screen]   Server closed")), kicked.toString());
    }

    @Test
    void aTimeTrialLapDrivenOnTheDedicatedServerHasItsTimeSubmitted() {
        List<String> lap = after("wait 60");
        assertTrue(printed(lap, "[screen] TimeTrialCompletedScreen"), lap.toString());
        // The time is matched as digits, since its value depends on how far the lap was driven.
        assertTrue(lap.stream().anyMatch(l -> l.matches("\\[stand-in web] time-trial time submitted \\{track=Loop, username=Player, time=\\d+, passwordGiven=true.*")),
                lap.toString());
    }

    @Test
    void timeTrialServerStopsItselfAMinuteAfterThePlayerLeaves() {
        List<String> left = after("wait 1200");
        // The 1200-tick wait after leaving covers the minute the server waits before stopping
        // itself.
        assertTrue(printed(left, "No players online for this Time Trail server, shutting down..."), left.toString());
        assertTrue(printed(left, "[game] the server stopped itself") && printed(left, "event info update {time=KEEP, ip=,"), left.toString());
    }
}
