// Stand-in for com.simibubi.create.foundation.ponder.CreateSceneBuilder (Create): plain, written from the mod's calls.
package com.simibubi.create.foundation.ponder;

import net.createmod.ponder.api.scene.SceneBuilder;

/** Create's scene builder: wraps the same scene, so its instructions go on the same timeline. */
public class CreateSceneBuilder extends SceneBuilder {
    public CreateSceneBuilder(SceneBuilder builder) { super(builder.getScene()); }

    public void scaleSceneView(float factor) { getScene().scale = factor; }
    public void setSceneOffsetY(float yOffset) { getScene().yOffset = yOffset; }
}
