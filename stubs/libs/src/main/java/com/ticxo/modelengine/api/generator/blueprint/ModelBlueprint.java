// Stand-in for ModelEngine's ModelBlueprint: a loaded model's layout, here only its main hitbox.
package com.ticxo.modelengine.api.generator.blueprint;

public interface ModelBlueprint {
    /** The bone the model uses as its own hitbox, or null when it has none. */
    BlueprintBone getMainHitbox();
}
