// The stand-in host console (not Minecraft or Forge): does what Forge and Minecraft do for the mod and no more.
// It boots the real mod once per process (constructs the @Mod class, registers its @Mod.EventBusSubscriber classes,
// fires the registry and setup events), runs an integrated server with the console's client, and plays one host
// action per command line, printing what players would see.
package hostconsole;

import com.github.tartaricacid.touhoulittlemaid.api.ILittleMaid;
import com.github.tartaricacid.touhoulittlemaid.api.LittleMaidExtension;
import com.github.tartaricacid.touhoulittlemaid.api.entity.data.TaskDataRegister;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.github.tartaricacid.touhoulittlemaid.item.bauble.BaubleManager;
import com.github.tartaricacid.touhoulittlemaid.init.InitItems;
import com.mojang.authlib.GameProfile;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.ServerChatEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.IForgeRegistry;
import net.minecraftforge.registries.RegisterEvent;
import net.minecraftforge.server.ServerLifecycleHooks;

public final class HostConsole {
    public static final String MOD_ID = "maidmarriage";
    private static final String MOD_DESCRIPTOR = "Lnet/minecraftforge/fml/common/Mod;";
    private static final String SUBSCRIBER_DESCRIPTOR = "Lnet/minecraftforge/fml/common/Mod$EventBusSubscriber;";
    private static final String LITTLE_MAID_DESCRIPTOR = "Lcom/github/tartaricacid/touhoulittlemaid/api/LittleMaidExtension;";
    private static final List<IEventBus> MOD_BUSES = new ArrayList<>();
    private static boolean booted;

    private final Map<String, CompoundTag> savedData = new HashMap<>();
    private final Map<UUID, CompoundTag> savedPlayers = new HashMap<>();
    private final List<CompoundTag> savedEntities = new ArrayList<>();
    private long savedGameTime;
    private long savedDayTime;
    private final Map<String, Command> commands = new LinkedHashMap<>();
    private MinecraftServer server;

    @FunctionalInterface
    public interface Command {
        void run(String[] args);
    }

    public HostConsole() {
        commands.put("join", args -> join(arg(args, 0)));
        commands.put("leave", args -> leave(player(arg(args, 0))));
        commands.put("maid", args -> spawnMaid(arg(args, 0), player(arg(args, 1))));
        commands.put("give", args -> give(player(arg(args, 0)), arg(args, 1), args.length > 2 ? integer(args[2]) : 1));
        commands.put("use", args -> use(player(arg(args, 0))));
        commands.put("select", args -> {
            ServerPlayer player = player(arg(args, 0));
            player.m_150109_().selected = Math.floorMod(integer(arg(args, 1)), 9);
            HostOutput.print("[select] " + player.m_36316_().getName() + " holds " + player.m_21120_(InteractionHand.MAIN_HAND));
        });
        commands.put("interact", args -> interact(player(arg(args, 0)), entity(arg(args, 1)),
                args.length > 2 && args[2].equals("sneak")));
        commands.put("chat", args -> chat(player(arg(args, 0)), String.join(" ", Arrays.copyOfRange(args, 1, args.length))));
        commands.put("tick", args -> tick(args.length > 0 ? integer(args[0]) : 1));
        commands.put("time", args -> time(arg(args, 0)));
        commands.put("move", args -> entity(arg(args, 0)).m_6034_(number(arg(args, 1)), number(arg(args, 2)), number(arg(args, 3))));
        commands.put("effect", args -> effect(living(arg(args, 0)), arg(args, 1), args.length > 2 ? integer(args[2]) : 600));
        commands.put("inspect", args -> {
            if (arg(args, 0).equals("family")) {
                ModCommands.inspectFamily(this);
            } else {
                inspect(entity(args[0]));
            }
        });
        commands.put("restart", args -> restart());
        ModCommands.addTo(this);
        ApiCommands.addTo(this);
        ClientCommands.addTo(this);
    }

    public static void main(String[] args) throws IOException {
        HostConsole console = new HostConsole();
        console.start();
        try (BufferedReader reader = args.length > 0
                ? Files.newBufferedReader(Path.of(args[0]), StandardCharsets.UTF_8)
                : new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                console.run(line);
            }
        }
        console.stop();
    }

    /** Adds a command; later parts of the console use it for the commands their jobs need. */
    public void command(String name, Command command) {
        commands.put(name, command);
    }

    public MinecraftServer server() {
        return server;
    }

    public void start() {
        boot();
        startServer();
    }

    public void stop() {
        // Only ServerStoppingEvent is posted here. Forge also posts ServerStoppedEvent after a
        // real server stops, and a real shutdown fires PlayerLoggedOutEvent as it disconnects
        // players, which this stop does not.
        MinecraftForge.EVENT_BUS.post(new ServerStoppingEvent(server));
        ServerLifecycleHooks.setCurrentServer(null);
        Minecraft.setInstance(null);
        server = null;
        HostOutput.print("[server] stopped");
    }

    /** Runs one command line; a mistake in it is reported and the console goes on. */
    public void run(String line) {
        int comment = line.indexOf('#');
        String text = (comment >= 0 ? line.substring(0, comment) : line).trim();
        if (text.isEmpty()) {
            return;
        }
        HostOutput.print("> " + text);
        String[] words = text.split("\\s+");
        Command command = commands.get(words[0]);
        try {
            if (command == null) {
                throw new IllegalArgumentException("unknown command: " + words[0]);
            }
            command.run(Arrays.copyOfRange(words, 1, words.length));
        } catch (IllegalArgumentException exception) {
            HostOutput.print("[error] " + exception.getMessage());
        } catch (RuntimeException exception) {
            HostOutput.print("[error] " + exception);
        }
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft != null && minecraft.f_91073_ != null) {
            minecraft.f_91073_.drainParticles().forEach(HostOutput::print);
        }
    }

    // ---- boot: what FML does for the mod ----

    private static synchronized void boot() {
        if (booted) {
            return;
        }
        booted = true;
        FMLEnvironment.dist = Dist.CLIENT;
        ModList.get().add("minecraft", "1.20.1");
        ModList.get().add("forge", "47.2.0");
        ModList.get().add("touhou_little_maid", "1.1.0");
        Items.f_41939_.toString();
        ForgeRegistries.ENTITY_TYPES.register(new ResourceLocation("touhou_little_maid", "maid"), EntityMaid.TYPE);
        IEventBus littleMaidBus = new EventBus();
        InitItems.ITEMS.register(littleMaidBus);
        MOD_BUSES.add(littleMaidBus);

        IEventBus modBus = new EventBus();
        MOD_BUSES.add(modBus);
        FMLJavaModLoadingContext.get().setModEventBus(modBus);
        ModLoadingContext.get().setActiveModId(MOD_ID);
        ModList.get().add(MOD_ID, modVersion());
        List<ILittleMaid> littleMaidExtensions = new ArrayList<>();
        try {
            for (Class<?> type : scanModClasses()) {
                if (type.isAnnotationPresent(LittleMaidExtension.class) && ILittleMaid.class.isAssignableFrom(type)) {
                    Constructor<?> extension = type.getDeclaredConstructor();
                    extension.setAccessible(true);
                    littleMaidExtensions.add((ILittleMaid) extension.newInstance());
                }
                Mod mod = type.getAnnotation(Mod.class);
                if (mod != null && mod.value().equals(MOD_ID)) {
                    Constructor<?> constructor = type.getDeclaredConstructor();
                    constructor.setAccessible(true);
                    constructor.newInstance();
                }
                Mod.EventBusSubscriber subscriber = type.getAnnotation(Mod.EventBusSubscriber.class);
                if (subscriber != null && Arrays.asList(subscriber.value()).contains(FMLEnvironment.dist)
                        && (subscriber.modid().isEmpty() || subscriber.modid().equals(MOD_ID))) {
                    (subscriber.bus() == Mod.EventBusSubscriber.Bus.MOD ? modBus : MinecraftForge.EVENT_BUS).register(type);
                }
            }
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException("Cannot load mod " + MOD_ID, exception);
        }
        for (IForgeRegistry<?> registry : ForgeRegistries.all()) {
            postToModBuses(new RegisterEvent(registry));
        }
        postToModBuses(new RegisterKeyMappingsEvent());
        FMLCommonSetupEvent setup = new FMLCommonSetupEvent();
        postToModBuses(setup);
        setup.runEnqueuedWork();
        TaskDataRegister taskData = new TaskDataRegister();
        BaubleManager baubles = new BaubleManager();
        littleMaidExtensions.forEach(extension -> {
            extension.registerTaskData(taskData);
            extension.bindMaidBauble(baubles);
        });

        ApiCommands.subscribe();
        HostOutput.print("[boot] " + MOD_ID + " " + modVersion() + " loaded");
        for (IForgeRegistry<?> registry : ForgeRegistries.all()) {
            registry.entries().keySet().stream().filter(id -> id.m_135827_().equals(MOD_ID)).sorted()
                    .forEach(id -> HostOutput.print("[registry] " + registry.getRegistryKey().m_135782_().m_135815_()
                            + " " + id));
        }
        for (SimpleChannel channel : NetworkRegistry.channels()) {
            channel.describeMessages().forEach(line -> HostOutput.print("[network] " + line));
        }
    }

    private static void postToModBuses(Event event) {
        MOD_BUSES.forEach(bus -> bus.post(event));
    }

    private static String modVersion() {
        try (InputStream stream = HostConsole.class.getClassLoader().getResourceAsStream("META-INF/mods.toml")) {
            String toml = new String(stream.readAllBytes(), StandardCharsets.UTF_8);
            return toml.lines().filter(line -> line.startsWith("version=")).findFirst()
                    .map(line -> line.substring("version=".length()).replace("\"", "").trim()).orElse("0");
        } catch (IOException | NullPointerException exception) {
            throw new IllegalStateException("META-INF/mods.toml is missing", exception);
        }
    }

    /** Like FML's scan: the classes of the mod's jar or folder that carry @Mod or @Mod.EventBusSubscriber. */
    private static List<Class<?>> scanModClasses() throws ClassNotFoundException {
        List<String> names = new ArrayList<>();
        try {
            URL toml = HostConsole.class.getClassLoader().getResource("META-INF/mods.toml");
            if ("jar".equals(toml.getProtocol())) {
                JarFile jar = ((JarURLConnection) toml.openConnection()).getJarFile();
                for (JarEntry entry : jar.stream().toList()) {
                    if (entry.getName().endsWith(".class")) {
                        try (InputStream stream = jar.getInputStream(entry)) {
                            addIfAnnotated(names, entry.getName(), stream.readAllBytes());
                        }
                    }
                }
            } else {
                Path root = Path.of(toml.toURI()).getParent().getParent();
                try (Stream<Path> files = Files.walk(root)) {
                    for (Path file : files.filter(path -> path.toString().endsWith(".class")).toList()) {
                        addIfAnnotated(names, root.relativize(file).toString(), Files.readAllBytes(file));
                    }
                }
            }
        } catch (IOException | URISyntaxException exception) {
            throw new IllegalStateException("Cannot scan the mod's classes", exception);
        }
        List<Class<?>> classes = new ArrayList<>();
        for (String name : names.stream().sorted().toList()) {
            classes.add(Class.forName(name, true, HostConsole.class.getClassLoader()));
        }
        return classes;
    }

    private static void addIfAnnotated(List<String> names, String path, byte[] bytes) {
        String content = new String(bytes, StandardCharsets.ISO_8859_1);
        // Matches the annotation descriptors as text anywhere in the class bytes, which are read
        // as ISO-8859-1 so that each byte maps to one char. FML reads the annotations themselves
        // with ASM instead. Any class picked up here is still filtered by the annotation checks in
        // boot.
        if (content.contains(MOD_DESCRIPTOR) || content.contains(SUBSCRIBER_DESCRIPTOR)
                || content.contains(LITTLE_MAID_DESCRIPTOR)) {
            names.add(path.replace('\\', '/').replace('/', '.').substring(0, path.length() - ".class".length()));
        }
    }

    // ---- the server and its world ----

    private void startServer() {
        // World data lives only in savedData and this console's saved fields, never on disk as a
        // real server's level would. It survives restart but not the end of the process.
        server = new MinecraftServer(savedData);
        ServerLifecycleHooks.setCurrentServer(server);
        Minecraft.setInstance(new Minecraft());
        ServerLevel level = server.m_129783_();
        level.setGameTime(savedGameTime);
        level.setDayTime(savedDayTime);
        for (CompoundTag saved : savedEntities) {
            EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation(saved.m_128461_("id")));
            Entity entity = type == null ? null : type.m_20615_(level);
            if (entity != null) {
                entity.load(saved);
                level.add(entity);
            }
        }
        savedEntities.clear();
        HostOutput.print("[server] started");
    }

    /**
     * Keeps each online player's NBT and each kept entity's NBT in memory, then builds a fresh
     * server and rejoins the players by name. Unlike a real restart, players receive
     * PlayerLoggedInEvent again with no PlayerLoggedOutEvent before it.
     */
    private void restart() {
        List<String> online = server.players().stream().map(player -> player.m_36316_().getName()).toList();
        for (ServerPlayer player : server.players()) {
            savedPlayers.put(player.m_20148_(), player.saveWithoutId(new CompoundTag()));
        }
        for (Entity entity : server.m_129783_().entities()) {
            ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(entity.getType());
            if (!(entity instanceof Player) && entity.m_142391_() && id != null) {
                CompoundTag saved = entity.saveWithoutId(new CompoundTag());
                saved.m_128359_("id", id.toString());
                savedEntities.add(saved);
            }
        }
        server.m_129783_().m_8895_().save();
        savedGameTime = server.m_129783_().m_46467_();
        savedDayTime = server.m_129783_().m_46468_();
        stop();
        startServer();
        online.forEach(this::join);
    }

    public ServerPlayer join(String name) {
        if (findPlayer(name) != null) {
            throw new IllegalArgumentException(name + " is already online");
        }
        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name)
                .getBytes(StandardCharsets.UTF_8)), name);
        ServerLevel level = server.m_129783_();
        ServerPlayer player = new ServerPlayer(server, level, profile);
        CompoundTag saved = savedPlayers.get(profile.getId());
        if (saved != null) {
            player.load(saved);
        } else {
            // A new player starts at a fixed point rather than at the level's spawn position, as
            // Minecraft would use.
            player.m_6034_(0.5D, 64.0D, 0.5D);
        }
        level.add(player);
        server.m_6846_().add(player);
        server.m_129927_().add(profile);
        HostOutput.print("[join] " + name + " " + profile.getId());
        Minecraft minecraft = Minecraft.m_91087_();
        // The console has a single client. Only a player who joins while no client player exists
        // is connected to it, whereas in Minecraft every player has a client of their own.
        if (minecraft.f_91074_ == null) {
            ClientLevel clientLevel = new ClientLevel(level);
            minecraft.connect(clientLevel, new LocalPlayer(clientLevel, profile));
        }
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        return player;
    }

    private void leave(ServerPlayer player) {
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        savedPlayers.put(player.m_20148_(), player.saveWithoutId(new CompoundTag()));
        server.m_6846_().remove(player);
        player.m_146870_();
        server.m_129783_().removeEntity(player);
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91074_ != null && minecraft.f_91074_.m_20148_().equals(player.m_20148_())) {
            // When the client's own player leaves, the client is left without a level or a player
            // until another join or the client command.
            minecraft.connect(null, null);
        }
        HostOutput.print("[leave] " + player.m_36316_().getName());
    }

    private void spawnMaid(String name, ServerPlayer owner) {
        EntityMaid maid = EntityMaid.TYPE.m_20615_(owner.m_284548_());
        maid.setCustomName(name);
        maid.m_21828_(owner);
        maid.m_7678_(owner.m_20185_() + 1.0D, owner.m_20186_(), owner.m_20189_(), 0.0F, 0.0F);
        owner.m_284548_().m_7967_(maid);
    }

    private void give(ServerPlayer player, String itemId, int count) {
        Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation(itemId));
        if (item == null) {
            throw new IllegalArgumentException("unknown item: " + itemId);
        }
        // Replaces the main-hand stack, unlike the vanilla give command, which adds to the
        // inventory and drops whatever does not fit.
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(item, count));
        HostOutput.print("[give] " + player.m_36316_().getName() + " holds " + player.m_21120_(InteractionHand.MAIN_HAND));
    }

    private void use(ServerPlayer player) {
        ItemStack stack = player.m_21120_(InteractionHand.MAIN_HAND);
        if (stack.m_41619_()) {
            throw new IllegalArgumentException(player.m_36316_().getName() + " holds nothing");
        }
        if (player.m_36335_().m_41519_(stack.m_41720_())) {
            HostOutput.print("[use] " + stack.m_41720_() + " is cooling down");
            return;
        }
        // Calls the item's use directly, so no PlayerInteractEvent.RightClickItem is posted, as
        // Forge would post when a player uses an item.
        InteractionResultHolder<ItemStack> result = stack.m_41720_().m_7203_(player.m_9236_(), player, InteractionHand.MAIN_HAND);
        ItemStack after = result.object();
        player.m_21008_(InteractionHand.MAIN_HAND, after == null || after.m_41619_() ? ItemStack.EMPTY : after);
        HostOutput.print("[use] " + result.result());
    }

    private void interact(ServerPlayer player, Entity target, boolean sneaking) {
        player.m_20260_(sneaking);
        // Only the Forge event is posted here. The target's own interaction code, which Minecraft
        // runs when the event is not cancelled, never runs, so only event handlers can respond.
        boolean cancelled = MinecraftForge.EVENT_BUS.post(
                new PlayerInteractEvent.EntityInteract(player, InteractionHand.MAIN_HAND, target));
        player.m_20260_(false);
        HostOutput.print("[interact] " + player.m_36316_().getName() + " -> " + target.m_5446_().getString()
                + (cancelled ? " (handled)" : " (nothing happens)"));
    }

    private void chat(ServerPlayer player, String text) {
        if (!MinecraftForge.EVENT_BUS.post(new ServerChatEvent(player, text))) {
            HostOutput.print("[chat] <" + player.m_36316_().getName() + "> " + text);
        }
    }

    public void tick(int count) {
        for (int index = 0; index < count; index++) {
            // Server and client advance in lockstep on the calling thread, one server tick and
            // then one client tick, whereas Minecraft runs them on separate threads.
            server.tickServer();
            Minecraft minecraft = Minecraft.m_91087_();
            if (minecraft != null) {
                minecraft.tick();
            }
        }
    }

    private void time(String value) {
        long dayTime = switch (value) {
            case "day" -> 1_000L;
            case "night" -> 13_000L;
            default -> integer(value);
        };
        server.m_129783_().setDayTime(dayTime);
        HostOutput.print("[time] day time " + dayTime);
    }

    private void effect(LivingEntity entity, String effectId, int ticks) {
        MobEffect effect = ForgeRegistries.MOB_EFFECTS.getValue(new ResourceLocation(effectId));
        if (effect == null) {
            throw new IllegalArgumentException("unknown effect: " + effectId);
        }
        entity.addEffect(effect, ticks);
        HostOutput.print("[effect] " + entity.m_5446_().getString() + " has " + effect + " for " + ticks + " ticks");
    }

    private void inspect(Entity entity) {
        HostOutput.print("[inspect] " + entity + " at " + entity.m_20183_());
        HostOutput.print("  data: " + entity.getPersistentData());
        if (entity instanceof LivingEntity living) {
            HostOutput.print("  effects: " + living.activeEffects());
            ItemStack hand = living.m_21120_(InteractionHand.MAIN_HAND);
            List<Component> tooltip = new ArrayList<>();
            if (!hand.m_41619_()) {
                hand.m_41720_().m_7373_(hand, entity.m_9236_(), tooltip, TooltipFlag.NORMAL);
            }
            HostOutput.print("  hand: " + hand + tooltip.stream().map(line -> " | " + line.getString()).reduce("", String::concat));
        }
        if (entity instanceof EntityMaid maid) {
            HostOutput.print("  owner: " + maid.m_21805_() + ", favorability: " + maid.getFavorability()
                    + ", schedule: " + maid.getScheduleDetail() + ", sitting: " + maid.isMaidInSittingPose()
                    + ", target: " + maid.m_5448_());
            maid.taskData().forEach((key, value) -> HostOutput.print("  " + key + ": " + value));
        }
    }

    // ---- names and arguments ----

    public ServerPlayer findPlayer(String name) {
        return server.players().stream().filter(player -> player.m_36316_().getName().equals(name)).findFirst()
                .orElse(null);
    }

    public ServerPlayer player(String name) {
        ServerPlayer player = findPlayer(name);
        if (player == null) {
            throw new IllegalArgumentException("no player named " + name);
        }
        return player;
    }

    public Entity entity(String name) {
        ServerPlayer player = findPlayer(name);
        if (player != null) {
            return player;
        }
        return server.m_129783_().entities().stream()
                .filter(entity -> entity.m_5446_().getString().equals(name)).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("no entity named " + name));
    }

    public EntityMaid maid(String name) {
        if (entity(name) instanceof EntityMaid maid) {
            return maid;
        }
        throw new IllegalArgumentException(name + " is not a maid");
    }

    private LivingEntity living(String name) {
        if (entity(name) instanceof LivingEntity living) {
            return living;
        }
        throw new IllegalArgumentException(name + " cannot have effects");
    }

    public static String arg(String[] args, int index) {
        if (index >= args.length) {
            throw new IllegalArgumentException("missing argument " + (index + 1));
        }
        return args[index];
    }

    public static int integer(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException exception) {
            throw new IllegalArgumentException("not a number: " + value);
        }
    }

    private static double number(String value) {
        try {
            return Double.parseDouble(value);
        } catch (NumberFormatException exception) {
            throw new IllegalArgumentException("not a number: " + value);
        }
    }

    /** Text as the console's client player would see it. */
    public static String text(Component component) {
        return component.getString();
    }
}
