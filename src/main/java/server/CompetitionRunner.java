/*
 * Runs each .lvl file in the level directory in turn against a client communicator, then zips the
 * per-level logs into output.out and deletes them. For each level, runLevel creates a
 * CompetitionLogger and an Environment that share one time-based seed, schedules a KillerTask to
 * fire after TIMEOUT, and calls env.update until isSolved reports true or ACTION_LIMIT is passed.
 * runLevel closes the communicator in its finally block, so main fetches a cloned instance before
 * the next level. main and runLevel each derive the log file name from the level name, and the two
 * must agree.
 */
package server;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.Random;
import java.util.Timer;

import server.communication.Communicator;
import server.competition.CompetitionLogger;
import server.level.Environment;
import server.logger.Logger;
import server.utils.Arguments;
import server.utils.KillerTask;
import server.utils.Utils;

public class CompetitionRunner {
    /**
     * Milliseconds, as Timer.schedule expects; main divides by 1000 to print 300 seconds.
     */
    public static final long TIMEOUT = 300 * 1000; // 5 mins
    /**
     * Counts calls to env.update per level, not wall time.
     */
    public static final int ACTION_LIMIT = 20000;

    public static void main(String args[]) throws Exception {
        Arguments opts = new Arguments(Arguments.Type.Competition, args);

        try {
            // Get list of levels
            File[] levelArr = opts.getLevelDir().listFiles(new AcceptedCompetitionFiles());

            System.out.println("Starting competition run!\nTimeout of " + TIMEOUT/1000 + " seconds. Action limit is " + ACTION_LIMIT);

            // Post-incremented in the call, so the first level prints as "1 of N".
            int i = 1;

            Communicator iface = opts.getCommunicator();
            for(File f : levelArr) {
                // runLevel closes iface when it returns, so this instance must not be reused.
                runLevel(f, iface, opts.getSendLevelType(), i++, levelArr.length);

                // Acquire another instance for the communicator
                iface = opts.getCommunicator().getClonedInstance();
            }

            File[] logs = new File[levelArr.length];
            for (int j = 0; j < levelArr.length; j++) {
                // Must match the name runLevel gave its log, e.g. SAfoo.lvl becomes SAfoo.log in
                // the working directory, or the zip misses that log.
                logs[j] = new File(levelArr[j].getName().replaceFirst(".lvl", "") + ".log");
            }
            // The logs are deleted only after zipping returns without an exception.
            Utils.zipFiles(logs, "output.out");
            for (File f : logs) {
                f.delete();
            }
            System.out.println("Competition run finished. Please follow provided instructions for uploading results.");
        } catch (Exception e) {
            System.err.println("[CompetitionRunner Fatal Error - Competition Not Completed] " + e.getMessage());
            e.printStackTrace();
        }
    }

    private static void runLevel(File level, Communicator iface, boolean sendLevelType, int number, int total) {
        boolean solved = false;
        Logger log = null;
        int actionCount = 0;

        System.out.println(" ************");
        System.out.println(" * Processing " + level.getPath() + " (" + number + " of " + total + ")");
        System.out.println(" ************");


        // The same seed goes to the log and to the Environment's Random, so the logged value fixes
        // that run's randomness.
        long seed = System.currentTimeMillis();
        // Created outside try so that finally can cancel it on every path.
        Timer timer = new Timer();
        try {
            log = new CompetitionLogger(level, new File(level.getName().replaceFirst(".lvl", "") + ".log"));
            // Setup logger
            log.setSeed(seed);

            // Setup environment
            Environment env = new Environment(level, iface, log, sendLevelType, new Random(seed));

            // Set timeout timer
            KillerTask k = new KillerTask();
            k.setCommunicator(iface);
            // Fires once after TIMEOUT ms; the cancel in finally stops it when the level ends
            // sooner.
            timer.schedule(k, TIMEOUT);

            // Make sure the filename matches if required by the competition
            if(!level.getName().matches("(SA|MA).*")) {
                // Level names must start with SA or MA. The timer is already scheduled at this
                // point, so finally still cancels it.
                Utils.die("Illegal filename: %s\n", level.getName());
            }

            while(!solved) {
                // Update the environment
                env.update();

                // Make sure we do not exceed the action limit
                if(++actionCount > ACTION_LIMIT) {
                    // The count rises after each update, so the break comes on update 20001, and
                    // that update's result is never checked with isSolved.
                    System.out.println("  - Action limit exceeded, ending run of current level");
                    solved = false;
                    break;
                }

                // Check if goal is reached
                solved = env.isSolved();
            }
        } catch(Exception e) {
            // solved keeps its last value, so the log still records an outcome for the failed
            // level.
            System.err.println("[CompetitionRunner Exception] " + e.getMessage() + " (Level is likely not solved)");
            e.printStackTrace();
        } finally {
            timer.cancel();
            if(log != null) {
                // log stays null if the CompetitionLogger constructor threw.
                log.end(solved);
            }

            System.out.println();
            if(iface != null) {
                try {
                    // Close errors are ignored so that main can go on to the next level.
                    iface.close();
                } catch (IOException e) {
                }
            }
        }
    }

    private static class AcceptedCompetitionFiles implements FileFilter {

        @Override
        public boolean accept(File f) {
            // Only regular files whose names end in .lvl are accepted; directories are skipped.
            return f.isFile() && f.getName().matches(".*\\.lvl");
        }
    }
}
