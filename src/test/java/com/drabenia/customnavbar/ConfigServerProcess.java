package com.drabenia.customnavbar;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;

/**
 * Runs the server replacement (stubs/server/ConfigServer.java) on a free loopback port for a test.
 */
public class ConfigServerProcess implements AutoCloseable {
    private final Process process;
    public final String url;

    public ConfigServerProcess() throws Exception {
        int port = freePort();
        url = "http://127.0.0.1:" + port;
        process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "stubs/server/ConfigServer.java", String.valueOf(port)).redirectErrorStream(true).start();
        // The server prints one line once it listens.
        new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
    }

    public static int freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    @Override
    public void close() {
        process.destroy();
    }
}
