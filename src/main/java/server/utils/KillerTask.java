/*
 * Timer task that, when it fires, prints a notice and closes the client, which destroys its
 * process; setCommunicator must have been called before it runs.
 */
package server.utils;

import java.io.IOException;
import java.util.TimerTask;

import server.communication.Communicator;

public class KillerTask extends TimerTask {
    private Communicator communicator;

    public void setCommunicator(Communicator communicator) {
        this.communicator = communicator;
    }

    @Override
    public void run() {
        System.out.println("  - Timeout reached, ending run of current level");
        try {
            communicator.close();
        } catch (IOException e) {
        }
    }
}
