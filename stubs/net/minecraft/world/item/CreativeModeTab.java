package net.minecraft.world.item;

/** Stand-in for a creative inventory tab; only the output that collects its items is needed. */
public final class CreativeModeTab {
    private CreativeModeTab() {
    }

    public interface Output {
        void accept(ItemLike item);
    }
}
