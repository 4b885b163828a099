// Stand-in for ModelEngine's ModeledEntity: the models an entity carries.
package com.ticxo.modelengine.api.model;

import com.ticxo.modelengine.api.entity.BaseEntity;
import java.util.Map;
import java.util.Optional;

/**
 * ModelEngine's own ModeledEntity declares more methods than this stub does.
 */
public interface ModeledEntity {
    Map<String, ActiveModel> getModels();

    Optional<ActiveModel> getModel(String modelId);

    Optional<ActiveModel> addModel(ActiveModel model, boolean overrideHitbox);

    Optional<ActiveModel> removeModel(String modelId);

    BaseEntity<?> getBase();

    boolean isModelRotationLocked();

    void setModelRotationLocked(boolean locked);

    boolean isBaseEntityVisible();

    void setBaseEntityVisible(boolean visible);

    boolean isSaved();

    void setSaved(boolean saved);

    void destroy();
}
