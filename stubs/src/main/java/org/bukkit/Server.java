package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import org.bukkit.command.Command;
import org.bukkit.entity.Player;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Stand-in for a Bukkit server, not a real one: it loads plug-ins from plugin.yml, lets players
 * join, run the commands that a plug-in declares and chat, and keeps its update folder in
 * pluginsFolder/update. Start: Server PLUGIN_JAR, then console lines on standard input (see run).
 */
public class Server {

    private final File pluginsFolder;
    private final PluginManager pluginManager = new PluginManager();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final List<Player> online = new ArrayList<>();

    public Server(File pluginsFolder) {
        this.pluginsFolder = pluginsFolder;
        Bukkit.setServer(this);
    }

    /** Loads and enables the plug-in of a jar or classes folder. */
    public JavaPlugin load(File source) throws Exception {
        JavaPlugin plugin = JavaPlugin.load(this, source, pluginsFolder);
        plugins.add(plugin);
        plugin.onEnable();
        return plugin;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public File getUpdateFolderFile() {
        return new File(pluginsFolder, "update");
    }

    public List<Player> getOnlinePlayers() {
        return online;
    }

    public Player getPlayer(String name) {
        for (Player player : online) {
            if (player.getName().equalsIgnoreCase(name)) {
                return player;
            }
        }
        return null;
    }

    public void broadcastMessage(String message) {
        for (Player player : online) {
            player.sendMessage(message);
        }
    }

    /** Runs a console line: "join NAME [PERMISSION ...]", "NAME /COMMAND [ARG ...]" or "NAME TEXT". */
    public void run(String line) {
        String[] words = line.trim().split(" +");
        if (words[0].equals("join")) {
            online.add(new Player(this, words[1], new HashSet<>(Arrays.asList(words).subList(2, words.length))));
            return;
        }
        Player player = getPlayer(words[0]);
        String rest = line.trim().substring(words[0].length()).trim();
        if (player == null) {
            System.out.println(words[0] + " is not online");
        } else if (rest.startsWith("/")) {
            command(player, rest.substring(1).split(" +"));
        } else {
            AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(player, rest);
            pluginManager.callEvent(event);
            if (!event.isCancelled()) {
                broadcastMessage("<" + player.getName() + "> " + event.getMessage());
            }
        }
    }

    private void command(Player player, String[] words) {
        for (JavaPlugin plugin : plugins) {
            for (String name : plugin.getDescription().getCommands().keySet()) {
                if (name.equalsIgnoreCase(words[0])) {
                    // As on a server, false means the command was misused, and its usage is sent.
                    if (!plugin.onCommand(player, new Command(name), words[0], Arrays.copyOfRange(words, 1, words.length))) {
                        player.sendMessage("/" + name);
                    }
                    return;
                }
            }
        }
        player.sendMessage("Unknown command.");
    }

    public static void main(String[] args) throws Exception {
        File jar = new File(args[0]).getAbsoluteFile();
        Server server = new Server(jar.getParentFile());
        server.load(jar);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            if (!line.isBlank()) {
                server.run(line);
            }
        }
        for (JavaPlugin plugin : server.plugins) {
            plugin.onDisable();
        }
    }
}
