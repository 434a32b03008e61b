package com.bravefen.stubs;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the Firebase Realtime Database: starts the npm package firebase-server (stubs/firebase, installed
 * there by the build) with node on a free port of this machine. firebase-admin reaches it through its emulator
 * setting, a database URL http://localhost:PORT?ns=NAME. The server takes the emulator's "owner" credential, which
 * the SDK presents to an emulator, as its admin secret (-s owner), names itself localhost:PORT in its handshake (-n)
 * so that the SDK stays on this machine, and answers its REST API too (-e), so that a run can read back what was
 * written: GET /PATH.json.
 */
public class FirebaseServerStandIn {

    private final Process process;
    private final int port;

    private FirebaseServerStandIn(Process process, int port) {
        this.process = process;
        this.port = port;
    }

    /** Starts firebase-server from the package folder (holding node_modules) and waits until it answers. */
    public static FirebaseServerStandIn start(File packageDir) throws IOException, InterruptedException {
        File server = new File(packageDir, "node_modules/firebase-server/bin/firebase-server.js");
        if (!server.isFile()) {
            throw new IOException(server + " is missing: a build of stubs installs it (npm ci in " + packageDir + ")");
        }
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        Process process = new ProcessBuilder("node", server.getPath(), "-p", String.valueOf(port), "-n",
                "localhost:" + port, "-s", "owner", "-e").redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.INHERIT).start();
        FirebaseServerStandIn standIn = new FirebaseServerStandIn(process, port);
        for (int i = 0; i < 100; i++) {
            try {
                standIn.read("");
                return standIn;
            } catch (IOException notYet) {
                if (!process.isAlive()) {
                    throw new IOException("firebase-server ended with " + process.exitValue());
                }
                Thread.sleep(100);
            }
        }
        process.destroy();
        throw new IOException("firebase-server did not answer on port " + port);
    }

    public int getPort() {
        return port;
    }

    /** The database URL of a namespace on this server, in the form that firebase-admin takes as an emulator. */
    public String getDatabaseUrl(String namespace) {
        return "http://localhost:" + port + "?ns=" + namespace;
    }

    /** The JSON value at a path ("a/b"), "null" where there is none. */
    public String read(String path) throws IOException {
        HttpURLConnection connection =
                (HttpURLConnection) new URL("http://localhost:" + port + "/" + path + ".json").openConnection();
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } finally {
            connection.disconnect();
        }
    }

    public void stop() {
        process.destroy();
    }
}
