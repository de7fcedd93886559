package com.mojang.blaze3d.pipeline;

/** Stand-in for a render pipeline; only its name is kept, since nothing is rendered here. */
public record RenderPipeline(String name) {
}
