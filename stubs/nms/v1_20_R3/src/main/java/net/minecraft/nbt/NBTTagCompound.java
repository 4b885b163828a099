// Stand-in for the server's NBTTagCompound (Mojang: CompoundTag): named tags.
package net.minecraft.nbt;

public class NBTTagCompound {}
