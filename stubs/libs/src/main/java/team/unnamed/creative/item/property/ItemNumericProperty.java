// Stand-in for the resource-pack library team.unnamed.creative: a numeric item property, read by range_dispatch.
package team.unnamed.creative.item.property;

public interface ItemNumericProperty {
}
