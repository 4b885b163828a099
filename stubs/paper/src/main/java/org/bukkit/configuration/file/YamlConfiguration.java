// Stand-in for Bukkit's YamlConfiguration: a FileConfiguration read and written as YAML with SnakeYAML.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Reader;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.InvalidConfigurationException;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;
import org.yaml.snakeyaml.error.YAMLException;
import org.yaml.snakeyaml.representer.Representer;

public class YamlConfiguration extends FileConfiguration {
    private static final Logger LOGGER = Logger.getLogger(YamlConfiguration.class.getName());

    public YamlConfiguration() {
        super();
    }

    /** A fresh parser/emitter each call: SnakeYAML's Yaml is not thread-safe. */
    private static Yaml yaml() {
        LoaderOptions loader = new LoaderOptions();
        loader.setMaxAliasesForCollections(Integer.MAX_VALUE);
        loader.setCodePointLimit(Integer.MAX_VALUE);
        DumperOptions dumper = new DumperOptions();
        dumper.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        dumper.setIndent(2);
        dumper.setAllowUnicode(true);
        dumper.setSplitLines(false);
        return new Yaml(new SafeConstructor(loader), new Representer(dumper), dumper, loader);
    }

    @Override
    public String saveToString() {
        Map<String, Object> tree = plain(this);
        return tree.isEmpty() ? "" : yaml().dump(tree);
    }

    /** The section as nested maps, in key order. */
    private static Map<String, Object> plain(ConfigurationSection section) {
        Map<String, Object> out = new LinkedHashMap<>();
        section.getValues(false).forEach((key, value) ->
                out.put(key, value instanceof ConfigurationSection child ? plain(child) : value));
        return out;
    }

    @Override
    public void loadFromString(String contents) throws InvalidConfigurationException {
        if (contents == null) throw new IllegalArgumentException("Contents cannot be null");
        Object data;
        try {
            data = yaml().load(contents);
        } catch (YAMLException e) {
            throw new InvalidConfigurationException(e);
        }
        if (data != null && !(data instanceof Map)) {
            throw new InvalidConfigurationException("Top level is not a Map.");
        }
        map.clear();
        if (data != null) {
            // set() turns nested maps into sections; maps inside lists stay maps.
            ((Map<?, ?>) data).forEach((key, value) -> set(String.valueOf(key), value));
        }
    }

    /** Loads file; a missing file gives an empty configuration, an unreadable one is logged and gives an empty one. */
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            config.load(file);
        } catch (FileNotFoundException ignored) {
            // Bukkit treats a missing file as an empty configuration.
        } catch (IOException | InvalidConfigurationException e) {
            LOGGER.log(Level.SEVERE, "Cannot load " + file, e);
        }
        return config;
    }

    /** Loads from reader; bad content is logged and gives an empty configuration. */
    public static YamlConfiguration loadConfiguration(Reader reader) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            config.load(reader);
        } catch (IOException | InvalidConfigurationException e) {
            LOGGER.log(Level.SEVERE, "Cannot load configuration from stream", e);
        }
        return config;
    }
}
