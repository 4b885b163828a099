// Stand-in for the resource-pack library team.unnamed.creative: one condition of a legacy item-model override ("predicate": {name: value}).
package team.unnamed.creative.model;

public record ItemPredicate(String name, Object value) {
    public static ItemPredicate customModelData(int value) { return new ItemPredicate("custom_model_data", value); }
    public static ItemPredicate time(float value) { return new ItemPredicate("time", value); }
    public static ItemPredicate angle(float value) { return new ItemPredicate("angle", value); }
    public static ItemPredicate damaged() { return new ItemPredicate("damaged", 1); }
    public static ItemPredicate damage(float value) { return new ItemPredicate("damage", value); }
    public static ItemPredicate pulling() { return new ItemPredicate("pulling", 1); }
    public static ItemPredicate pull(float value) { return new ItemPredicate("pull", value); }
    public static ItemPredicate firework() { return new ItemPredicate("firework", 1); }
    public static ItemPredicate charged() { return new ItemPredicate("charged", 1); }
    public static ItemPredicate broken() { return new ItemPredicate("broken", 1); }
    public static ItemPredicate cast() { return new ItemPredicate("cast", 1); }
    public static ItemPredicate blocking() { return new ItemPredicate("blocking", 1); }
}
