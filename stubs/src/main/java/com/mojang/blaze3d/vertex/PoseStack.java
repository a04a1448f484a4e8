// Stand-in for com.mojang.blaze3d.vertex.PoseStack (Mojang Blaze3D): plain, written from the mod's calls.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;
import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

/** A stack of (position matrix, normal matrix) poses, with real joml math. */
public class PoseStack {
    private final Deque<Pose> stack = new ArrayDeque<>();

    public PoseStack() { stack.add(new Pose(new Matrix4f(), new Matrix3f())); }

    public void translate(double x, double y, double z) { translate((float) x, (float) y, (float) z); }
    public void translate(float x, float y, float z) { last().pose.translate(x, y, z); }
    public void scale(float x, float y, float z) {
        Pose p = last();
        p.pose.scale(x, y, z);
        if (x == y && y == z) { if (x < 0) p.normal.scale(-1); return; }
        float ix = 1 / x, iy = 1 / y, iz = 1 / z, n = (float) Math.cbrt(ix * iy * iz);
        p.normal.scale(n * ix, n * iy, n * iz);
    }
    public void mulPose(Quaternionf q) { Pose p = last(); p.pose.rotate(q); p.normal.rotate(q); }
    public void rotateAround(Quaternionf q, float x, float y, float z) { Pose p = last(); p.pose.rotateAround(q, x, y, z); p.normal.rotate(q); }
    public void pushPose() { Pose p = last(); stack.addLast(new Pose(new Matrix4f(p.pose), new Matrix3f(p.normal))); }
    public void popPose() {
        // This stub throws once only the bottom pose is left, while the game's PoseStack removes
        // it without a check and leaves last() to fail on the empty stack.
        if (stack.size() <= 1) throw new IllegalStateException("Pose stack underflow");
        stack.removeLast();
    }
    public Pose last() { return stack.getLast(); }

    public static final class Pose {
        final Matrix4f pose;
        final Matrix3f normal;

        Pose(Matrix4f pose, Matrix3f normal) { this.pose = pose; this.normal = normal; }
        public Matrix4f pose() { return pose; }
        public Matrix3f normal() { return normal; }
    }
}
