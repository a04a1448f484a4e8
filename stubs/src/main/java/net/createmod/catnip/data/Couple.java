// Stand-in for net.createmod.catnip.data.Couple (Catnip): plain, written from the mod's calls.
package net.createmod.catnip.data;

import java.util.Objects;

/** An ordered pair of two values of one type; equal by both values (used as a map key). */
public final class Couple<T> {
    private final T first;
    private final T second;

    private Couple(T first, T second) {
        this.first = first;
        this.second = second;
    }

    public static <T> Couple<T> create(T first, T second) { return new Couple<>(first, second); }

    public T getFirst() { return first; }

    public T getSecond() { return second; }

    public T get(boolean first) { return first ? this.first : this.second; }

    @Override
    public boolean equals(Object o) {
        return o instanceof Couple<?> c && Objects.equals(first, c.first) && Objects.equals(second, c.second);
    }

    @Override
    public int hashCode() { return Objects.hash(first, second); }

    @Override
    public String toString() { return "(" + first + ", " + second + ")"; }
}
