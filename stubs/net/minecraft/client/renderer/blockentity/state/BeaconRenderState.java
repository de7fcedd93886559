package net.minecraft.client.renderer.blockentity.state;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for what a frame draws of a beacon: its beam sections, each a colour and a height. */
public class BeaconRenderState extends BlockEntityRenderState {
    public float animationTime;
    public float beamRadiusScale;
    public List<Section> sections = new ArrayList<>();

    public record Section(int color, int height) {
    }
}
