/*
 * Client screen that shows one storage scan, first as a loading message and then as either an
 * error or a scrollable list of container cards with item icons and a locate button each. The
 * owner supplies data through showResult or showError and may enable the config button through
 * setConfigAccess. Each frame, extractRenderState recomputes panel size, header button positions,
 * body bounds and column count from the window size, and renderResults then builds each card's
 * contents and totals contentHeight. mouseScrolled reuses those last-frame values to clamp
 * scrollOffset, and removing the screen reports requestId to onCancel.
 */
package com.ixvebex.storagescanner.client;

import com.ixvebex.storagescanner.scan.BlockPosition;
import com.ixvebex.storagescanner.scan.ContainerResult;
import com.ixvebex.storagescanner.scan.LocateEffectType;
import com.ixvebex.storagescanner.scan.ResourceId;
import com.ixvebex.storagescanner.scan.ScanLimits;
import com.ixvebex.storagescanner.scan.ScanResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.IntConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public final class StorageScannerScreen extends Screen {
    /**
     * Pixel pitch between item icons in both directions. It is also the size of the hover box and
     * the distance one wheel notch scrolls.
     */
    private static final int SLOT_STEP = 20;
    private static final int SLOT_ICON_SIZE = 16;
    private static final int CARD_HORIZONTAL_MARGIN = 18;
    private static final int CARD_RIGHT_MARGIN = 22;
    private static final int CARD_CONTENT_PADDING = 8;
    private static final int HEADER_HEIGHT = 22;
    private static final int ROW_GAP = 4;
    private static final int LOCATE_BUTTON_SIZE = 18;
    private static final int LOCATE_BUTTON_RIGHT_MARGIN = 4;
    private static final int CONFIG_BUTTON_WIDTH = 52;
    private static final int CONFIG_BUTTON_HEIGHT = 20;
    private static final int GROUPING_BUTTON_WIDTH = 92;
    private static final int GROUPING_BUTTON_HEIGHT = 20;
    private static final int BACKGROUND_BUTTON_WIDTH = 92;
    private static final int BACKGROUND_BUTTON_HEIGHT = 20;
    private static final int HEADER_BUTTON_GAP = 4;
    /**
     * Nine-slice layout of the advancement window: a 252x140 region of a 256x256 texture with
     * 9-pixel side borders, a 17-pixel top border and a 4-pixel bottom border.
     */
    private static final int WINDOW_TEXTURE_SIZE = 256;
    private static final int WINDOW_SOURCE_WIDTH = 252;
    private static final int WINDOW_SOURCE_HEIGHT = 140;
    private static final int WINDOW_FRAME_HORIZONTAL_BORDER = 9;
    private static final int WINDOW_FRAME_TOP_BORDER = 17;
    private static final int WINDOW_FRAME_BOTTOM_BORDER = 4;
    /**
     * Each 16x16 concrete powder texture is stretched into a 32x32 on-screen tile.
     */
    private static final int BACKGROUND_TILE_SIZE = 32;
    private static final int BACKGROUND_TEXTURE_SIZE = 16;
    private static final int CONFIG_BUTTON_RIGHT_MARGIN = 12;

    private static final Identifier ADVANCEMENTS_WINDOW_TEXTURE =
            Identifier.parse("minecraft:textures/gui/advancements/window.png");
    private static final Identifier PANEL_TEXTURE =
            Identifier.parse("minecraft:widget/button");
    private static final Identifier ROW_TEXTURE =
            Identifier.parse("minecraft:widget/button");
    private static final Identifier ROW_HIGHLIGHTED_TEXTURE =
            Identifier.parse("minecraft:widget/button_highlighted");

    /**
     * Passed back through onCancel when the screen is removed.
     */
    private final int requestId;
    private final IntConsumer onCancel;
    private final Consumer<StorageScannerScreen> onOpenConfig;
    /**
     * Caches display stacks per StackCount, so each distinct entry builds its ItemStack once and
     * reuses it on later frames and later results.
     */
    private final Map<ContainerContentsView.StackCount, ItemStack> itemStacks = new HashMap<>();
    /**
     * Holds one locate button per container, in the same order as result.containers();
     * renderResults looks a button up by its container's index.
     */
    private final List<Button> locateButtons = new ArrayList<>();
    private Identifier panelBackgroundTexture;

    private Button configButton;
    private Button groupingButton;
    private Button backgroundButton;
    private boolean groupContents;
    /**
     * Defaults that apply until showResult supplies the values for the current scan.
     */
    private LocateEffectType locateEffectType = LocateEffectType.HAPPY_VILLAGER;
    private int locateEffectDurationSeconds = ScanLimits.DEFAULT_LOCATE_EFFECT_DURATION_SECONDS;
    /**
     * When both result and error are null, the screen shows the loading message. showResult and
     * showError each clear the other state.
     */
    private ScanResult result;
    private Component error;
    /**
     * Pixels scrolled down inside the body. It is reset to 0 for a new result, an error or a
     * grouping toggle, and renderResults clamps it each frame.
     */
    private int scrollOffset;
    /**
     * These layout values are recomputed on every frame. Between frames, mouseScrolled reads the
     * values left by the last frame.
     */
    private int panelX;
    private int panelY;
    private int panelWidth;
    private int panelHeight;
    private int bodyTop;
    private int bodyBottom;
    private int contentHeight;
    private int columns;

    public StorageScannerScreen(
            int requestId,
            IntConsumer onCancel,
            Consumer<StorageScannerScreen> onOpenConfig
    ) {
        super(Component.translatable("screen.storagescanner.title"));
        this.requestId = requestId;
        this.onCancel = onCancel;
        this.onOpenConfig = onOpenConfig;
        // Grouping mode and background colour start from the stored client preferences.
        this.groupContents = StorageScannerClientPreferences.isGrouped();
        this.panelBackgroundTexture = backgroundTexture(StorageScannerClientPreferences.backgroundColor());
    }

    /**
     * Already-built buttons are re-added rather than rebuilt, so the grouping label, config access
     * and the current result's locate buttons survive a rebuilt widget list.
     */
    @Override
    protected void init() {
        if (groupingButton == null) {
            ensureGroupingButton();
        } else {
            addRenderableWidget(groupingButton);
        }
        if (backgroundButton == null) {
            ensureBackgroundButton();
        } else {
            addRenderableWidget(backgroundButton);
        }
        if (configButton != null) addRenderableWidget(configButton);
        for (Button button : locateButtons) addRenderableWidget(button);
    }

    /**
     * Creates the config button the first time access is allowed. After that, calls only toggle
     * its visibility and clickability, and if access is never allowed no button exists. Its 0,0
     * bounds are placeholders that extractRenderState replaces every frame.
     */
    public void setConfigAccess(boolean allowed) {
        if (allowed && configButton == null) {
            configButton = addRenderableWidget(Button.builder(
                            Component.translatable("screen.storagescanner.config.button"),
                            button -> onOpenConfig.accept(this)
                    )
                    .bounds(0, 0, CONFIG_BUTTON_WIDTH, CONFIG_BUTTON_HEIGHT)
                    .tooltip(Tooltip.create(Component.translatable("screen.storagescanner.config.tooltip")))
                    .build());
        }
        if (configButton != null) {
            configButton.visible = allowed;
            configButton.active = allowed;
        }
    }

    public void showResult(ScanResult result, LocateEffectType locateEffectType, int locateEffectDurationSeconds) {
        // Clearing drops the previous result's locate buttons from the widget list. The header
        // buttons are then put back so they stay on screen.
        clearWidgets();
        if (groupingButton != null) addRenderableWidget(groupingButton);
        if (backgroundButton != null) addRenderableWidget(backgroundButton);
        if (configButton != null) addRenderableWidget(configButton);
        locateButtons.clear();
        this.result = result;
        this.locateEffectType = locateEffectType;
        this.locateEffectDurationSeconds = locateEffectDurationSeconds;
        this.error = null;
        this.scrollOffset = 0;

        // Each button's action captures its own container's position. Buttons start hidden, and
        // renderResults decides per frame whether each one is visible.
        for (ContainerResult container : result.containers()) {
            Button button = Button.builder(
                            Component.literal(">"),
                            pressed -> locateContainer(container.position())
                    )
                    .bounds(0, 0, LOCATE_BUTTON_SIZE, LOCATE_BUTTON_SIZE)
                    .tooltip(Tooltip.create(Component.translatable("screen.storagescanner.locate")))
                    .build();
            button.visible = false;
            locateButtons.add(addRenderableWidget(button));
        }
    }

    public void showError(Component error) {
        // Does the same reset as showResult but creates no locate buttons, because no containers
        // are listed.
        clearWidgets();
        if (groupingButton != null) addRenderableWidget(groupingButton);
        if (backgroundButton != null) addRenderableWidget(backgroundButton);
        if (configButton != null) addRenderableWidget(configButton);
        locateButtons.clear();
        this.result = null;
        this.error = error;
        this.scrollOffset = 0;
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractBlurredBackground(graphics);
        super.extractTransparentBackground(graphics);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // Panel size is the window minus 24, kept within 120..560 wide and 120..380 tall. For
        // example, a 400-wide window gives 376, an 800-wide window gives 560, and a 100-wide
        // window gives 120 with panelX at -10.
        panelWidth = Math.min(560, Math.max(120, width - 24));
        panelHeight = Math.min(380, Math.max(120, height - 24));
        panelX = (width - panelWidth) / 2;
        panelY = (height - panelHeight) / 2;
        // The config button sits at the top right. The grouping button sits one header row below
        // it, and the background button sits to the grouping button's left.
        if (configButton != null) {
            configButton.setX(panelX + panelWidth - CONFIG_BUTTON_WIDTH - CONFIG_BUTTON_RIGHT_MARGIN);
            configButton.setY(panelY + 3);
        }
        // These calls guarantee both buttons exist before they are positioned, even if a frame
        // runs before init.
        ensureGroupingButton();
        groupingButton.setX(panelX + panelWidth - GROUPING_BUTTON_WIDTH - CONFIG_BUTTON_RIGHT_MARGIN);
        groupingButton.setY(panelY + 4 + CONFIG_BUTTON_HEIGHT + HEADER_BUTTON_GAP);
        ensureBackgroundButton();
        backgroundButton.setX(groupingButton.getX() - BACKGROUND_BUTTON_WIDTH - HEADER_BUTTON_GAP);
        backgroundButton.setY(panelY + 4 + CONFIG_BUTTON_HEIGHT + HEADER_BUTTON_GAP);
        // The body starts 72 pixels below the panel top, under both header rows and the summary
        // lines. It ends 28 above the bottom, leaving room for the close hint drawn at -13.
        bodyTop = panelY + 4 + CONFIG_BUTTON_HEIGHT + HEADER_BUTTON_GAP + BACKGROUND_BUTTON_HEIGHT + 24;
        bodyBottom = panelY + panelHeight - 28;
        // The subtraction leaves room for the padding, the locate button, the gaps and one
        // 16-pixel icon, and the +1 counts that last icon. For example, panelWidth 560 gives
        // cardWidth 520, usable 470 and 23+1 = 24 columns. The max keeps at least one column on
        // narrow panels.
        int cardWidth = panelWidth - CARD_HORIZONTAL_MARGIN - CARD_RIGHT_MARGIN;
        int usableWidth = cardWidth - CARD_CONTENT_PADDING - LOCATE_BUTTON_SIZE - ROW_GAP - LOCATE_BUTTON_RIGHT_MARGIN - SLOT_ICON_SIZE;
        columns = Math.max(1, usableWidth / SLOT_STEP + 1);

        drawPanel(graphics);
        graphics.centeredText(font, title, width / 2, panelY + 4, 0xFFFFFFFF);

        // The error takes priority over the loading text, which takes priority over results.
        if (error != null) {
            graphics.centeredText(font, error, width / 2, panelY + panelHeight / 2, 0xFFFF7777);
        } else if (result == null) {
            graphics.centeredText(font, Component.translatable("screen.storagescanner.loading"), width / 2, panelY + panelHeight / 2, 0xFFFFFFFF);
        } else {
            renderResults(graphics, mouseX, mouseY);
        }
        graphics.centeredText(font, Component.translatable("screen.storagescanner.close_hint"), width / 2, panelY + panelHeight - 13, 0xFFB0B8C0);
        // Widgets are drawn after the panel and text, so the buttons appear on top of them.
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
    }

    /**
     * Draws the button sprite as a base, then the tiled background inside the frame borders, then
     * the nine-slice frame over both.
     */
    private void drawPanel(GuiGraphicsExtractor graphics) {
        graphics.blitSprite(RenderPipelines.GUI_TEXTURED, PANEL_TEXTURE, panelX, panelY, panelWidth, panelHeight);
        drawTiledBackground(
                graphics,
                panelX + WINDOW_FRAME_HORIZONTAL_BORDER,
                panelY + WINDOW_FRAME_TOP_BORDER,
                panelX + panelWidth - WINDOW_FRAME_HORIZONTAL_BORDER,
                panelY + panelHeight - WINDOW_FRAME_BOTTOM_BORDER
        );
        drawAdvancementFrame(
                graphics,
                panelX,
                panelY,
                panelX + panelWidth,
                panelY + panelHeight
        );
    }

    private void drawTiledBackground(GuiGraphicsExtractor graphics, int left, int top, int right, int bottom) {
        // The scissor clips the last row and column of tiles at the frame edge. For example, a
        // 542-pixel span takes 17 tiles, and only 30 pixels of the last tile show. The finally
        // block always releases the scissor.
        graphics.enableScissor(left, top, right, bottom);
        try {
            for (int y = top; y < bottom; y += BACKGROUND_TILE_SIZE) {
                for (int x = left; x < right; x += BACKGROUND_TILE_SIZE) {
                    graphics.blit(
                            RenderPipelines.GUI_TEXTURED,
                            panelBackgroundTexture,
                            x,
                            y,
                            0.0F,
                            0.0F,
                            BACKGROUND_TILE_SIZE,
                            BACKGROUND_TILE_SIZE,
                            BACKGROUND_TEXTURE_SIZE,
                            BACKGROUND_TEXTURE_SIZE,
                            BACKGROUND_TEXTURE_SIZE,
                            BACKGROUND_TEXTURE_SIZE
                    );
                }
            }
        } finally {
            graphics.disableScissor();
        }
    }

    /**
     * The scrollbar is drawn only when the content is taller than the body. In that case
     * contentHeight is positive, so the division below is defined.
     */
    private void renderScrollbar(GuiGraphicsExtractor graphics, int maxScroll) {
        if (maxScroll <= 0) {
            return;
        }
        int trackX = panelX + panelWidth - 11;
        int height = bodyBottom - bodyTop;
        // Thumb height is visible²/content with a minimum of 18. For example, a 280-pixel body
        // over 560 pixels of content gives a 140-pixel thumb. At scrollOffset 140 of maxScroll
        // 280, the thumb sits 70 pixels down.
        int thumbHeight = Math.max(18, (height * height) / contentHeight);
        int thumbTravel = height - thumbHeight;
        // The long cast keeps scrollOffset*thumbTravel from overflowing an int.
        int thumbY = bodyTop + (int) ((long) scrollOffset * thumbTravel / maxScroll);
        graphics.fill(trackX, bodyTop, trackX + 2, bodyBottom, 0xFF3E454D);
        graphics.fill(trackX - 1, thumbY, trackX + 3, thumbY + thumbHeight, 0xFFBAC3CC);
    }

    /**
     * Cuts source and destination into a 3x3 grid from four cut points per axis. Corners are
     * copied at their own size, while the edges and centre stretch to fill the panel. The inner
     * source area is 234x119.
     */
    private void drawAdvancementFrame(GuiGraphicsExtractor graphics, int left, int top, int right, int bottom) {
        int centerWidth = WINDOW_SOURCE_WIDTH - (WINDOW_FRAME_HORIZONTAL_BORDER * 2);
        int centerHeight = WINDOW_SOURCE_HEIGHT - WINDOW_FRAME_TOP_BORDER - WINDOW_FRAME_BOTTOM_BORDER;
        int bottomDestinationTop = bottom - WINDOW_FRAME_BOTTOM_BORDER;
        int rightDestinationLeft = right - WINDOW_FRAME_HORIZONTAL_BORDER;

        int[] sourceXs = {
                0,
                WINDOW_FRAME_HORIZONTAL_BORDER,
                WINDOW_FRAME_HORIZONTAL_BORDER + centerWidth,
                WINDOW_SOURCE_WIDTH
        };
        int[] sourceYs = {
                0,
                WINDOW_FRAME_TOP_BORDER,
                WINDOW_FRAME_TOP_BORDER + centerHeight,
                WINDOW_SOURCE_HEIGHT
        };
        int[] destinationXs = {
                left,
                left + WINDOW_FRAME_HORIZONTAL_BORDER,
                rightDestinationLeft,
                right
        };
        int[] destinationYs = {
                top,
                top + WINDOW_FRAME_TOP_BORDER,
                bottomDestinationTop,
                bottom
        };

        // When the destination cell differs in size from the source cell, blit scales the source
        // cell to fit.
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                int sourceWidth = sourceXs[column + 1] - sourceXs[column];
                int sourceHeight = sourceYs[row + 1] - sourceYs[row];
                int destinationWidth = destinationXs[column + 1] - destinationXs[column];
                int destinationHeight = destinationYs[row + 1] - destinationYs[row];
                graphics.blit(
                        RenderPipelines.GUI_TEXTURED,
                        ADVANCEMENTS_WINDOW_TEXTURE,
                        destinationXs[column],
                        destinationYs[row],
                        sourceXs[column],
                        sourceYs[row],
                        destinationWidth,
                        destinationHeight,
                        sourceWidth,
                        sourceHeight,
                        WINDOW_TEXTURE_SIZE,
                        WINDOW_TEXTURE_SIZE
                );
            }
        }
    }

    /**
     * Works in two passes. The first pass builds every card's display list and totals
     * contentHeight, so scrollOffset can be clamped before anything is drawn. The second pass
     * draws the cards starting at bodyTop minus scrollOffset.
     */
    private void renderResults(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        Component summary = Component.translatable(
                "screen.storagescanner.summary",
                result.containers().size(),
                result.request().radius()
        );
        graphics.text(font, summary, panelX + CARD_HORIZONTAL_MARGIN, panelY + 32, 0xFFD4DAE0);
        if (result.truncated()) {
            graphics.text(font, Component.translatable("screen.storagescanner.truncated"), panelX + CARD_HORIZONTAL_MARGIN, panelY + 49, 0xFFFFCC66);
        }

        contentHeight = 0;
        // When there are no containers, contentHeight stays 0, so mouseScrolled computes a
        // maxScroll of 0.
        if (result.containers().isEmpty()) {
            graphics.centeredText(font, Component.translatable("screen.storagescanner.empty"), width / 2, bodyTop + 20, 0xFFFFFFFF);
            return;
        }
        List<List<ContainerContentsView.StackCount>> displayedContents =
                new ArrayList<>(result.containers().size());
        for (ContainerResult container : result.containers()) {
            List<ContainerContentsView.StackCount> contents =
                    ContainerContentsView.create(container.contents(), groupContents);
            displayedContents.add(contents);
            // Each card adds its height plus a gap, so the total includes one trailing ROW_GAP.
            contentHeight += rowHeight(contents) + ROW_GAP;
        }
        // For example, 560 pixels of content in a 280-pixel body allows 280 pixels of scroll.
        int maxScroll = Math.max(0, contentHeight - (bodyBottom - bodyTop));
        // Re-clamping each frame corrects the offset after a resize or a grouping change shrinks
        // the content.
        scrollOffset = Math.clamp(scrollOffset, 0, maxScroll);

        // The clip stops 14 pixels short of the panel's right edge, so cards never draw over the
        // scrollbar track at -11.
        graphics.enableScissor(panelX + 8, bodyTop, panelX + panelWidth - 14, bodyBottom);
        try {
            int y = bodyTop - scrollOffset;
            for (int i = 0; i < result.containers().size(); i++) {
                ContainerResult container = result.containers().get(i);
                List<ContainerContentsView.StackCount> contents = displayedContents.get(i);
                int height = rowHeight(contents);
                Button locateButton = locateButtons.get(i);
                locateButton.setX(panelX + panelWidth - CARD_RIGHT_MARGIN - LOCATE_BUTTON_SIZE - LOCATE_BUTTON_RIGHT_MARGIN);
                locateButton.setY(y + 3);
                // A locate button is shown and clickable only when it lies fully inside the body.
                // Widgets are drawn outside this scissor, so a partly scrolled-out button would
                // otherwise show and respond over the header or hint.
                locateButton.visible = y + 3 >= bodyTop && y + 3 + LOCATE_BUTTON_SIZE <= bodyBottom;
                locateButton.active = locateButton.visible;
                renderContainer(graphics, container, contents, y, height, mouseX, mouseY);
                y += height + ROW_GAP;
            }
        } finally {
            graphics.disableScissor();
        }
        renderScrollbar(graphics, maxScroll);
    }

    private void renderContainer(GuiGraphicsExtractor graphics, ContainerResult container, List<ContainerContentsView.StackCount> contents, int y, int height, int mouseX, int mouseY) {
        int left = panelX + CARD_HORIZONTAL_MARGIN;
        int right = panelX + panelWidth - CARD_RIGHT_MARGIN;
        // The highlighted sprite is used while the pointer is over this card.
        Identifier rowTexture = mouseX >= left && mouseX < right
                && mouseY >= y && mouseY < y + height
                ? ROW_HIGHLIGHTED_TEXTURE
                : ROW_TEXTURE;
        graphics.blitSprite(RenderPipelines.GUI_TEXTURED, rowTexture, left, y, right - left, height);

        // Double chests use their own title key. Other containers use their type's config value in
        // the key.
        String containerType = container.doubleChest()
                ? "double_chest"
                : container.type().configValue();
        Component containerTitle = Component.translatable("screen.storagescanner.container." + containerType);
        graphics.text(font, containerTitle, left + CARD_CONTENT_PADDING, y + 4, 0xFFFFFFFF);
        BlockPosition position = container.position();
        Component positionText = Component.translatable(
                "screen.storagescanner.position",
                position.x(),
                position.y(),
                position.z()
        );
        // The position text starts 8 pixels after the title but never later than right-35. Its
        // scissor ends at right-34, before the locate button, and is always at least one pixel
        // wide. For example, a 60-pixel title puts the text at left+76.
        int positionLeft = Math.min(
                left + CARD_CONTENT_PADDING + font.width(containerTitle) + 8,
                right - 35
        );
        int positionRight = Math.max(positionLeft + 1, right - 34);
        graphics.enableScissor(positionLeft, y + 3, positionRight, y + 3 + font.lineHeight);
        graphics.text(font, positionText, positionLeft, y + 4, 0xFFB0B8C0);
        graphics.disableScissor();

        // An empty card shows a single line in the space that rowHeight reserves for one row.
        if (contents.isEmpty()) {
            graphics.text(font, Component.translatable("screen.storagescanner.container.empty"), left + CARD_CONTENT_PADDING, y + HEADER_HEIGHT, 0xFFB0B8C0);
            return;
        }
        for (int i = 0; i < contents.size(); i++) {
            ContainerContentsView.StackCount data = contents.get(i);
            // Item i goes to column i%columns and row i/columns. For example, with 24 columns,
            // i=25 lands one step right and one step down from the first slot.
            int x = left + CARD_CONTENT_PADDING + (i % columns) * SLOT_STEP;
            int slotY = y + HEADER_HEIGHT + (i / columns) * SLOT_STEP;
            ItemStack stack = itemStacks.computeIfAbsent(data, this::createDisplayStack);
            graphics.item(stack, x, slotY);
            graphics.itemDecorations(font, stack, x, slotY);
            // The hover box is the full 20-pixel step, so the gap beside each icon also triggers
            // its tooltip.
            if (mouseX >= x
                    && mouseX < x + SLOT_STEP
                    && mouseY >= slotY
                    && mouseY < slotY + SLOT_STEP) {
                // Unregistered ids are displayed as barriers, so their tooltip shows the raw id
                // instead of the barrier's name.
                if (isRegisteredItem(data.itemId())) {
                    graphics.setTooltipForNextFrame(font, stack, mouseX, mouseY);
                } else {
                    graphics.setTooltipForNextFrame(
                            font,
                            List.of(Component.literal(data.itemId().toString())),
                            Optional.empty(),
                            mouseX,
                            mouseY
                    );
                }
            }
        }
    }

    /**
     * Rows are ceil(size/columns), with a minimum of one. For example, 30 items in 24 columns make
     * 2 rows, giving 22 + 40 + 2 = 64 pixels.
     */
    private int rowHeight(List<ContainerContentsView.StackCount> contents) {
        int rows = Math.max(1, (contents.size() + columns - 1) / columns);
        return HEADER_HEIGHT + rows * SLOT_STEP + 2;
    }

    /**
     * Keeps the scanned count even when the id falls back to a barrier.
     */
    private ItemStack createDisplayStack(ContainerContentsView.StackCount data) {
        Item item = resolveItem(data.itemId());
        return new ItemStack(item, data.count());
    }

    /**
     * Builds and registers the button only once. Later calls leave the existing button as it is.
     */
    private void ensureGroupingButton() {
        if (groupingButton == null) {
            groupingButton = addRenderableWidget(Button.builder(groupingButtonMessage(), button -> toggleGrouping())
                    .bounds(0, 0, GROUPING_BUTTON_WIDTH, GROUPING_BUTTON_HEIGHT)
                    .tooltip(Tooltip.create(Component.translatable("screen.storagescanner.grouping.tooltip")))
                    .build());
        }
    }

    private void ensureBackgroundButton() {
        if (backgroundButton == null) {
            backgroundButton = addRenderableWidget(Button.builder(
                            Component.translatable("screen.storagescanner.background.button"),
                            button -> cycleBackground()
                    )
                    .bounds(0, 0, BACKGROUND_BUTTON_WIDTH, BACKGROUND_BUTTON_HEIGHT)
                    .tooltip(Tooltip.create(Component.translatable("screen.storagescanner.background.tooltip")))
                    .build());
        }
    }

    /**
     * Saves the new mode, relabels the button and resets the scroll. The next frame rebuilds every
     * card's contents with the new flag.
     */
    private void toggleGrouping() {
        groupContents = !groupContents;
        StorageScannerClientPreferences.setGrouped(groupContents);
        groupingButton.setMessage(groupingButtonMessage());
        scrollOffset = 0;
    }

    /**
     * The preferences store advances to the next colour and returns its name. The texture is
     * rebuilt from that name, and drawTiledBackground uses it from the next frame on.
     */
    private void cycleBackground() {
        String color = StorageScannerClientPreferences.cycleBackgroundColor();
        panelBackgroundTexture = backgroundTexture(color);
    }

    /**
     * The colour name is inserted into a block texture path. For example, "red" gives
     * minecraft:textures/block/red_concrete_powder.png.
     */
    private Identifier backgroundTexture(String color) {
        return Identifier.parse(
                "minecraft:textures/block/" + color + "_concrete_powder.png"
        );
    }

    private Component groupingButtonMessage() {
        return Component.translatable(
                "screen.storagescanner.grouping.button",
                Component.translatable(
                        groupContents
                                ? "screen.storagescanner.grouping.grouped"
                                : "screen.storagescanner.grouping.separate"
                )
        );
    }

    /**
     * Looks the id up in the item registry without adding anything to it.
     */
    private boolean isRegisteredItem(ResourceId itemId) {
        return BuiltInRegistries.ITEM.getOptional(toIdentifier(itemId)).isPresent();
    }

    private Item resolveItem(ResourceId itemId) {
        return BuiltInRegistries.ITEM.getOptional(toIdentifier(itemId)).orElse(Items.BARRIER);
    }

    private Identifier toIdentifier(ResourceId itemId) {
        return Identifier.fromNamespaceAndPath(itemId.namespace(), itemId.path());
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double horizontal, double vertical) {
        if (result == null || mouseX < panelX || mouseX > panelX + panelWidth || mouseY < bodyTop || mouseY > bodyBottom) {
            return super.mouseScrolled(mouseX, mouseY, horizontal, vertical);
        }
        int maxScroll = Math.max(0, contentHeight - (bodyBottom - bodyTop));
        // Each notch moves 20 pixels. Scrolling up gives a positive vertical value and lowers the
        // offset, so vertical 1.0 moves 20 pixels toward the top, clamped to 0..maxScroll.
        scrollOffset = Math.clamp(scrollOffset - (int) Math.round(vertical * SLOT_STEP), 0, maxScroll);
        return true;
    }

    /**
     * Shows the effect at the container in the client's current level and then closes. With no
     * level, it only closes.
     */
    private void locateContainer(BlockPosition position) {
        Minecraft client = Minecraft.getInstance();
        if (client.level == null) {
            onClose();
            return;
        }
        StorageScannerLocateEffects.show(client.level, position, locateEffectType, locateEffectDurationSeconds);
        onClose();
    }

    /**
     * Reports requestId on every removal, whether the scan is still running or already finished.
     */
    @Override
    public void removed() {
        onCancel.accept(requestId);
        super.removed();
    }

    /**
     * Keeps the game running while this screen is open.
     */
    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
