package com.melratix.coc.guide;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Starts the photo API replacement (stubs/photo-api) as a child process on 127.0.0.1:80, where the
 * hosts file maps photo-api.example. The process is kept in the system properties so that every
 * Robolectric sandbox of this JVM shares it.
 */
public final class PhotoApi {
    private static final String KEY = "photo-api.process";

    private PhotoApi() {
    }

    public static synchronized void start() throws Exception {
        // Any listener on port 80 counts as up, whether or not it is this server.
        if (isUp()) {
            return;
        }
        // Uses the running JVM's own java binary, which is given the server's .java source file to
        // run directly.
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        File log = new File("target/photo-api.log");
        // Output and errors go to one log file, appended so that earlier runs stay in it; both
        // failure messages point to this file.
        ProcessBuilder pb = new ProcessBuilder(java, "stubs/photo-api/PhotoApiServer.java", "80")
                .redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.appendTo(log));
        final Process process = pb.start();
        System.getProperties().put(KEY, process);
        // The shutdown hook destroys the child process when the JVM exits, even if stop is never
        // called.
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        // Polls up to 300 times with a 100 ms sleep, so at least 30 seconds plus each probe's
        // timeout. It stops early once the port answers and fails at once if the child has exited.
        for (int i = 0; i < 300 && !isUp(); i++) {
            if (!process.isAlive()) {
                throw new IllegalStateException("photo API server exited, see " + log);
            }
            Thread.sleep(100);
        }
        if (!isUp()) {
            throw new IllegalStateException("photo API server did not start, see " + log);
        }
    }

    public static synchronized void stop() throws Exception {
        // The key is removed first, so a later start cannot find a stale process. When there is no
        // key, the destroy step is skipped.
        Object process = System.getProperties().remove(KEY);
        if (process instanceof Process) {
            ((Process) process).destroy();
            ((Process) process).waitFor();
        }
        // Waits up to about 5 seconds (100 polls at 50 ms) for the port to stop answering, and
        // returns without error if it never does.
        for (int i = 0; i < 100 && isUp(); i++) {
            Thread.sleep(50);
        }
    }

    static boolean isUp() {
        try (Socket socket = new Socket()) {
            // The 200 ms timeout bounds each probe; a refused or timed-out connection returns
            // false.
            socket.connect(new InetSocketAddress("127.0.0.1", 80), 200);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
