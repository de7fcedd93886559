package net.minecraft.server;

import net.minecraft.util.thread.BlockableEventLoop;

/** Stand-in for the integrated server; its thread is the host's server task queue. */
public class MinecraftServer extends BlockableEventLoop {
}
