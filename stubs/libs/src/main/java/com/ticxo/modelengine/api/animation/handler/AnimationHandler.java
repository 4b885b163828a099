// Stand-in for ModelEngine's AnimationHandler: plays a model's animations.
package com.ticxo.modelengine.api.animation.handler;

public interface AnimationHandler {
    void playAnimation(String animation, double lerpIn, double lerpOut, double speed, boolean force);

    void stopAnimation(String animation);
}
