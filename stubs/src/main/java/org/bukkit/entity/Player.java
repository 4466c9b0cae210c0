package org.bukkit.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;

/**
 * Stand-in for a Bukkit player: an online player of the stand-in server who holds exactly the
 * given permissions. Each message received is kept and printed as "[NAME] text".
 */
public class Player implements CommandSender {

    private final Server server;
    private final String name;
    private final Set<String> permissions;
    public final List<String> received = new ArrayList<>();
    public String kickReason;

    public Player(Server server, String name, Set<String> permissions) {
        this.server = server;
        this.name = name;
        this.permissions = permissions;
    }

    @Override
    public void sendMessage(String message) {
        received.add(message);
        System.out.println("[" + name + "] " + message);
    }

    @Override
    public boolean hasPermission(String permission) {
        return permissions.contains(permission);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Server getServer() {
        return server;
    }

    public void kickPlayer(String reason) {
        server.getOnlinePlayers().remove(this);
        kickReason = reason;
        System.out.println(name + " was kicked: " + reason);
    }
}
