/*
 * Tests a full competition run, the verifier's check of a log summary, and conflict handling in
 * Environment, using JUnit 4 with a temporary folder.
 */
package server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.zip.ZipFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import server.communication.Communicator;
import server.competition.CompetitionLogger;
import server.competition.Verifier;
import server.level.Environment;

public class CompetitionRunnerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File write(String name, String text) throws IOException {
        File f = new File(tmp.getRoot(), name);
        Files.writeString(f.toPath(), text);
        return f;
    }

    @Test
    public void competitionLogsEachLevelIntoZip() throws Exception {
        // In SAa, Move(E) pushes A onto goal a and solves the level; in SAb, the wall east of the
        // agent blocks the same move, so the level stays unsolved.
        write("SAa.lvl", "+++++\n+0Aa+\n+++++\n");
        write("SAb.lvl", "++++++\n+0+Aa+\n++++++\n");
        File moves = write("moves", "[Move(E)]\n");
        // The client is a shell stub given the moves file path, and the logs are expected zipped
        // into output.out in the working directory.
        CompetitionRunner.main(new String[] {"-d", tmp.getRoot().getPath(), "-c", "sh stubs/client.sh " + moves});
        try (ZipFile zip = new ZipFile("output.out")) {
            String a = new String(zip.getInputStream(zip.getEntry("SAa.log")).readAllBytes());
            String b = new String(zip.getInputStream(zip.getEntry("SAb.log")).readAllBytes());
            // Each log opens with the action line and its time in ms, then the 40-character level
            // checksum and the outcome.
            assertTrue(a, a.matches("\\[Move\\(E\\)\\];\\d+\n\\w{40}\nsuccessful\n(.|\n)*"));
            assertTrue(b, b.contains("\nunsuccessful\n"));
        } finally {
            new File("output.out").delete();
        }
        // No per-level log may be left beside the zip, and after a short wait no Timer thread may
        // remain.
        assertFalse(new File("SAa.log").exists());
        Thread.sleep(100);
        assertFalse(Thread.getAllStackTraces().keySet().toString().contains("Timer"));
    }

    @Test
    public void verifierRejectsChangedSummary() throws Exception {
        File log = new File(tmp.getRoot(), "SA.log");
        CompetitionLogger logger = new CompetitionLogger(write("SA.lvl", "+0+\n"), log);
        logger.logJointAction(new String[] {"NoOp"});
        logger.end(true);
        PrintStream stdout = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buffer));
        Verifier.main(new String[] {log.getPath()});
        // Flipping the outcome word while keeping the stored checksum must make the second check
        // fail.
        Files.writeString(log.toPath(), Files.readString(log.toPath()).replace("\nsuccessful", "\nunsuccessful"));
        Verifier.main(new String[] {log.getPath()});
        System.setOut(stdout);
        assertEquals("Valid checksum\nInvalid checksum\n", buffer.toString());
    }

    @Test
    public void conflictingMovesAndBlockedPushFail() throws Exception {
        List<String> sent = new ArrayList<>();
        // Overriding send and receive scripts the client, though "true" still starts a real,
        // short-lived process.
        Communicator client = new Communicator("true") {
            public void send(String line) {
                sent.add(line);
            }

            public String receive() {
                return "[Move(E),Move(W),Move(E)]";
            }
        };
        // Agents 0 and 1 both move into (1,2), so whichever the shuffle runs first wins and the
        // other finds the cell taken. Agent 2 pushes A toward B, which is not blank, so it fails.
        File level = write("MA.lvl", "+++++\n+0 1+\n+2AB+\n+++++\n");
        new Environment(level, client, new CompetitionLogger(level, null), false, new Random(1)).update();
        assertTrue(sent.get(sent.size() - 1).matches("\\[(true, false|false, true), false\\]"));
    }
}
