/*
 * Holds no state or behaviour and cannot be instantiated from outside.
 */
package dev.garbetra.coasterfins.client;

public final class FlywheelLaunchClient {
    private FlywheelLaunchClient() { }
}
