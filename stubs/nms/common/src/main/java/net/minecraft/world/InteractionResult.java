// Stand-in for the server's InteractionResult: the outcome of using an item.
package net.minecraft.world;

public interface InteractionResult {
    InteractionResult SUCCESS = new Success();
    InteractionResult FAIL = new Fail();
    InteractionResult PASS = new Pass();

    final class Success implements InteractionResult {}

    final class Fail implements InteractionResult {}

    final class Pass implements InteractionResult {}
}
