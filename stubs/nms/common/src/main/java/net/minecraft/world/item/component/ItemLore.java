// Stand-in for the server's ItemLore component: lore lines as given and as styled.
package net.minecraft.world.item.component;

import java.util.List;
import net.minecraft.network.chat.Component;

public record ItemLore(List<Component> lines, List<Component> styledLines) {}
