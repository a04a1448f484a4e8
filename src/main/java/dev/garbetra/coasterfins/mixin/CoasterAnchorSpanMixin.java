package dev.garbetra.coasterfins.mixin;

import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;
import com.simibubi.create.foundation.blockEntity.behaviour.scrollValue.ScrollValueBehaviour;

import dev.garbetra.coasterfins.behaviour.AnchorSpanBehaviour;
import dev.garbetra.coasterfins.behaviour.AnchorStrengthSlot;
import dev.garbetra.coasterfins.behaviour.DriveTiresBehaviour;
import dev.garbetra.coasterfins.behaviour.FlywheelLaunchBehaviour;
import dev.garbetra.coasterfins.behaviour.HydraulicLaunchBehaviour;
import dev.silvergold.simulatedcoasters.track.anchor.CoasterAnchorpointBlockEntity;

import java.util.List;

import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Adds the anchor-span control via {@link AnchorSpanBehaviour}, a strength
 * scroller which is only active while a span is set, and the launch and
 * drive-tire behaviours.
 */
@Mixin(value = CoasterAnchorpointBlockEntity.class, remap = false)
public class CoasterAnchorSpanMixin {

	/**
	 * TAIL adds these after the anchor's own behaviours.
	 */
	@Inject(method = "addBehaviours", at = @At("TAIL"), remap = false)
	private void coasterfins$addSpanControl(List<BlockEntityBehaviour> behaviours, CallbackInfo ci) {
		// The double cast is needed because the mixin class is no subtype of the target at compile
		// time.
		SmartBlockEntity be = (SmartBlockEntity) (Object) this;
		
		AnchorSpanBehaviour control = new AnchorSpanBehaviour(be);

		// 1–100 strength, default 50; onlyActiveWhen hides it until a span is set.
		final ScrollValueBehaviour strength = new ScrollValueBehaviour(
				Component.translatable("coasterfins.strength.label"), be, new AnchorStrengthSlot());

		strength.between(1, 100);
		strength.value = 50;
		strength.onlyActiveWhen(control::hasSpan);

		// The control receives the scroller before both join the list, and the scroller's
		// visibility in turn depends on the control.
		control.setStrength(strength);
		behaviours.add(control);
		behaviours.add(strength);

		// Hydraulic launch mode.
		HydraulicLaunchBehaviour hydraulic = new HydraulicLaunchBehaviour(be);
		// Every anchor receives all three launch and drive behaviours, whatever its mode.
		behaviours.add(hydraulic);

		// Flywheel launch mode.
		FlywheelLaunchBehaviour flywheel = new FlywheelLaunchBehaviour(be);
		behaviours.add(flywheel);

		// Drive tires.
		DriveTiresBehaviour driveTires = new DriveTiresBehaviour(be);
		behaviours.add(driveTires);
	}
}
