/*
 * Drives ReflectChat end to end. Before each test a local files API serves an empty releases
 * folder, and the reflectchat.api property points at it. enable then builds a Server over a
 * temporary plugins folder, loads the plug-in from target/classes and lets players join with the
 * permissions given. Lines passed to Server.run act as commands and chat. The tests then check
 * what each Player received, the files left under plugins and the static ReflectChat.lock.
 */
package com.dalvetix.reflectchat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.yaml.snakeyaml.Yaml;
import servermods.FilesApi;

/** ReflectChat as the server stand-in loads it from target/classes, with the site stand-in as its plug-in site. */
class ReflectChatTest {

    /**
     * Expected broadcasts: § followed by c (red) or 7 (gray), as ChatColor writes them, with Ann
     * as the player who ran the command.
     */
    private static final String LOCKED = "\u00A7cAnn \u00A77has locked the global chat.";
    private static final String UNLOCKED = "\u00A7cAnn \u00A77has unlocked the global chat.";

    /**
     * JUnit gives each test a fresh folder, so plugins starts with no config and no update folder.
     */
    @TempDir
    File dir;
    private File plugins;
    private File releases;
    private HttpServer site;
    private Server server;

    @BeforeEach
    void startSite() throws IOException {
        // lock is static and outlives each loaded plug-in, so it is reset here to keep one test's
        // /lock from leaking into the next.
        ReflectChat.lock = 0;
        plugins = new File(dir, "plugins");
        releases = new File(dir, "releases");
        releases.mkdir();
        // Port 0 lets the system pick a free port, and the address set below reads back the one
        // chosen.
        site = FilesApi.start(0, releases);
        // ReflectUpdate reads this property and appends the project id to it, so the site must be
        // running before enable.
        System.setProperty("reflectchat.api", "http://127.0.0.1:" + site.getAddress().getPort() + "/servermods/files?projectIds=");
    }

    @AfterEach
    void stopSite() {
        site.stop(0);
    }

    /** Loads the plug-in, then lets each "NAME [PERMISSION ...]" join. */
    private void enable(String... players) throws Exception {
        server = new Server(plugins);
        // Loading from a classes folder gives the plug-in the file plugins/NAME.jar. Its config
        // therefore lands in plugins/NAME and a download in plugins/update/NAME.jar, and the paths
        // below take NAME to be ReflectChat.
        server.load(new File("target/classes"));
        for (String player : players) {
            server.run("join " + player);
        }
    }

    private List<String> received(String name) {
        // This is the player's live list, so clearing it resets what later assertions see.
        return server.getPlayer(name).received;
    }

    private Map<String, Object> yaml(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            return new Yaml().load(in);
        }
    }

    @Test
    void enableWritesTheDefaultConfig() throws Exception {
        enable();
        // Parsed maps are compared, so the key order, quoting and layout of the copied file do not
        // matter.
        assertEquals(yaml(new File("src/main/resources/config.yml")), yaml(new File(plugins, "ReflectChat/config.yml")));
    }

    @Test
    void existingConfigKeepsItsValuesGainsMissingKeysAndIsUsed() throws Exception {
        File config = new File(plugins, "ReflectChat/config.yml");
        config.getParentFile().mkdirs();
        Files.writeString(config.toPath(), "lock: '&aLocked by %Name'\n");
        enable("Ann rc.lock");
        Map<String, Object> saved = yaml(config);
        assertEquals("&aLocked by %Name", saved.get("lock"));
        // The key sets match, so every missing default key was written in while the custom lock
        // text survived.
        assertEquals(yaml(new File("src/main/resources/config.yml")).keySet(), saved.keySet());
        server.run("Ann /lock");
        // & became the section sign, %Name was filled with the sender's name, and the file's text
        // was used in place of the default.
        assertEquals(List.of("\u00A7aLocked by Ann"), received("Ann"));
    }

    @Test
    void rhelpShowsTheHelpBoxOnlyWithPermissionAndNoArguments() throws Exception {
        enable("Ann rc.help", "Bob");
        server.run("Ann /rhelp");
        assertEquals(7, received("Ann").size());
        assertEquals("\u00A77- \u00A7c/kick \u00A77 kick a spammer.", received("Ann").get(6));
        // An argument makes the command send nothing more, so the count stays at seven.
        server.run("Ann /rhelp more");
        assertEquals(7, received("Ann").size());
        server.run("Bob /rhelp");
        assertEquals(List.of("\u00A77You don't have permission to c/rhelp"), received("Bob"));
    }

    @Test
    void clearSendsEveryPlayerBlankLinesThenTheNotice() throws Exception {
        enable("Ann rc.clear", "Bob");
        server.run("Ann /clear");
        for (String name : List.of("Ann", "Bob")) {
            // Each player gets 121 lines, sender and bystander alike: 120 blank ones, then the
            // notice.
            assertEquals(121, received(name).size());
            assertEquals(Collections.nCopies(120, ""), received(name).subList(0, 120));
            assertEquals("\u00A7cAnn\u00A77 has cleared the global chat.", received(name).get(120));
        }
        received("Ann").clear();
        received("Bob").clear();
        server.run("Bob /clear");
        assertEquals(List.of("\u00A77You don't have permission to c/clear"), received("Bob"));
        assertTrue(received("Ann").isEmpty());
    }

    @Test
    void clearpClearsOnlyTheNamedPlayer() throws Exception {
        enable("Ann rc.clear", "Bob");
        // Lowercase bob still finds Bob, since Server.getPlayer ignores case. Only Bob gets the
        // lines: 264 blank ones plus the notice, 265 in all.
        server.run("Ann /clearp bob");
        assertEquals(265, received("Bob").size());
        assertEquals(Collections.nCopies(264, ""), received("Bob").subList(0, 264));
        assertEquals("\u00A7cAnn\u00A77 cleared your chat.", received("Bob").get(264));
        assertTrue(received("Ann").isEmpty());
        received("Bob").clear();
        server.run("Ann /clearp Nobody");
        assertTrue(received("Ann").isEmpty() && received("Bob").isEmpty());
        server.run("Bob /clearp Ann");
        assertEquals(List.of("\u00A77You don't have permission to c/clearme"), received("Bob"));
        assertTrue(received("Ann").isEmpty());
    }

    @Test
    void lockOnlyLocksAndUnlockOnlyUnlocks() throws Exception {
        enable("Ann rc.lock", "Bob");
        server.run("Bob /lock");
        server.run("Bob /unlock");
        assertEquals(0, ReflectChat.lock);
        assertTrue(received("Bob").isEmpty());
        server.run("Ann /unlock");
        assertEquals(0, ReflectChat.lock);
        server.run("Ann /lock");
        assertEquals(1, ReflectChat.lock);
        server.run("Ann /lock");
        assertEquals(1, ReflectChat.lock);
        server.run("Ann /unlock");
        assertEquals(0, ReflectChat.lock);
        // Bob saw only the two real changes. The /unlock on an open chat and the repeated /lock
        // broadcast nothing, and Bob's own tries, without rc.lock, changed nothing.
        assertEquals(List.of(LOCKED, UNLOCKED), received("Bob"));
    }

    @Test
    void lockedChatReachesNobodyUnlessTheSenderMayChat() throws Exception {
        // Cid holds clearchat.lock.chat, the permission that lets a player speak in a locked chat.
        enable("Ann rc.lock", "Bob", "Cid clearchat.lock.chat");
        server.run("Bob open");
        assertEquals(List.of("<Bob> open"), received("Cid"));
        server.run("Ann /lock");
        received("Cid").clear();
        received("Bob").clear();
        // Bob's line is blocked: only Bob gets the notice, and nobody sees the chat line.
        server.run("Bob hello");
        assertEquals(List.of("\u00A77The chat is locked, \u00A7cBob\u00A77."), received("Bob"));
        assertTrue(received("Cid").isEmpty());
        server.run("Cid staff only");
        assertEquals(List.of("<Cid> staff only"), received("Cid"));

        received("Bob").clear();
        // PluginManager.callEvent hands even a cancelled event to its handlers, so an empty list
        // shows the plug-in sends no notice for an event that is already cancelled.
        AsyncPlayerChatEvent cancelled = new AsyncPlayerChatEvent(server.getPlayer("Bob"), "spam");
        cancelled.setCancelled(true);
        server.getPluginManager().callEvent(cancelled);
        assertTrue(received("Bob").isEmpty());
    }

    @Test
    void kickKicksTheNamedPlayerWithTheConfigText() throws Exception {
        enable("Ann e.kick", "Bob");
        // Kept before the kick, since getPlayer returns null once Bob has left the online list.
        Player bob = server.getPlayer("Bob");
        server.run("Bob /kick Ann");
        assertEquals(List.of("\u00A77You don't have permission to \u00A7a/kick"), bob.received);
        server.run("Ann /kick Nobody");
        assertEquals(2, server.getOnlinePlayers().size());
        server.run("Ann /kick bob");
        assertNull(server.getPlayer("Bob"));
        assertEquals("Bob, you were kicked for spamming.", bob.kickReason);
    }

    @Test
    void newerReleaseIsDownloadedIntoTheUpdateFolder() throws Exception {
        // The site lists this as "ReflectChat v1.1". The update check takes the text after the
        // last " v", 1.1, compares it with the plugin.yml version and copies the jar's bytes.
        Files.writeString(new File(releases, "ReflectChat v1.1.jar").toPath(), "release 1.1");
        enable();
        assertEquals("release 1.1", Files.readString(new File(plugins, "update/ReflectChat.jar").toPath()));
    }

    @Test
    void newestReleaseOfTheSameVersionIsNotDownloaded() throws Exception {
        File older = new File(releases, "ReflectChat v2.0.jar");
        Files.writeString(older.toPath(), "release 2.0");
        // Backdated 60 seconds so that the listing, sorted by modification time, surely puts v2.0
        // first and v1.0 last. The check reads only the last entry, v1.0.
        older.setLastModified(older.lastModified() - 60_000);
        Files.writeString(new File(releases, "ReflectChat v1.0.jar").toPath(), "release 1.0");
        enable();
        // With no download, the update folder is never created.
        assertFalse(new File(plugins, "update").exists());
    }

    @Test
    void pluginEnablesWithNoSiteAtTheAddress() throws Exception {
        // With nothing listening, opening the URL throws an IOException that the update check
        // catches and logs, so enabling still finishes.
        site.stop(0);
        enable();
        assertTrue(new File(plugins, "ReflectChat/config.yml").exists());
    }
}
