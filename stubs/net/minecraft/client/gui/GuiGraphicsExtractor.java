package net.minecraft.client.gui;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

/**
 * Stand-in for the game's GUI drawing: instead of drawing, it records each text and item icon in
 * order and each texture or sprite once, leaving out what falls wholly outside the scissor.
 * Fills and tooltips are not recorded.
 */
public final class GuiGraphicsExtractor {
    private final List<String> drawn = new ArrayList<>();
    private final Set<Identifier> textures = new LinkedHashSet<>();
    private final Deque<int[]> scissors = new ArrayDeque<>();

    public List<String> drawn() {
        return drawn;
    }

    public Set<Identifier> textures() {
        return textures;
    }

    public void text(Font font, Component text, int x, int y, int color) {
        if (visible(x, y, font.width(text), font.lineHeight)) {
            drawn.add(text.getString());
        }
    }

    public void centeredText(Font font, Component text, int x, int y, int color) {
        text(font, text, x - font.width(text) / 2, y, color);
    }

    public void item(ItemStack stack, int x, int y) {
        if (!stack.isEmpty() && visible(x, y, 16, 16)) {
            drawn.add("[item " + BuiltInRegistries.ITEM.getKey(stack.getItem()) + " x" + stack.getCount() + "]");
        }
    }

    /** The count is recorded with the icon. */
    public void itemDecorations(Font font, ItemStack stack, int x, int y) {
    }

    public void blitSprite(RenderPipeline pipeline, Identifier sprite, int x, int y, int width, int height) {
        if (visible(x, y, width, height)) {
            textures.add(sprite);
        }
    }

    /**
     * The u, v, region and texture sizes are ignored, so only the texture id and on-screen bounds
     * are recorded, whereas the game draws that region of the texture.
     */
    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int width, int height,
            int regionWidth, int regionHeight, int textureWidth, int textureHeight) {
        blitSprite(pipeline, texture, x, y, width, height);
    }

    public void fill(int left, int top, int right, int bottom, int color) {
    }

    /**
     * Records nothing, where the game draws the rectangle's border.
     */
    public void outline(int x, int y, int width, int height, int color) {
    }

    public void setTooltipForNextFrame(Font font, ItemStack stack, int mouseX, int mouseY) {
    }

    public void setTooltipForNextFrame(Font font, List<Component> lines, Optional<?> image, int mouseX, int mouseY) {
    }

    /** Nested scissors clip to what they share, as in the game. */
    public void enableScissor(int left, int top, int right, int bottom) {
        int[] outer = scissors.peek();
        scissors.push(outer == null ? new int[] {left, top, right, bottom} : new int[] {
                Math.max(left, outer[0]), Math.max(top, outer[1]), Math.min(right, outer[2]), Math.min(bottom, outer[3])});
    }

    public void disableScissor() {
        if (scissors.pop() == null) {
            throw new IllegalStateException("Scissor stack underflow");
        }
    }

    private boolean visible(int x, int y, int width, int height) {
        int[] area = scissors.peek();
        return area == null || x < area[2] && x + width > area[0] && y < area[3] && y + height > area[1];
    }
}
