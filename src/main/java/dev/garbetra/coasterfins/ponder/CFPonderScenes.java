/*
 * Scripts the in-game guide scenes for the addon's blocks and items, one public method per scene.
 * Each method takes the scene builder and its position helpers, then queues steps in order: title,
 * base plate, shown sections, and then overlays, effects and world changes separated by idle ticks
 * that set the timing. The larger scenes share one East-West track row at z 7, from x 3 to 11, on
 * a 15-block plate. They move a demo cart along it through MovingCoasterCartElement via showCart,
 * driveCart and hideCart, all fixed to the one yaw constant. driveCart hands back a duration that
 * the caller idles for, sometimes minus ticks it has already spent, so the next step waits out the
 * drive. Small private helpers draw shared outlines, arrows, particle bursts and colour changes,
 * and the constant yaw is the only state the methods share.
 */
package dev.garbetra.coasterfins.ponder;

import com.simibubi.create.AllItems;
import com.simibubi.create.foundation.ponder.CreateSceneBuilder;

import dev.garbetra.coasterfins.block.BmInvertedCartBlockEntity;
import dev.garbetra.coasterfins.block.CoasterSeatBlockEntity;
import dev.garbetra.coasterfins.block.PaintedCladding;
import dev.garbetra.coasterfins.block.ToutatisCartBlockEntity;
import dev.garbetra.coasterfins.logic.RestraintBarType;
import dev.garbetra.coasterfins.registry.CFItems;
import dev.silvergold.simulatedcoasters.ponder.ChainLiftPonderExtras;
import dev.silvergold.simulatedcoasters.ponder.CoasterCartPonderExtras;
import dev.silvergold.simulatedcoasters.ponder.elements.ChainLiftExtrasElement;
import dev.silvergold.simulatedcoasters.ponder.elements.CoasterCartExtrasElement;

import net.createmod.catnip.math.Pointing;
import net.createmod.ponder.api.PonderPalette;
import net.createmod.ponder.api.element.ElementLink;
import net.createmod.ponder.api.element.WorldSectionElement;
import net.createmod.ponder.api.scene.SceneBuilder;
import net.createmod.ponder.api.scene.SceneBuildingUtil;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * The Ponder scenes for each addon block and item.
 */
public final class CFPonderScenes {
    /** Cart heading for the East-West scene track, in degrees. */
    private static final float TRACK_YAW = 90.0f;

    /**
     * Holds only static scene methods, so the private constructor keeps the class from being
     * instantiated.
     */
    private CFPonderScenes() {
    }

    /**
     * Turns a drive distance in blocks into a tick budget of ten ticks per block, with a floor of
     * 16. The sign is dropped, so a negative distance gets the same time as a positive one. For
     * example, 6 blocks gives 60 ticks and 3 gives 30, while 1 or 0 both give the minimum of 16.
     * Every caller passes the block count between the cart's start and end x.
     */
    private static int driveTicks(final int blocks) {
        return Math.max(16, Math.abs(blocks) * 10);
    }

    /**
     * Places the demo cart at the given corner block, always headed at TRACK_YAW, and returns the
     * link that every later drive or hide needs. Every scene in this class then drives the cart
     * toward higher x, in line with that heading.
     */
    private static ElementLink<MovingCoasterCartElement> showCart(final CreateSceneBuilder cs, final BlockPos corner) {
        return MovingCoasterCartElement.show(cs, corner, TRACK_YAW);
    }

    /**
     * Removes the cart toward EAST, the same direction the scenes drive it. sensorWeight calls
     * this just before showing two linked carts in its place.
     */
    private static void hideCart(final CreateSceneBuilder cs, final ElementLink<MovingCoasterCartElement> cart) {
        MovingCoasterCartElement.hide(cs, cart, Direction.EAST);
    }

    /**
     * Builds the target block from the three coordinates and forwards it with the tick budget.
     * Callers treat the returned int as the time to wait. Some idle on all of it right away
     * (sensor, station, dispatch, loose chain). Others spend a few ticks on effects first and then
     * idle on what is left.
     */
    private static int driveCart(final CreateSceneBuilder cs, final ElementLink<MovingCoasterCartElement> cart, final int x, final int y, final int z, final int ticks) {
        return MovingCoasterCartElement.drive(cs, cart, new BlockPos(x, y, z), ticks);
    }

    /**
     * Outlines the track row at z 7 from x0 to x1, covering y 1 to 2 so the rail layer and the
     * cart layer above it are framed together. The key names this outline within the overlay, and
     * each call site passes its own string. For example, x0 3 and x1 11 frame the full nine-block
     * row that the track scenes show at their start.
     */
    private static void outlineTrack(final SceneBuilder scene, final SceneBuildingUtil util, final Object key, final int x0, final int x1, final PonderPalette palette, final int ticks) {
        scene.overlay().showOutline(palette, key, util.select().fromTo(x0, 1, 7, x1, 2, 7), ticks);
    }

    /**
     * Sends a short burst of cloud particles from the block centre, 1.2 per cycle over 10 cycles.
     * The particles drift toward +x with a slight rise, which is the same direction every cart
     * drive in this class takes.
     */
    private static void puff(final SceneBuilder scene, final SceneBuildingUtil util, final BlockPos pos) {
        scene.effects().emitParticles(util.vector().centerOf(pos), scene.effects().simpleParticleEmitter(ParticleTypes.CLOUD, new Vec3(0.12, 0.04, 0)), 1.2f, 10);
    }

    /**
     * Raises and then lowers one seat's restraint bar by setting the block entity's powered flag
     * directly. The bar is held up for 22 ticks and left down for 18, so each call takes 40 ticks.
     * The second idle lets the lowered bar show before the caller swaps to the next style.
     */
    private static void pulseBar(final SceneBuilder scene, final BlockPos seatPos) {
        scene.world().modifyBlockEntity(seatPos, CoasterSeatBlockEntity.class, be -> be.setPowered(true));
        scene.idle(22);
        scene.world().modifyBlockEntity(seatPos, CoasterSeatBlockEntity.class, be -> be.setPowered(false));
        scene.idle(18);
    }

    // --- the Launch Creator: span an anchor to a track point ---

    public static void launchCreator(final SceneBuilder scene, final SceneBuildingUtil util) {
        final CreateSceneBuilder cs = new CreateSceneBuilder(scene);
        // The first argument is the scene's id and the second its visible title. Each of the 24
        // scenes in this class uses a distinct id.
        scene.title("launch_creator", "The Launch Creator");
        // Sets up a 15 by 15 plate with no offset. The track row at z 7 is its middle row, and x 3
        // to 11 leaves three blocks of margin at each end.
        scene.configureBasePlate(0, 0, 15);
        // Scaling to 0.7 and lowering the view by one block keeps the wide plate and the raised
        // cart in frame. Every 15-block scene in this class repeats these two calls.
        cs.scaleSceneView(0.7f);
        cs.setSceneOffsetY(-1.0f);
        scene.showBasePlate();

        scene.idle(5);
        // Drops in the whole track row, x 3 to 11 and y 1 to 2 at z 7, which is the same box that
        // outlineTrack frames when given the full bounds.
        scene.world().showSection(util.select().fromTo(3, 1, 7, 11, 2, 7), Direction.DOWN);
        scene.idle(8);
        // The lever sits at z 6, one block north of the start anchor at (3,1,7). endPos at x 11 is
        // the far end of the row, and it is only used as the target of the second staff click.
        final BlockPos leverPos = util.grid().at(3, 1, 6);
        final BlockPos anchorPos = util.grid().at(3, 1, 7);
        final BlockPos endPos = util.grid().at(11, 1, 7);
        // The lever is shown on its own, ten ticks after the track, so it lands as a separate
        // step.
        scene.world().showSection(util.select().position(3, 1, 6), Direction.DOWN);
        scene.idle(10);

        // Draws a right-click hint pointing down at the anchor's top face for 40 ticks, with the
        // staff drawn as the held item.
        scene.overlay().showControls(util.vector().blockSurface(anchorPos, Direction.UP), Pointing.DOWN, 40)
                .rightClick().withItem(new ItemStack(CFItems.LAUNCH_CREATOR.get()));
        scene.idle(10);
        // Each caption's duration is followed by an idle of the same length, so captions never
        // overlap. attachKeyFrame marks a point the viewer can jump to.
        scene.overlay().showText(70)
                .text("The Launch Creator staff binds a force-span on a coaster start-anchor.")
                .attachKeyFrame()
                .placeNearTarget()
                .pointAt(util.vector().blockSurface(anchorPos, Direction.UP));
        scene.idle(70);

        // The cart starts one block east of the anchor at y 2, sitting on top of the track row.
        final ElementLink<MovingCoasterCartElement> cart = showCart(cs, new BlockPos(4, 2, 7));
        scene.idle(12);
        // The green span outline lasts 90 ticks, which covers the whole drive, so the span stays
        // framed while the cart moves.
        outlineTrack(scene, util, "span", 3, 11, PonderPalette.GREEN, 90);
        // One puff is fired as the drive starts and a second at x 8 ten ticks later, marking the
        // push along the span.
        puff(scene, util, new BlockPos(6, 2, 7));
        // Six blocks from x 4 to x 10 gives driveTicks(6) = 60. The result is kept so that the
        // wait after the caption can finish out the drive.
        final int launch = driveCart(cs, cart, 10, 2, 7, driveTicks(6));
        scene.idle(10);
        puff(scene, util, new BlockPos(8, 2, 7));
        scene.overlay().showText(75)
                .text("Carts on that stretch are launched, held at speed, or driven — depending on the type you pick.")
                .attachKeyFrame()
                .colored(PonderPalette.BLUE)
                .placeNearTarget()
                .pointAt(util.vector().of(7.5, 3.2, 7.5));
        // Ten ticks were already spent after starting the drive, so only the rest is idled: a
        // 60-tick drive leaves 50. The max keeps the wait at least one tick if the drive reports
        // 10 ticks or fewer.
        scene.idle(Math.max(1, launch - 10));

        // Pauses after the drive before the binding steps are shown.
        scene.idle(20);
        // Two staff clicks act out the two-step binding the caption describes: first on the
        // anchor, then 16 ticks later on the far end at x 11.
        scene.overlay().showControls(util.vector().blockSurface(anchorPos, Direction.UP), Pointing.DOWN, 32)
                .rightClick().withItem(new ItemStack(CFItems.LAUNCH_CREATOR.get()));
        scene.idle(16);
        scene.overlay().showControls(util.vector().blockSurface(endPos, Direction.UP), Pointing.DOWN, 32)
                .rightClick().withItem(new ItemStack(CFItems.LAUNCH_CREATOR.get()));
        scene.idle(8);
        // Gives the rebound span its own key, separate from the first span outline.
        outlineTrack(scene, util, "span2", 3, 11, PonderPalette.GREEN, 70);
        // Toggling power at the lever's position switches it on. It is never toggled back, so it
        // stays powered to the end of the scene.
        scene.world().toggleRedstonePower(util.select().position(leverPos));
        // The redstone flash and the success flash both land on the anchor in the same tick as the
        // lever toggle, matching the caption's point that redstone at the anchor turns the span
        // on.
        scene.effects().indicateRedstone(anchorPos);
        scene.effects().indicateSuccess(anchorPos);
        scene.overlay().showText(80)
                .text("Right-click the start-anchor with the staff, then a track point. Redstone at the anchor turns the span on.")
                .placeNearTarget()
                .pointAt(util.vector().blockSurface(leverPos, Direction.WEST));
        scene.idle(80);
    }

    // --- the launch menu: launch vs hold, and the wrench-reset ---

    public static void launchCreatorMenu(final SceneBuilder scene, final SceneBuildingUtil util) {
        // Uses the same 15-block setup and track row as launchCreator. Here the cart appears
        // before the menu is shown and only drives after the launch types have been explained.
        final CreateSceneBuilder cs = new CreateSceneBuilder(scene);
        scene.title("launch_creator_menu", "Launch Types & Settings");
        scene.configureBasePlate(0, 0, 15);
        cs.scaleSceneView(0.7f);
        cs.setSceneOffsetY(-1.0f);
        scene.showBasePlate();

        scene.idle(5);
        scene.world().showSection(util.select().fromTo(3, 1, 7, 11, 2, 7), Direction.DOWN);
        final BlockPos leverPos = util.grid().at(3, 1, 6);
        final BlockPos anchorPos = util.grid().at(3, 1, 7);
        scene.world().showSection(util.select().position(3, 1, 6), Direction.DOWN);
        scene.idle(10);

        final ElementLink<MovingCoasterCartElement> cart = showCart(cs, new BlockPos(4, 2, 7));
        scene.idle(10);

        // Shows a bare right-click with no item, matching the caption's empty-hand menu opening.
        // The centred scroll-input hint that follows sits on the anchor's top face for 55 ticks.
        scene.overlay().showControls(util.vector().blockSurface(anchorPos, Direction.UP), Pointing.DOWN, 40)
                .rightClick();
        scene.idle(8);
        scene.overlay().showCenteredScrollInput(anchorPos, Direction.UP, 55);
        scene.overlay().showText(75)
                .text("Right-click a bound start-anchor with an empty hand to open the menu.")
                .attachKeyFrame()
                .placeNearTarget()
                .pointAt(util.vector().blockSurface(anchorPos, Direction.UP));
        scene.idle(75);

        // A blue outline over the whole row stays up for 90 ticks while the launch-type caption is
        // read.
        outlineTrack(scene, util, "types", 3, 11, PonderPalette.BLUE, 90);
        scene.effects().indicateSuccess(anchorPos);
        scene.overlay().showText(80)
                .text("Pick Track Control, Hydraulic, Flywheel or Drive Tires — the rails swap models immediately.")
                .attachKeyFrame()
                .colored(PonderPalette.BLUE)
                .placeNearTarget()
                .pointAt(util.vector().of(7.5, 2.8, 7.5));
        scene.idle(80);

        puff(scene, util, new BlockPos(6, 2, 7));
        // The same six-block drive, 60 ticks by driveTicks, is started before the long caption so
        // that the cart moves while it is read.
        final int launch = driveCart(cs, cart, 10, 2, 7, driveTicks(6));
        scene.idle(8);
        puff(scene, util, new BlockPos(9, 2, 7));
        scene.overlay().showText(90)
                .text("Track Control boosts, holds speed, or stops. Hydraulic and Flywheel need a Create shaft into the start-anchor to return the catch-car. Drive Tires spin from shaft RPM and have no strength slider.")
                .attachKeyFrame()
                .colored(PonderPalette.GREEN)
                .placeNearTarget()
                .pointAt(util.vector().blockSurface(anchorPos, Direction.UP));
        // Eight ticks were already idled after the drive began, so a 60-tick drive leaves 52. A
        // further 30 ticks then pass before the wrench step.
        scene.idle(Math.max(1, launch - 8));
        scene.idle(30);

        // Shows a sneaking right-click with the wrench on the anchor. The redstone flash 8 ticks
        // later lands on the lever block rather than the anchor.
        scene.overlay().showControls(util.vector().blockSurface(anchorPos, Direction.UP), Pointing.DOWN, 40)
                .rightClick().whileSneaking().withItem(AllItems.WRENCH.asStack());
        scene.idle(8);
        scene.effects().indicateRedstone(leverPos);
        scene.overlay().showText(80)
                .text("Sneak + wrench removes the launch. The staff always re-picks the span and does not open the menu.")
                .placeNearTarget()
                .pointAt(util.vector().blockSurface(anchorPos, Direction.UP));
        scene.idle(80);
    }

    // --- the Coaster Sensor ---

    public static void coasterSensor(final SceneBuilder scene, final SceneBuildingUtil util) {
        final CreateSceneBuilder cs = new CreateSceneBuilder(scene);
        scene.title("coaster_sensor", "The Coaster Track Sensor");
        scene.configureBasePlate(0, 0, 15);
        cs.scaleSceneView(0.7f);
        cs.setSceneOffsetY(-1.0f);
        scene.showBasePlate();

        scene.idle(5);
        scene.world().showSection(util.select().fromTo(3, 1, 7, 11, 2, 7), Direction.DOWN);
        scene.idle(10);
        // The sensor at (7,1,6) sits between the watched track point at z 7 and the lamp at z 5,
        // so the lamp is a direct neighbour of the sensor.
        final BlockPos sensorPos = util.grid().at(7, 1, 6);
        final BlockPos lampPos = util.grid().at(7, 1, 5);
        final BlockPos pointPos = util.grid().at(7, 1, 7);
        // The sensor and lamp selections are joined so both blocks drop in as one step.
        scene.world().showSection(
                util.select().position(7, 1, 6)
                        .add(util.select().position(7, 1, 5)),
                Direction.DOWN);
        scene.idle(10);

        // The first sensor click picks the single point at x 7, which is outlined on its own. The
        // second click at x 10 extends it, and the region outline then covers x 7 to 10.
        scene.overlay().showControls(util.vector().blockSurface(pointPos, Direction.UP), Pointing.DOWN, 30)
                .rightClick().withItem(new ItemStack(CFItems.COASTER_SENSOR.get()));
        scene.idle(8);
        scene.overlay().showOutline(PonderPalette.GREEN, "point", util.select().position(7, 1, 7), 40);
        scene.idle(18);
        scene.overlay().showControls(util.vector().blockSurface(util.grid().at(10, 1, 7), Direction.UP), Pointing.DOWN, 30)
                .rightClick().withItem(new ItemStack(CFItems.COASTER_SENSOR.get()));
        scene.idle(7);
        outlineTrack(scene, util, "region", 7, 10, PonderPalette.GREEN, 60);
        scene.overlay().showText(70)
                .text("Right-click the track once for a point, or twice for a stretch, then place the sensor anywhere.")
                .attachKeyFrame()
                .placeNearTarget()
                .pointAt(util.vector().blockSurface(pointPos, Direction.UP));
        scene.idle(70);

        // The cart appears at x 4 and stands for 20 ticks before it moves, so it can be seen
        // outside the watched stretch.
        final ElementLink<MovingCoasterCartElement> cart = showCart(cs, new BlockPos(4, 2, 7));
        scene.idle(20);
        // Three blocks to the watched point gives driveTicks(3) = 30. The full result is idled, so
        // the lamp changes only once the cart has arrived.
        final int toPoint = driveCart(cs, cart, 7, 2, 7, driveTicks(3));
        scene.idle(toPoint);
        // The lamp block itself is toggled to show the sensor's output. It is toggled again after
        // the cart leaves, so these two calls must stay paired or the lamp ends the scene lit.
        scene.world().toggleRedstonePower(util.select().position(7, 1, 5));
        scene.effects().indicateRedstone(sensorPos);
        // Inflating the lamp's unit box by 0.05 on each side keeps the red outline just outside
        // its faces instead of z-fighting with them.
        scene.overlay().chaseBoundingBoxOutline(PonderPalette.RED, "detect", new AABB(lampPos).inflate(0.05), 50);
        scene.overlay().showText(70)
                .text("As a cart passes the watched point or region, the sensor emits a normal redstone signal to its neighbours.")
                .attachKeyFrame()
                .colored(PonderPalette.RED)
                .placeNearTarget()
                .pointAt(util.vector().blockSurface(sensorPos, Direction.UP));
        scene.idle(70);

        // Four more blocks, from x 7 to x 11, gives 40 ticks. The lamp is switched off only after
        // this wait, once the cart has passed the region.
        final int leave = driveCart(cs, cart, 11, 2, 7, driveTicks(4));
        scene.idle(leave);
        scene.world().toggleRedstonePower(util.select().position(7, 1, 5));
        scene.overlay().showText(60)
                .text("Wire it up like any redstone source — no Redstone Link frequency needed.")
                .placeNearTarget()
                .pointAt(util.vector().blockSurface(lampPos, Direction.UP));
        scene.idle(60);
    }

    public static void sensorWeight(final SceneBuilder scene, final SceneBuildingUtil util) {
        final CreateSceneBuilder cs = new CreateSceneBuilder(scene);
        scene.title("coaster_sensor_weight", "Measuring Weight");
        scene.configureBasePlate(0, 0, 15);
        cs.scaleSceneView(0.7f);
        cs.setSceneOffsetY(-1.0f);
        scene.showBasePlate();

        scene.idle(5);
        scene.world().showSection(util.select().fromTo(3, 1, 7, 11, 2, 7), Direction.DOWN);
        final BlockPos sensorPos = util.grid().at(7, 1, 6);
        final BlockPos lampPos = util.grid().at(7, 1, 5);
        scene.world().showSection(
                util.select().position(7, 1, 6)
                        .add(util.select().position(7, 1, 5)),
                Direction.DOWN);
        scene.idle(10);

        // An empty-hand click on the placed sensor, matching the caption about opening its
        // settings.
        scene.overlay().showControls(util.vector().blockSurface(sensorPos, Direction.UP), Pointing.DOWN, 40)
                .rightClick();
        scene.idle(7);
        scene.overlay().showText(80)
                .text("Right-click the placed sensor with an empty hand and turn on Measure Weight.")
                .attachKeyFrame()
                .placeNearTarget()
                .pointAt(util.vector().blockSurface(sensorPos, Direction.UP));
        scene.idle(85);

        // The cart is placed directly on the watched point at x 7, so no drive is needed. The lamp
        // lights 10 ticks later and stays lit until the end of the scene.
        final ElementLink<MovingCoasterCartElement> cart = showCart(cs, new BlockPos(7, 2, 7));
        scene.idle(10);
        scene.world().toggleRedstonePower(util.select().position(7, 1, 5));
        scene.effects().indicateRedstone(sensorPos);
        // Three bursts on the lamp rise from 8 to 18 to 28 particles, each a brighter red than the
        // last, following the rising strength the captions describe.
        scene.effects().createRedstoneParticles(lampPos, 0xaa0000, 8);
        scene.overlay().showText(80)
                .text("Now the sensor's redstone strength depends on the cart: an empty cart on the point gives 1, and it rises as riders take the seats.")
                .attachKeyFrame()
                .colored(PonderPalette.RED)
                .placeNearTarget()
                .pointAt(util.vector().blockSurface(sensorPos, Direction.UP));
        scene.idle(85);

        scene.effects().createRedstoneParticles(lampPos, 0xff2020, 18);
        // Following the caption's formula with other numbers, one of three seats filled gives 1 +
        // round(4.67) = 6.
        scene.overlay().showText(90)
                .text("The strength is 1 + round(occupied / total seats x 14): half full is 8, and every seat taken is a full 15.")
                .placeNearTarget()
                .pointAt(util.vector().blockSurface(lampPos, Direction.UP));
        scene.idle(90);

        // Swap the single cart for two linked carts.
        hideCart(cs, cart);
        // The two carts sit at x 6 and x 8, on either side of the watched point at x 7. They use
        // the same yaw as the single cart and drop in from above.
        CoasterCartPonderExtras.show(cs, CoasterCartExtrasElement.linkedCarts(TRACK_YAW,
                new BlockPos(6, 2, 7),
                new BlockPos(8, 2, 7)), Direction.DOWN);
        scene.idle(10);
        scene.effects().indicateRedstone(sensorPos);
        scene.effects().createRedstoneParticles(lampPos, 0xff4040, 28);
        scene.overlay().showText(80)
                .text("Coupled carts count as one train — their seats are added up together, so one signal reflects how full the whole train is.")
                .placeNearTarget()
                .pointAt(util.vector().blockSurface(sensorPos, Direction.UP));
        scene.idle(80);
        // The lamp is switched off once, which balances the single toggle at the start of the
        // weight part. It stays lit through both the single-cart and linked-cart setups.
        scene.world().toggleRedstonePower(util.select().position(7, 1, 5));
        scene.idle(10);
    }

    // --- the Linked Swivel Bearing ---

    public static void linkedSwivelBearing(final SceneBuilder scene, final SceneBuildingUtil util) {
        scene.title("linked_swivel_bearing", "The Linked Swivel Bearing");
        // Single-block scenes use a 5 by 5 plate with no scaling. The subject block is always at
        // its centre, (2,1,2).
        scene.configureBasePlate(0, 0, 5);
        scene.showBasePlate();

        scene.idle(5);
        final BlockPos bearingPos = util.grid().at(2, 1, 2);
        final BlockPos mountPos = util.grid().at(2, 2, 2);
        scene.world().showSection(util.select().position(2, 1, 2), Direction.DOWN);
        scene.idle(8);

        // The mount is shown as its own section so it can be rotated apart from the bearing below
        // it. Setting the pivot at its block centre makes it spin in place instead of swinging
        // around a corner.
        final ElementLink<WorldSectionElement> mount =
                scene.world().showIndependentSection(util.select().position(2, 2, 2), Direction.DOWN);
        scene.world().configureCenterOfRotation(mount, util.vector().centerOf(2, 2, 2));
        scene.idle(10);

        scene.overlay().showText(60)
                .text("The Linked Swivel Bearing turns whatever is mounted on it, just like a normal Swivel Bearing.")
                .attachKeyFrame()
                .placeNearTarget()
                .pointAt(util.vector().blockSurface(mountPos, Direction.UP));
        scene.idle(45);
        // Turns the mount 150 degrees about Y over 30 ticks. The later -150 degrees over 55 ticks
        // brings it back exactly to its start angle, at a slower pace.
        scene.world().rotateSection(mount, 0, 150, 0, 30);
        scene.idle(40);

        // The two filter-slot hints, on the west and east faces, last 70 ticks, the same as the
        // caption about the two frequencies.
        scene.overlay().showFilterSlotInput(util.vector().blockSurface(bearingPos, Direction.WEST), Direction.WEST, 70);
        scene.overlay().showFilterSlotInput(util.vector().blockSurface(bearingPos, Direction.EAST), Direction.EAST, 70);
        scene.overlay().showText(70)
                .text("It also carries Redstone Link frequencies, set in its two filter slots.")
                .attachKeyFrame()
                .colored(PonderPalette.BLUE)
                .placeNearTarget()
                .pointAt(util.vector().blockSurface(bearingPos, Direction.WEST));
        scene.idle(70);

        // The redstone flash and the return turn start in the same tick, so the pulse reads as
        // what triggers the glide back.
        scene.effects().indicateRedstone(bearingPos);
        scene.world().rotateSection(mount, 0, -150, 0, 55);
        scene.overlay().showText(70)
                .text("A short pulse on a matching frequency is enough: the bearing latches and glides all the way back to its start angle.")
                .placeNearTarget()
                .pointAt(util.vector().blockSurface(mountPos, Direction.UP));
        scene.idle(70);
    }

    // --- the Coaster Seat block ---

    public static void coasterSeat(final SceneBuilder scene, final SceneBuildingUtil util) {
        scene.title("coaster_seat", "Coaster Seats");
        scene.configureBasePlate(0, 0, 5);
        scene.showBasePlate();

        scene.idle(5);
        final BlockPos seatPos = util.grid().at(2, 1, 2);
        // The seat at (2,1,2) and the block at (2,1,1), one block north of it, are joined into one
        // selection and shown together.
        scene.world().showSection(
                util.select().position(2, 1, 2)
                        .add(util.select().position(2, 1, 1)),
                Direction.DOWN);
        scene.idle(10);

        scene.overlay().showText(60)
                .text("Coaster Seats put a rider in a chair and come in all 16 colours, matching Create: Interiors.")
                .attachKeyFrame()
                .placeNearTarget()
                .pointAt(util.vector().blockSurface(seatPos, Direction.UP));
        scene.idle(55);

        // Power at (2,1,1) and the seat's powered flag are changed in the same tick. Both are
        // undone together near the end, so the raised bar always lines up with the signal.
        scene.world().toggleRedstonePower(util.select().position(2, 1, 1));
        scene.effects().indicateRedstone(seatPos);
        scene.world().modifyBlockEntity(seatPos, CoasterSeatBlockEntity.class, be -> be.setPowered(true));
        scene.overlay().showText(70)
                .text("A matching Redstone Link raises the restraint bar and locks the rider in — they cannot dismount.")
                .attachKeyFrame()
                .colored(PonderPalette.RED)
                .placeNearTarget()
                .pointAt(util.vector().blockSurface(seatPos, Direction.UP));
        scene.idle(70);

        // A sneaking wrench click, followed by two filter-slot hints and a scroll hint on top, all
        // lasting 60 ticks. The three hints match the two frequencies and the range named in the
        // caption.
        scene.overlay().showControls(util.vector().blockSurface(seatPos, Direction.UP), Pointing.DOWN, 40)
                .rightClick().whileSneaking().withItem(AllItems.WRENCH.asStack());
        scene.idle(7);
        scene.overlay().showFilterSlotInput(util.vector().blockSurface(seatPos, Direction.WEST), Direction.WEST, 60);
        scene.overlay().showFilterSlotInput(util.vector().blockSurface(seatPos, Direction.EAST), Direction.EAST, 60);
        scene.overlay().showCenteredScrollInput(seatPos, Direction.UP, 60);
        scene.overlay().showText(70)
                .text("Sneak + right-click with a Create Wrench to set the two link frequencies and the min/max range.")
                .placeNearTarget()
                .pointAt(util.vector().blockSurface(seatPos, Direction.UP));
        scene.idle(70);

        scene.world().toggleRedstonePower(util.select().position(2, 1, 1));
        scene.world().modifyBlockEntity(seatPos, CoasterSeatBlockEntity.class, be -> be.setPowered(false));
        scene.overlay().showText(60)
                .text("Drop the link signal and the bar lowers again, freeing the rider.")
                .placeNearTarget()
                .pointAt(util.vector().blockSurface(seatPos, Direction.UP));
        scene.idle(60);
    }

    // --- Coaster Seat: restraint styles via the Restraint Selector ---

    public static void coasterSeatRestraints(final SceneBuilder scene, final SceneBuildingUtil util) {
        scene.title("coaster_seat_restraints", "Restraint Styles");
        scene.configureBasePlate(0, 0, 5);
        scene.showBasePlate();

        scene.idle(5);
        final BlockPos seatPos = util.grid().at(2, 1, 2);
        scene.world().showSection(
                util.select().position(2, 1, 2)
                        .add(util.select().position(2, 1, 1)),
                Direction.DOWN);
        scene.idle(10);

        // This click points at the empty space above the seat, (2.5, 2.2, 2.5), rather than at a
        // block face, to show the in-air click.
        scene.overlay().showControls(util.vector().of(2.5, 2.2, 2.5), Pointing.DOWN, 40)
                .rightClick().withItem(new ItemStack(CFItems.RESTRAINT_SELECTOR.get()));
        scene.idle(7);
        scene.overlay().showText(70)
                .text("Right-click in the air with the Restraint Selector to pick a bar style.")
                .attachKeyFrame()
                .placeNearTarget()
                .pointAt(util.vector().blockSurface(seatPos, Direction.UP));
        scene.idle(70);

        // Apply T-bar, then cycle through the other styles, pulsing the bar for each.
        scene.overlay().showControls(util.vector().blockSurface(seatPos, Direction.UP), Pointing.DOWN, 40)
                .rightClick().withItem(new ItemStack(CFItems.RESTRAINT_SELECTOR.get()));
        scene.idle(7);
        // T_BAR is applied in the same tick the 70-tick caption appears. The three pulseBar calls
        // that follow run under and after it.
        scene.world().modifyBlockEntity(seatPos, CoasterSeatBlockEntity.class,
                be -> be.setBarType(RestraintBarType.T_BAR));
        scene.overlay().showText(70)
                .text("Right-click a seat to apply that style to this seat only — T-bar, lap bar, over-the-shoulder, or both.")
                .attachKeyFrame()
                .colored(PonderPalette.BLUE)
                .placeNearTarget()
                .pointAt(util.vector().blockSurface(seatPos, Direction.UP));
        // Three styles get a 40-tick pulse each, 120 ticks in all, which outlasts the 70-tick
        // caption. The last style, OVER_SHOULDER, is set without a pulse and is the style on the
        // seat when the copy-back click is shown.
        pulseBar(scene, seatPos);
        scene.world().modifyBlockEntity(seatPos, CoasterSeatBlockEntity.class,
                be -> be.setBarType(RestraintBarType.LAP));
        pulseBar(scene, seatPos);
        scene.world().modifyBlockEntity(seatPos, CoasterSeatBlockEntity.class,
                be -> be.setBarType(RestraintBarType.COMBO));
        pulseBar(scene, seatPos);
        scene.world().modifyBlockEntity(seatPos, CoasterSeatBlockEntity.class,
                be -> be.setBarType(RestraintBarType.OVER_SHOULDER));
        // A short gap after the last style change, so the copy-back click does not land in the
        // same tick.
        scene.idle(10);

        // Sneak right-click copies the clicked seat's current style back onto the tool.
        scene.overlay().showControls(util.vector().blockSurface(seatPos, Direction.UP), Pointing.DOWN, 40)
                .rightClick().whileSneaking().withItem(new ItemStack(CFItems.RESTRAINT_SELECTOR.get()));
        scene.idle(7);
        scene.overlay().showText(70)
                .text("Sneak + right-click a seat to copy its style back onto the tool.")
                .placeNearTarget()
                .pointAt(util.vector().blockSurface(seatPos, Direction.UP));
        scene.idle(70);
    }

    // --- the Coaster Station ---

    public static void station(final SceneBuilder scene, final SceneBuildingUtil util) {
        final CreateSceneBuilder cs = new CreateSceneBuilder(scene);
        scene.title("station", "The Coaster Station");
        scene.configureBasePlate(0, 0, 15);
        cs.scaleSceneView(0.7f);
        cs.setSceneOffsetY(-1.0f);
        scene.showBasePlate();

        scene.idle(5);
        scene.world().showSection(util.select().fromTo(3, 1, 7, 11, 2, 7), Direction.DOWN);
        scene.idle(10);
        // The station block stands one block north of the track at z 6, in line with trackPos at x
        // 7.
        final BlockPos stationPos = util.grid().at(7, 1, 6);
        final BlockPos trackPos = util.grid().at(7, 1, 7);
        scene.world().showSection(util.select().position(7, 1, 6), Direction.DOWN);
        scene.idle(10);

        // Four clicks at x 5, 8, 9 and 11, about ten ticks apart, follow the caption's order:
        // platform start, platform end, pre-station start, pre-station end. After the second click
        // the green outline covers x 5 to 8, and after the fourth the blue outline covers x 9 to
        // 11.
        scene.overlay().showControls(util.vector().blockSurface(util.grid().at(5, 1, 7), Direction.UP), Pointing.DOWN, 22)
                .rightClick().withItem(new ItemStack(CFItems.STATION.get()));
        scene.idle(10);
        scene.overlay().showOutline(PonderPalette.GREEN, "p0", util.select().position(5, 1, 7), 25);
        scene.overlay().showControls(util.vector().blockSurface(util.grid().at(8, 1, 7), Direction.UP), Pointing.DOWN, 22)
                .rightClick().withItem(new ItemStack(CFItems.STATION.get()));
        scene.idle(10);
        outlineTrack(scene, util, "platform", 5, 8, PonderPalette.GREEN, 40);
        scene.overlay().showControls(util.vector().blockSurface(util.grid().at(9, 1, 7), Direction.UP), Pointing.DOWN, 22)
                .rightClick().withItem(new ItemStack(CFItems.STATION.get()));
        scene.idle(10);
        scene.overlay().showControls(util.vector().blockSurface(util.grid().at(11, 1, 7), Direction.UP), Pointing.DOWN, 22)
                .rightClick().withItem(new ItemStack(CFItems.STATION.get()));
        scene.idle(7);
        outlineTrack(scene, util, "pre", 9, 11, PonderPalette.BLUE, 50);
        scene.overlay().showText(80)
                .text("Right-click the track four times: platform start and end, then pre-station start and end. Place the station anywhere afterwards.")
                .attachKeyFrame()
                .placeNearTarget()
                .pointAt(util.vector().blockSurface(trackPos, Direction.UP));
        scene.idle(80);

        final ElementLink<MovingCoasterCartElement> cart = showCart(cs, new BlockPos(4, 2, 7));
        scene.idle(12);
        // Three blocks from x 4 to x 7 lands the cart beside the station. driveTicks gives 30, and
        // the whole result is idled before the success flash.
        scene.idle(driveCart(cs, cart, 7, 2, 7, driveTicks(3)));
        scene.effects().indicateSuccess(stationPos);
        scene.idle(10);

        // The filter-slot hint is placed on the station's west face for 70 ticks while the channel
        // caption is shown.
        scene.overlay().showFilterSlotInput(util.vector().blockSurface(stationPos, Direction.WEST), Direction.WEST, 70);
        scene.overlay().showText(80)
                .text("It transmits four Redstone Link channels: occupied, analog weight, restraint bars (on = bars up), and pre-station.")
                .attachKeyFrame()
                .colored(PonderPalette.BLUE)
                .placeNearTarget()
                .pointAt(util.vector().blockSurface(stationPos, Direction.UP));
        scene.idle(80);

        // An empty-hand click on the station, matching the caption about the frequencies and Auto
        // Dispatch menu.
        scene.overlay().showControls(util.vector().blockSurface(stationPos, Direction.UP), Pointing.DOWN, 40)
                .rightClick();
        scene.idle(7);
        scene.overlay().showText(70)
                .text("Empty-hand right-click the station to set the four frequencies and Auto Dispatch.")
                .placeNearTarget()
                .pointAt(util.vector().blockSurface(stationPos, Direction.UP));
        scene.idle(70);
    }

    // --- the Coaster Station: auto dispatch ---

    public static void stationDispatch(final SceneBuilder scene, final SceneBuildingUtil util) {
        final CreateSceneBuilder cs = new CreateSceneBuilder(scene);
        scene.title("station_dispatch", "Auto Dispatch");
        scene.configureBasePlate(0, 0, 15);
        cs.scaleSceneView(0.7f);
        cs.setSceneOffsetY(-1.0f);
        scene.showBasePlate();

        scene.idle(5);
        scene.world().showSection(util.select().fromTo(3, 1, 7, 11, 2, 7), Direction.DOWN);
        final BlockPos stationPos = util.grid().at(7, 1, 6);
        scene.world().showSection(util.select().position(7, 1, 6), Direction.DOWN);
        scene.idle(10);

        // The cart is already standing at the station at x 7 when the scene opens, so the dispatch
        // can be shown without a drive in.
        final ElementLink<MovingCoasterCartElement> cart = showCart(cs, new BlockPos(7, 2, 7));
        scene.idle(10);
        scene.overlay().showControls(util.vector().blockSurface(stationPos, Direction.UP), Pointing.DOWN, 40)
                .rightClick();
        scene.idle(7);
        // A centred scroll hint on the station's top face for 55 ticks, shown while the threshold,
        // delay and cooldown caption is up.
        scene.overlay().showCenteredScrollInput(stationPos, Direction.UP, 55);
        scene.overlay().showText(80)
                .text("Turn on Auto Dispatch in the station menu and set a weight threshold, delay, and arrival cooldown.")
                .attachKeyFrame()
                .placeNearTarget()
                .pointAt(util.vector().blockSurface(stationPos, Direction.UP));
        scene.idle(80);

        // Twenty extra ticks pass with nothing happening before the success flash, so the dispatch
        // comes after a visible wait.
        scene.idle(20);
        scene.effects().indicateSuccess(stationPos);
        puff(scene, util, stationPos);
        // Four blocks out to x 11 gives 40 ticks. The drive is idled in full before the dispatch
        // caption appears, so the cart is gone by then.
        scene.idle(driveCart(cs, cart, 11, 2, 7, driveTicks(4)));
        scene.overlay().showText(85)
                .text("After the cooldown, when weight stays at the threshold long enough, the bars drop and occupied is jammed off until the train leaves.")
                .attachKeyFrame()
                .colored(PonderPalette.GREEN)
                .placeNearTarget()
                .pointAt(util.vector().blockSurface(stationPos, Direction.UP));
        scene.idle(85);
    }

    // --- the Track Smoother ---

    public static void trackSmoother(final SceneBuilder scene, final SceneBuildingUtil util) {
        final CreateSceneBuilder cs = new CreateSceneBuilder(scene);
        scene.title("track_smoother", "The Track Smoother");
        scene.configureBasePlate(0, 0, 15);
        cs.scaleSceneView(0.7f);
        cs.setSceneOffsetY(-1.0f);
        scene.showBasePlate();

        scene.idle(5);
        scene.world().showSection(util.select().fromTo(3, 1, 7, 11, 2, 7), Direction.DOWN);
        scene.idle(10);
        final BlockPos trackPos = util.grid().at(7, 1, 7);
        // A red outline of the row before the click, then a green one of the same row after the
        // sweep, shows the same track before and after smoothing.
        outlineTrack(scene, util, "before", 3, 11, PonderPalette.RED, 40);
        scene.overlay().showControls(util.vector().blockSurface(trackPos, Direction.UP), Pointing.DOWN, 45)
                .rightClick().withItem(new ItemStack(CFItems.TRACK_SMOOTHER.get()));
        scene.idle(7);
        // Flashes x 3, 5, 7, 9 and 11 in turn: five flashes four ticks apart, 20 ticks in all,
        // sweeping along the row after the click.
        for (int x = 3; x <= 11; x += 2) {
            scene.effects().indicateSuccess(util.grid().at(x, 1, 7));
            scene.idle(4);
        }
        outlineTrack(scene, util, "after", 3, 11, PonderPalette.GREEN, 70);
        scene.overlay().showText(80)
                .text("Right-click a coaster track to round every bezier handle along the smoothest 3D path and auto-bank the curves.")
                .attachKeyFrame()
                .placeNearTarget()
                .pointAt(util.vector().blockSurface(trackPos, Direction.UP));
        scene.idle(80);

        scene.overlay().showControls(util.vector().blockSurface(trackPos, Direction.UP), Pointing.DOWN, 40)
                .rightClick().whileSneaking().withItem(new ItemStack(CFItems.TRACK_SMOOTHER.get()));
        scene.idle(7);
        // A red outline over the same row, with its own key, stands for the undo step.
        outlineTrack(scene, util, "undo", 3, 11, PonderPalette.RED, 50);
        scene.overlay().showText(70)
                .text("Sneak + right-click undoes the last smooth.")
                .placeNearTarget()
                .pointAt(util.vector().blockSurface(trackPos, Direction.UP));
        scene.idle(70);
    }

    // --- the Cart Painter ---

    public static void cartPainter(final SceneBuilder scene, final SceneBuildingUtil util) {
        scene.title("cart_painter", "The Cart Painter");
        scene.configureBasePlate(0, 0, 5);
        scene.showBasePlate();

        scene.idle(5);
        final BlockPos nosePos = util.grid().at(2, 1, 2);
        // A single block at the plate centre is the cladding that gets painted.
        scene.world().showSection(util.select().position(2, 1, 2), Direction.DOWN);
        scene.idle(10);

        // This click points at the space above the block rather than a face, to show the in-air
        // click that picks colours.
        scene.overlay().showControls(util.vector().of(2.5, 2.2, 2.5), Pointing.DOWN, 40)
                .rightClick().withItem(new ItemStack(CFItems.CART_PAINTER.get()));
        scene.idle(7);
        scene.overlay().showText(70)
                .text("Right-click in the air with the Cart Painter to pick a primary, secondary and tertiary colour.")
                .attachKeyFrame()
                .placeNearTarget()
                .pointAt(util.vector().blockSurface(nosePos, Direction.UP));
        scene.idle(70);

        scene.overlay().showControls(util.vector().blockSurface(nosePos, Direction.UP), Pointing.DOWN, 35)
                .rightClick().withItem(new ItemStack(CFItems.CART_PAINTER.get()));
        scene.idle(7);
        // modifyBlockEntity is asked for any BlockEntity, and paintDemoA checks for
        // PaintedCladding itself. A block entity of another type is left unchanged, and the scene
        // still runs.
        scene.world().modifyBlockEntity(nosePos, BlockEntity.class, CFPonderScenes::paintDemoA);
        scene.idle(18);

        scene.overlay().showControls(util.vector().blockSurface(nosePos, Direction.UP), Pointing.DOWN, 30)
                .rightClick().withItem(new ItemStack(CFItems.CART_PAINTER.get()));
        scene.idle(7);
        // A second paint with a different colour set. The 16-tick idle lets it show before the
        // sneaking copy-back click.
        scene.world().modifyBlockEntity(nosePos, BlockEntity.class, CFPonderScenes::paintDemoB);
        scene.idle(16);

        scene.overlay().showControls(util.vector().blockSurface(nosePos, Direction.UP), Pointing.DOWN, 30)
                .rightClick().whileSneaking().withItem(new ItemStack(CFItems.CART_PAINTER.get()));
        scene.idle(7);
        scene.overlay().showText(70)
                .text("Right-click cladding to paint it. Sneak + right-click copies that piece's colours back onto the painter.")
                .attachKeyFrame()
                .colored(PonderPalette.BLUE)
                .placeNearTarget()
                .pointAt(util.vector().blockSurface(nosePos, Direction.UP));
        scene.idle(70);
    }

    // --- Toutatis Cart Cladding ---

    public static void toutatisCart(final SceneBuilder scene, final SceneBuildingUtil util) {
        scene.title("toutatis_cart", "Toutatis Cart Cladding");
        scene.configureBasePlate(0, 0, 5);
        scene.showBasePlate();
        scene.idle(5);
        final BlockPos cartPos = util.grid().at(2, 1, 2);
        scene.world().showSection(util.select().position(2, 1, 2), Direction.DOWN);
        scene.idle(10);

        scene.overlay().showText(70)
                .text("Toutatis Cart Cladding is a four-seat body. Place it on a cart and you can walk on it.")
                .attachKeyFrame()
                .placeNearTarget()
                .pointAt(util.vector().blockSurface(cartPos, Direction.UP));
        scene.idle(70);

        // The powered flag is set directly on the block entity; no redstone block is shown in this
        // scene. It is cleared again before the wrench step.
        scene.world().modifyBlockEntity(cartPos, ToutatisCartBlockEntity.class,
                be -> be.setPowered(true));
        scene.effects().indicateRedstone(cartPos);
        scene.overlay().showText(80)
                .text("Right-click a chair to sit. A matching Redstone Link raises every bar and locks riders in.")
                .attachKeyFrame()
                .colored(PonderPalette.RED)
                .placeNearTarget()
                .pointAt(util.vector().blockSurface(cartPos, Direction.UP));
        scene.idle(80);

        scene.world().modifyBlockEntity(cartPos, ToutatisCartBlockEntity.class,
                be -> be.setPowered(false));
        // A sneaking wrench click on the cart body, shown once the bars have been lowered.
        scene.overlay().showControls(util.vector().blockSurface(cartPos, Direction.UP), Pointing.DOWN, 40)
                .rightClick().whileSneaking().withItem(AllItems.WRENCH.asStack());
        scene.idle(7);
        scene.overlay().showText(80)
                .text("Sneak + wrench opens the shared restraint-link menu. The Restraint Selector paints the bar style onto all four chairs.")
                .placeNearTarget()
                .pointAt(util.vector().blockSurface(cartPos, Direction.UP));
        scene.idle(80);
    }

    // --- B&M Inverted Cart Cladding ---

    public static void bmInvertedCart(final SceneBuilder scene, final SceneBuildingUtil util) {
        scene.title("bm_inverted_cart", "B&M Inverted Cart Cladding");
        scene.configureBasePlate(0, 0, 5);
        scene.showBasePlate();
        scene.idle(5);
        final BlockPos cartPos = util.grid().at(2, 1, 2);
        scene.world().showSection(util.select().position(2, 1, 2), Direction.DOWN);
        scene.idle(10);

        scene.overlay().showText(70)
                .text("B&M Inverted Cart Cladding is a four-seat hanging body. Place it on a cart and you can walk on the chassis.")
                .attachKeyFrame()
                .placeNearTarget()
                .pointAt(util.vector().blockSurface(cartPos, Direction.UP));
        scene.idle(70);

        // Follows the same pattern as the other four-seat body: the powered flag is set directly
        // with a redstone flash, then cleared before the wrench hint.
        scene.world().modifyBlockEntity(cartPos, BmInvertedCartBlockEntity.class,
                be -> be.setPowered(true));
        scene.effects().indicateRedstone(cartPos);
        scene.overlay().showText(80)
                .text("Right-click a chair to sit. A matching Redstone Link raises every OTSR and locks riders in.")
                .attachKeyFrame()
                .colored(PonderPalette.RED)
                .placeNearTarget()
                .pointAt(util.vector().blockSurface(cartPos, Direction.UP));
        scene.idle(80);

        scene.world().modifyBlockEntity(cartPos, BmInvertedCartBlockEntity.class,
                be -> be.setPowered(false));
        scene.overlay().showControls(util.vector().blockSurface(cartPos, Direction.UP), Pointing.DOWN, 40)
                .rightClick().whileSneaking().withItem(AllItems.WRENCH.asStack());
        scene.idle(7);
        scene.overlay().showText(80)
                .text("Sneak + wrench opens the shared restraint-link menu.")
                .placeNearTarget()
                .pointAt(util.vector().blockSurface(cartPos, Direction.UP));
        scene.idle(80);
    }

    // --- Toutatis Front Cladding ---

    public static void toutatisFront(final SceneBuilder scene, final SceneBuildingUtil util) {
        scene.title("toutatis_front", "Toutatis Front Cladding");
        scene.configureBasePlate(0, 0, 5);
        scene.showBasePlate();
        scene.idle(5);
        final BlockPos frontPos = util.grid().at(2, 1, 2);
        scene.world().showSection(util.select().position(2, 1, 2), Direction.DOWN);
        scene.idle(10);

        scene.overlay().showText(70)
                .text("Toutatis Front Cladding is the nose of a Toutatis train — decorative, and you can walk on it.")
                .attachKeyFrame()
                .placeNearTarget()
                .pointAt(util.vector().blockSurface(frontPos, Direction.UP));
        scene.idle(70);

        // A white outline keyed "ghost" frames the block for 50 ticks while the placement caption
        // runs.
        scene.overlay().showOutline(PonderPalette.WHITE, "ghost", util.select().position(2, 1, 2), 50);
        scene.overlay().showText(70)
                .text("Place it while aiming at a cart and it drops into that cart's sub-level, the same way a seat does.")
                .placeNearTarget()
                .pointAt(util.vector().blockSurface(frontPos, Direction.UP));
        scene.idle(70);
    }

    // --- the Loose Chain Lift: a chain lift with free unpowered carts ---

    public static void looseChain(final SceneBuilder scene, final SceneBuildingUtil util) {
        final CreateSceneBuilder cs = new CreateSceneBuilder(scene);
        scene.title("loose_chain", "Loose Chain Lifts");
        scene.configureBasePlate(0, 0, 15);
        cs.scaleSceneView(0.7f);
        cs.setSceneOffsetY(-1.0f);
        scene.showBasePlate();

        scene.idle(5);
        scene.world().showSection(util.select().fromTo(3, 1, 7, 11, 2, 7), Direction.DOWN);
        scene.idle(10);
        final BlockPos startAnchor = util.grid().at(3, 1, 7);
        final BlockPos endAnchor = util.grid().at(11, 1, 7);
        // Draws the chain between the start anchor at x 3 and the end anchor at x 11, the same
        // ends the blue outline frames, dropping it in from above.
        ChainLiftPonderExtras.show(cs, ChainLiftExtrasElement.span(startAnchor, endAnchor), Direction.DOWN);
        outlineTrack(scene, util, "chain", 3, 11, PonderPalette.BLUE, 50);
        scene.idle(15);

        // The hint shows a redstone torch held over the anchor. Only a redstone flash follows, and
        // no block is placed in the scene.
        scene.overlay().showControls(util.vector().blockSurface(startAnchor, Direction.UP), Pointing.DOWN, 40)
                .rightClick().withItem(new ItemStack(Items.REDSTONE_TORCH));
        scene.idle(8);
        scene.effects().indicateRedstone(startAnchor);
        scene.overlay().showText(80)
                .text("Power the chain lift's starting anchor with redstone — the same way you power Track Control.")
                .attachKeyFrame()
                .placeNearTarget()
                .pointAt(util.vector().blockSurface(startAnchor, Direction.UP));
        scene.idle(80);

        final ElementLink<MovingCoasterCartElement> cart = showCart(cs, new BlockPos(4, 2, 7));
        scene.idle(12);
        // Six blocks from x 4 to x 10 gives 60 ticks, idled in full before the loose-chain
        // caption.
        scene.idle(driveCart(cs, cart, 10, 2, 7, driveTicks(6)));
        scene.overlay().showText(85)
                .text("The chain goes loose: carts are neither pulled nor braked, so they can roll downhill over it.")
                .attachKeyFrame()
                .colored(PonderPalette.GREEN)
                .placeNearTarget()
                .pointAt(util.vector().blockSurface(startAnchor, Direction.UP));
        scene.idle(85);

        scene.overlay().showText(80)
                .text("The chain still moves with the cart, so it looks like a real free-running chain.")
                .placeNearTarget()
                .pointAt(util.vector().topOf(7, 2, 7));
        scene.idle(80);
    }

    // --- Water Splash: a cart throwing a splash as it crosses water ---

    public static void waterSplash(final SceneBuilder scene, final SceneBuildingUtil util) {
        final CreateSceneBuilder cs = new CreateSceneBuilder(scene);
        scene.title("water_splash", "Water Splash");
        scene.configureBasePlate(0, 0, 15);
        cs.scaleSceneView(0.7f);
        cs.setSceneOffsetY(-1.0f);
        scene.showBasePlate();

        scene.idle(5);
        // This scene shows z 6 to 8, three rows deep instead of the usual single row, so the
        // trough beside the track is visible too.
        scene.world().showSection(util.select().fromTo(3, 1, 6, 11, 2, 8), Direction.DOWN);
        scene.idle(10);

        // Frame the trough the cart has to cross.
        scene.overlay().showOutline(PonderPalette.BLUE, "trough", util.select().fromTo(5, 1, 6, 10, 1, 8), 50);
        // Shown in the same tick as the 50-tick trough outline, so the two appear together.
        scene.overlay().showText(80)
                .text("When a cart rides through water — a trough, a splashdown, a river under the rail — it throws a splash.")
                .attachKeyFrame()
                .placeNearTarget()
                .pointAt(util.vector().topOf(7, 1, 6));
        scene.idle(80);

        final ElementLink<MovingCoasterCartElement> cart = showCart(cs, new BlockPos(4, 2, 7));
        scene.idle(12);
        // The drive starts without an idle, so the two splashes below fire while the cart moves.
        // With a 60-tick drive, the remaining wait is 60 - 16 = 44.
        final int ride = driveCart(cs, cart, 10, 2, 7, driveTicks(6));

        // Two splashes along the crossing while the cart drives through.
        splash(scene, util, new BlockPos(6, 2, 7));
        scene.idle(16);
        splash(scene, util, new BlockPos(8, 2, 7));
        // The max keeps at least one tick of wait if the drive reports 16 ticks or fewer.
        scene.idle(Math.max(1, ride - 16));

        scene.overlay().showText(80)
                .text("The water sprays forward in the travel direction, a little up and to the sides.")
                .attachKeyFrame()
                .colored(PonderPalette.BLUE)
                .placeNearTarget()
                .pointAt(util.vector().topOf(8, 2, 7));
        scene.idle(80);

        scene.overlay().showText(80)
                .text("Faster carts throw more water, farther; the splash sound plays once as the cart enters.")
                .placeNearTarget()
                .pointAt(util.vector().topOf(7, 2, 7));
        scene.idle(80);
    }

    // --- Water Current: markers, path and heading ---

    public static void waterCurrent(final SceneBuilder scene, final SceneBuildingUtil util) {
        scene.title("water_current", "Water Currents");
        scene.configureBasePlate(0, 0, 15);
        final CreateSceneBuilder cs = new CreateSceneBuilder(scene);
        cs.scaleSceneView(0.7f);
        cs.setSceneOffsetY(-1.0f);
        scene.showBasePlate();
        scene.idle(5);

        // Shows the floor area x 2 to 13, z 5 to 9 at y 1, plus a raised block of x 12 to 13, y 2
        // to 3, z 6 to 8 at the east end.
        scene.world().showSection(util.select().fromTo(2, 1, 5, 13, 1, 9), Direction.DOWN);
        scene.world().showSection(util.select().fromTo(12, 2, 6, 13, 3, 8), Direction.DOWN);
        scene.idle(10);

        // topOf gives the centre of a block's top face, so markA is (4.5, 2, 7.5) and markB is
        // (10.5, 2, 7.5), six blocks apart along x.
        final Vec3 markA = util.vector().topOf(4, 1, 7);
        final Vec3 markB = util.vector().topOf(10, 1, 7);

        // Two markers, each shown as a small outline box.
        scene.overlay().showControls(markA, Pointing.DOWN, 35).rightClick()
                .withItem(new ItemStack(CFItems.CURRENT_MARKER.get()));
        scene.idle(8);
        // Each marker appears as a 0.44-wide box centred on its point, lasting 70 ticks.
        markerGhost(scene, markA, "mA", PonderPalette.WHITE, 70);

        scene.overlay().showControls(markB, Pointing.DOWN, 30).rightClick()
                .withItem(new ItemStack(CFItems.CURRENT_MARKER.get()));
        scene.idle(8);
        markerGhost(scene, markB, "mB", PonderPalette.WHITE, 70);
        scene.overlay().showText(80)
                .text("Right-click water with the Current Marker to place invisible points — only in water, never in air.")
                .attachKeyFrame()
                .placeNearTarget()
                .pointAt(markA);
        scene.idle(80);

        // Connect both markers with the Current Path item.
        scene.overlay().showControls(markA, Pointing.DOWN, 28).rightClick()
                .withItem(new ItemStack(CFItems.CURRENT_PATH.get()));
        scene.idle(6);
        scene.overlay().showControls(markB, Pointing.DOWN, 28).rightClick()
                .withItem(new ItemStack(CFItems.CURRENT_PATH.get()));
        scene.idle(8);
        // For these markers the ribbon runs from x 4.5 to 10.5. A 2.3-long crossbar crosses it at
        // x 7.5 along z, and the arrowhead sits at markB pointing +x.
        currentRibbon(scene, markA, markB, PonderPalette.BLUE, 90);
        scene.overlay().showText(80)
                .text("The Current Path item connects markers like coaster track. A wrench flips the arrow, sets cruise speed and width.")
                .attachKeyFrame()
                .colored(PonderPalette.BLUE)
                .placeNearTarget()
                .pointAt(util.vector().topOf(7, 1, 7));
        scene.idle(80);

        // A free sub-level carried along the current.
        final ElementLink<WorldSectionElement> raft =
                scene.world().showIndependentSection(util.select().fromTo(3, 2, 7, 4, 2, 7), Direction.DOWN);
        scene.world().configureCenterOfRotation(raft, util.vector().of(4.0, 2.5, 7.5));
        scene.idle(12);
        currentRibbon(scene, markA, markB, PonderPalette.BLUE, 70);
        splash(scene, util, new BlockPos(5, 2, 7));
        // Slides the raft 5 blocks east over 50 ticks. The splash at x 5 fires as the move starts
        // and the one at x 8 fires 18 ticks in; 18 + 32 = 50 waits out the move.
        scene.world().moveSection(raft, new Vec3(5.0, 0, 0), 50);
        scene.idle(18);
        splash(scene, util, new BlockPos(8, 2, 7));
        scene.idle(32);
        scene.overlay().showText(80)
                .text("Free sub-levels in the water are carried along the path. Splash only on impact; while swimming you just see a light drift.")
                .placeNearTarget()
                .pointAt(util.vector().topOf(8, 2, 7));
        scene.idle(80);

        // Current Heading turns the sub-level to face along the flow.
        scene.overlay().showControls(util.vector().topOf(9, 2, 7), Pointing.DOWN, 35).rightClick()
                .withItem(new ItemStack(CFItems.CURRENT_HEADING.get()));
        scene.idle(8);
        // A 0.6-wide box centred at (9.5, 2.5, 7.5) marks where the heading was placed.
        scene.overlay().chaseBoundingBoxOutline(PonderPalette.GREEN, "headBox",
                new AABB(9.2, 2.2, 7.2, 9.8, 2.8, 7.8), 70);
        // Gives the raft a quarter turn about Y over 24 ticks. The arrow is drawn 10 ticks in,
        // pointing +x along the flow.
        scene.world().rotateSection(raft, 0, 90, 0, 24);
        scene.idle(10);
        headingArrow(scene, util.vector().of(9.5, 3.1, 7.5), new Vec3(1, 0, 0), PonderPalette.GREEN, 60);
        scene.overlay().showText(80)
                .text("Current Heading locks a sub-level so its front stays along the flow. Wrench the center box to rotate the arrow in 45° steps; sneak-wrench removes it.")
                .attachKeyFrame()
                .placeNearTarget()
                .pointAt(util.vector().topOf(9, 2, 7));
        scene.idle(80);
    }

    // --- Current Tilt, Buoyancy and Lift ---

    public static void waterCurrentTools(final SceneBuilder scene, final SceneBuildingUtil util) {
        scene.title("water_current_tools", "Tilt, Float and Lifts");
        scene.configureBasePlate(0, 0, 15);
        final CreateSceneBuilder cs = new CreateSceneBuilder(scene);
        cs.scaleSceneView(0.7f);
        cs.setSceneOffsetY(-1.0f);
        scene.showBasePlate();
        scene.idle(5);
        scene.world().showSection(util.select().fromTo(2, 1, 5, 13, 1, 9), Direction.DOWN);
        scene.world().showSection(util.select().fromTo(12, 2, 6, 13, 3, 8), Direction.DOWN);
        scene.idle(8);

        // Tip the raft over, then level it again with Current Tilt.
        final ElementLink<WorldSectionElement> raft =
                scene.world().showIndependentSection(util.select().fromTo(3, 2, 7, 4, 2, 7), Direction.DOWN);
        scene.world().configureCenterOfRotation(raft, util.vector().of(4.0, 2.5, 7.5));
        scene.idle(10);
        // Tips the raft 28 degrees around X over 18 ticks. After the tilt click it is tipped the
        // same amount back, leaving it level again.
        scene.world().rotateSection(raft, 28, 0, 0, 18);
        scene.idle(20);
        scene.overlay().showControls(util.vector().of(4.0, 3.2, 7.5), Pointing.DOWN, 35).rightClick()
                .withItem(new ItemStack(CFItems.CURRENT_TILT.get()));
        scene.idle(8);
        // A 0.6-wide box centred at (4.0, 3.4, 7.5), above the raft's pivot, marks where the tilt
        // was placed.
        scene.overlay().chaseBoundingBoxOutline(PonderPalette.BLUE, "tiltBox",
                new AABB(3.7, 3.1, 7.2, 4.3, 3.7, 7.8), 70);
        scene.world().rotateSection(raft, -28, 0, 0, 18);
        scene.idle(8);
        // The arrow points straight up. headingArrow spreads its arms along x here, because a
        // vertical direction has no horizontal side vector.
        headingArrow(scene, util.vector().of(4.0, 3.6, 7.5), new Vec3(0, 1, 0), PonderPalette.BLUE, 55);
        scene.overlay().showText(80)
                .text("Current Tilt keeps the deck upright in a current and leans the body with the slope on a lift. Wrench the cyan box; sneak-wrench removes it.")
                .attachKeyFrame()
                .placeNearTarget()
                .pointAt(util.vector().of(4.0, 3.2, 7.5));
        scene.idle(80);

        // Current Float lifts the raft higher in the water.
        scene.overlay().showControls(util.vector().of(4.0, 3.2, 7.5), Pointing.DOWN, 35).rightClick()
                .withItem(new ItemStack(CFItems.CURRENT_BUOYANCY.get()));
        scene.idle(8);
        splash(scene, util, new BlockPos(4, 2, 7));
        // Raises the raft 0.55 blocks over 22 ticks, and the 24-tick idle covers the whole rise.
        scene.world().moveSection(raft, new Vec3(0, 0.55, 0), 22);
        scene.idle(24);
        scene.overlay().showText(80)
                .text("Current Float opens a menu: extra buoyancy on or off, and how high the sub-level sits in the water.")
                .attachKeyFrame()
                .colored(PonderPalette.BLUE)
                .placeNearTarget()
                .pointAt(util.vector().of(4.0, 3.6, 7.5));
        scene.idle(80);

        // Lift markers and path carry the raft uphill and out of the water.
        final Vec3 liftA = util.vector().topOf(10, 1, 7);
        // liftA is (10.5, 2, 7.5) on the floor. liftB sits 2.5 blocks further east and 1.5 blocks
        // higher, so the green ribbon climbs.
        final Vec3 liftB = util.vector().of(13.0, 3.5, 7.5);
        scene.overlay().showControls(liftA, Pointing.DOWN, 28).rightClick()
                .withItem(new ItemStack(CFItems.LIFT_MARKER.get()));
        scene.idle(6);
        markerGhost(scene, liftA, "lA", PonderPalette.GREEN, 80);
        scene.overlay().showControls(liftB, Pointing.DOWN, 28).rightClick()
                .withItem(new ItemStack(CFItems.LIFT_MARKER.get()));
        scene.idle(6);
        markerGhost(scene, liftB, "lB", PonderPalette.GREEN, 80);
        scene.overlay().showControls(liftA, Pointing.DOWN, 24).rightClick()
                .withItem(new ItemStack(CFItems.LIFT_PATH.get()));
        scene.idle(5);
        scene.overlay().showControls(liftB, Pointing.DOWN, 24).rightClick()
                .withItem(new ItemStack(CFItems.LIFT_PATH.get()));
        scene.idle(8);
        currentRibbon(scene, liftA, liftB, PonderPalette.GREEN, 90);
        // Moves the raft 8 east and 1.2 up over 55 ticks while tipping it -22 degrees around X
        // over 40. The 20 ticks before the splash and the 40 after give 60, which covers the move.
        scene.world().moveSection(raft, new Vec3(8.0, 1.2, 0), 55);
        scene.world().rotateSection(raft, -22, 0, 0, 40);
        scene.idle(20);
        splash(scene, util, new BlockPos(10, 2, 7));
        scene.idle(40);
        scene.overlay().showText(85)
                .text("Lift Marker and Lift Path make a dry conveyor: it pulls sub-levels uphill, even out of water. Wrench speed and width like a current.")
                .attachKeyFrame()
                .colored(PonderPalette.GREEN)
                .placeNearTarget()
                .pointAt(util.vector().topOf(12, 2, 7));
        scene.idle(85);
    }

    // Demo colour sets for the Cart Painter scene.
    private static void paintDemoA(final BlockEntity be) {
        // Only PaintedCladding block entities are painted, and any other block entity is left as
        // it is. The three values are packed 0xRRGGBB colours, passed in the order setColors takes
        // them.
        if (be instanceof PaintedCladding pc) {
            pc.setColors(0xB02E26, 0x3C44AA, 0xFED83D);
        }
    }

    private static void paintDemoB(final BlockEntity be) {
        // Demo A's third value becomes B's first and A's second becomes B's third, with a new
        // middle value. Every slot therefore changes between the two paints.
        if (be instanceof PaintedCladding pc) {
            pc.setColors(0xFED83D, 0x80C71F, 0x3C44AA);
        }
    }

    private static void markerGhost(final SceneBuilder scene, final Vec3 at, final Object key,
                                    final PonderPalette palette, final int ticks) {
        // Builds a cube 0.44 on each side, centred on the point (0.22 either way on every axis),
        // and keeps it for the given ticks under the key.
        scene.overlay().chaseBoundingBoxOutline(palette, key,
                new AABB(at.x - 0.22, at.y - 0.22, at.z - 0.22,
                        at.x + 0.22, at.y + 0.22, at.z + 0.22), ticks);
    }

    private static void currentRibbon(final SceneBuilder scene, final Vec3 from, final Vec3 to,
                                      final PonderPalette palette, final int ticks) {
        // The thick line runs the full length of the path from its start to its end.
        scene.overlay().showBigLine(palette, from, to, ticks);
        // The direction is left unnormalised here. headingArrow normalises it, and the crossbar
        // only uses it for the side vector.
        final Vec3 dir = to.subtract(from);
        // The midpoint is the average of the two ends, e.g. (4.5 + 10.5) / 2 = 7.5 in x.
        final Vec3 mid = from.add(to).scale(0.5);
        // A crossbar at the midpoint, plus an arrow at the end.
        Vec3 side = new Vec3(-dir.z, 0, dir.x);
        // (-dz, 0, dx) is the path turned 90 degrees about Y. A purely vertical path gives zero
        // here, so the crossbar is skipped rather than normalising a zero vector.
        if (side.lengthSqr() > 1.0e-8) {
            // A 1.15 half-length makes a crossbar 2.3 blocks long centred on the midpoint.
            side = side.normalize().scale(1.15);
            scene.overlay().showLine(palette, mid.add(side), mid.subtract(side), ticks);
        }
        // The arrow is drawn at the end point, pointing along the path, so it shows which way the
        // path runs.
        headingArrow(scene, to, dir, palette, ticks);
    }

    private static void headingArrow(final SceneBuilder scene, final Vec3 tip, final Vec3 dir,
                                     final PonderPalette palette, final int ticks) {
        // With a length under one millionth there is no heading to draw, so nothing is shown.
        if (dir.lengthSqr() < 1.0e-12) {
            return;
        }
        // The direction is normalised so the arrow's size does not depend on how long the given
        // vector is.
        final Vec3 tan = dir.normalize();
        // The sideways vector lies in the horizontal plane at right angles to the heading. For a
        // vertical heading it comes out as zero, and x is used instead.
        Vec3 side = new Vec3(-tan.z, 0, tan.x);
        if (side.lengthSqr() < 1.0e-8) {
            side = new Vec3(1, 0, 0);
        }
        // Arms spread 0.22 to each side and start 0.38 behind the tip. For a +x heading at (9.5,
        // 3.1, 7.5), the arms end at (9.12, 3.1, 7.72) and (9.12, 3.1, 7.28).
        side = side.normalize().scale(0.22);
        final Vec3 back = tip.subtract(tan.scale(0.38));
        // Two lines from the tip back to either side form the arrowhead; no shaft is drawn here.
        scene.overlay().showLine(palette, tip, back.add(side), ticks);
        scene.overlay().showLine(palette, tip, back.subtract(side), ticks);
    }

    // --- Fog Machine: a standalone dispenser driven by a redstone signal, not track ---

    public static void fogMachine(final SceneBuilder scene, final SceneBuildingUtil util) {
        scene.title("fog_machine", "The Fog Machine");
        scene.configureBasePlate(0, 0, 5);
        scene.showBasePlate();
        scene.idle(5);
        // The lever sits one block west of the machine, and the fromTo selection covers both
        // blocks.
        final BlockPos machine = util.grid().at(2, 1, 2);
        final BlockPos lever = util.grid().at(1, 1, 2);
        scene.world().showSection(util.select().fromTo(1, 1, 2, 2, 1, 2), Direction.DOWN);
        scene.idle(10);

        scene.overlay().showText(70)
                .text("The Fog Machine sprays fog, fire and other show effects out of its nozzle.")
                .attachKeyFrame()
                .placeNearTarget()
                .pointAt(util.vector().blockSurface(machine, Direction.NORTH));
        scene.idle(70);

        // The lever is toggled once and never back, so it stays on for the rest of the scene.
        scene.world().toggleRedstonePower(util.select().position(lever));
        scene.effects().indicateRedstone(machine);
        final Vec3 nozzle = util.vector().blockSurface(machine, Direction.NORTH);
        // Cloud particles leave the north face moving -z, which is north, with a slight rise. At
        // 1.8 per cycle over 36 cycles, this burst is longer and denser than puff.
        scene.effects().emitParticles(nozzle,
                scene.effects().simpleParticleEmitter(ParticleTypes.CLOUD, new Vec3(0, 0.06, -0.18)), 1.8f, 36);
        scene.overlay().showText(70)
                .text("A redstone signal turns it on and off — no track involved.")
                .attachKeyFrame()
                .colored(PonderPalette.RED)
                .placeNearTarget()
                .pointAt(util.vector().blockSurface(lever, Direction.WEST));
        scene.idle(70);

        // A wrench right-click on the top face, shown together with the menu caption.
        scene.overlay().showControls(util.vector().blockSurface(machine, Direction.UP), Pointing.DOWN, 40)
                .rightClick().withItem(AllItems.WRENCH.asStack());
        scene.overlay().showText(80)
                .text("Wrench or empty-hand right-click opens the menu: effect, direction, amount, lifetime, spread, speed and more.")
                .attachKeyFrame()
                .placeNearTarget()
                .pointAt(util.vector().blockSurface(machine, Direction.UP));
        scene.idle(80);
    }

    // --- the Drink Dispenser: fill a cup, then drink ---

    public static void drinkDispenser(final SceneBuilder scene, final SceneBuildingUtil util) {
        scene.title("drink_dispenser", "The Drink Dispenser");
        scene.configureBasePlate(0, 0, 5);
        scene.showBasePlate();
        scene.idle(5);
        final BlockPos dispenser = util.grid().at(2, 1, 2);
        scene.world().showSection(util.select().position(2, 1, 2), Direction.DOWN);
        scene.idle(10);

        // The click with the cup targets the dispenser's north face, the same face the tap
        // particles come from.
        scene.overlay().showControls(util.vector().blockSurface(dispenser, Direction.NORTH), Pointing.DOWN, 40)
                .rightClick()
                .withItem(new ItemStack(CFItems.DRINK_CUP.get()));
        scene.idle(8);
        scene.overlay().showText(75)
                .text("The Drink Dispenser is a park soda fountain. Right-click it with a Drink Cup to step up to the taps.")
                .attachKeyFrame()
                .placeNearTarget()
                .pointAt(util.vector().blockSurface(dispenser, Direction.NORTH));
        scene.idle(75);

        // The tap point is 0.15 above the north face centre. Splash particles leave it heading
        // north (-z) with a small rise.
        final Vec3 tap = util.vector().blockSurface(dispenser, Direction.NORTH).add(0, 0.15, 0);
        scene.effects().emitParticles(tap,
                scene.effects().simpleParticleEmitter(ParticleTypes.SPLASH, new Vec3(0, 0.04, -0.12)), 1.6f, 28);
        scene.overlay().showText(80)
                .text("The cup follows the cursor. Hold left-click under a tap to pour Cola, Fanta, Sprite, water, lemonade or ice tea.")
                .attachKeyFrame()
                .colored(PonderPalette.BLUE)
                .placeNearTarget()
                .pointAt(tap);
        scene.idle(80);

        // This click points at the space above the block, away from the taps, to show drinking
        // from the filled cup.
        scene.overlay().showControls(util.vector().of(2.5, 2.2, 2.5), Pointing.DOWN, 40)
                .rightClick()
                .withItem(new ItemStack(CFItems.DRINK_CUP.get()));
        scene.idle(8);
        scene.overlay().showText(70)
                .text("Walk away with a filled cup, then use it to drink. You keep the empty cup.")
                .attachKeyFrame()
                .placeNearTarget()
                .pointAt(util.vector().blockSurface(dispenser, Direction.UP));
        scene.idle(70);
    }

    // --- Support Block: invisible full cube until the item is held ---

    public static void supportBlock(final SceneBuilder scene, final SceneBuildingUtil util) {
        scene.title("support_block", "The Support Block");
        scene.configureBasePlate(0, 0, 5);
        scene.showBasePlate();
        scene.idle(5);
        final BlockPos block = util.grid().at(2, 1, 2);
        scene.world().showSection(util.select().position(2, 1, 2), Direction.DOWN);
        scene.idle(10);

        // A white outline keyed "ghost" marks the block while it is described as invisible. A
        // green one keyed "held" follows once the item is in hand.
        scene.overlay().showOutline(PonderPalette.WHITE, "ghost", util.select().position(2, 1, 2), 80);
        scene.overlay().showText(75)
                .text("The Support Block is a full cube that stays invisible and has no hitbox until you hold the item.")
                .attachKeyFrame()
                .placeNearTarget()
                .pointAt(util.vector().blockSurface(block, Direction.UP));
        scene.idle(75);

        scene.overlay().showControls(util.vector().blockSurface(block, Direction.UP), Pointing.DOWN, 40)
                .rightClick()
                .withItem(new ItemStack(CFItems.SUPPORT_BLOCK.get()));
        scene.idle(8);
        scene.overlay().showOutline(PonderPalette.GREEN, "held", util.select().position(2, 1, 2), 70);
        scene.overlay().showText(80)
                .text("It does not create a sublevel. Place it in the world or on a cart. Hold the item to see and break it.")
                .attachKeyFrame()
                .colored(PonderPalette.GREEN)
                .placeNearTarget()
                .pointAt(util.vector().blockSurface(block, Direction.UP));
        scene.idle(80);
    }

    // --- Support Rivet: yellow and see-through while held ---

    public static void supportRivet(final SceneBuilder scene, final SceneBuildingUtil util) {
        scene.title("support_rivet", "The Support Rivet");
        scene.configureBasePlate(0, 0, 5);
        scene.showBasePlate();
        scene.idle(5);
        final BlockPos block = util.grid().at(2, 1, 2);
        scene.world().showSection(util.select().position(2, 1, 2), Direction.DOWN);
        scene.idle(10);

        // A white outline over the plate block for 80 ticks, overlapping the placement click and
        // the first caption.
        scene.overlay().showOutline(PonderPalette.WHITE, "plate", util.select().position(2, 1, 2), 80);
        scene.overlay().showControls(util.vector().blockSurface(block, Direction.UP), Pointing.DOWN, 40)
                .rightClick()
                .withItem(new ItemStack(CFItems.SUPPORT_RIVET.get()));
        scene.idle(8);
        scene.overlay().showText(75)
                .text("The Support Rivet locks a sublevel like a normal rivet, but stays invisible with no hitbox until you hold the item.")
                .attachKeyFrame()
                .placeNearTarget()
                .pointAt(util.vector().blockSurface(block, Direction.UP));
        scene.idle(75);

        scene.overlay().showControls(util.vector().blockSurface(block, Direction.UP), Pointing.DOWN, 40)
                .rightClick()
                .withItem(new ItemStack(CFItems.SUPPORT_RIVET.get()));
        scene.idle(8);
        // A green "held" outline for 70 ticks marks the rivet as seen while the item is held.
        scene.overlay().showOutline(PonderPalette.GREEN, "held", util.select().position(2, 1, 2), 70);
        scene.overlay().showText(80)
                .text("Yellow and slightly see-through when held. Place it on a face or a Support Block.")
                .attachKeyFrame()
                .colored(PonderPalette.GREEN)
                .placeNearTarget()
                .pointAt(util.vector().blockSurface(block, Direction.UP));
        scene.idle(80);
    }

    // --- Cart Support Tool ---

    public static void cartSupportTool(final SceneBuilder scene, final SceneBuildingUtil util) {
        scene.title("cart_support_tool", "The Cart Support Tool");
        scene.configureBasePlate(0, 0, 5);
        scene.showBasePlate();
        scene.idle(5);
        final BlockPos cartPos = util.grid().at(2, 1, 2);
        scene.world().showSection(util.select().position(2, 1, 2), Direction.DOWN);
        scene.idle(10);

        scene.overlay().showText(70)
                .text("The Cart Support Tool stores a support-rivet preset and applies it to coaster carts.")
                .attachKeyFrame()
                .placeNearTarget()
                .pointAt(util.vector().blockSurface(cartPos, Direction.UP));
        scene.idle(70);

        // Two identical right-clicks with the tool, 14 ticks apart, stand for the copy and then
        // the paste the caption describes; a success flash falls between them.
        scene.overlay().showControls(util.vector().blockSurface(cartPos, Direction.UP), Pointing.DOWN, 35)
                .rightClick()
                .withItem(new ItemStack(CFItems.CART_SUPPORT_TOOL.get()));
        scene.idle(14);
        scene.effects().indicateSuccess(cartPos);
        scene.overlay().showControls(util.vector().blockSurface(cartPos, Direction.UP), Pointing.DOWN, 35)
                .rightClick()
                .withItem(new ItemStack(CFItems.CART_SUPPORT_TOOL.get()));
        scene.idle(8);
        scene.overlay().showText(85)
                .text("Alt-right-click a cart to copy its offset, facing and rotation. Right-click pastes; if the cart has no rivet yet, one is placed from your inventory.")
                .attachKeyFrame()
                .colored(PonderPalette.BLUE)
                .placeNearTarget()
                .pointAt(util.vector().blockSurface(cartPos, Direction.UP));
        scene.idle(85);

        // A sneaking click with the tool, followed by a green outline over the cart block for the
        // editor caption.
        scene.overlay().showControls(util.vector().blockSurface(cartPos, Direction.UP), Pointing.DOWN, 40)
                .rightClick()
                .whileSneaking()
                .withItem(new ItemStack(CFItems.CART_SUPPORT_TOOL.get()));
        scene.idle(8);
        scene.overlay().showOutline(PonderPalette.GREEN, "editor", util.select().position(2, 1, 2), 60);
        scene.overlay().showText(80)
                .text("Shift-right-click opens a 3D editor of the whole cart sublevel.")
                .attachKeyFrame()
                .placeNearTarget()
                .pointAt(util.vector().blockSurface(cartPos, Direction.UP));
        scene.idle(80);
    }


    // --- Track Override (offhand tool) ---

    public static void trackOverride(final SceneBuilder scene, final SceneBuildingUtil util) {
        final CreateSceneBuilder cs = new CreateSceneBuilder(scene);
        scene.title("track_override", "Track Override");
        scene.configureBasePlate(0, 0, 15);
        cs.scaleSceneView(0.7f);
        cs.setSceneOffsetY(-1.0f);
        scene.showBasePlate();

        scene.idle(5);
        scene.world().showSection(util.select().fromTo(3, 1, 7, 11, 2, 7), Direction.DOWN);
        scene.idle(10);
        final BlockPos trackPos = util.grid().at(7, 1, 7);

        // The first hint holds the override item; the second, 10 ticks later, holds the wrench.
        // Together they show the two items the caption pairs in offhand and main hand.
        scene.overlay().showControls(util.vector().blockSurface(trackPos, Direction.UP), Pointing.DOWN, 40)
                .rightClick().withItem(new ItemStack(CFItems.TRACK_OVERRIDE.get()));
        scene.idle(10);

        scene.overlay().showControls(util.vector().blockSurface(trackPos, Direction.UP), Pointing.DOWN, 40)
                .rightClick().withItem(AllItems.WRENCH.asStack());
        scene.idle(8);
        // A green outline over the whole row lasts 80 ticks, covering the limits caption.
        outlineTrack(scene, util, "limits", 3, 11, PonderPalette.GREEN, 80);
        scene.overlay().showText(80)
                .text("Hold Track Override in the offhand with coaster track or a wrench in the main hand to skip placement and edit limits.")
                .attachKeyFrame()
                .placeNearTarget()
                .pointAt(util.vector().blockSurface(trackPos, Direction.UP));
        scene.idle(80);

        // A red outline of the full track box, keyed "keep", frames the same area as outlineTrack
        // with x 3 to 11.
        scene.overlay().showOutline(PonderPalette.RED, "keep", util.select().fromTo(3, 1, 7, 11, 2, 7), 70);
        scene.overlay().showText(80)
                .text("The curve must still meet anchors. Lift stays 0.25–2.5. Bank can roll past 90°. A curve cannot cross two sublevels.")
                .attachKeyFrame()
                .colored(PonderPalette.RED)
                .placeNearTarget()
                .pointAt(util.vector().blockSurface(trackPos, Direction.UP));
        scene.idle(80);
    }

    private static void splash(final SceneBuilder scene, final SceneBuildingUtil util, final BlockPos pos) {
        // The burst is raised 0.35 above the block centre so it starts near the top of the cart
        // layer rather than inside it.
        final Vec3 at = util.vector().centerOf(pos).add(0, 0.35, 0);
        // Splash particles (2.4 per cycle, 14 cycles) are layered with lighter fishing particles
        // (1.6, 10). Both drift +x, the direction every cart drive and raft move in this class
        // takes, with a small rise.
        scene.effects().emitParticles(at,
                scene.effects().simpleParticleEmitter(ParticleTypes.SPLASH, new Vec3(0.22, 0.1, 0)), 2.4f, 14);
        scene.effects().emitParticles(at,
                scene.effects().simpleParticleEmitter(ParticleTypes.FISHING, new Vec3(0.16, 0.06, 0)), 1.6f, 10);
    }
}
