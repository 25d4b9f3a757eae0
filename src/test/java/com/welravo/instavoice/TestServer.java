package com.welravo.instavoice;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.file.Files;

/**
 * Starts the stand-in backend (stubs/server) once per test JVM on free local ports and points the
 * app's host settings at it.
 */
public final class TestServer {

    private static Process process;
    private static final java.util.List<String> LOG = java.util.Collections.synchronizedList(new java.util.ArrayList<>());
    public static String url;

    private TestServer() {
    }

    public static synchronized String start() throws Exception {
        if (process != null) {
            return url;
        }
        int port = freePort();
        File data = Files.createTempDirectory("iv-server").toFile();
        for (String name : new String[] {"broker.key", "broker.crt"}) {
            // the broker's certificate that the build put in the app's trust store
            Files.copy(new File(System.getProperty("build.dir", "target") + "/cert", name).toPath(), new File(data, name).toPath());
        }
        ProcessBuilder pb = new ProcessBuilder("node", "stubs/server/server.js").redirectErrorStream(true);
        pb.environment().put("PORT", String.valueOf(port));
        pb.environment().put("MQTT_PORT", String.valueOf(freePort()));
        int tls = freePort();
        pb.environment().put("MQTT_TLS_PORT", String.valueOf(tls));
        int stun = freePort();
        pb.environment().put("STUN_PORT", String.valueOf(stun));
        pb.environment().put("DATA_DIR", data.getAbsolutePath());
        process = pb.start();
        BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
        String line;
        while ((line = out.readLine()) != null && !line.contains("listening on")) {
            System.out.println("[server] " + line);
        }
        if (line == null) {
            throw new IllegalStateException("stand-in server did not start");
        }
        Thread log = new Thread(() -> {
            try {
                for (String l; (l = out.readLine()) != null; ) {
                    LOG.add(l);
                    System.out.println("[server] " + l);
                }
            } catch (Exception ignored) {
            }
        });
        log.setDaemon(true);
        log.start();
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        url = "http://127.0.0.1:" + port;
        System.setProperty("iv.server.url", url + "/iv");
        System.setProperty("iv.media.url", url + "/media");
        System.setProperty("iv.mqtt.port", String.valueOf(tls));
        System.setProperty("iv.stun.port", String.valueOf(stun));
        return url;
    }

    /** The server's log so far, as a person at this machine reads it. */
    public static String log() {
        synchronized (LOG) {
            return String.join("\n", LOG);
        }
    }

    /** The last code the server logged for a number, as a person at this machine reads it. */
    public static String codeFor(String number) throws InterruptedException {
        String l = logged("CODE for " + number + ":", "");
        return l == null ? null : l.split(" ")[0];
    }

    /** The text of the last code SMS the server logged for a number, as the phone receives it. */
    public static String smsFor(String number) throws InterruptedException {
        String l = logged("CODE for " + number + ":", "(SMS: ");
        return l == null ? null : l.substring(l.indexOf("(SMS: ") + 6, l.length() - 1);
    }

    /** What follows the marker on the last log line that holds both it and the part, e.g. "FB invite to 1001 from". */
    public static String logged(String marker, String part) throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            synchronized (LOG) {
                for (int j = LOG.size() - 1; j >= 0; j--) {
                    String l = LOG.get(j);
                    if (l.contains(marker) && l.contains(part)) {
                        return l.substring(l.indexOf(marker) + marker.length()).trim();
                    }
                }
            }
            Thread.sleep(100);
        }
        return null;
    }

    private static int freePort() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }
}
