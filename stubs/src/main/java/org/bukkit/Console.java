// Stand-in server program: loads the plug-in jars named, ticks 20 times a second, and runs console lines.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public final class Console {
    private Console() {
    }

    public static void main(String[] jars) throws Exception {
        Server server = new Server(new File("."));
        for (String jar : jars) {
            server.loadPlugin(new File(jar));
            System.out.println("Enabled " + jar);
        }
        // Bukkit's server ticks and runs console commands on one main thread; here two threads
        // take turns under the server's lock.
        Thread clock = new Thread(() -> {
            while (true) {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    return;
                }
                synchronized (server) {
                    server.tick(1);
                }
            }
        });
        clock.setDaemon(true);
        clock.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("stop");) {
            if (!line.trim().isEmpty()) {
                synchronized (server) {
                    server.dispatchCommand(server.getConsoleSender(), line.trim());
                }
            }
        }
        clock.interrupt();
        synchronized (server) {
            server.stop();
        }
    }
}
