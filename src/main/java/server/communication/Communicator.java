/*
 * Runs a client command as a child process and trades text lines with it over its standard input
 * and output; its error output goes to this process's own.
 */
package server.communication;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;

public class Communicator {
    private final String command;
    private final Process process;
    private final BufferedReader in;
    private final PrintWriter out;

    public Communicator(String command) throws IOException {
        this.command = command;
        // Splitting on whitespace with no quoting turns "sh a.sh x" into three arguments, and a
        // quoted argument containing spaces is split as well.
        process = new ProcessBuilder(command.trim().split("\\s+")).redirectError(ProcessBuilder.Redirect.INHERIT).start();
        in = new BufferedReader(new InputStreamReader(process.getInputStream()));
        out = new PrintWriter(process.getOutputStream(), true);
    }

    public void send(String line) {
        out.println(line);
    }

    public String receive() throws IOException {
        return in.readLine();
    }

    public Communicator getClonedInstance() throws IOException {
        return new Communicator(command);
    }

    public void close() throws IOException {
        process.destroy();
        out.close();
        in.close();
    }
}
