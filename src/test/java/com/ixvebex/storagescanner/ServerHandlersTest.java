/*
 * Drives each loader's scan request path and its settings save path into every refusal the server
 * side reports, reading the result from what the host prints. scans calls the loader's request
 * method directly and steps through a fixed sequence: no scanner in hand, no connection, a dead or
 * spectating player, the cooldown, a successful scan and a changed world. The config tests check
 * that validation errors appear one at a time and leave the file unchanged. They also check that a
 * save which cannot write the file keeps the typed values on screen without changing the live
 * radius. shows is the shared step: play some lines, then check the output of the last one.
 */
package com.ixvebex.storagescanner;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixvebex.storagescanner.neoforge.client.StorageScannerNeoForgeClient;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

import standin.Network;

/** The server's refusals and the client's request ids, on each loader's own handler code. */
@ExtendWith(Sandbox.class)
class ServerHandlersTest {
    private static final String GIVE = "give main storagescanner:storage_scanner";
    private static final String CONFIG = "storagescanner.properties";

    @Test
    void fabricScanRefusalsAndRequestIds() {
        Session game = new Session("fabric");
        Minecraft client = Minecraft.getInstance();
        // The Fabric client's request goes through UseItemCallback with the client's player and
        // level.
        scans(game, () -> UseItemCallback.EVENT.invoker().interact(client.player, client.level, InteractionHand.MAIN_HAND));
        // After scans has replaced the client level with the nether, a normal use opens no screen.
        assertTrue(game.play("esc", "use").strip().endsWith("(no screen)"));
    }

    @Test
    void neoForgeScanRefusalsAndRequestIds() {
        // NeoForge has no such callback here, so its client request method is called directly.
        scans(new Session("neoforge"), () -> StorageScannerNeoForgeClient.request(InteractionHand.MAIN_HAND));
    }

    @Test
    void fabricConfigScreenChecksInOrderThenSaveFails() throws IOException {
        Session game = new Session("fabric");
        openConfig(game);
        String before = game.file(CONFIG);
        // Three bad fields at once: radius 0, pattern list "bad" and duration 0.
        game.play("type 0 0", "type 3 bad", "type 5 0");
        // Only one error shows per save, in field order: the radius first, then the pattern list
        // once the radius is fixed, then the duration once the list is fixed.
        shows(game, "Scan radius must be a number from 1 to 128", "press 6");
        shows(game, "The list of other storage blocks is not valid", "type 0 20", "press 6");
        shows(game, "Highlight time must be a number from 1 to 60", "type 3 minecraft:hopper", "press 6");
        // None of the refused saves touched the file.
        assertEquals(before, game.file(CONFIG));
        saveFails(game);
    }

    @Test
    void neoForgeSaveFails() throws IOException {
        Session game = new Session("neoforge");
        openConfig(game);
        saveFails(game);
    }

    private static void scans(Session game, Runnable use) {
        Minecraft client = Minecraft.getInstance();
        game.play(GIVE);
        // The scanner just given is taken away again, so the first use is refused.
        Network.player().setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        shows(game, "Hold the Storage Scanner to scan", "use");
        game.play("esc");
        // A first request goes out and its screen is closed, and the server's pending tasks run
        // before the connection is cleared.
        use.run();
        client.screen.onClose();
        Network.server().runTasks();
        client.setConnection(null);
        use.run();
        // With no connection, use reports only that and not the hand check.
        String shown = shows(game, "Not connected to a server", "look");
        assertFalse(shown.contains("Hold the"), shown);
        Network.connect();
        // A dead and a spectating player are each refused, each after a fresh scanner is given.
        for (String state : new String[] {"dead", "spectator"}) {
            shows(game, "Scanning is unavailable right now", "esc", GIVE, "state " + state, "use");
        }
        game.play("esc", "state alive");
        use.run();
        client.screen.onClose();
        // A second request right after the first is refused by the cooldown.
        use.run();
        shows(game, "The scanner is cooling down", "look");
        // Waiting 20 ticks around a scan lets the cooldown pass, so the next request succeeds and
        // finds nothing.
        game.play("esc", "tick 20", "use", "tick 20");
        use.run();
        shows(game, "Found 0 containers within 16 blocks", "look");
        // Replacing the client's level with one keyed the_nether makes the next scan report that
        // the world changed.
        client.level = new ClientLevel(
                ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("the_nether")));
        shows(game, "You changed worlds before the scan finished", "esc", "tick 20", "use");
    }

    private static void openConfig(Session game) {
        game.play("op", GIVE, "use", "press 2");
    }

    private static void saveFails(Session game) throws IOException {
        // A directory put in place of the config file makes the save fail when it writes the file.
        Path file = game.gameDir.resolve("config").resolve(CONFIG);
        Files.delete(file);
        Files.createDirectory(file);
        // The failed save keeps the typed values in the fields, such as radius 20.
        String shown = shows(game, "The settings could not be saved", "type 0 20", "type 5 30", "press 6");
        assertTrue(shown.contains("(0) text field \"20\""), shown);
        // Button 7 leaves the screen, and a later scan still uses radius 16, so the failed save
        // left the live settings unchanged.
        shows(game, "Found 0 containers within 16 blocks", "press 7", "esc", "tick 20", "use");
    }

    /** Plays the lines and checks what the last one printed. */
    private static String shows(Session game, String expected, String... lines) {
        // Only the last line's output is kept, so expected is checked against the final step
        // alone.
        String shown = "";
        for (String line : lines) {
            shown = game.play(line);
        }
        assertTrue(shown.contains(expected), shown);
        return shown;
    }
}
