// Stand-in for ModelEngine's ModelEngineAPI: with no ModelEngine on the server, no entity carries a model.
package com.ticxo.modelengine.api;

import com.ticxo.modelengine.api.model.ActiveModel;
import com.ticxo.modelengine.api.model.ModeledEntity;
import org.bukkit.entity.Entity;

public final class ModelEngineAPI {
    private ModelEngineAPI() {}

    public static ModeledEntity getModeledEntity(Entity entity) { return null; }

    public static ModeledEntity removeModeledEntity(Entity entity) { return null; }

    public static ModeledEntity getOrCreateModeledEntity(Entity entity) {
        throw new IllegalStateException("ModelEngine is not on this server");
    }

    public static ActiveModel createActiveModel(String modelId) {
        throw new IllegalStateException("ModelEngine is not on this server");
    }
}
