/*
 * Bukkit plugin that logs a line when enabled or disabled and answers the rhelp, clear, c, kick
 * and advert commands from one onCommand dispatcher, gating each action except rhelp behind an
 * rc.* permission.
 */
package com.dalvetix.simplechat;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin {
    @Override
    public void onEnable() {
        this.getLogger().info("Reflect Chat Enabled.");
        this.getLogger().info("Report bugs at dev.bukkit.org/bukkit-plugins/reflect-chat");
        this.getLogger().info("Made by exampledev. (ExampleCodes)");
    }
     
    @Override
    public void onDisable() {
        this.getLogger().info("Reflect Chat Disabled.");
    }
    
    /**
     * Each command gets its own non-chained if block that matches the name case-insensitively; the
     * names differ, so at most one block runs per call.
     */
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {       
        // No permission check here, so any sender gets the help text, but only when no arguments
        // are given.
        if (cmd.getName().equalsIgnoreCase("rhelp") && args.length == 0) {
            sender.sendMessage("         \u00A77[\u00A7cReflect Chat\u00A77]\u00A77 ");
            sender.sendMessage("\u00A77- \u00A7c/clear \u00A77clear the chat.");
            sender.sendMessage("\u00A77- \u00A7c/rhelp \u00A77 shows this help box.");
            sender.sendMessage("\u00A77- \u00A7c/kick \u00A77 kick a spammer.");
            sender.sendMessage("\u00A77- \u00A7c/advert \u00A77advert a message.");
        }
        
        if (cmd.getName().equalsIgnoreCase("clear") && args.length == 0){
            if (sender.hasPermission("rc.clear")) {
                // 120 blank broadcasts push earlier messages out of every online player's visible
                // chat; the notice is sent only on the last pass (x == 119), so it lands below all
                // the blanks.
                for (int x = 0; x < 120; x++){
                    Bukkit.broadcastMessage("");
                    if (x == 119){
                        Bukkit.broadcastMessage(ChatColor.RED + sender.getName() + ChatColor.GRAY + " has cleared the global chat.");
                    }                    
                }
            } else {
                sender.sendMessage("\u00A77You don't have permission to \u00A7c/clean");
            }
        }
        
        // Same behaviour and the same rc.clear permission as clear; only the denial text differs.
        if (cmd.getName().equalsIgnoreCase("c") && args.length == 0){
            if (sender.hasPermission("rc.clear")) {
                for (int x = 0; x < 120; x++){
                    Bukkit.broadcastMessage("");
                    if (x == 119){
                        Bukkit.broadcastMessage(ChatColor.RED + sender.getName() + ChatColor.GRAY + " has cleared the global chat.");
                    }                    
                }
            } else {
                sender.sendMessage("\u00A77You don't have permission to \u00A7c/c");
            }
        }
        
        if (cmd.getName().equalsIgnoreCase("kick")){
            // Without rc.kick, a bare /kick gets no reply at all.
            if (args.length == 0 && sender.hasPermission("rc.kick")) {
        sender.sendMessage("\u00A77You need to specify a player's name.");
            }
        
        // Only exactly one argument is handled; two or more arguments do nothing and send no
        // message.
        if (args.length == 1){
            if (sender.hasPermission("rc.kick")) {
                Player targetPlayer = sender.getServer().getPlayer(args[0]);
                // getPlayer returns null when no online player matches
                if (targetPlayer != null) {
                    targetPlayer.kickPlayer("\u00A7cKicked by a staff member.");
                }
            }   else {
                sender.sendMessage("\u00A77You don't have permission to \u00A7c/kick");
            }
        }
        }
            
           // Broadcast to all online players, and only when no arguments are given.
           if (cmd.getName().equalsIgnoreCase("advert") && args.length == 0){
               if (sender.hasPermission("rc.advert")) {
                 Bukkit.broadcastMessage("Check for updates at: dev.bukkit.org/bukkit-plugins/reflect-chat.");
               } else {
                   sender.sendMessage("\u00A77You don't have permission to \u00A7c/advert");
               }
           }          
        // Returning true on every path means Bukkit never shows the command's usage text, even
        // when no block matched.
        return true;
    }
}
