/*
 * Holds no members, and its private constructor stops it from being instantiated.
 */
package dev.garbetra.coasterfins.client;

public final class AnchorStrengthClient {
    private AnchorStrengthClient() {
    }
}
