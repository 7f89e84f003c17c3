/*
 * Parses the command line: -d names the level directory, -c the client command, and -t turns on
 * sending the level type. Without both -d and -c the program exits with a usage message.
 */
package server.utils;

import java.io.File;
import java.io.IOException;

import server.communication.Communicator;

public class Arguments {
    public enum Type { Competition }

    private File levelDir;
    private String command;
    private boolean sendLevelType;
    private Communicator communicator;

    public Arguments(Type type, String[] args) {
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("-d")) {
                // A -d or -c given last with no value makes args[++i] throw
                // ArrayIndexOutOfBoundsException.
                levelDir = new File(args[++i]);
            } else if (args[i].equals("-c")) {
                command = args[++i];
            } else if (args[i].equals("-t")) {
                sendLevelType = true;
            }
        }
        if (levelDir == null || command == null) {
            Utils.die("Usage: -d <level dir> -c \"<client command>\" [-t]\n");
        }
    }

    public File getLevelDir() {
        return levelDir;
    }

    public Communicator getCommunicator() throws IOException {
        // Built on the first call and reused on every later one.
        if (communicator == null) {
            communicator = new Communicator(command);
        }
        return communicator;
    }

    public boolean getSendLevelType() {
        return sendLevelType;
    }
}
