/*
 * Client screen that shows the outcome of one scan request. It shows a loading message until
 * showResult or showError is called, then either the error or a scrollable list of container rows,
 * each with a two-line header and a grid of item icons. Each render pass recomputes the panel
 * geometry and column count into fields that renderResults, rowHeight, renderScrollbar and
 * mouseScrolled then read, so scroll handling uses the values from the last drawn frame. Display
 * stacks are built once per ItemStackData and cached. When the screen is removed it cancels the
 * request through StorageScannerClient, using the id given at construction.
 */
package com.ixvebex.storagescanner.fabric.client;

import com.ixvebex.storagescanner.scan.BlockPosition;
import com.ixvebex.storagescanner.scan.ContainerResult;
import com.ixvebex.storagescanner.scan.ItemStackData;
import com.ixvebex.storagescanner.scan.ResourceId;
import com.ixvebex.storagescanner.scan.ScanResult;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public final class StorageScannerScreen extends Screen {
    /**
     * Pixel size of one icon cell. It sets grid spacing and the hover hit box, and it is also the
     * scroll distance for one wheel notch.
     */
    private static final int SLOT_STEP = 20;
    /**
     * Space above each row's icon grid, holding the type line at y + 4 and the position line at y
     * + 17.
     */
    private static final int HEADER_HEIGHT = 38;
    private static final int ROW_GAP = 4;
    private final int requestId;
    /**
     * Keyed by ItemStackData, so equal entries share one ItemStack; nothing here ever removes
     * entries.
     */
    private final Map<ItemStackData, ItemStack> itemStacks = new HashMap<>();
    private ScanResult result;
    private Component error;
    /**
     * Pixels the body is scrolled down. It is reset to 0 whenever new content arrives and clamped
     * again on every frame.
     */
    private int scrollOffset;
    /**
     * These geometry fields are written at the start of each render pass and stay zero until the
     * first frame.
     */
    private int panelX;
    private int panelY;
    private int panelWidth;
    private int panelHeight;
    private int bodyTop;
    private int bodyBottom;
    /**
     * Only updated when the result has at least one container; mouseScrolled reads whatever value
     * was last stored.
     */
    private int contentHeight;
    /**
     * Kept at least 1, so rowHeight and the grid index math never divide by zero.
     */
    private int columns;

    public StorageScannerScreen(int requestId) {
        super(Component.translatable("screen.storagescanner.title"));
        this.requestId = requestId;
    }

    /**
     * Clearing error lets the render pass reach the results branch, and scrolling restarts at the
     * top.
     */
    public void showResult(ScanResult result) {
        this.result = result;
        this.error = null;
        this.scrollOffset = 0;
    }

    /**
     * Nulling result makes the error branch win and makes mouseScrolled ignore the body area.
     */
    public void showError(Component error) {
        this.result = null;
        this.error = error;
        this.scrollOffset = 0;
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        // The panel is capped at 560x380 with a 12 px margin per side but never drops below 120.
        // For example, width 400 gives 376 and panelX 12; width 100 still gives 120, so panelX
        // becomes -10.
        panelWidth = Math.min(560, Math.max(120, width - 24));
        panelHeight = Math.min(380, Math.max(120, height - 24));
        panelX = (width - panelWidth) / 2;
        panelY = (height - panelHeight) / 2;
        // The body starts 72 px down, below the title (y + 10), summary (y + 32) and truncated
        // notice (y + 49), and ends 28 px above the bottom to leave room for the close hint.
        bodyTop = panelY + 72;
        bodyBottom = panelY + panelHeight - 28;
        // 40 px of the width is left for insets and the scrollbar; panelWidth 376 gives 336 / 20 =
        // 16 columns.
        columns = Math.max(1, (panelWidth - 40) / SLOT_STEP);

        graphics.fill(0, 0, width, height, 0xA0000000);
        graphics.fill(panelX, panelY, panelX + panelWidth, panelY + panelHeight, 0xE0181B20);
        graphics.outline(panelX, panelY, panelWidth, panelHeight, 0xFF75808C);
        graphics.centeredText(font, title, width / 2, panelY + 10, 0xFFFFFFFF);
        // The error takes precedence, then a loading message while no result has arrived, then the
        // results.
        if (error != null) {
            graphics.centeredText(font, error, width / 2, panelY + panelHeight / 2, 0xFFFF7777);
        } else if (result == null) {
            graphics.centeredText(font, Component.translatable("screen.storagescanner.loading"), width / 2, panelY + panelHeight / 2, 0xFFFFFFFF);
        } else {
            renderResults(graphics, mouseX, mouseY);
        }
        graphics.centeredText(font, Component.translatable("screen.storagescanner.close_hint"), width / 2, panelY + panelHeight - 17, 0xFFB0B8C0);
    }

    private void renderResults(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        Component summary = Component.translatable(
                "screen.storagescanner.summary",
                result.containers().size(),
                result.request().radius(),
                result.dimensionId().toString()
        );
        graphics.text(font, summary, panelX + 14, panelY + 32, 0xFFD4DAE0);
        if (result.truncated()) {
            graphics.text(font, Component.translatable("screen.storagescanner.truncated"), panelX + 14, panelY + 49, 0xFFFFCC66);
        }
        if (result.containers().isEmpty()) {
            graphics.centeredText(font, Component.translatable("screen.storagescanner.empty"), width / 2, bodyTop + 20, 0xFFFFFFFF);
            return;
        }

        // Recomputed every frame because the column count, and so every row height, changes with
        // window width.
        contentHeight = 0;
        for (ContainerResult container : result.containers()) {
            contentHeight += rowHeight(container) + ROW_GAP;
        }
        // For example, contentHeight 500 with a 280 px body allows 220 px of scroll; content that
        // fits allows 0.
        int maximumScroll = Math.max(0, contentHeight - (bodyBottom - bodyTop));
        // Clamping here pulls the offset back after a resize or a shorter result leaves it past
        // the end.
        scrollOffset = Math.clamp(scrollOffset, 0, maximumScroll);

        // Clips row drawing to the body so rows shifted above bodyTop or below bodyBottom are cut
        // off; the right edge stops short of the scrollbar at panelWidth - 9.
        graphics.enableScissor(panelX + 8, bodyTop, panelX + panelWidth - 14, bodyBottom);
        // Every row is drawn, starting offset pixels above the body top, and the scissor hides the
        // parts outside.
        int rowY = bodyTop - scrollOffset;
        for (ContainerResult container : result.containers()) {
            int rowHeight = rowHeight(container);
            renderContainer(graphics, container, rowY, mouseX, mouseY);
            rowY += rowHeight + ROW_GAP;
        }
        graphics.disableScissor();
        renderScrollbar(graphics, maximumScroll);
    }

    private void renderContainer(GuiGraphicsExtractor graphics, ContainerResult container, int y, int mouseX, int mouseY) {
        int rowHeight = rowHeight(container);
        int left = panelX + 10;
        int right = panelX + panelWidth - 18;

        graphics.fill(left, y, right, y + rowHeight, 0xA02C3239);
        // The translation key is built from the type's config value.
        String containerType = container.type().configValue();
        graphics.text(
                font,
                Component.translatable("screen.storagescanner.container." + containerType),
                left + 8,
                y + 4,
                0xFFFFFFFF
        );
        BlockPosition position = container.position();
        graphics.text(
                font,
                Component.translatable("screen.storagescanner.position", position.x(), position.y(), position.z()),
                left + 8,
                y + 17,
                0xFFB0B8C0
        );

        // An empty container still gets one grid row of height (see rowHeight), and a message is
        // drawn there.
        if (container.contents().isEmpty()) {
            graphics.text(font, Component.translatable("screen.storagescanner.container.empty"), left + 8, y + HEADER_HEIGHT, 0xFFB0B8C0);
            return;
        }

        for (int index = 0; index < container.contents().size(); index++) {
            ItemStackData data = container.contents().get(index);
            // Fills the grid left to right. With 16 columns, index 17 lands in column 1, row 1, at
            // left + 28 and y + 58.
            int x = left + 8 + (index % columns) * SLOT_STEP;
            int iconY = y + HEADER_HEIGHT + (index / columns) * SLOT_STEP;
            ItemStack stack = itemStacks.computeIfAbsent(data, this::createDisplayStack);
            graphics.item(stack, x, iconY);
            graphics.itemDecorations(font, stack, x, iconY);
            // Half-open bounds keep two neighbouring cells from both matching the same pixel.
            if (mouseX >= x && mouseX < x + SLOT_STEP && mouseY >= iconY && mouseY < iconY + SLOT_STEP) {
                // Unknown ids render as a barrier, so the tooltip shows the raw id text instead of
                // the barrier's own name.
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

    private void renderScrollbar(GuiGraphicsExtractor graphics, int maximumScroll) {
        // Draws nothing when all rows fit, which also prevents dividing by a zero maximumScroll.
        if (maximumScroll <= 0) {
            return;
        }
        int trackTop = bodyTop;
        int trackHeight = bodyBottom - bodyTop;
        // The thumb is proportional to the visible fraction but at least 18 px; a 280 px track
        // over 500 px of content gives 156.
        int thumbHeight = Math.max(18, trackHeight * trackHeight / contentHeight);
        int thumbTravel = trackHeight - thumbHeight;
        // The long cast keeps the product from overflowing int. Offset 110 of 220 with 124 px of
        // travel puts the thumb 62 px down.
        int thumbTop = trackTop + (int) ((long) scrollOffset * thumbTravel / maximumScroll);
        int x = panelX + panelWidth - 9;
        graphics.fill(x, trackTop, x + 2, bodyBottom, 0xFF3E454D);
        graphics.fill(x - 1, thumbTop, x + 3, thumbTop + thumbHeight, 0xFFBAC3CC);
    }

    private int rowHeight(ContainerResult container) {
        // Ceiling division with at least one row: 17 stacks in 16 columns is 2 rows, giving 38 +
        // 40 + 2 = 80; an empty container gives 60.
        int displayedRows = Math.max(1, (container.contents().size() + columns - 1) / columns);
        return HEADER_HEIGHT + displayedRows * SLOT_STEP + 2;
    }

    private ItemStack createDisplayStack(ItemStackData data) {
        // Ids missing from the item registry fall back to a barrier that keeps the stored count.
        Item item = resolveItem(data.itemId());
        return new ItemStack(item, data.count());
    }

    private boolean isRegisteredItem(ResourceId itemId) {
        return BuiltInRegistries.ITEM.getOptional(toIdentifier(itemId)).isPresent();
    }

    private Item resolveItem(ResourceId itemId) {
        return BuiltInRegistries.ITEM.getOptional(toIdentifier(itemId))
                .orElse(Items.BARRIER);
    }

    private Identifier toIdentifier(ResourceId itemId) {
        return Identifier.fromNamespaceAndPath(itemId.namespace(), itemId.path());
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Outside the body, or with no result, the event goes to the default handling; the bounds
        // come from the last rendered frame.
        if (result == null || mouseX < panelX || mouseX > panelX + panelWidth || mouseY < bodyTop || mouseY > bodyBottom) {
            return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
        }
        int maximumScroll = Math.max(0, contentHeight - (bodyBottom - bodyTop));
        // A positive scrollY moves the view up by 20 px per notch: offset 40 with scrollY 1
        // becomes 20.
        scrollOffset = Math.clamp(scrollOffset - (int) Math.round(scrollY * SLOT_STEP), 0, maximumScroll);
        return true;
    }

    @Override
    public void removed() {
        // Tells the client the screen no longer waits for this request id.
        StorageScannerClient.cancel(requestId);
        super.removed();
    }
}
