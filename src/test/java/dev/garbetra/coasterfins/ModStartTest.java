/*
 * Boots the mod through StandInLauncher, then checks that each deferred register has a fixed
 * number of entries and that every entry resolves to the very same object in the matching built-in
 * registry, so an added or dropped registration changes a count and fails. It then lists the
 * compiled network package on disk, loads each class whose file name ends in Payload.class, reads
 * its static TYPE and checks that the payload registrar holds that id, expecting 31 such classes.
 */
package dev.garbetra.coasterfins;

import static org.junit.jupiter.api.Assertions.*;

import dev.garbetra.coasterfins.registry.CFBlockEntities;
import dev.garbetra.coasterfins.registry.CFBlocks;
import dev.garbetra.coasterfins.registry.CFItems;
import dev.garbetra.coasterfins.registry.CFMenus;
import java.io.File;
import java.util.Map;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.fml.loading.StandInLauncher;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.neoforged.neoforge.registries.DeferredRegister;
import org.junit.jupiter.api.Test;

/** The mod starts in the stand-in host and its registries hold everything the code registers. */
class ModStartTest {

    @Test
    void registriesHoldEverythingTheModRegisters() throws Exception {
        // Booting comes first; every assert below reads the registries or the payload registrar it
        // fills.
        StandInLauncher.boot();
        assertHolds(CFBlocks.BLOCKS, BuiltInRegistries.BLOCK, 26);
        assertHolds(CFItems.ITEMS, BuiltInRegistries.ITEM, 41);
        assertHolds(CFBlockEntities.BLOCK_ENTITIES, BuiltInRegistries.BLOCK_ENTITY_TYPE, 10);
        assertHolds(CFMenus.MENUS, BuiltInRegistries.MENU, 2);
        // isValid asks whether the station block entity type accepts the station block's state,
        // tying the two registrations together.
        assertTrue(CFBlockEntities.STATION.get().isValid(CFBlocks.STATION.get().defaultBlockState()));

        // Every payload class of network/ is registered under its TYPE.
        Map<?, ?> payloads = PayloadRegistrar.registered();
        // The folder is found from where the mod class was loaded, then descended into the network
        // package, so this relies on the classes being loaded from a directory.
        File dir = new File(new File(CoasterFins.class.getProtectionDomain().getCodeSource().getLocation().toURI()),
                "dev/garbetra/coasterfins/network");
        int count = 0;
        for (String name : dir.list()) {
            if (!name.endsWith("Payload.class")) continue;
            Class<?> c = Class.forName("dev.garbetra.coasterfins.network." + name.replace(".class", ""));
            // get(null) reads a static field; a Payload class with no public TYPE field makes
            // getField throw and fails the test.
            CustomPacketPayload.Type<?> type = (CustomPacketPayload.Type<?>) c.getField("TYPE").get(null);
            assertTrue(payloads.containsKey(type.id()), name);
            count++;
        }
        assertEquals(31, count);
    }

    /**
     * assertSame compares by identity, so an equal but different object in the registry fails; the
     * entry's id is the failure message.
     */
    private static <T> void assertHolds(DeferredRegister<T> register, Registry<? super T> registry, int expected) {
        assertEquals(expected, register.getEntries().size());
        register.getEntries().forEach(h -> assertSame(h.get(), registry.get(h.getId()), h.getId().toString()));
    }
}
