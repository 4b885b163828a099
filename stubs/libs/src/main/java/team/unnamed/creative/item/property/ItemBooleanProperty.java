// Stand-in for the resource-pack library team.unnamed.creative: a boolean item property, read by condition.
package team.unnamed.creative.item.property;

public interface ItemBooleanProperty {
}
