/*
 * Extends Logger so that ending a level appends a summary signed with a SHA-1 digest of SECRET
 * followed by the level checksum, outcome, duration and action count; Verifier recomputes this
 * digest.
 */
package server.competition;

import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import server.logger.Logger;
import server.utils.Utils;

public class CompetitionLogger extends Logger {
    public static final String SECRET = "REPLACE_WITH_SECRET";

    private MessageDigest sha1;

    public CompetitionLogger(File level, File output) throws NoSuchAlgorithmException, IOException {
        super(level, output);
        // The algorithm is looked up at construction, so a missing SHA-1 provider fails before the
        // level runs rather than in end.
        sha1 = MessageDigest.getInstance("SHA-1");
    }

    @Override
    public void end(boolean solved) {
        // With logging disabled, nothing is written and out is left open.
        if(logEnabled) {
            // This format must match Verifier's format exactly, or valid logs fail verification.
            String end = String.format("%s\n%s\n%d\n%d", Utils.checksum(this.level), solved ? "successful" : "unsuccessful", duration, totalActions);
            byte[] endCkSum = sha1.digest((SECRET + end).getBytes());
            out.print(logSummary(solved, Utils.getHexString(endCkSum)));

            out.close();
            System.out.println("  - Run of level ended");
            System.out.println("  - Solution " + (solved ? "" : "not ") + "found");
            System.out.println("  - Time spent: " + (duration / 1000F) + " seconds");
            System.out.println("  - Actions taken: " + totalActions);
        }
    }
}
