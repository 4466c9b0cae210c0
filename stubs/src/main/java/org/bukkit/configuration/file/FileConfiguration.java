package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.net.URL;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/**
 * Stand-in for Bukkit's FileConfiguration: the top-level keys of a YAML file over a set of
 * defaults, read and written with SnakeYAML. options() answers itself.
 */
public class FileConfiguration {

    private final Map<String, Object> values;
    private final Map<String, Object> defaults;
    private boolean copyDefaults;

    public FileConfiguration(File file, URL defaults) {
        try {
            this.values = read(file.exists() ? file.toURI().toURL() : null);
            this.defaults = read(defaults);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static Map<String, Object> read(URL url) throws IOException {
        Map<String, Object> map = null;
        if (url != null) {
            try (InputStream in = url.openStream()) {
                map = new Yaml().load(in);
            }
        }
        return map == null ? new LinkedHashMap<>() : map;
    }

    /**
     * Only top-level keys are looked up here: a dotted path is not split into sections, unlike
     * Bukkit, where "a.b" reads key b inside section a.
     */
    public String getString(String path) {
        Object value = values.containsKey(path) ? values.get(path) : defaults.get(path);
        return value == null ? null : value.toString();
    }

    public FileConfiguration options() {
        return this;
    }

    /** When on, save adds the default keys that the file lacks. */
    public FileConfiguration copyDefaults(boolean copyDefaults) {
        this.copyDefaults = copyDefaults;
        return this;
    }

    public void save(File file) {
        if (copyDefaults) {
            defaults.forEach(values::putIfAbsent);
        }
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        file.getParentFile().mkdirs();
        try (Writer out = Files.newBufferedWriter(file.toPath())) {
            new Yaml(options).dump(values, out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
