/*
 * Base for level loggers. Each joint action bumps a counter, refreshes the milliseconds since the
 * logger was built and, only when an output file was given, appends the actions and that time to
 * it. logSummary turns these values into a six-line result block.
 */
package server.logger;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

import server.utils.Utils;

public abstract class Logger {
    protected boolean logEnabled;
    protected File level;
    protected PrintWriter out;
    protected long duration;
    protected int totalActions;
    private final long start = System.currentTimeMillis();
    private long seed;

    public Logger(File level, File output) throws IOException {
        this.level = level;
        logEnabled = output != null;
        if (logEnabled) {
            out = new PrintWriter(new FileWriter(output));
        }
    }

    public void setSeed(long seed) {
        this.seed = seed;
    }

    public void logJointAction(String[] actions) {
        totalActions++;
        duration = System.currentTimeMillis() - start;
        if (logEnabled) {
            out.println("[" + String.join(",", actions) + "];" + duration);
        }
    }

    protected String logSummary(boolean solved, String checksum) {
        // The lines are the level's SHA-1, the outcome word, elapsed ms, action count, the passed
        // checksum and the seed, which stays 0 unless setSeed was called.
        return String.format("%s\n%s\n%d\n%d\n%s\n%d\n", Utils.checksum(level), solved ? "successful" : "unsuccessful", duration, totalActions, checksum, seed);
    }

    public abstract void end(boolean solved);
}
