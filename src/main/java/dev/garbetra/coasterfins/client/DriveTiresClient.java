/*
 * Holds no members beyond a private constructor that blocks instances.
 */
package dev.garbetra.coasterfins.client;

public final class DriveTiresClient {
    private DriveTiresClient() {}
}
