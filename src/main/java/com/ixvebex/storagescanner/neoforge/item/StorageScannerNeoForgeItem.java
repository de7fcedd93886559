/*
 * Registers a single-stack "storage_scanner" item in the "storagescanner" namespace through a
 * deferred register, and hands each client-side use of it to a static callback along with the hand
 * used. That callback must be installed exactly once, before the item is used on the client, or
 * use throws; server-side use only reports success.
 */
package com.ixvebex.storagescanner.neoforge.item;

import java.util.function.Consumer;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class StorageScannerNeoForgeItem extends Item {
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems(
            "storagescanner"
    );
    public static final DeferredItem<StorageScannerNeoForgeItem> ITEM = ITEMS.registerItem(
            "storage_scanner",
            StorageScannerNeoForgeItem::new,
            properties -> properties.stacksTo(1)
    );
    /**
     * Static so one handler serves every instance; it is only assigned through
     * registerClientUseHandler.
     */
    private static Consumer<InteractionHand> clientUseHandler;

    private StorageScannerNeoForgeItem(Properties properties) {
        super(properties);
    }

    /**
     * A second registration throws instead of silently replacing the first handler.
     */
    public static void registerClientUseHandler(Consumer<InteractionHand> handler) {
        if (clientUseHandler != null) {
            throw new IllegalStateException("Storage Scanner client use handler is already registered");
        }
        clientUseHandler = handler;
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        // Server-side calls skip the handler entirely but still return SUCCESS.
        if (level.isClientSide()) {
            if (clientUseHandler == null) {
                throw new IllegalStateException("Storage Scanner client use handler has not been registered");
            }
            clientUseHandler.accept(hand);
        }
        return InteractionResult.SUCCESS;
    }
}
