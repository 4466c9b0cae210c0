package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.logging.Logger;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.PluginDescriptionFile;

/**
 * Stand-in for Bukkit's JavaPlugin. The stand-in server builds a plug-in through load, which hands
 * the new object its server, plugin.yml, file and data folder before the subclass's field
 * initialisers run, as a Bukkit server does.
 */
public abstract class JavaPlugin {

    private static Server loadingServer;
    private static PluginDescriptionFile loadingDescription;
    private static File loadingFile;

    private final Server server = loadingServer;
    private final PluginDescriptionFile description = loadingDescription;
    private final File file = loadingFile;
    private final File dataFolder = new File(file.getParentFile(), description.getName());
    private final File configFile = new File(dataFolder, "config.yml");
    private final Logger logger = Logger.getLogger(description.getName());
    private FileConfiguration config;

    /**
     * Builds the main class that plugin.yml names from a plug-in jar, or from a classes folder,
     * whose plug-in file is then pluginsFolder/NAME.jar.
     */
    public static JavaPlugin load(Server server, File source, File pluginsFolder) throws Exception {
        URLClassLoader loader = new URLClassLoader(new URL[] {source.toURI().toURL()}, JavaPlugin.class.getClassLoader());
        try (InputStream in = loader.findResource("plugin.yml").openStream()) {
            loadingDescription = new PluginDescriptionFile(in);
        }
        loadingServer = server;
        loadingFile = source.isFile() ? source : new File(pluginsFolder, loadingDescription.getName() + ".jar");
        return (JavaPlugin) loader.loadClass(loadingDescription.getMain()).getConstructor().newInstance();
    }

    public Server getServer() {
        return server;
    }

    public PluginDescriptionFile getDescription() {
        return description;
    }

    public File getFile() {
        return file;
    }

    public Logger getLogger() {
        return logger;
    }

    /** config.yml of the data folder over the defaults of the plug-in's own config.yml. */
    public FileConfiguration getConfig() {
        if (config == null) {
            config = new FileConfiguration(configFile, getClass().getClassLoader().getResource("config.yml"));
        }
        return config;
    }

    /** Copies the plug-in's own config.yml into the data folder when none is there. */
    public void saveDefaultConfig() {
        if (!configFile.exists()) {
            dataFolder.mkdirs();
            try (InputStream in = getClass().getClassLoader().getResourceAsStream("config.yml")) {
                Files.copy(in, configFile.toPath());
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    public void saveConfig() {
        getConfig().save(configFile);
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        return false;
    }
}
