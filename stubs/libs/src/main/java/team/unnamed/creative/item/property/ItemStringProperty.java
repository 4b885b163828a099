// Stand-in for the resource-pack library team.unnamed.creative: a string item property, read by select.
package team.unnamed.creative.item.property;

public interface ItemStringProperty {
}
