package com.dalvetix.reflectchat;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.logging.Logger;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Checks the plug-in site for a newer release when it is built. The newest file that the site's
 * files API lists for the project ends its name with its version ("ReflectChat v1.1"); when that is
 * above the plugin.yml version, the file is downloaded into the server's update folder under the
 * plug-in file's name, and the server installs it at its next start. The API's address is read from
 * the system property reflectchat.api.
 */
public class ReflectUpdate {

    public enum UpdateType {
        /** Check, and download a newer release. */
        DEFAULT
    }

    public ReflectUpdate(JavaPlugin plugin, int id, File file, UpdateType type, boolean announce) {
        Logger log = plugin.getLogger();
        String api = System.getProperty("reflectchat.api", "https://servermods.forgesvc.net/servermods/files?projectIds=");
        try (Reader reader = new InputStreamReader(new URL(api + id).openStream(), StandardCharsets.UTF_8)) {
            JsonArray files = JsonParser.parseReader(reader).getAsJsonArray();
            if (files.size() == 0) {
                log.warning("The plug-in site lists no files for project " + id + ".");
                return;
            }
            JsonObject latest = files.get(files.size() - 1).getAsJsonObject();
            String name = latest.get("name").getAsString();
            String current = plugin.getDescription().getVersion();
            if (!isNewer(name.substring(name.lastIndexOf(" v") + 2), current)) {
                if (announce) {
                    log.info("Newest release: " + name + ". Version " + current + " is up to date.");
                }
                return;
            }
            File target = new File(plugin.getServer().getUpdateFolderFile(), file.getName());
            target.getParentFile().mkdirs();
            try (InputStream in = new URL(latest.get("downloadUrl").getAsString()).openStream()) {
                Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            if (announce) {
                log.info("Newest release: " + name + ". Downloaded to " + target + "; it is installed at the next start.");
            }
        } catch (IOException | RuntimeException e) {
            log.warning("Could not check the plug-in site for updates: " + e);
        }
    }

    /** Compares dotted version numbers part by part, a missing part counting as 0. */
    private static boolean isNewer(String site, String current) {
        String[] a = site.split("\\.");
        String[] b = current.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? Integer.parseInt(a[i]) : 0;
            int y = i < b.length ? Integer.parseInt(b[i]) : 0;
            if (x != y) {
                return x > y;
            }
        }
        return false;
    }
}
