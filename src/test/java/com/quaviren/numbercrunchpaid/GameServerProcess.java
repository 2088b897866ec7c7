package com.quaviren.numbercrunchpaid;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

/** Runs the game-server stand-in (stubs/gameserver) in a process of its own on this machine. */
public class GameServerProcess implements AutoCloseable {
    private final Process process;

    public GameServerProcess(String... dataFile) throws Exception {
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        ProcessBuilder pb = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"),
                "gameserver.GameServer", port());
        if (dataFile.length > 0) pb.command().add(dataFile[0]);
        process = pb.redirectErrorStream(true).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
        String line = out.readLine();
        if (line == null || !line.contains("listening")) {
            process.destroy();
            throw new IllegalStateException("game server did not start: " + line);
        }
    }

    static String port() {
        String host = System.getProperty("numbercrunch.host", "http://127.0.0.1:8765");
        return host.substring(host.lastIndexOf(':') + 1);
    }

    @Override
    public void close() throws Exception {
        process.destroy();
        process.waitFor();
    }
}
