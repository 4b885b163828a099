// The host's block data: a material and its state values by name, read and written as the game's text form.
package paper.host;

import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import org.bukkit.Material;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.type.Light;

/** One class for every block; the state interfaces the plug-in reads (level, waterlogged) come from its values. */
final class HostBlockData implements Light {
    private static final HostNetwork NETWORK = HostNetwork.find();

    private final Material material;
    private final Map<String, String> states;

    HostBlockData(Material material, Map<String, String> states) {
        this.material = material;
        this.states = new TreeMap<>(states);
    }

    /** Parses minecraft:name[key=value,...]; the namespace and the states are optional. */
    static HostBlockData parse(String text) {
        int open = text.indexOf('[');
        String name = open < 0 ? text : text.substring(0, open);
        Material material = Material.matchMaterial(name.substring(name.indexOf(':') + 1));
        if (material == null) throw new IllegalArgumentException("Unknown block " + text);
        Map<String, String> states = new TreeMap<>();
        if (open >= 0) {
            for (String pair : text.substring(open + 1, text.lastIndexOf(']')).split(",")) {
                if (pair.isBlank()) continue;
                String[] kv = pair.split("=", 2);
                states.put(kv[0].trim(), kv[1].trim());
            }
        }
        return new HostBlockData(material, states);
    }

    /** The data as the server hands it out: the version stand-in's own where one is loaded. */
    static BlockData served(BlockData data) { return NETWORK == null ? data : NETWORK.blockData(data); }

    @Override public Material getMaterial() { return material; }

    @Override public String getAsString() {
        String name = "minecraft:" + material.name().toLowerCase(Locale.ROOT);
        if (states.isEmpty()) return name;
        StringBuilder text = new StringBuilder(name).append('[');
        states.forEach((key, value) -> text.append(key).append('=').append(value).append(','));
        text.setCharAt(text.length() - 1, ']');
        return text.toString();
    }

    @Override public HostBlockData clone() { return new HostBlockData(material, states); }

    @Override public int getLevel() { return Integer.parseInt(states.getOrDefault("level", "0")); }

    @Override public void setLevel(int level) { states.put("level", String.valueOf(level)); }

    @Override public boolean isWaterlogged() { return Boolean.parseBoolean(states.get("waterlogged")); }

    @Override public void setWaterlogged(boolean waterlogged) { states.put("waterlogged", String.valueOf(waterlogged)); }

    @Override public boolean equals(Object o) {
        return o instanceof HostBlockData other && material == other.material && states.equals(other.states);
    }

    @Override public int hashCode() { return Objects.hash(material, states); }

    @Override public String toString() { return getAsString(); }
}
