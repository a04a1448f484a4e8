/*
 * Finds the mod container's config whose spec is CoasterFinsConfig.SPEC and checks that it is a
 * SERVER config. It then copies every spec value into a sorted map and compares that map with the
 * expected defaults, so any added, renamed or changed key fails.
 */
package dev.garbetra.coasterfins.config;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Map;
import java.util.TreeMap;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.loading.StandInLauncher;
import org.junit.jupiter.api.Test;

/** The server config is registered and, once loaded, answers its defaults under the documented keys. */
class CoasterFinsConfigTest {

    @Test
    void serverConfigRegisteredWithItsDefaults() {
        // orElseThrow fails the test when no config with this spec is registered.
        ModConfig config = StandInLauncher.container().getConfigs().stream()
                .filter(c -> c.getSpec() == CoasterFinsConfig.SPEC).findFirst().orElseThrow();
        assertEquals(ModConfig.Type.SERVER, config.getType());
        Map<String, Object> values = new TreeMap<>();
        // A TreeMap keeps the keys sorted, so a mismatch prints in key order.
        CoasterFinsConfig.SPEC.getValues().forEach((k, v) -> values.put(k, v.get()));
        assertEquals(new TreeMap<>(Map.of("massPlacement.enabled", true, "massPlacement.maxChainLength", 256,
                "massPlacement.cooldownTicks", 5, "forceSpan.accel", 60.0, "forceSpan.maxSpeed", 0.0,
                "trackSnap.keepEngagedRadius", 6.0)), values);
        // The typed field reads the same value as the flat key trackSnap.keepEngagedRadius.
        assertEquals(6.0, CoasterFinsConfig.INSTANCE.keepEngagedRadius.get());
    }
}
