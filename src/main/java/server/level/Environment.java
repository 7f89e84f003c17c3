/*
 * Loads a grid level, sends it to the client, and then on each update applies one line of the
 * client's joint actions and reports which actions succeeded. Digits are agents whose positions
 * sit in rows and cols, and uppercase letters are boxes that agents push. Lowercase letters are
 * goals: they are blanked in map but kept in lines, so isSolved can check them against the boxes.
 */
package server.level;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import server.communication.Communicator;
import server.logger.Logger;

public class Environment {
    private final Communicator client;
    private final Logger log;
    private final Random random;
    private final List<String> lines;
    private final char[][] map;
    private final int[] rows = new int[10];
    private final int[] cols = new int[10];
    private int agents;

    public Environment(File level, Communicator client, Logger log, boolean sendLevelType, Random random) throws IOException {
        this.client = client;
        this.log = log;
        this.random = random;
        lines = Files.readAllLines(level.toPath());
        map = new char[lines.size()][];
        for (int r = 0; r < map.length; r++) {
            map[r] = lines.get(r).toCharArray();
            for (int c = 0; c < map[r].length; c++) {
                // Agent digit d is stored at index d, so update, which numbers agents 0 to
                // agents-1, relies on the digits running from 0 without gaps.
                if (Character.isDigit(map[r][c])) {
                    rows[map[r][c] - '0'] = r;
                    cols[map[r][c] - '0'] = c;
                    agents++;
                } else if (Character.isLowerCase(map[r][c])) {
                    map[r][c] = ' ';
                }
            }
        }
        if (sendLevelType) {
            client.send(agents == 1 ? "SA" : "MA");
        }
        for (String line : lines) {
            client.send(line);
        }
        client.send("");
    }

    public void update() throws IOException {
        String line = client.receive();
        if (line == null) {
            throw new IOException("Client has gone");
        }
        String[] actions = line.replaceAll("^\\[|\\]$", "").split(",");
        log.logJointAction(actions);
        List<Integer> order = new ArrayList<>();
        for (int a = 0; a < agents; a++) {
            order.add(a);
        }
        // Shuffling with the given Random decides who wins when two agents move into the same
        // cell, and the same seed gives the same order.
        Collections.shuffle(order, random);
        boolean[] success = new boolean[agents];
        for (int a : order) {
            // An agent with no action in the line fails rather than waiting.
            success[a] = a < actions.length && act(a, actions[a].trim());
        }
        client.send(Arrays.toString(success));
    }

    private boolean act(int agent, String action) {
        if (!action.matches("Move\\([NSEW]\\)")) {
            return action.equals("NoOp");
        }
        int d = "NSEW".indexOf(action.charAt(5));
        int dr = new int[] {-1, 1, 0, 0}[d];
        int dc = new int[] {0, 0, 1, -1}[d];
        int r = rows[agent] + dr;
        int c = cols[agent] + dc;
        // Worked example with agent 0 at (1,1), box A at (1,2) and a blank at (1,3): Move(E) gives
        // dr 0 and dc 1, so the box moves to (1,3) and then the agent to (1,2). A target holding
        // another agent or a wall fails, and so does a box with no blank cell behind it.
        if (Character.isUpperCase(map[r][c]) && map[r + dr][c + dc] == ' ') {
            map[r + dr][c + dc] = map[r][c];
        } else if (map[r][c] != ' ') {
            return false;
        }
        map[r][c] = map[rows[agent]][cols[agent]];
        map[rows[agent]][cols[agent]] = ' ';
        rows[agent] = r;
        cols[agent] = c;
        return true;
    }

    public boolean isSolved() {
        for (int r = 0; r < map.length; r++) {
            for (int c = 0; c < map[r].length; c++) {
                char g = lines.get(r).charAt(c);
                if (Character.isLowerCase(g) && map[r][c] != Character.toUpperCase(g)) {
                    return false;
                }
            }
        }
        return true;
    }
}
