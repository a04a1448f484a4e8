// Stand-in for net.minecraft.world.entity.Pose (Minecraft): plain, written from the mod's calls.
package net.minecraft.world.entity;

public enum Pose { STANDING, CROUCHING }
