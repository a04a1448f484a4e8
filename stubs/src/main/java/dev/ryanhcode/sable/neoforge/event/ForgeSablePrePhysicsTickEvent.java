// Stand-in for dev.ryanhcode.sable.neoforge.event.ForgeSablePrePhysicsTickEvent (Sable): plain, written from the mod's calls.
package dev.ryanhcode.sable.neoforge.event;

import dev.ryanhcode.sable.sublevel.system.SubLevelPhysicsSystem;
import net.neoforged.bus.api.Event;

/** Posted on NeoForge.EVENT_BUS before each physics step of a level. */
public class ForgeSablePrePhysicsTickEvent extends Event {
    private final SubLevelPhysicsSystem physicsSystem;
    private final double timeStep;

    public ForgeSablePrePhysicsTickEvent(SubLevelPhysicsSystem physicsSystem, double timeStep) {
        this.physicsSystem = physicsSystem;
        this.timeStep = timeStep;
    }

    public SubLevelPhysicsSystem getPhysicsSystem() { return physicsSystem; }

    public double getTimeStep() { return timeStep; }
}
