// Stand-in for the server's Attributes: the attributes the plug-in names.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.core.Holder;

public final class Attributes {
    public static final Holder<Attribute> SCALE = Holder.direct(new Attribute("scale", 1.0));

    private Attributes() {}
}
