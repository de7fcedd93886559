package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.phys.Vec3;

/** Stand-in for the collector of a frame's world drawing; it keeps the beacon beams submitted. */
public final class SubmitNodeCollector {
    private final List<Beam> beams = new ArrayList<>();

    public List<Beam> beams() {
        return beams;
    }

    /** A beam from a camera-relative origin, height blocks up. */
    public record Beam(Vec3 origin, int height) {
    }
}
