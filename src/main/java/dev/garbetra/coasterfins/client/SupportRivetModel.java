package dev.garbetra.coasterfins.client;

import dev.garbetra.coasterfins.block.SupportBlock;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.model.BakedModel;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.neoforge.client.model.BakedModelWrapper;

/**
 * Wraps each simulatedcoasters rivet model and draws it as the original does. The gold plate of a
 * support rivet is drawn separately by {@link SupportRivetRenderer}, only while {@link #revealed()}.
 */
@OnlyIn(Dist.CLIENT)
public final class SupportRivetModel extends BakedModelWrapper<BakedModel> {

    public SupportRivetModel(BakedModel original) {
        super(original);
    }

    /**
     * {@code true} while the local player holds a support item in either hand (a support block, a
     * support rivet or a plain rivet), the same rule that makes support blocks selectable.
     */
    public static boolean revealed() {
        // revealedTo answers false while no player exists.
        return SupportBlock.revealedTo(Minecraft.getInstance().player);
    }
}
