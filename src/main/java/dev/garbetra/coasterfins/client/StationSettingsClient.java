/*
 * A final class with only a private constructor, so it cannot be instantiated.
 */
package dev.garbetra.coasterfins.client;

public final class StationSettingsClient {
    private StationSettingsClient() {}
}
