// Stand-in for net.createmod.ponder.api.scene.SceneBuilder (Ponder): plain, written from the mod's calls.
package net.createmod.ponder.api.scene;

import java.util.function.Consumer;

import net.createmod.catnip.math.Pointing;
import net.createmod.ponder.api.PonderPalette;
import net.createmod.ponder.api.element.ElementLink;
import net.createmod.ponder.api.element.WorldSectionElement;
import net.createmod.ponder.foundation.PonderInstruction;
import net.createmod.ponder.foundation.PonderScene;
import net.createmod.ponder.foundation.instruction.AnimateWorldSectionInstruction;
import net.createmod.ponder.foundation.instruction.DisplayWorldSectionInstruction;
import net.createmod.ponder.foundation.instruction.EmitParticlesInstruction;
import net.createmod.ponder.foundation.instruction.OverlayInstruction;
import net.createmod.ponder.foundation.instruction.ShowInputInstruction;
import net.createmod.ponder.foundation.instruction.TextInstruction;
import net.createmod.ponder.foundation.instruction.TickingInstruction;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import org.joml.Vector3f;

/** Records a scene: every call adds instructions to the scene's schedule (or sets it up); nothing runs until it plays. */
public class SceneBuilder {
    private final PonderScene scene;
    private final World world = new World();
    private final Overlay overlay = new Overlay();
    private final Effects effects = new Effects();

    public SceneBuilder(PonderScene scene) { this.scene = scene; }

    public PonderScene getScene() { return scene; }
    public void addInstruction(PonderInstruction instruction) { scene.addInstruction(instruction); }
    public World world() { return world; }
    public Overlay overlay() { return overlay; }
    public Effects effects() { return effects; }

    /**
     * The title text is dropped here and only the scene id is kept, while Ponder keeps the title
     * to show it.
     */
    public void title(String sceneId, String title) { scene.setTitle(sceneId, title); }

    public void configureBasePlate(int xOffset, int zOffset, int size) {
        scene.basePlateOffsetX = xOffset;
        scene.basePlateOffsetZ = zOffset;
        scene.basePlateSize = size;
    }

    /** Shows the plate's layer (y = 0) of the world, rising up. */
    public void showBasePlate() {
        int x = scene.basePlateOffsetX, z = scene.basePlateOffsetZ, s = Math.max(1, scene.basePlateSize);
        world.showSection(new SceneBuildingUtil.Select().fromTo(x, 0, z, x + s - 1, 0, z + s - 1), Direction.UP);
    }

    /** Waits: a blocking instruction of that many ticks. */
    public void idle(int ticks) { addInstruction(new TickingInstruction(true, ticks)); }

    public class World {
        public void showSection(Selection selection, Direction fadeInDirection) {
            addInstruction(new DisplayWorldSectionInstruction(15, fadeInDirection, selection));
        }

        public ElementLink<WorldSectionElement> showIndependentSection(Selection selection, Direction fadeInDirection) {
            DisplayWorldSectionInstruction i = new DisplayWorldSectionInstruction(15, fadeInDirection, selection);
            addInstruction(i);
            return i.createLink(scene);
        }

        public void configureCenterOfRotation(ElementLink<WorldSectionElement> link, Vec3 center) {
            addInstruction(PonderInstruction.simple("centerOfRotation " + center, s -> s.runWith(link, e -> e.setCenterOfRotation(center))));
        }

        public void rotateSection(ElementLink<WorldSectionElement> link, double xRot, double yRot, double zRot, int duration) {
            addInstruction(new AnimateWorldSectionInstruction(link, true, new Vec3(xRot, yRot, zRot), duration));
        }

        public void moveSection(ElementLink<WorldSectionElement> link, Vec3 offset, int duration) {
            addInstruction(new AnimateWorldSectionInstruction(link, false, offset, duration));
        }

        /** Flips the powered state of the selected blocks that have one. */
        public void toggleRedstonePower(Selection selection) {
            // Only POWERED is flipped here, while Ponder's toggle also switches a redstone wire's
            // power level between 0 and 15.
            addInstruction(PonderInstruction.simple("toggleRedstonePower " + selection, s -> {
                for (BlockPos pos : selection) {
                    BlockState state = s.getWorld().getBlockState(pos);
                    if (state.hasProperty(BlockStateProperties.POWERED))
                        s.getWorld().setBlock(pos, state.cycle(BlockStateProperties.POWERED), Block.UPDATE_CLIENTS);
                }
            }));
        }

        /** When reached: the block entity at pos, if it is a T, is handed to the modifier. */
        public <T extends BlockEntity> void modifyBlockEntity(BlockPos pos, Class<T> type, Consumer<T> modifier) {
            // The counts in modifiedBlockEntities and missedBlockEntities belong to this stub
            // alone; Ponder just skips a missing block entity.
            addInstruction(PonderInstruction.simple("modifyBlockEntity " + pos, s -> {
                BlockEntity be = s.getWorld().getBlockEntity(pos);
                if (type.isInstance(be)) {
                    modifier.accept(type.cast(be));
                    s.modifiedBlockEntities++;
                } else s.missedBlockEntities.add(pos);
            }));
        }
    }

    public class Overlay {
        /**
         * at and pointing are ignored here, so no input hint is placed, while Ponder shows the
         * hint at that point, pointing that way.
         */
        public ShowInputInstruction showControls(Vec3 at, Pointing pointing, int duration) {
            ShowInputInstruction i = new ShowInputInstruction(duration);
            addInstruction(i);
            return i;
        }

        public TextInstruction showText(int duration) {
            TextInstruction i = new TextInstruction(duration);
            addInstruction(i);
            return i;
        }

        /**
         * palette, slot and selection are ignored and nothing reaches the Outliner, while Ponder
         * outlines the selection in the palette's colour for the duration.
         */
        public void showOutline(PonderPalette palette, Object slot, Selection selection, int duration) {
            addInstruction(new OverlayInstruction("outline", duration));
        }

        public void chaseBoundingBoxOutline(PonderPalette palette, Object slot, AABB box, int duration) {
            addInstruction(new OverlayInstruction("chase_aabb", duration));
        }

        public void showCenteredScrollInput(BlockPos pos, Direction side, int duration) {
            addInstruction(new OverlayInstruction("scroll_input", duration));
        }

        public void showFilterSlotInput(Vec3 at, Direction side, int duration) {
            addInstruction(new OverlayInstruction("filter_slot", duration));
        }

        /**
         * This adds only a named, timed step: palette and both ends are ignored, so no line is
         * drawn as in Ponder.
         */
        public void showLine(PonderPalette palette, Vec3 from, Vec3 to, int duration) {
            addInstruction(new OverlayInstruction("line", duration));
        }

        public void showBigLine(PonderPalette palette, Vec3 from, Vec3 to, int duration) {
            addInstruction(new OverlayInstruction("big_line", duration));
        }
    }

    public class Effects {
        public void emitParticles(Vec3 location, EmitParticlesInstruction.Emitter emitter, float amountPerCycle, int cycles) {
            addInstruction(new EmitParticlesInstruction(location, emitter, amountPerCycle, cycles));
        }

        /** Each particle starts at the emitter's point with this motion. */
        public EmitParticlesInstruction.Emitter simpleParticleEmitter(ParticleOptions options, Vec3 motion) {
            return (w, x, y, z) -> w.addParticle(options, x, y, z, motion.x, motion.y, motion.z);
        }

        public void indicateRedstone(BlockPos pos) { createRedstoneParticles(pos, 0xFF0000, 10); }
        public void indicateSuccess(BlockPos pos) { createRedstoneParticles(pos, 0x80FFAA, 10); }

        /** When reached: count dust particles of that colour at random points of the block. */
        public void createRedstoneParticles(BlockPos pos, int color, int count) {
            Vector3f rgb = new Vector3f((color >> 16 & 255) / 255f, (color >> 8 & 255) / 255f, (color & 255) / 255f);
            addInstruction(PonderInstruction.simple("redstoneParticles " + pos, s -> {
                for (int i = 0; i < count; i++) {
                    var r = s.getWorld().random;
                    s.getWorld().addParticle(new DustParticleOptions(rgb, 1), pos.getX() + r.nextDouble(),
                            pos.getY() + r.nextDouble(), pos.getZ() + r.nextDouble(), 0, 0, 0);
                }
            }));
        }
    }
}
