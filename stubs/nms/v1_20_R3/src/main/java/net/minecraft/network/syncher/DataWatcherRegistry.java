// Stand-in for the server's DataWatcherRegistry (Mojang: EntityDataSerializers): the entity data types the plug-in writes.
package net.minecraft.network.syncher;

import java.util.Optional;
import net.minecraft.core.BlockPosition;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.network.chat.IChatBaseComponent;
import net.minecraft.world.entity.EntityPose;
import net.minecraft.world.item.ItemStack;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Each serializer here is an empty anonymous instance that can only make accessors through a(id).
 * The server's serializers also write, read and copy their values for the network, so nothing is
 * encoded through these.
 */
public final class DataWatcherRegistry {
    private DataWatcherRegistry() {}

    public static final DataWatcherSerializer<Byte> a = new DataWatcherSerializer<>() {};
    public static final DataWatcherSerializer<Integer> b = new DataWatcherSerializer<>() {};
    public static final DataWatcherSerializer<Float> d = new DataWatcherSerializer<>() {};
    public static final DataWatcherSerializer<IChatBaseComponent> f = new DataWatcherSerializer<>() {};
    public static final DataWatcherSerializer<Optional<IChatBaseComponent>> g = new DataWatcherSerializer<>() {};
    public static final DataWatcherSerializer<ItemStack> h = new DataWatcherSerializer<>() {};
    public static final DataWatcherSerializer<Boolean> k = new DataWatcherSerializer<>() {};
    public static final DataWatcherSerializer<Optional<BlockPosition>> o = new DataWatcherSerializer<>() {};
    public static final DataWatcherSerializer<NBTTagCompound> s = new DataWatcherSerializer<>() {};
    public static final DataWatcherSerializer<EntityPose> v = new DataWatcherSerializer<>() {};
    public static final DataWatcherSerializer<Vector3f> B = new DataWatcherSerializer<>() {};
    public static final DataWatcherSerializer<Quaternionf> C = new DataWatcherSerializer<>() {};
}
