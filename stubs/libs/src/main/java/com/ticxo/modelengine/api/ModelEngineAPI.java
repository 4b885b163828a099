// Stand-in for ModelEngine's ModelEngineAPI: the models each entity carries, kept here by entity.
package com.ticxo.modelengine.api;

import com.ticxo.modelengine.api.animation.handler.AnimationHandler;
import com.ticxo.modelengine.api.entity.BaseEntity;
import com.ticxo.modelengine.api.entity.data.BukkitEntityData;
import com.ticxo.modelengine.api.model.ActiveModel;
import com.ticxo.modelengine.api.model.ModeledEntity;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import org.bukkit.Color;
import org.bukkit.entity.Entity;

public final class ModelEngineAPI {
    private static final Map<UUID, ModeledEntity> MODELED = new ConcurrentHashMap<>();

    private ModelEngineAPI() {}

    public static ModeledEntity getModeledEntity(Entity entity) { return MODELED.get(entity.getUniqueId()); }

    public static ModeledEntity removeModeledEntity(Entity entity) { return MODELED.remove(entity.getUniqueId()); }

    public static ModeledEntity getOrCreateModeledEntity(Entity entity) {
        return MODELED.computeIfAbsent(entity.getUniqueId(), id -> new Modeled(entity));
    }

    public static ActiveModel createActiveModel(String modelId) { return new Model(modelId); }

    /** The loaded model of this id; the stand-in loads no model files, so none. */
    public static com.ticxo.modelengine.api.generator.blueprint.ModelBlueprint getBlueprint(String modelId) { return null; }

    private static final class Modeled implements ModeledEntity {
        private final Map<String, ActiveModel> models = new ConcurrentHashMap<>();
        private final BaseEntity<Entity> base;
        private boolean rotationLocked;
        private boolean baseVisible = true;
        private boolean saved;
        /** Who sees the model; everyone until the plug-in narrows it. */
        private java.util.function.Predicate<org.bukkit.entity.Player> playerPredicate = player -> true;

        Modeled(Entity entity) {
            // The predicate is only stored in playerPredicate and limits no one's view here, while
            // ModelEngine shows the model only to players the predicate accepts.
            BukkitEntityData.TrackedEntity tracked = predicate -> playerPredicate = predicate;
            BukkitEntityData data = () -> tracked;
            base = new BaseEntity<>() {
                @Override public com.ticxo.modelengine.api.entity.data.IEntityData getData() { return data; }

                @Override public Entity getOriginal() { return entity; }
            };
        }

        @Override public Map<String, ActiveModel> getModels() { return models; }

        @Override public Optional<ActiveModel> getModel(String modelId) { return Optional.ofNullable(models.get(modelId)); }

        @Override public Optional<ActiveModel> addModel(ActiveModel model, boolean overrideHitbox) {
            return Optional.ofNullable(models.put(((Model) model).id, model));
        }

        @Override public Optional<ActiveModel> removeModel(String modelId) { return Optional.ofNullable(models.remove(modelId)); }

        @Override public BaseEntity<?> getBase() { return base; }

        @Override public boolean isModelRotationLocked() { return rotationLocked; }

        @Override public void setModelRotationLocked(boolean locked) { rotationLocked = locked; }

        @Override public boolean isBaseEntityVisible() { return baseVisible; }

        /**
         * Only the flag is stored in this stub; in ModelEngine it also hides or shows the base
         * entity itself to players.
         */
        @Override public void setBaseEntityVisible(boolean visible) { baseVisible = visible; }

        @Override public boolean isSaved() { return saved; }

        @Override public void setSaved(boolean saved) { this.saved = saved; }

        @Override public void destroy() {
            models.clear();
            MODELED.values().remove(this);
        }
    }

    /** A model by id, with its tint and the animations playing on it. */
    private static final class Model implements ActiveModel, AnimationHandler {
        private final String id;
        private final Set<String> playing = ConcurrentHashMap.newKeySet();
        private Color tint;

        Model(String id) { this.id = id; }

        @Override public AnimationHandler getAnimationHandler() { return this; }

        @Override public void setDefaultTint(Color color) { tint = color; }

        /**
         * Only records the animation as playing; lerpIn, lerpOut, speed and force are ignored
         * here, whereas ModelEngine plays the animation on the model with them.
         */
        @Override public void playAnimation(String animation, double lerpIn, double lerpOut, double speed, boolean force) { playing.add(animation); }

        @Override public void stopAnimation(String animation) { playing.remove(animation); }

        @Override public String toString() { return "ActiveModel[" + id + ", tint=" + tint + ", playing=" + playing + "]"; }
    }
}
