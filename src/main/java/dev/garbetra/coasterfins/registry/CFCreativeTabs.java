/*
 * Registers one creative tab, "main", whose icon is the launch creator item and whose contents are
 * whatever items CFTabSections.forEachItem visits, added in that order. register(modBus) attaches
 * the register to the mod bus.
 */
package dev.garbetra.coasterfins.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class CFCreativeTabs {
    public static final DeferredRegister<CreativeModeTab> TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "coasterfins");

    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> MAIN = TABS.register("main",
            () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.coasterfins.main"))
                    .icon(() -> CFItems.LAUNCH_CREATOR.get().getDefaultInstance())
                    .displayItems((parameters, output) -> CFTabSections.forEachItem(output::accept))
                    .build());

    private CFCreativeTabs() {
    }

    public static void register(IEventBus modBus) {
        TABS.register(modBus);
    }
}
