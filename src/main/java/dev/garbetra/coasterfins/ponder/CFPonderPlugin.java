/*
 * Registers Ponder tutorial scenes for this mod's items and blocks, and for three blocks from the
 * coaster library. Each addStoryBoard call ties an item or block id to a schematic name and a
 * scene method in CFPonderScenes. Registering the same id again adds a further scene for that id,
 * which is how several ids here end up with two scenes. Schematic names are shared freely, so one
 * structure backs many scenes.
 */
package dev.garbetra.coasterfins.ponder;

import dev.garbetra.coasterfins.CoasterFins;
import dev.silvergold.simulatedcoasters.SimulatedCoasters;

import net.createmod.ponder.api.registration.PonderPlugin;
import net.createmod.ponder.api.registration.PonderSceneRegistrationHelper;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.DyeColor;

public class CFPonderPlugin implements PonderPlugin {

	@Override
	public String getModId() {
		return "coasterfins";
	}

	@Override
	public void registerScenes(PonderSceneRegistrationHelper<ResourceLocation> helper) {
		helper.addStoryBoard(CoasterFins.id("launch_creator"),
			"launch_creator", CFPonderScenes::launchCreator);

		helper.addStoryBoard(CoasterFins.id("launch_creator"),
			"launch_creator", CFPonderScenes::launchCreatorMenu);

		helper.addStoryBoard(CoasterFins.id("coaster_sensor"),
			"coaster_sensor", CFPonderScenes::coasterSensor);

		helper.addStoryBoard(CoasterFins.id("coaster_sensor"),
			"coaster_sensor", CFPonderScenes::sensorWeight);

		helper.addStoryBoard(CoasterFins.id("linked_swivel_bearing"),
			"linked_swivel_bearing", CFPonderScenes::linkedSwivelBearing);

		helper.addStoryBoard(CoasterFins.id("station"),
			"station", CFPonderScenes::station);

		helper.addStoryBoard(CoasterFins.id("station"),
			"station", CFPonderScenes::stationDispatch);

		helper.addStoryBoard(CoasterFins.id("fog_machine"),
			"fog_machine", CFPonderScenes::fogMachine);

		helper.addStoryBoard(CoasterFins.id("drink_dispenser"),
			"drink_dispenser", CFPonderScenes::drinkDispenser);

		// The drink cup reuses the dispenser's schematic and scene, so both items open the same
		// tutorial.
		helper.addStoryBoard(CoasterFins.id("drink_cup"),
			"drink_dispenser", CFPonderScenes::drinkDispenser);

		helper.addStoryBoard(CoasterFins.id("support_block"),
			"support_block", CFPonderScenes::supportBlock);

		// The rivet scene is built on the support block schematic and has no structure of its own.
		helper.addStoryBoard(CoasterFins.id("support_rivet"),
			"support_block", CFPonderScenes::supportRivet);

		// The cart support tool scene starts from the toutatis_cart schematic.
		helper.addStoryBoard(CoasterFins.id("cart_support_tool"),
			"toutatis_cart", CFPonderScenes::cartSupportTool);

		helper.addStoryBoard(CoasterFins.id("track_smoother"),
			"track_smoother", CFPonderScenes::trackSmoother);

		helper.addStoryBoard(CoasterFins.id("track_override"),
			"track_smoother", CFPonderScenes::trackOverride);

		helper.addStoryBoard(CoasterFins.id("toutatis_cart"),
			"toutatis_cart", CFPonderScenes::toutatisCart);

		// cartPainter is attached to every cart id and to cart_painter itself, each time on a cart
		// schematic, so the painter scene shows up under every cart.
		helper.addStoryBoard(CoasterFins.id("toutatis_cart"),
			"toutatis_cart", CFPonderScenes::cartPainter);

		helper.addStoryBoard(CoasterFins.id("toutatis_front"),
			"toutatis_front", CFPonderScenes::toutatisFront);

		helper.addStoryBoard(CoasterFins.id("toutatis_front"),
			"toutatis_front", CFPonderScenes::cartPainter);

		helper.addStoryBoard(CoasterFins.id("bm_inverted_cart"),
			"bm_inverted_cart", CFPonderScenes::bmInvertedCart);

		helper.addStoryBoard(CoasterFins.id("bm_inverted_cart"),
			"bm_inverted_cart", CFPonderScenes::cartPainter);

		helper.addStoryBoard(CoasterFins.id("cart_painter"),
			"toutatis_front", CFPonderScenes::cartPainter);

		// These ids come from the coaster library's registry objects, so its track, anchor point
		// and cart gain scenes that are defined here.
		helper.addStoryBoard(SimulatedCoasters.COASTER_TRACK.getId(),
			"track_smoother", CFPonderScenes::looseChain);

		helper.addStoryBoard(SimulatedCoasters.COASTER_ANCHORPOINT.getId(),
			"track_smoother", CFPonderScenes::looseChain);

		helper.addStoryBoard(SimulatedCoasters.COASTER_TRACK.getId(),
			"water_splash", CFPonderScenes::waterSplash);

		helper.addStoryBoard(SimulatedCoasters.COASTER_CART.getId(),
			"water_splash", CFPonderScenes::waterSplash);

		// Every current and lift tool gets the same two water_current scenes, so adding an id to
		// this array is enough to give a new tool both.
		ResourceLocation[] currentItems = {
			CoasterFins.id("current_marker"),
			CoasterFins.id("current_path"),
			CoasterFins.id("current_heading"),
			CoasterFins.id("current_tilt"),
			CoasterFins.id("current_buoyancy"),
			CoasterFins.id("lift_marker"),
			CoasterFins.id("lift_path")
		};
		for (ResourceLocation id : currentItems) {
			helper.addStoryBoard(id, "water_current", CFPonderScenes::waterCurrent);
			helper.addStoryBoard(id, "water_current", CFPonderScenes::waterCurrentTools);
		}

		// The restraint selector uses the red seat's schematic. The colour loop below registers
		// the same restraint scene again under each seat.
		helper.addStoryBoard(CoasterFins.id("restraint_selector"),
			"coaster_seat/red", CFPonderScenes::coasterSeatRestraints);

		// Builds one seat id per dye colour. For example, red gives the id red_coaster_seat with
		// schematic coaster_seat/red. Each colour's seat gets both the basic scene and the
		// restraints scene.
		for (DyeColor color : DyeColor.values()) {
			helper.addStoryBoard(CoasterFins.id(color.getName() + "_coaster_seat"),
				"coaster_seat/" + color.getName(), CFPonderScenes::coasterSeat);
			helper.addStoryBoard(CoasterFins.id(color.getName() + "_coaster_seat"),
				"coaster_seat/" + color.getName(), CFPonderScenes::coasterSeatRestraints);
		}
	}
}
