// Stand-in for the server's ObjectiveCriteria: how an objective's scores are shown.
package net.minecraft.world.scores.criteria;

public final class ObjectiveCriteria {
    private ObjectiveCriteria() {}

    public enum RenderType { INTEGER, HEARTS }
}
