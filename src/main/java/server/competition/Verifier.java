/*
 * Reads the log named by the first argument, skips per-action lines, recomputes the SHA-1 digest
 * of SECRET plus the four summary lines exactly as CompetitionLogger built it, and prints whether
 * the checksum line that follows matches.
 */
package server.competition;

import java.io.BufferedReader;
import java.io.FileReader;
import java.security.MessageDigest;

import server.utils.Utils;

public class Verifier {
    public static void main(String[] args) throws Exception {
        BufferedReader br = null;
        try {
            // Calculate checksum
            br = new BufferedReader(new FileReader(args[0]));
            MessageDigest md = MessageDigest.getInstance("SHA-1");

            // Skip lines of the form [...];<number>
            String line = null;
            do {
                line = br.readLine();
            } while(line.matches("\\[.*\\];\\d+"));
            String levelChksum = line;
            String status = br.readLine();
            long duration = Long.parseLong(br.readLine());
            int actCount = Integer.parseInt(br.readLine());

            // The numbers are parsed and reformatted with %d, so the hashed text has the same form
            // CompetitionLogger produced.
            String end = String.format("%s\n%s\n%d\n%d", levelChksum, status, duration, actCount);
            byte[] endCkSum = md.digest((CompetitionLogger.SECRET + end).getBytes());

            String checksum = br.readLine();
            // Both sides use Utils.getHexString, so the comparison is between identical string
            // encodings.
            if(!Utils.getHexString(endCkSum).equals(checksum)) {
                System.out.println("Invalid checksum");
            } else {
                System.out.println("Valid checksum");
            }
        } finally {
            // The reader is closed even when parsing throws.
            if(br != null) {
                br.close();
            }
        }
    }
}
