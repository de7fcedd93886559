package net.minecraft.client.renderer.state;

import net.minecraft.world.phys.Vec3;

/** Stand-in for the camera's state in a frame. */
public class CameraRenderState {
    public Vec3 pos = Vec3.ZERO;
}
