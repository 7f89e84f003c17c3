/*
 * Static helpers for exiting with an error, hex-encoding bytes, hashing a file with SHA-1 and
 * zipping files.
 */
package server.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class Utils {
    public static void die(String format, Object... args) {
        System.err.printf(format, args);
        // Exit status 1 marks failure, and nothing after a die call runs.
        System.exit(1);
    }

    public static String getHexString(byte[] bytes) {
        return HexFormat.of().formatHex(bytes);
    }

    public static String checksum(File file) {
        try {
            // A SHA-1 digest is 20 bytes, which gives 40 lowercase hex characters; any read
            // failure comes back as an unchecked RuntimeException.
            return getHexString(MessageDigest.getInstance("SHA-1").digest(Files.readAllBytes(file.toPath())));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static void zipFiles(File[] files, String output) throws IOException {
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(output))) {
            for (File f : files) {
                // Entries are named by base name only, so two files with the same name make
                // putNextEntry throw a ZipException.
                zip.putNextEntry(new ZipEntry(f.getName()));
                Files.copy(f.toPath(), zip);
                zip.closeEntry();
            }
        }
    }
}
