// Stand-in for net.neoforged.fml.loading.FMLEnvironment (NeoForge FML): plain, written from the mod's calls.
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public class FMLEnvironment {
    /** One JVM plays client and server, so CLIENT (system property fml.dist=DEDICATED_SERVER overrides). */
    public static final Dist dist = Dist.valueOf(System.getProperty("fml.dist", "CLIENT"));
}
