/*
 * Edits scan settings received from the server. The constructor copies a SettingsResponsePayload
 * into fields, and init builds text boxes and toggle buttons from those fields. On save, the text
 * boxes are validated, the accepted values are written back, and the screen is handed to the
 * onSave callback, which reads them through the public getters. Toggles change their fields at
 * once, while typed radius and duration reach the fields only when save accepts them. The outcome
 * comes back through showSaveResult, showConnectionError or showDenied. Only a successful result
 * refreshes the fields and widgets and returns to the parent; the others just change the status
 * line.
 */
package com.ixvebex.storagescanner.client;

import com.ixvebex.storagescanner.network.SettingsResponsePayload;
import com.ixvebex.storagescanner.scan.LocateEffectType;
import com.ixvebex.storagescanner.scan.ScanLimits;
import com.ixvebex.storagescanner.scan.StorageBlockPattern;

import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** Client settings form connected to the server-owned configuration protocol. */
public final class StorageScannerConfigScreen extends Screen {
    /**
     * RADIUS_MAX also limits how many characters the radius box accepts: a three-digit maximum
     * allows three characters.
     */
    private static final int RADIUS_MIN = 1;
    private static final int RADIUS_MAX = ScanLimits.MAX_RADIUS;
    private static final int RADIUS_INPUT_WIDTH = 80;
    private static final int DURATION_INPUT_WIDTH = 48;

    /**
     * Screen restored by onClose, both on cancel and after a successful save.
     */
    private final Screen parent;
    /**
     * Invoked with this screen once local validation passes; the callee reads the settings through
     * the getters.
     */
    private final Consumer<StorageScannerConfigScreen> onSave;

    /**
     * Working copies of the settings. Toggle buttons edit them directly, while radius and duration
     * are updated only after save validates the boxes.
     */
    private int radius;
    private boolean chests;
    private boolean barrels;
    private String additionalStoragePatterns;
    private LocateEffectType locateEffectType;
    private int locateEffectDurationSeconds;

    /**
     * Set by onClose, so showSaveResult does not switch screens again when the user has already
     * left.
     */
    private boolean closed;
    /**
     * Line shown under the form; it starts as the unsaved notice and is replaced by validation
     * errors or server results.
     */
    private Component status;
    private EditBox radiusInput;
    private EditBox patternsInput;
    private EditBox durationInput;
    private Button chestButton;
    private Button barrelButton;
    private Button locateEffectButton;

    public StorageScannerConfigScreen(
            Screen parent,
            SettingsResponsePayload settings,
            Consumer<StorageScannerConfigScreen> onSave) {
        super(Component.translatable("screen.storagescanner.config.title"));
        this.parent = parent;
        this.onSave = onSave;
        this.radius = settings.radius();
        this.chests = settings.chests();
        this.barrels = settings.barrels();
        this.additionalStoragePatterns = settings.additionalStoragePatterns();
        this.locateEffectType = settings.locateEffectType();
        this.locateEffectDurationSeconds = settings.locateEffectDurationSeconds();
        this.status = Component.translatable("screen.storagescanner.config.unsaved");
    }

    /**
     * Widgets are rebuilt from the fields each time init runs, so text that was typed but not
     * accepted by save is replaced with the stored values.
     */
    @Override
    protected void init() {
        int centerX = this.width / 2;
        // The form's offsets reach top + 214, and top centers a block of about 228 pixels, but it
        // never starts above y = 8. For example, a 200-pixel-tall screen gives max(8, 100 - 114) =
        // 8.
        int top = Math.max(8, this.height / 2 - 114);

        this.radiusInput = new EditBox(this.font, centerX - RADIUS_INPUT_WIDTH / 2, top + 44,
                RADIUS_INPUT_WIDTH, 20, Component.translatable("screen.storagescanner.config.radius.input"));
        this.radiusInput.setMaxLength(Integer.toString(RADIUS_MAX).length());
        // The responder only resets the status line; the radius field itself changes only in save.
        this.radiusInput.setResponder(value -> this.status = Component.translatable("screen.storagescanner.config.unsaved"));
        this.radiusInput.setValue(Integer.toString(this.radius));
        this.addRenderableWidget(this.radiusInput);
        this.setInitialFocus(this.radiusInput);

        int toggleY = top + 76;
        this.chestButton = this.addRenderableWidget(Button.builder(this.chestMessage(), ignored -> {
            this.chests = !this.chests;
            this.updateMessages();
        }).bounds(centerX - 100, toggleY, 98, 20).build());
        this.barrelButton = this.addRenderableWidget(Button.builder(this.barrelMessage(), ignored -> {
            this.barrels = !this.barrels;
            this.updateMessages();
        }).bounds(centerX + 2, toggleY, 98, 20).build());

        this.patternsInput = new EditBox(this.font, centerX - 110, top + 115, 220, 20,
                Component.translatable("screen.storagescanner.config.patterns.input"));
        this.patternsInput.setMaxLength(ScanLimits.MAX_STORAGE_PATTERNS_LENGTH);
        this.patternsInput.setResponder(value -> this.updateStatus());
        this.patternsInput.setValue(this.additionalStoragePatterns);
        this.addRenderableWidget(this.patternsInput);

        // HAPPY_VILLAGER switches to BEACON_BEAM, and any other type switches to HAPPY_VILLAGER.
        this.locateEffectButton = this.addRenderableWidget(Button.builder(this.locateEffectMessage(), ignored -> {
            this.locateEffectType = this.locateEffectType == LocateEffectType.HAPPY_VILLAGER
                    ? LocateEffectType.BEACON_BEAM
                    : LocateEffectType.HAPPY_VILLAGER;
            this.updateMessages();
        }).bounds(centerX - 100, top + 156, 142, 20).build());
        this.durationInput = new EditBox(this.font, centerX + 50, top + 156, DURATION_INPUT_WIDTH, 20,
                Component.translatable("screen.storagescanner.config.duration.input"));
        // Two characters mean values above 99 cannot be typed; save still applies the real
        // duration bounds.
        this.durationInput.setMaxLength(2);
        this.durationInput.setResponder(value -> this.updateStatus());
        this.durationInput.setValue(Integer.toString(this.locateEffectDurationSeconds));
        this.addRenderableWidget(this.durationInput);

        this.addRenderableWidget(Button.builder(
                        Component.translatable("screen.storagescanner.config.save"), ignored -> this.save())
                .bounds(centerX - 102, top + 186, 100, 20).build());
        this.addRenderableWidget(Button.builder(
                        Component.translatable("screen.storagescanner.config.cancel"), ignored -> this.onClose())
                .bounds(centerX + 2, top + 186, 100, 20).build());
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // Draws a blurred, transparent backdrop, so the world stays visible behind the form.
        super.extractBlurredBackground(graphics);
        super.extractTransparentBackground(graphics);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // Recomputes the same top as init, so the labels line up with the widgets placed there.
        int top = Math.max(8, this.height / 2 - 114);
        graphics.centeredText(this.font, this.title, this.width / 2, top + 8, 0xFFFFFFFF);
        graphics.centeredText(this.font, Component.translatable(
                "screen.storagescanner.config.radius", RADIUS_MIN, RADIUS_MAX), this.width / 2, top + 30, 0xFFD4DAE0);
        graphics.centeredText(this.font, Component.translatable(
                "screen.storagescanner.config.patterns"), this.width / 2, top + 101, 0xFFD4DAE0);
        graphics.centeredText(this.font, Component.translatable("screen.storagescanner.config.duration",
                ScanLimits.MIN_LOCATE_EFFECT_DURATION_SECONDS, ScanLimits.MAX_LOCATE_EFFECT_DURATION_SECONDS),
                this.width / 2, top + 142, 0xFFD4DAE0);
        graphics.centeredText(this.font, this.status, this.width / 2, top + 214, 0xFFB0B8C0);
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
    }

    public int radius() {
        return this.radius;
    }

    public boolean chests() {
        return this.chests;
    }

    public boolean barrels() {
        return this.barrels;
    }

    public String additionalStoragePatterns() {
        return this.additionalStoragePatterns;
    }

    public LocateEffectType locateEffectType() {
        return this.locateEffectType;
    }

    public int locateEffectDurationSeconds() {
        return this.locateEffectDurationSeconds;
    }

    /**
     * On success, the server's values replace the local ones, including its form of the pattern
     * text, and the boxes and buttons are refreshed before returning to the parent. It uses
     * updateButtonMessages rather than updateMessages, so the status is not reset to unsaved. Any
     * other status keeps the user's edits and shows the failure line.
     */
    public void showSaveResult(SettingsResponsePayload response) {
        if (response.status() == SettingsResponsePayload.Status.SUCCESS) {
            this.radius = response.radius();
            this.radiusInput.setValue(Integer.toString(this.radius));
            this.chests = response.chests();
            this.barrels = response.barrels();
            this.additionalStoragePatterns = response.additionalStoragePatterns();
            this.patternsInput.setValue(this.additionalStoragePatterns);
            this.locateEffectType = response.locateEffectType();
            this.locateEffectDurationSeconds = response.locateEffectDurationSeconds();
            this.durationInput.setValue(Integer.toString(this.locateEffectDurationSeconds));
            this.updateButtonMessages();
            // Skipped when the screen was already left, so a late response does not bring the
            // parent back over whatever is showing now.
            if (!this.closed) {
                this.onClose();
            }
        } else {
            this.status = Component.translatable("screen.storagescanner.config.save_failed");
        }
    }

    public void showConnectionError() {
        this.status = Component.translatable("screen.storagescanner.config.no_connection");
    }

    public void showDenied() {
        this.status = Component.translatable("screen.storagescanner.config.denied");
    }

    /**
     * Checks run in the order radius, patterns, duration; the first failure sets the status and
     * returns without calling onSave. Patterns are normalized into the field before the duration
     * check, so a rejected duration still leaves the normalized patterns stored.
     */
    private void save() {
        String value = this.radiusInput.getValue();
        if (value.isEmpty()) {
            this.showInvalidRadius();
            return;
        }

        int enteredRadius;
        try {
            enteredRadius = Integer.parseInt(value);
        } catch (NumberFormatException exception) {
            this.showInvalidRadius();
            return;
        }
        // Bounds are inclusive, so 0 and "-5" fail the lower bound. A digit count within the
        // length limit can still exceed RADIUS_MAX, and this check catches that.
        if (enteredRadius < RADIUS_MIN || enteredRadius > RADIUS_MAX) {
            this.showInvalidRadius();
            return;
        }

        try {
            // normalizeList signals unacceptable text with IllegalArgumentException; the
            // normalized result is what the getter later returns.
            this.additionalStoragePatterns = StorageBlockPattern.normalizeList(this.patternsInput.getValue());
        } catch (IllegalArgumentException exception) {
            this.status = Component.translatable("screen.storagescanner.config.patterns.invalid");
            return;
        }

        int enteredDuration;
        try {
            // An empty duration box makes parseInt throw and is reported as an invalid duration.
            enteredDuration = Integer.parseInt(this.durationInput.getValue());
        } catch (NumberFormatException exception) {
            this.showInvalidDuration();
            return;
        }
        if (enteredDuration < ScanLimits.MIN_LOCATE_EFFECT_DURATION_SECONDS
                || enteredDuration > ScanLimits.MAX_LOCATE_EFFECT_DURATION_SECONDS) {
            this.showInvalidDuration();
            return;
        }

        // The typed numbers are committed only here, after every check passed, so onSave always
        // sees validated values.
        this.radius = enteredRadius;
        this.locateEffectDurationSeconds = enteredDuration;
        this.onSave.accept(this);
    }

    /**
     * Used by the toggle buttons: it refreshes all three labels and marks the form as unsaved.
     */
    private void updateMessages() {
        this.updateButtonMessages();
        this.updateStatus();
    }

    private void updateButtonMessages() {
        this.chestButton.setMessage(this.chestMessage());
        this.barrelButton.setMessage(this.barrelMessage());
        this.locateEffectButton.setMessage(this.locateEffectMessage());
    }

    private void updateStatus() {
        this.status = Component.translatable("screen.storagescanner.config.unsaved");
    }

    private void showInvalidRadius() {
        this.status = Component.translatable(
                "screen.storagescanner.config.radius.invalid", RADIUS_MIN, RADIUS_MAX);
    }

    private void showInvalidDuration() {
        this.status = Component.translatable(
                "screen.storagescanner.config.duration.invalid",
                ScanLimits.MIN_LOCATE_EFFECT_DURATION_SECONDS, ScanLimits.MAX_LOCATE_EFFECT_DURATION_SECONDS);
    }

    private Component chestMessage() {
        return Component.translatable("screen.storagescanner.config.chests",
                Component.translatable(this.chests
                        ? "screen.storagescanner.config.enabled"
                        : "screen.storagescanner.config.disabled"));
    }

    private Component barrelMessage() {
        return Component.translatable("screen.storagescanner.config.barrels",
                Component.translatable(this.barrels
                        ? "screen.storagescanner.config.enabled"
                        : "screen.storagescanner.config.disabled"));
    }

    /**
     * The effect type's configValue is appended to a fixed prefix to pick the translation key for
     * the effect name.
     */
    private Component locateEffectMessage() {
        return Component.translatable("screen.storagescanner.config.effect",
                Component.translatable("screen.storagescanner.config.effect." + this.locateEffectType.configValue()));
    }

    @Override
    public void onClose() {
        // Recorded before switching screens so that showSaveResult can tell the form is no longer
        // shown.
        this.closed = true;
        Minecraft.getInstance().setScreenAndShow(this.parent);
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false means opening this screen does not pause the game.
        return false;
    }
}
