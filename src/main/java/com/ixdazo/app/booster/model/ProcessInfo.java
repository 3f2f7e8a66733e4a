/*
 * Builds a description of one running process from the two /proc files of its pid. The constructor
 * reads cmdline first and gives up on an empty name before it opens status, so a nameless process
 * costs only one read. All fields are final and set once. Either read throws when the process
 * exits between being listed and being parsed.
 */
package com.ixdazo.app.booster.model;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * A running process read from /proc/&lt;pid&gt;/: its name from cmdline and its real uid from status.
 */
public class ProcessInfo {
    public final int pid;
    public final String name;
    public final int uid;

    /**
     * @throws IOException when the files cannot be read, for example because the process ended
     * @throws ProcessParseException when the process has no name (a kernel thread) or its status
     *                               has no Uid line
     */
    public ProcessInfo(int pid) throws IOException, ProcessParseException {
        this.pid = pid;
        this.name = readName(pid);
        // A null first line also comes back from readName as the empty string, so it is rejected
        // here too.
        if (name.isEmpty()) {
            throw new ProcessParseException("no command line for pid " + pid);
        }
        this.uid = readUid(pid);
    }

    /**
     * The package part of the name: "com.example.app:remote" gives "com.example.app".
     */
    public String getPackageName() {
        // A name with no colon is returned whole.
        return name.split(":")[0];
    }

    /**
     * cmdline holds the arguments separated by NUL; the first one is the process name.
     */
    private static String readName(int pid) throws IOException {
        BufferedReader reader = new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"));
        try {
            // readLine stops only at a line break, so all the NUL-separated arguments arrive as
            // one string; an argument list "app:svc", NUL, "--x" is cut at the NUL to "app:svc".
            String line = reader.readLine();
            if (line == null) {
                return "";
            }
            int end = line.indexOf('\0');
            return (end >= 0 ? line.substring(0, end) : line).trim();
        } finally {
            reader.close();
        }
    }

    /**
     * The status line is "Uid:\t<real>\t<effective>\t<saved>\t<fs>"; the real uid is taken.
     */
    private static int readUid(int pid) throws IOException, ProcessParseException {
        BufferedReader reader = new BufferedReader(new FileReader("/proc/" + pid + "/status"));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("Uid:")) {
                    // After the four characters of "Uid:" the rest is trimmed and split on
                    // whitespace, so a line with the ids 1000 1000 1000 1000 gives 1000 from
                    // parts[0].
                    String[] parts = line.substring(4).trim().split("\\s+");
                    try {
                        return Integer.parseInt(parts[0]);
                    } catch (NumberFormatException e) {
                        throw new ProcessParseException("bad Uid line for pid " + pid + ": " + line);
                    }
                }
            }
        } finally {
            reader.close();
        }
        // Reached only when no line of the file started with "Uid:"; the reader has already been
        // closed by the finally block.
        throw new ProcessParseException("no Uid line for pid " + pid);
    }

    /**
     * The process's /proc files do not describe an app process that can be listed.
     */
    public static class ProcessParseException extends Exception {
        public ProcessParseException(String message) {
            super(message);
        }
    }
}
