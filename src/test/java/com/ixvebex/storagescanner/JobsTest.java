/*
 * End-to-end scenarios that start the mod through a loader on the Host and drive it with scripted
 * lines such as "place", "use", "press N", "scroll", "type", "tick N" and "esc". They assert on
 * the text the host prints for screens, particles and beams, and on the config files left in the
 * game directory. Each test builds its own Session, and the Sandbox extension gives each one fresh
 * static state. Session.play returns only the output of the lines it was given, so each assertion
 * sees just the latest steps. start, scan, beam and config are shared by the Fabric and NeoForge
 * variants.
 */
package com.ixvebex.storagescanner;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

/** One short test a job, played on the host from the mod's real start. */
@ExtendWith(Sandbox.class)
class JobsTest {
    /**
     * Puts the scanner in the main hand, which every later "use" relies on.
     */
    private static final String SCANNER = "give main storagescanner:storage_scanner";

    @Test
    void startOnFabric() {
        start("fabric");
    }

    @Test
    void startOnNeoForge() {
        start("neoforge");
    }

    @Test
    void scanOnFabric() {
        scan("fabric");
    }

    @Test
    void scanOnNeoForge() {
        scan("neoforge");
    }

    @Test
    void groupingMergesStacksAndIsKeptInClientFile() throws IOException {
        // The client file is written before the game starts, so grouping begins off instead of at
        // its default.
        Path gameDir = gameDirWith("storagescanner-client.properties", "grouped=false\n");
        Session game = new Session("fabric", gameDir);
        // Two diamond stacks in one chest show as separate x5 and x2 lines while grouping is off.
        String shown = game.play("place minecraft:chest 2 64 0 minecraft:diamond*5 minecraft:diamond*2", SCANNER, "use");
        assertTrue(shown.contains("(0) button \"Grouping: Off\""), shown);
        assertTrue(shown.contains("[item minecraft:diamond x5]\n  [item minecraft:diamond x2]"), shown);

        // Button 0 toggles grouping: the stacks merge into x7 (5 + 2), no x5 line remains and the
        // choice is written to the client file at once.
        shown = game.play("press 0");
        assertTrue(shown.contains("(0) button \"Grouping: On\""), shown);
        assertTrue(shown.contains("[item minecraft:diamond x7]") && !shown.contains("x5]"), shown);
        assertTrue(holds(game, "storagescanner-client.properties", "grouped=true"));

        // A second press restores the separate stacks and writes grouped=false back.
        shown = game.play("press 0");
        assertTrue(shown.contains("[item minecraft:diamond x5]") && !shown.contains("x7]"), shown);
        assertTrue(holds(game, "storagescanner-client.properties", "grouped=false"));
    }

    @Test
    void backgroundButtonCyclesPanelColourAndKeepsIt() {
        Session game = new Session("neoforge");
        String shown = game.play("place minecraft:barrel 2 64 0", SCANNER, "use");
        // Without a client file the panel starts gray.
        assertTrue(shown.contains("minecraft:textures/block/gray_concrete_powder.png"), shown);

        // Button 1 moves the colour to light_gray; the check for "/gray_concrete_powder.png" keeps
        // its leading slash so the light_gray texture name cannot match it.
        shown = game.play("press 1");
        assertTrue(shown.contains("minecraft:textures/block/light_gray_concrete_powder.png"), shown);
        assertFalse(shown.contains("/gray_concrete_powder.png"), shown);
        assertTrue(holds(game, "storagescanner-client.properties", "backgroundColor=light_gray"));

        // Closing, waiting 20 ticks for the scan cooldown and scanning again shows the choice is
        // kept across screens.
        shown = game.play("esc", "tick 20", "use");
        assertTrue(shown.contains("light_gray_concrete_powder.png"), shown);
    }

    @Test
    void scrollingShowsLaterContainersAndHidesEarlierOnes() {
        Session game = new Session("neoforge");
        // Six chests at x = 1 to 6, the chest at x holding x coal, which gives more entries than
        // one page shows.
        for (int x = 1; x <= 6; x++) {
            game.play("place minecraft:chest " + x + " 64 0 minecraft:coal*" + x);
        }
        // The first page shows the chest at x = 1 but not the one at x = 5; button 2 is an active
        // ">" and button 7 a hidden, inactive one.
        String shown = game.play(SCANNER, "use");
        assertTrue(shown.contains("1, 64, 0") && !shown.contains("5, 64, 0"), shown);
        assertTrue(shown.contains("(2) button \">\" active"), shown);
        assertTrue(shown.contains("(7) button \">\" hidden inactive"), shown);

        // Scrolling by 3 hides x = 1 and shows x = 5, and the active and hidden ">" buttons move
        // with the rows.
        shown = game.play("scroll 3");
        assertTrue(!shown.contains("1, 64, 0") && shown.contains("5, 64, 0"), shown);
        assertTrue(shown.contains("(2) button \">\" hidden inactive"), shown);
        assertTrue(shown.contains("(5) button \">\" active"), shown);
    }

    @Test
    void locateShowsParticlesForTheConfiguredTime() {
        Session game = new Session("fabric");
        // Pressing the only container's button 2 closes the screen and bursts 12 particles around
        // the block's centre raised above it: block (2, 64, 0) gives (2.5, 65.2, 0.5).
        String shown = game.play("place minecraft:chest 2 64 0 minecraft:stick*1", SCANNER, "use", "press 2");
        assertTrue(shown.endsWith("(no screen)\nparticles: 12 minecraft:happy_villager at tick 0 around (2.5, 65.2, 0.5)\n"), shown);

        // A burst repeats every 10 ticks.
        shown = game.play("tick 10");
        assertTrue(shown.contains("particles: 12 minecraft:happy_villager at tick 10 around (2.5, 65.2, 0.5)"), shown);

        // With the default duration of 10 seconds, the burst at tick 190 still appears and by tick
        // 210 none do, so the effect ends at 200 ticks.
        shown = game.play("tick 180");
        assertTrue(shown.contains("at tick 190 "), shown);
        shown = game.play("tick 20");
        assertFalse(shown.contains("particles"), shown);
    }

    @Test
    void locateShowsBeaconBeamOnFabric() throws IOException {
        beam("fabric");
    }

    @Test
    void locateShowsBeaconBeamOnNeoForge() throws IOException {
        beam("neoforge");
    }

    @Test
    void configScreenChangesRadiusOnFabric() {
        config("fabric");
    }

    @Test
    void configScreenChangesRadiusOnNeoForge() {
        config("neoforge");
    }

    private static void start(String loader) {
        Session game = new Session(loader);
        // The creative tab listing is printed while the mod starts, so it is read from started and
        // not from play.
        assertTrue(game.started.contains("Tools & Utilities tab:\n  storagescanner:storage_scanner (stacks to 1)\n"), game.started);
        // A start with no config file writes every key with its default value.
        for (String line : new String[] {"radius=16", "containerTypes=chest,barrel", "additionalStoragePatterns=",
                "locateEffectType=happy_villager", "locateEffectDurationSeconds=10"}) {
            assertTrue(holds(game, "storagescanner.properties", line), line);
        }
    }

    private static void scan(String loader) {
        Session game = new Session(loader);
        String shown = game.play(SCANNER, "use");
        assertTrue(shown.contains("No containers found"), shown);

        // Two chest halves at x = 4 and x = 5, typed left and right, plus a single chest and a
        // barrel; the 20 ticks let the scan cooldown pass.
        game.play("esc", "place minecraft:chest 2 64 0 minecraft:diamond*5",
                "place minecraft:chest 4 64 -2 facing=north type=left minecraft:coal*3",
                "place minecraft:chest 5 64 -2 facing=north type=right minecraft:bread*2",
                "place minecraft:barrel 0 64 3 minecraft:oak_log*4", "tick 20");
        shown = game.play("use");
        // The double chest counts once, so three containers rather than four are found. It is
        // listed at the left half's position, with the coal of that half before the bread of the
        // right half.
        assertTrue(shown.contains("Found 3 containers within 16 blocks"), shown);
        assertTrue(shown.contains("  Chest\n  2, 64, 0\n  [item minecraft:diamond x5]\n"), shown);
        assertTrue(shown.contains("  Barrel\n  0, 64, 3\n  [item minecraft:oak_log x4]\n"), shown);
        assertTrue(shown.contains("  Double Chest\n  4, 64, -2\n  [item minecraft:coal x3]\n  [item minecraft:bread x2]\n"), shown);
        // Splitting on the text gives one more piece than there are occurrences, so this asserts
        // exactly one "Double Chest".
        assertEquals(1, shown.split("Double Chest").length - 1, shown);
        assertFalse(shown.contains("5, 64, -2") || shown.contains("No containers found"), shown);
    }

    private static void beam(String loader) throws IOException {
        // The config file selects the beacon beam before the game starts.
        Session game = new Session(loader, gameDirWith("storagescanner.properties", "locateEffectType=beacon_beam\n"));
        String shown = game.play("place minecraft:barrel -3 64 2", SCANNER, "use", "press 2");
        // The beam rises 255 blocks from the container's own block position and has drawn 1 frame
        // at once.
        assertTrue(shown.endsWith("(no screen)\nbeacon beam from (-3, 64, 2) up 255 blocks in 1 frame\n"), shown);

        shown = game.play("tick 10");
        // 11 frames after 10 more ticks, so one frame is drawn per tick, and no particles are
        // drawn beside the beam.
        assertTrue(shown.contains("beacon beam from (-3, 64, 2) up 255 blocks in 11 frames"), shown);
        assertFalse(shown.contains("particles"), shown);

        // Ticks 10 + 189 reach tick 199, where the beam still shows; one more tick reaches 200,
        // ten default seconds, and it is gone.
        shown = game.play("tick 189");
        assertTrue(shown.contains("beacon beam from (-3, 64, 2)"), shown);
        shown = game.play("tick 1");
        assertFalse(shown.contains("beacon beam"), shown);
    }

    private static void config(String loader) {
        Session game = new Session(loader);
        // Chests at x = 2 and x = 10; "op" before "use" makes the Settings button appear.
        String shown = game.play("place minecraft:chest 2 64 0 minecraft:diamond*5", "place minecraft:chest 10 64 0 minecraft:coal*1",
                SCANNER, "op", "use");
        // Field 0 holds the radius and button 6 saves; radius 0 is refused and the file keeps 16.
        shown = game.play(pressSettings(shown), "type 0 0", "press 6");
        assertTrue(shown.contains("Scan radius must be a number from 1 to 128"), shown);
        assertTrue(holds(game, "storagescanner.properties", "radius=16"));

        game.play("type 0 4", "press 6");
        assertTrue(holds(game, "storagescanner.properties", "radius=4"));
        // With radius 4 the chest at x = 10 is out of range, so only one container is found.
        shown = game.play("esc", "tick 20", "use");
        assertTrue(shown.contains("Found 1 containers within 4 blocks"), shown);
        assertFalse(shown.contains("10, 64, 0"), shown);

        shown = game.play(pressSettings(shown));
        // Reopening the settings fills the field from the saved value 4.
        assertTrue(shown.contains("(0) text field \"4\""), shown);
        // After "deop" the save is refused and the file still holds 4.
        shown = game.play("deop", "type 0 8", "press 6");
        assertTrue(shown.contains("You do not have permission to change the settings"), shown);
        assertTrue(holds(game, "storagescanner.properties", "radius=4"));

        // Two "esc" lines close the settings screen and then the scanner screen; a scan without op
        // has no Settings button.
        game.play("esc", "esc", "tick 20");
        shown = game.play("use");
        assertFalse(shown.contains("Settings"), shown);
    }

    /**
     * Reads the Settings button's number from the printed screen, so the test does not depend on
     * how many buttons come before it.
     */
    private static String pressSettings(String shown) {
        Matcher matcher = Pattern.compile("\\((\\d+)\\) button \"Settings\" active").matcher(shown);
        assertTrue(matcher.find(), shown);
        return "press " + matcher.group(1);
    }

    /**
     * The line must match exactly, so "radius=16" does not match "radius=160".
     */
    private static boolean holds(Session game, String file, String line) {
        return game.file(file).lines().anyMatch(line::equals);
    }

    /**
     * Writes one config file before any Session starts, so the mod reads it on its first load.
     */
    private static Path gameDirWith(String name, String content) throws IOException {
        Path gameDir = Session.newGameDir();
        Files.createDirectories(gameDir.resolve("config"));
        Files.writeString(gameDir.resolve("config").resolve(name), content);
        return gameDir;
    }
}
