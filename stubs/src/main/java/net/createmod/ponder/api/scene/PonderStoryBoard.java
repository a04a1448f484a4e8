// Stand-in for net.createmod.ponder.api.scene.PonderStoryBoard (Ponder): plain, written from the mod's calls.
package net.createmod.ponder.api.scene;

/** The code of one scene: it adds the scene's instructions through the builder. */
@FunctionalInterface
public interface PonderStoryBoard {
    void program(SceneBuilder scene, SceneBuildingUtil util);
}
