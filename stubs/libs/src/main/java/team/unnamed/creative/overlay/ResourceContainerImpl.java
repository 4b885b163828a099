// Stand-in for the resource-pack library team.unnamed.creative: the in-memory store behind packs and overlays (insertion-ordered, one entry per key).
package team.unnamed.creative.overlay;

import net.kyori.adventure.key.Key;
import net.kyori.adventure.key.Keyed;
import team.unnamed.creative.atlas.Atlas;
import team.unnamed.creative.base.Writable;
import team.unnamed.creative.blockstate.BlockState;
import team.unnamed.creative.equipment.Equipment;
import team.unnamed.creative.font.Font;
import team.unnamed.creative.item.Item;
import team.unnamed.creative.model.Model;
import team.unnamed.creative.sound.Sound;
import team.unnamed.creative.texture.Texture;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class ResourceContainerImpl implements ResourceContainer {
    private final Map<Key, Atlas> atlases = new LinkedHashMap<>();
    private final Map<Key, Model> models = new LinkedHashMap<>();
    private final Map<Key, Texture> textures = new LinkedHashMap<>();
    private final Map<Key, Item> items = new LinkedHashMap<>();
    private final Map<Key, BlockState> blockStates = new LinkedHashMap<>();
    private final Map<Key, Equipment> equipment = new LinkedHashMap<>();
    private final Map<Key, Font> fonts = new LinkedHashMap<>();
    private final Map<Key, Sound> sounds = new LinkedHashMap<>();
    private final Map<String, Writable> unknownFiles = new LinkedHashMap<>();

    private static <T extends Keyed> void put(Map<Key, T> map, T value) {
        map.put(value.key(), value);
    }

    @Override public void atlas(Atlas atlas) { put(atlases, atlas); }
    @Override public Atlas atlas(Key key) { return atlases.get(key); }
    @Override public Collection<Atlas> atlases() { return Collections.unmodifiableCollection(atlases.values()); }
    @Override public boolean removeAtlas(Key key) { return atlases.remove(key) != null; }

    @Override public void model(Model model) { put(models, model); }
    @Override public Model model(Key key) { return models.get(key); }
    @Override public Collection<Model> models() { return Collections.unmodifiableCollection(models.values()); }
    @Override public boolean removeModel(Key key) { return models.remove(key) != null; }

    @Override public void texture(Texture texture) { put(textures, texture); }
    @Override public Texture texture(Key key) { return textures.get(key); }
    @Override public Collection<Texture> textures() { return Collections.unmodifiableCollection(textures.values()); }
    @Override public boolean removeTexture(Key key) { return textures.remove(key) != null; }

    @Override public void item(Item item) { put(items, item); }
    @Override public Item item(Key key) { return items.get(key); }
    @Override public Collection<Item> items() { return Collections.unmodifiableCollection(items.values()); }
    @Override public boolean removeItem(Key key) { return items.remove(key) != null; }

    @Override public void blockState(BlockState blockState) { put(blockStates, blockState); }
    @Override public BlockState blockState(Key key) { return blockStates.get(key); }
    @Override public Collection<BlockState> blockStates() { return Collections.unmodifiableCollection(blockStates.values()); }
    @Override public boolean removeBlockState(Key key) { return blockStates.remove(key) != null; }

    @Override public void equipment(Equipment equipment) { put(this.equipment, equipment); }
    @Override public Equipment equipment(Key key) { return equipment.get(key); }
    @Override public Collection<Equipment> equipment() { return Collections.unmodifiableCollection(equipment.values()); }
    @Override public boolean removeEquipment(Key key) { return equipment.remove(key) != null; }

    @Override public void font(Font font) { put(fonts, font); }
    @Override public Font font(Key key) { return fonts.get(key); }
    @Override public Collection<Font> fonts() { return Collections.unmodifiableCollection(fonts.values()); }
    @Override public boolean removeFont(Key key) { return fonts.remove(key) != null; }

    @Override public void sound(Sound sound) { put(sounds, sound); }
    @Override public Sound sound(Key key) { return sounds.get(key); }
    @Override public Collection<Sound> sounds() { return Collections.unmodifiableCollection(sounds.values()); }
    @Override public boolean removeSound(Key key) { return sounds.remove(key) != null; }

    @Override public void unknownFile(String path, Writable data) { unknownFiles.put(path, data); }
    @Override public Writable unknownFile(String path) { return unknownFiles.get(path); }
    @Override public Map<String, Writable> unknownFiles() { return Collections.unmodifiableMap(unknownFiles); }
    @Override public boolean removeUnknownFile(String path) { return unknownFiles.remove(path) != null; }
}
