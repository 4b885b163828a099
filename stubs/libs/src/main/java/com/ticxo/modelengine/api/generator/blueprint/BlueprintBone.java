// Stand-in for ModelEngine's BlueprintBone: one bone of a model's layout.
package com.ticxo.modelengine.api.generator.blueprint;

public interface BlueprintBone {
}
