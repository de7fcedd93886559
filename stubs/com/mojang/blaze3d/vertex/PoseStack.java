/*
 * Keeps only summed translations, unlike the game's stack of pose matrices.
 */
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

import net.minecraft.world.phys.Vec3;

/** Stand-in for the game's pose stack; only translations are needed here. */
public final class PoseStack {
    private final Deque<Vec3> poses = new ArrayDeque<>();

    public PoseStack() {
        poses.push(Vec3.ZERO);
    }

    public void pushPose() {
        poses.push(poses.peek());
    }

    public void popPose() {
        poses.pop();
    }

    public void translate(double x, double y, double z) {
        poses.push(poses.pop().add(new Vec3(x, y, z)));
    }

    public Vec3 translation() {
        return poses.peek();
    }
}
