/*
 * Non-instantiable holder with no members besides its private constructor.
 */
package dev.garbetra.coasterfins.client;

public final class HydraulicLaunchClient {
    private HydraulicLaunchClient() {
    }
}
