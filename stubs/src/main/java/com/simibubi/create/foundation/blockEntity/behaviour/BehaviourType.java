// Stand-in for com.simibubi.create.foundation.blockEntity.behaviour.BehaviourType (Create): plain, written from the mod's calls.
package com.simibubi.create.foundation.blockEntity.behaviour;

/** Identity key of a behaviour kind inside a SmartBlockEntity. */
public class BehaviourType<T extends BlockEntityBehaviour> {
    public BehaviourType() {}
}
