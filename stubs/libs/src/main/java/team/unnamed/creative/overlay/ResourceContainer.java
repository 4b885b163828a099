// Stand-in for the resource-pack library team.unnamed.creative: what a pack and each of its overlays hold, by key.
package team.unnamed.creative.overlay;

import net.kyori.adventure.key.Key;
import org.jetbrains.annotations.Nullable;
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
import java.util.Map;

public interface ResourceContainer {
    void atlas(Atlas atlas);
    @Nullable Atlas atlas(Key key);
    Collection<Atlas> atlases();
    boolean removeAtlas(Key key);

    void model(Model model);
    @Nullable Model model(Key key);
    Collection<Model> models();
    boolean removeModel(Key key);

    void texture(Texture texture);
    @Nullable Texture texture(Key key);
    Collection<Texture> textures();
    boolean removeTexture(Key key);

    void item(Item item);
    @Nullable Item item(Key key);
    Collection<Item> items();
    boolean removeItem(Key key);

    void blockState(BlockState blockState);
    @Nullable BlockState blockState(Key key);
    Collection<BlockState> blockStates();
    boolean removeBlockState(Key key);

    void equipment(Equipment equipment);
    @Nullable Equipment equipment(Key key);
    Collection<Equipment> equipment();
    boolean removeEquipment(Key key);

    void font(Font font);
    @Nullable Font font(Key key);
    Collection<Font> fonts();
    boolean removeFont(Key key);

    void sound(Sound sound);
    @Nullable Sound sound(Key key);
    Collection<Sound> sounds();
    boolean removeSound(Key key);

    void unknownFile(String path, Writable data);
    @Nullable Writable unknownFile(String path);
    Map<String, Writable> unknownFiles();
    boolean removeUnknownFile(String path);
}
