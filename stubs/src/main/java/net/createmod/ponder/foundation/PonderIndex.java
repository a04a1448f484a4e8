// Stand-in for net.createmod.ponder.foundation.PonderIndex (Ponder): plain, written from the mod's calls.
package net.createmod.ponder.foundation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import net.createmod.ponder.api.level.PonderLevel;
import net.createmod.ponder.api.registration.PonderPlugin;
import net.createmod.ponder.api.scene.PonderStoryBoard;
import net.createmod.ponder.api.scene.SceneBuilder;
import net.createmod.ponder.api.scene.SceneBuildingUtil;
import net.minecraft.resources.ResourceLocation;

/**
 * The plugins and their storyboards. addPlugin runs the plugin's registrations at once. Stand-in: storyboards() lists
 * what was registered; build(...) runs one storyboard into a new scene (recorded, not yet played: scene.play() runs it).
 */
public final class PonderIndex {
    /** One registered storyboard: the component (item/block id) it explains, its code (its schematic is not read). */
    public record StoryBoard(String modId, ResourceLocation component, PonderStoryBoard board) {}

    private static final List<StoryBoard> STORYBOARDS = new ArrayList<>();

    public static synchronized void addPlugin(PonderPlugin plugin) {
        String modId = plugin.getModId();
        plugin.registerScenes((component, schematicPath, board) -> STORYBOARDS.add(new StoryBoard(modId, component, board)));
    }

    public static List<StoryBoard> storyboards() { return Collections.unmodifiableList(STORYBOARDS); }

    /** The scene of a storyboard in an empty world (schematics are not read by the stand-in). */
    public static PonderScene build(StoryBoard storyBoard) { return build(storyBoard, world -> {}); }

    /** The scene of a storyboard; schematic places the scene's blocks in its world first (standing in for the file). */
    public static PonderScene build(StoryBoard storyBoard, Consumer<PonderLevel> schematic) {
        PonderLevel world = new PonderLevel();
        schematic.accept(world);
        PonderScene scene = new PonderScene(world, storyBoard.modId());
        storyBoard.board().program(new SceneBuilder(scene), new SceneBuildingUtil());
        return scene;
    }
}
