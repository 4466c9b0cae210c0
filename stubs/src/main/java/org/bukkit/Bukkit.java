package org.bukkit;

/** Stand-in for Bukkit's static entry point: it hands calls on to the running stand-in server. */
public final class Bukkit {

    private static Server server;

    private Bukkit() {
    }

    static void setServer(Server running) {
        server = running;
    }

    public static void broadcastMessage(String message) {
        server.broadcastMessage(message);
    }
}
