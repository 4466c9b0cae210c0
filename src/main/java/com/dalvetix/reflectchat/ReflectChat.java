/*
 * Gives a Bukkit server commands to clear chat, lock and unlock public chat, and kick players,
 * with the lock held in one static flag. onEnable prepares the config file and registers this same
 * class as its chat listener. onCommand dispatches every command by comparing the command name and
 * argument count, and its /lock and /unlock branches switch the flag between 0 and 1. While the
 * flag is 1, onPlayerChat cancels chat from players without the bypass permission and replies with
 * configured text. Texts read from the config have the %Name token replaced, and most are passed
 * through &-code colour translation.
 */
package com.dalvetix.reflectchat;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class ReflectChat extends JavaPlugin implements Listener {

    /**
     * Built by a field initializer while the plugin object is constructed, so its constructor runs
     * before the server calls onEnable. It is handed this plugin, the plugin's jar from getFile(),
     * an update type and a boolean flag.
     */
    ReflectUpdate updater = new ReflectUpdate(this, 101639, this.getFile(), ReflectUpdate.UpdateType.DEFAULT, true);

    /**
     * Chat lock state shared by onCommand, which writes it, and onPlayerChat, which reads it: 0
     * means open, 1 means locked, and this class sets no other value. Being static, it belongs to
     * the class rather than to one plugin object. It is never written to the config, so each time
     * the class is loaded it starts at 0 and chat begins open.
     */
    public static int lock = 0;

    /**
     * Blocks chat while the flag is 1. As the async chat event, this may be called off the main
     * server thread. Players holding clearchat.lock.chat pass through untouched; that permission
     * uses a different prefix from the rc.* permissions that guard the commands. The handler
     * declares no ignoreCancelled setting, so it is also called for events that other listeners
     * have already cancelled.
     */
    @EventHandler
    public void onPlayerChat(AsyncPlayerChatEvent e) {
        Player p = e.getPlayer();
        if (lock == 1) {
            if (!p.hasPermission("clearchat.lock.chat")) {
                // Events already cancelled elsewhere are skipped, so a blocked player gets the
                // lock reply only when this handler is the one dropping their message, and never
                // for a message that would have been dropped anyway.
                if (!e.isCancelled()) {
                    // %Name is replaced with the chatting player's own name before & codes become
                    // colours. For example, a lock-msg of '&cChat is locked, %Name' reaches a
                    // player named Bob as red 'Chat is locked, Bob'.
                    p.sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("lock-msg").replace("%Name", p.getName())));
                    // Cancelling keeps the message from reaching other players; the sender sees
                    // only the reply above.
                    e.setCancelled(true);
                }
            }

        }
    }

    @Override
    public void onEnable() {
        getLogger().info("Reflect Chat Enabled.");
        getLogger().info("Report bugs at bugs.example/reflect-chat");
        getLogger().info("Made by jdoe. (ExampleDev)");
        // saveDefaultConfig writes the bundled config.yml only when no file exists yet, so an
        // admin's edited file is left in place.
        this.saveDefaultConfig();
        // With copyDefaults on, keys missing from an existing file are filled from the bundled
        // defaults. This keeps lock-msg, lock, unlock and kick readable after an older config is
        // kept.
        this.getConfig().options().copyDefaults(true);
        // Writes the merged result back, so keys that were just filled in also appear in the file
        // on disk.
        saveConfig();
        // Registered last, so chat is screened only once the config that supplies lock-msg is
        // ready. The plugin itself is passed as both the listener and its owning plugin.
        getServer().getPluginManager().registerEvents(this, this);
    }

    /**
     * Only logs. Nothing is saved here, so the current lock state is gone once the plugin stops.
     */
    @Override
    public void onDisable() {
        getLogger().info("Reflect Chat Disabled.");

    }

    /**
     * Each command is a separate if keyed on the case-insensitive command name plus an exact
     * argument count; a call with the wrong count matches no branch and does nothing. Every path
     * returns true, which tells Bukkit the command was handled, so the usage text from plugin.yml
     * is never shown.
     */
    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {

        // /rhelp takes no arguments; given any argument, it silently does nothing.
        if ((cmd.getName().equalsIgnoreCase("rhelp")) && (args.length == 0)) {
            if (sender.hasPermission("rc.help")) {
                sender.sendMessage("         \u00A77[\u00A7cReflect Chat\u00A77]\u00A77 ");
                sender.sendMessage("\u00A77- \u00A7c/clear \u00A77clear the global chat.");
                sender.sendMessage("\u00A77- \u00A7c/clearp \u00A77 clears a player chat.");
                sender.sendMessage("\u00A77- \u00A7c/lock \u00A77 locks the global chat.");
                sender.sendMessage("\u00A77- \u00A7c/unlock \u00A77 unlocks the global chat.");
                sender.sendMessage("\u00A77- \u00A7c/rhelp \u00A77 shows this help box.");
                sender.sendMessage("\u00A77- \u00A7c/kick \u00A77 kick a spammer.");
            } else {
                sender.sendMessage("\u00A77You don't have permission to c/rhelp");
            }
        }


        // /clear pushes older lines out of view by broadcasting blank lines to everyone online.
        if ((cmd.getName().equalsIgnoreCase("clear")) && (args.length == 0)) {
            if (sender.hasPermission("rc.clear")) {
                // x runs from 0 to 119, so exactly 120 blank lines are broadcast.
                for (int x = 0; x < 120; x++) {
                    Bukkit.broadcastMessage("");
                    // The notice goes out inside the last pass, right after the 120th blank line,
                    // so it is the newest line everyone sees once the screen has been cleared.
                    if (x == 119) {
                        Bukkit.broadcastMessage(ChatColor.RED + sender.getName() + ChatColor.GRAY + " has cleared the global chat.");
                    }
                }
            } else {
                sender.sendMessage("\u00A77You don't have permission to c/clear");
            }
        }

        // /clearp needs exactly one argument, the target's name. It reuses the rc.clear permission
        // of /clear rather than having a permission of its own.
        if ((cmd.getName().equalsIgnoreCase("clearp")) && (args.length == 1)) {
            if (sender.hasPermission("rc.clear")) {
                // getPlayer resolves the name to an online player or returns null. When nobody
                // matches, the branch ends and the sender gets no reply.
                Player targetPlayer = sender.getServer().getPlayer(args[0]);
                if (targetPlayer != null) {
                // Only the target receives these blank lines, 264 of them here against /clear's
                // 120, before the notice naming who cleared their chat.
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage("");
                // Uses the sender's name, so a console sender shows up under the console's name.
                targetPlayer.sendMessage(ChatColor.RED + sender.getName() + ChatColor.GRAY + " cleared your chat.");
                }
            } else {
                sender.sendMessage("\u00A77You don't have permission to c/clearme");
            }

        }

        // A /lock while chat is already locked changes nothing. The rc.lock check sits in the
        // outer condition, so a sender without it gets no reply at all.
        if ((cmd.getName().equalsIgnoreCase("lock")) && (args.length == 0) && (sender.hasPermission("rc.lock"))) {
            if (lock == 0) {
                // The config's lock text is broadcast with %Name set to the sender's name, so
                // everyone sees who locked chat. The flag is set right after, and from then on
                // onPlayerChat cancels messages from players without the bypass permission.
                Bukkit.broadcastMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("lock").replace("%Name", sender.getName())));
                lock = 1;
            }
        }

        // /kick needs exactly one name and the e.kick permission. As with /clearp, a name that
        // matches no online player ends the branch with no reply.
        if ((cmd.getName().equalsIgnoreCase("kick")) && (args.length == 1)) {
            if (sender.hasPermission("e.kick")) {
                Player targetPlayer = sender.getServer().getPlayer(args[0]);
                if (targetPlayer != null) {
                    // Here %Name becomes the kicked player's name, not the sender's. The text is
                    // used as the kick reason without translateAlternateColorCodes, so any & codes
                    // in it are sent as written.
                    targetPlayer.kickPlayer(getConfig().getString("kick").replace("%Name", targetPlayer.getName()));
                }
            } else {
                sender.sendMessage("\u00A77You don't have permission to \u00A7a/kick");
            }

        }

        // /unlock mirrors /lock: when chat is already open it changes nothing. A sender without
        // rc.lock falls through silently, with no denial message.
        if ((cmd.getName().equalsIgnoreCase("unlock")) && (args.length == 0) && (sender.hasPermission("rc.lock"))) {
            if (lock == 1) {
                // Broadcasts the unlock text with the sender's name, then sets the flag back to 0
                // so onPlayerChat stops cancelling messages.
                Bukkit.broadcastMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("unlock").replace("%Name", sender.getName())));
                lock = 0;
            }
        }
        return true;
    }
}
