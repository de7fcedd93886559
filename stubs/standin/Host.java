package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.vertex.PoseStack;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.fabricmc.fabric.api.creativetab.v1.CreativeModeTabEvents;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.state.BeaconRenderState;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.state.LevelRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.Bootstrap;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.client.event.ExtractLevelRenderStateEvent;
import net.neoforged.neoforge.client.network.event.RegisterClientPayloadHandlersEvent;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

import org.tomlj.Toml;

/**
 * The host stand-in: it does the game's part. It fills the vanilla registries, loads the mod as
 * Fabric or NeoForge does, joins one player to the integrated server, then plays the commands
 * typed one a line and, after each, draws a frame and prints what the player would see.
 */
public final class Host {
    private static final double EYE_HEIGHT = 1.62;
    private static final String HELP = """
            commands:
              place <block> <x> <y> <z> [facing=<dir>] [type=single|left|right] [<item>*<count> ...]
              move <x> <y> <z>            give main|off <item> [count]   give main|off empty
              op | deop                   state alive|dead|spectator     disconnect
              use [main|off]              press <n>   type <n> <text>    scroll <notches, + is down>
              esc                         tick <n>    look               help   quit""";

    private final boolean fabric;
    private final Path gameDir;
    private final PrintStream out;
    private final MinecraftServer server = new MinecraftServer();
    /**
     * Only the overworld exists here, one level on each side; the game also has the nether and the
     * end.
     */
    private final ServerLevel serverLevel = new ServerLevel(Level.OVERWORLD);
    private final ClientLevel clientLevel = new ClientLevel(Level.OVERWORLD);
    /**
     * One cooldown table serves both players, so a cooldown the server sets is seen at once by the
     * client; in the game each player has its own, and the server tells the client of new
     * cooldowns by packet.
     */
    private final ItemCooldowns cooldowns = new ItemCooldowns();
    private final ServerPlayer serverPlayer = new ServerPlayer(serverLevel, cooldowns);
    private final Player clientPlayer = new Player(clientLevel, cooldowns);
    private final Minecraft client;
    private final IEventBus modBus = BusBuilder.builder().build();
    private final IEventBus gameBus = BusBuilder.builder().build();
    private final List<ClientLevel.Particle> particles = new ArrayList<>();
    private final Map<String, Integer> beamFrames = new LinkedHashMap<>();
    private GuiGraphicsExtractor frame = new GuiGraphicsExtractor();

    private Host(String loader, Path gameDir, PrintStream out) {
        if (!loader.equals("fabric") && !loader.equals("neoforge")) {
            throw new IllegalArgumentException("The loader must be fabric or neoforge, not " + loader);
        }
        this.fabric = loader.equals("fabric");
        this.gameDir = gameDir.toAbsolutePath();
        this.out = out;
        this.client = new Minecraft(this.gameDir.toFile());
        client.level = clientLevel;
        client.player = clientPlayer;
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 2) {
            System.err.println("usage: Host fabric|neoforge <game directory>");
            System.exit(2);
        }
        run(args[0], Path.of(args[1]), new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)), System.out);
    }

    /** Loads the mod, then plays each line read until quit or the end of the input. */
    public static void run(String loader, Path gameDir, BufferedReader in, PrintStream out) throws Exception {
        Host host = start(loader, gameDir, out);
        for (String line; (line = in.readLine()) != null && !line.strip().equals("quit"); ) {
            host.play(line);
        }
    }

    /** Loads the mod and joins the player, printing the first frame. */
    public static Host start(String loader, Path gameDir, PrintStream out) throws Exception {
        Host host = new Host(loader, gameDir, out);
        host.start();
        return host;
    }

    /** Plays one command line, then draws a frame and prints it. */
    public void play(String line) {
        line = line.strip();
        if (line.isEmpty() || line.startsWith("#")) {
            return;
        }
        out.println("> " + line);
        try {
            command(line);
        } catch (IllegalArgumentException | IndexOutOfBoundsException exception) {
            out.println("error: " + exception.getMessage());
        }
        settle();
        frame();
        print();
    }

    private void start() throws Exception {
        Files.createDirectories(gameDir.resolve("config"));
        Language.load(classLoader());
        Bootstrap.bootStrap();
        Network.setup(server, serverPlayer);
        move(0, 64, 0);
        String modId = fabric ? loadFabric() : loadNeoForge();
        out.println("Loaded " + modId + " on " + (fabric ? "Fabric" : "NeoForge") + "; game directory " + gameDir);
        buildCreativeTabs();
        Network.connect();
        out.println(HELP);
        settle();
        frame();
        print();
    }

    private static ClassLoader classLoader() {
        return Host.class.getClassLoader();
    }

    private static InputStream resource(String name) {
        InputStream stream = classLoader().getResourceAsStream(name);
        if (stream == null) {
            throw new IllegalStateException("The mod has no " + name);
        }
        return stream;
    }

    /** Fabric: the main entrypoints of fabric.mod.json, then the client ones. */
    private String loadFabric() throws Exception {
        FabricLoader.setup(gameDir);
        JsonObject metadata;
        try (Reader reader = new InputStreamReader(resource("fabric.mod.json"), StandardCharsets.UTF_8)) {
            metadata = JsonParser.parseReader(reader).getAsJsonObject();
        }
        JsonObject entrypoints = metadata.getAsJsonObject("entrypoints");
        for (String kind : List.of("main", "client")) {
            JsonArray classes = entrypoints.getAsJsonArray(kind);
            for (JsonElement name : classes == null ? new JsonArray() : classes) {
                // Each entry is read as a plain class name; Fabric Loader also accepts objects
                // naming a language adapter, and Class::member references.
                Object entrypoint = Class.forName(name.getAsString(), true, classLoader()).getDeclaredConstructor().newInstance();
                if (kind.equals("main")) {
                    ((ModInitializer) entrypoint).onInitialize();
                } else {
                    ((ClientModInitializer) entrypoint).onInitializeClient();
                }
            }
        }
        return metadata.get("id").getAsString();
    }

    /**
     * NeoForge: constructs the @Mod class of the mod id in neoforge.mods.toml with the mod's bus,
     * registers the client's @EventBusSubscriber classes, then raises the loading events in order.
     */
    private String loadNeoForge() throws Exception {
        FMLPaths.setup(gameDir);
        String modId;
        try (InputStream toml = resource("META-INF/neoforge.mods.toml")) {
            // Only the first mods entry is loaded; NeoForge loads each mod the file lists.
            modId = Toml.parse(toml).getArray("mods").getTable(0).getString("modId");
        }
        List<Class<?>> classes = modClasses();
        Class<?> modClass = classes.stream()
                .filter(type -> type.isAnnotationPresent(Mod.class) && type.getAnnotation(Mod.class).value().equals(modId))
                .findFirst().orElseThrow(() -> new IllegalStateException("No @Mod class for " + modId));
        // Only a constructor taking the bus is tried; NeoForge also accepts constructors that take
        // the mod container or the dist, in any order.
        modClass.getDeclaredConstructor(IEventBus.class).newInstance(modBus);
        for (Class<?> type : classes) {
            EventBusSubscriber subscriber = type.getAnnotation(EventBusSubscriber.class);
            if (subscriber != null && subscriber.modid().equals(modId) && Arrays.asList(subscriber.value()).contains(Dist.CLIENT)) {
                subscribe(type);
            }
        }
        // Only the item registry gets a RegisterEvent; NeoForge posts one for every registry.
        modBus.post(new RegisterEvent(Registries.ITEM));
        modBus.post(new RegisterPayloadHandlersEvent());
        modBus.post(new RegisterClientPayloadHandlersEvent());
        return modId;
    }

    /** Every class beside the mod's neoforge.mods.toml, in its folder or jar, without running it. */
    private static List<Class<?>> modClasses() throws Exception {
        URL metadata = classLoader().getResource("META-INF/neoforge.mods.toml");
        List<String> files;
        if (metadata.getProtocol().equals("jar")) {
            JarURLConnection connection = (JarURLConnection) metadata.openConnection();
            connection.setUseCaches(false);
            try (JarFile jar = connection.getJarFile()) {
                files = jar.stream().map(JarEntry::getName).toList();
            }
        } else {
            Path root = Path.of(metadata.toURI()).getParent().getParent();
            try (Stream<Path> paths = Files.walk(root)) {
                files = paths.map(path -> root.relativize(path).toString().replace('\\', '/')).toList();
            }
        }
        List<Class<?>> classes = new ArrayList<>();
        for (String file : files) {
            if (file.endsWith(".class") && !file.endsWith("module-info.class")) {
                // Each class is loaded, though not initialized; NeoForge finds the annotations by
                // scanning class files without loading them.
                classes.add(Class.forName(file.substring(0, file.length() - 6).replace('/', '.'), false, classLoader()));
            }
        }
        return classes;
    }

    /** Each static @SubscribeEvent method listens on the mod's bus for its events, else on the game's. */
    private void subscribe(Class<?> type) {
        for (Method method : type.getDeclaredMethods()) {
            if (method.isAnnotationPresent(SubscribeEvent.class)) {
                if (!Modifier.isStatic(method.getModifiers()) || method.getParameterCount() != 1) {
                    throw new IllegalStateException(method + " must be static and take one event");
                }
                Class<? extends Event> eventType = method.getParameterTypes()[0].asSubclass(Event.class);
                listen(IModBusEvent.class.isAssignableFrom(eventType) ? modBus : gameBus, eventType, method);
            }
        }
    }

    private static <T extends Event> void listen(IEventBus bus, Class<T> eventType, Method method) {
        bus.addListener(eventType, event -> {
            try {
                method.invoke(null, event);
            } catch (InvocationTargetException exception) {
                if (exception.getCause() instanceof RuntimeException runtime) {
                    throw runtime;
                }
                throw new IllegalStateException(exception.getCause());
            } catch (IllegalAccessException exception) {
                throw new IllegalStateException(exception);
            }
        });
    }

    private void buildCreativeTabs() {
        // Tab contents are built once, at start, and only for three tabs; the game can build them
        // again later, as when the operator permission changes.
        for (ResourceKey<CreativeModeTab> tab : CreativeModeTabs.allTabs()) {
            List<Item> items = new ArrayList<>();
            CreativeModeTab.Output output = item -> items.add(item.asItem());
            if (fabric) {
                CreativeModeTabEvents.modifyOutputEvent(tab).invoker().modifyOutput(output);
            } else {
                modBus.post(new BuildCreativeModeTabContentsEvent(tab, output));
            }
            if (tab == CreativeModeTabs.TOOLS_AND_UTILITIES) {
                out.println("Tools & Utilities tab:");
                items.forEach(item -> out.println("  " + BuiltInRegistries.ITEM.getKey(item)
                        + " (stacks to " + item.getDefaultMaxStackSize() + ")"));
            }
        }
    }

    private void command(String line) {
        String[] words = line.split("\\s+");
        switch (words[0]) {
            case "place" -> place(words);
            case "move" -> move(number(words, 1), number(words, 2), number(words, 3));
            case "give" -> give(hand(words[1]), words);
            // Only the server player changes; the game also sends the client its new permission
            // level.
            case "op", "deop" -> serverPlayer.setOperator(words[0].equals("op"));
            case "state" -> {
                boolean alive = !words[1].equals("dead");
                boolean spectator = words[1].equals("spectator");
                // Both players change directly; in the game the server's change reaches the client
                // by packets.
                serverPlayer.setState(alive, spectator);
                clientPlayer.setState(alive, spectator);
            }
            case "disconnect" -> Network.disconnect(Component.literal("Disconnected by the host"));
            case "use" -> use(words.length > 1 ? hand(words[1]) : InteractionHand.MAIN_HAND);
            case "press" -> press(number(words, 1));
            case "type" -> type(number(words, 1), words.length > 2 ? line.split("\\s+", 3)[2] : "");
            case "scroll" -> screen().mouseScrolled(Minecraft.WIDTH / 2.0, Minecraft.HEIGHT / 2.0, 0, -number(words, 1));
            case "esc" -> screen().onClose();
            case "tick" -> tick(number(words, 1));
            case "look" -> {
            }
            case "help" -> out.println(HELP);
            default -> throw new IllegalArgumentException("unknown command " + words[0] + "; type help");
        }
    }

    private static int number(String[] words, int index) {
        return Integer.parseInt(words[index]);
    }

    private static InteractionHand hand(String word) {
        return switch (word) {
            case "main" -> InteractionHand.MAIN_HAND;
            case "off" -> InteractionHand.OFF_HAND;
            default -> throw new IllegalArgumentException("a hand is main or off, not " + word);
        };
    }

    private static Item item(String id) {
        return BuiltInRegistries.ITEM.getOptional(Identifier.parse(id))
                .orElseThrow(() -> new IllegalArgumentException("unknown item " + id));
    }

    private void place(String[] words) {
        Block block = BuiltInRegistries.BLOCK.getOptional(Identifier.parse(words[1]))
                .orElseThrow(() -> new IllegalArgumentException("unknown block " + words[1]));
        BlockPos position = new BlockPos(number(words, 2), number(words, 3), number(words, 4));
        BlockState state = block.defaultBlockState();
        List<ItemStack> stacks = new ArrayList<>();
        for (String word : Arrays.copyOfRange(words, 5, words.length)) {
            String[] pair = word.split("=", 2);
            if (pair.length == 2) {
                state = withValue(state, state.values().keySet().stream().filter(property -> property.name().equals(pair[0]))
                        .findFirst().orElseThrow(() -> new IllegalArgumentException(words[1] + " has no " + pair[0])), pair[1]);
            } else {
                String[] stack = word.split("\\*", 2);
                stacks.add(new ItemStack(item(stack[0]), stack.length > 1 ? Integer.parseInt(stack[1]) : 1));
            }
        }
        BlockEntity blockEntity = block.newBlockEntity(position, state);
        if (!stacks.isEmpty() && !(blockEntity instanceof Container container && stacks.size() <= container.getContainerSize())) {
            throw new IllegalArgumentException(words[1] + " cannot hold " + stacks.size() + " stacks");
        }
        serverLevel.setBlock(position, state);
        Container container = (Container) serverLevel.getBlockEntity(position);
        for (int slot = 0; slot < stacks.size(); slot++) {
            container.setItem(slot, stacks.get(slot));
        }
        out.println("placed " + words[1] + " at " + position.getX() + " " + position.getY() + " " + position.getZ());
    }

    private static <T extends Enum<T>> BlockState withValue(BlockState state, EnumProperty<T> property, String value) {
        return state.setValue(property, property.parse(value));
    }

    private void move(int x, int y, int z) {
        Vec3 position = new Vec3(x + 0.5, y, z + 0.5);
        serverPlayer.setPos(position);
        clientPlayer.setPos(position);
    }

    private void give(InteractionHand hand, String[] words) {
        ItemStack stack = words[2].equals("empty")
                ? ItemStack.EMPTY
                : new ItemStack(item(words[2]), words.length > 3 ? number(words, 3) : 1);
        // Both sides hold the same stack object, where the game keeps separate stacks on each side
        // and syncs them by packets.
        serverPlayer.setItemInHand(hand, stack);
        clientPlayer.setItemInHand(hand, stack);
    }

    /** The client's use runs first; the server's follows when the server reads the use packet. */
    private void use(InteractionHand hand) {
        if (client.screen != null) {
            throw new IllegalArgumentException("a screen is open; close it with esc first");
        }
        out.println("use " + clientPlayer.getItemInHand(hand) + ": " + useItem(clientPlayer, clientLevel, hand));
        server.execute(() -> useItem(serverPlayer, serverLevel, hand));
    }

    private InteractionResult useItem(Player player, Level level, InteractionHand hand) {
        if (fabric) {
            InteractionResult result = UseItemCallback.EVENT.invoker().interact(player, level, hand);
            if (result != InteractionResult.PASS) {
                return result;
            }
        }
        // As in the game, an item on cooldown is not used; Fabric's callback runs before that check.
        ItemStack stack = player.getItemInHand(hand);
        return stack.isEmpty() || player.getCooldowns().isOnCooldown(stack)
                ? InteractionResult.PASS
                : stack.getItem().use(level, player, hand);
    }

    private Screen screen() {
        if (client.screen == null) {
            throw new IllegalArgumentException("no screen is open");
        }
        return client.screen;
    }

    private AbstractWidget widget(int number) {
        AbstractWidget widget = screen().widgets().get(number);
        if (!widget.visible || !widget.active) {
            throw new IllegalArgumentException("widget " + number + " is not active");
        }
        return widget;
    }

    private void press(int number) {
        if (!(widget(number) instanceof Button button)) {
            throw new IllegalArgumentException("widget " + number + " is a text field; type into it");
        }
        button.onPress();
    }

    private void type(int number, String text) {
        if (!(widget(number) instanceof EditBox field)) {
            throw new IllegalArgumentException("widget " + number + " is not a text field");
        }
        field.setValue(text);
    }

    private void tick(int count) {
        // Both sides tick in lockstep on this thread; in the game the integrated server ticks on a
        // thread of its own.
        for (int tick = 0; tick < count; tick++) {
            serverLevel.tick();
            clientLevel.tick();
            cooldowns.tick();
            settle();
            frame();
        }
    }

    /** Runs both sides' queued tasks until neither has any left. */
    private void settle() {
        while (server.runTasks() | client.runTasks()) {
            // Each pass may queue more work on the other side.
        }
    }

    /** One frame: the level's render events, then the open screen. */
    private void frame() {
        LevelRenderState levelState = new LevelRenderState();
        Vec3 camera = clientPlayer.position().add(new Vec3(0, EYE_HEIGHT, 0));
        levelState.cameraRenderState.pos = camera;
        if (fabric) {
            SubmitNodeCollector collector = new SubmitNodeCollector();
            LevelRenderEvents.COLLECT_SUBMITS.invoker().collectSubmits(new LevelRenderContext(levelState, new PoseStack(), collector));
            for (SubmitNodeCollector.Beam beam : collector.beams()) {
                Vec3 origin = beam.origin().add(camera);
                countBeam(new BlockPos(floor(origin.x), floor(origin.y), floor(origin.z)), beam.height());
            }
        } else {
            gameBus.post(new ExtractLevelRenderStateEvent(clientLevel, levelState));
            for (BlockEntityRenderState state : levelState.blockEntityRenderStates) {
                if (state instanceof BeaconRenderState beacon) {
                    beacon.sections.forEach(section -> countBeam(beacon.blockPos, section.height()));
                }
            }
        }
        particles.addAll(clientLevel.takeParticles());
        frame = new GuiGraphicsExtractor();
        if (client.screen != null) {
            // The cursor is passed as (-1, -1) with a partial tick of 0; the game passes the real
            // cursor position and frame progress.
            client.screen.extractBackground(frame, -1, -1, 0);
            client.screen.extractRenderState(frame, -1, -1, 0);
        }
    }

    /** Tolerates the rounding of a camera-relative pose. */
    private static int floor(double value) {
        return (int) Math.floor(value + 1e-6);
    }

    private void countBeam(BlockPos position, int height) {
        beamFrames.merge("beacon beam from (" + position.getX() + ", " + position.getY() + ", " + position.getZ()
                + ") up " + height + " blocks", 1, Integer::sum);
    }

    private void print() {
        Screen screen = client.screen;
        if (screen == null) {
            out.println("(no screen)");
        } else {
            out.println("[" + screen.getTitle().getString() + "]");
            frame.drawn().forEach(text -> out.println("  " + text));
            if (!frame.textures().isEmpty()) {
                out.println("  textures: " + frame.textures().stream().map(Identifier::toString).collect(Collectors.joining(", ")));
            }
            List<AbstractWidget> widgets = screen.widgets();
            for (int number = 0; number < widgets.size(); number++) {
                AbstractWidget widget = widgets.get(number);
                String label = widget instanceof EditBox field ? "text field \"" + field.getValue() + "\"" : "button \"" + widget.getMessage().getString() + "\"";
                out.println("  (" + number + ") " + label + (!widget.visible ? " hidden" : "") + (widget.active ? " active" : " inactive"));
            }
        }
        particles.stream().collect(Collectors.groupingBy(particle -> particle.type().id() + " at tick " + particle.gameTime(),
                LinkedHashMap::new, Collectors.toList())).forEach((burst, group) -> out.println(String.format(Locale.ROOT,
                "particles: %d %s around (%.1f, %.1f, %.1f)", group.size(), burst,
                group.stream().mapToDouble(ClientLevel.Particle::x).average().orElse(0),
                group.stream().mapToDouble(ClientLevel.Particle::y).average().orElse(0),
                group.stream().mapToDouble(ClientLevel.Particle::z).average().orElse(0))));
        particles.clear();
        beamFrames.forEach((beam, frames) -> out.println(beam + " in " + frames + (frames == 1 ? " frame" : " frames")));
        beamFrames.clear();
        Component reason = Network.takeDisconnectReason();
        if (reason != null) {
            out.println("disconnected: " + reason.getString());
        }
    }
}
