/*
 * A JUnit resource that runs the game server in a separate JVM for the length of a test class and
 * kills it afterwards. It reuses the running JVM's java binary and class path and passes the port
 * taken from the numbercrunch.host property. Before returning, it blocks until the server's first
 * output line says it is listening.
 */
package com.quaviren.numbercrunchpaid;

import org.junit.rules.ExternalResource;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

/** Runs the game-server stand-in (stubs/gameserver) in a process of its own on this machine. */
public class GameServerProcess extends ExternalResource {
    private final String[] dataFile;
    private Process process;

    public GameServerProcess(String... dataFile) {
        this.dataFile = dataFile;
    }

    @Override
    protected void before() throws Exception {
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        String host = System.getProperty("numbercrunch.host", "http://127.0.0.1:8765");
        ProcessBuilder pb = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"),
                "gameserver.GameServer", host.substring(host.lastIndexOf(':') + 1));
        // Only the first data file is passed on; any further ones are ignored.
        if (dataFile.length > 0) pb.command().add(dataFile[0]);
        // Merging stderr into stdout lets a start-up error become the first line read below and
        // appear in the exception.
        process = pb.redirectErrorStream(true).start();
        String line = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
        if (line == null || !line.contains("listening")) {
            // JUnit does not call after() when before() throws, so the process is stopped here by
            // hand to keep it from outliving the tests.
            after();
            throw new IllegalStateException("game server did not start: " + line);
        }
    }

    @Override
    protected void after() {
        process.destroy();
        try {
            process.waitFor();
        } catch (InterruptedException e) {
            // Restores the interrupt flag that waitFor cleared, so callers can still see the
            // interruption.
            Thread.currentThread().interrupt();
        }
    }
}
