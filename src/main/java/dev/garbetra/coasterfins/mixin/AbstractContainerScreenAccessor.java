package dev.garbetra.coasterfins.mixin;

import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Exposes the protected leftPos/topPos of AbstractContainerScreen so custom
 * container widgets can position themselves relative to the GUI.
 */
@Mixin(AbstractContainerScreen.class)
public interface AbstractContainerScreenAccessor {

	/**
	 * The coasterfins$ prefix keeps these methods apart from other accessors merged into the same
	 * screen class.
	 */
	@Accessor("leftPos")
	int coasterfins$leftPos();

	@Accessor("topPos")
	int coasterfins$topPos();
}
