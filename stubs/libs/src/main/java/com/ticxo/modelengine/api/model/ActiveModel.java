// Stand-in for ModelEngine's ActiveModel: one model on an entity.
package com.ticxo.modelengine.api.model;

import com.ticxo.modelengine.api.animation.handler.AnimationHandler;
import org.bukkit.Color;

public interface ActiveModel {
    AnimationHandler getAnimationHandler();

    void setDefaultTint(Color color);
}
