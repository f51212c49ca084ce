// Stand-in for Minecraft's dedicated server: loads a mod as NeoForge does, drops the items of a world
// file into its levels, and posts ServerTickEvent.Post after each tick.
package net.minecraft.server;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public class MinecraftServer {
    /**
     * Only dimensions named by an added item exist, made on first use; a real server creates its
     * levels at startup.
     */
    private final Map<String, ServerLevel> levels = new LinkedHashMap<>();
    private int tickCount;

    /** Arguments: the @Mod class, the world file, the ticks to run. */
    public static void main(String[] args) throws Exception {
        loadMod(args[0]);
        MinecraftServer server = new MinecraftServer();
        for (String line : Files.readAllLines(Path.of(args[1]))) {
            if (!line.isBlank() && !line.strip().startsWith("#")) server.addItem(line);
        }
        for (int i = Integer.parseInt(args[2]); i > 0; i--) server.tickServer();
        for (ServerLevel level : server.getAllLevels()) {
            for (Entity e : level.getEntities().getAll()) {
                ItemStack s = ((ItemEntity) e).getItem();
                System.out.println(level.dimension().location() + " " + BuiltInRegistries.ITEM.getKey(s.getItem()) + " "
                        + s.getMaxStackSize() + " " + s.getCount() + " " + e.getX() + " " + e.getY() + " " + e.getZ()
                        + (s.getCustomName() == null ? "" : " " + s.getCustomName()));
            }
        }
    }

    public static void loadMod(String modClass) throws ReflectiveOperationException {
        Class<?> c = Class.forName(modClass);
        // Needs a public constructor taking exactly one ModContainer; NeoForge can also inject the
        // mod's IEventBus and Dist.
        c.getConstructor(ModContainer.class).newInstance(new ModContainer(c.getAnnotation(Mod.class).value()));
    }

    /** Drops a world file line's item: dimension, item id, max stack size, count, x, y, z, [custom name]. */
    public ItemEntity addItem(String line) {
        String[] f = line.strip().split("\\s+", 8);
        Item item = BuiltInRegistries.ITEM.computeIfAbsent(ResourceLocation.parse(f[1]), id -> new Item(Integer.parseInt(f[2])));
        ItemEntity entity = new ItemEntity(Double.parseDouble(f[4]), Double.parseDouble(f[5]), Double.parseDouble(f[6]),
                new ItemStack(item, Integer.parseInt(f[3]), f.length > 7 ? f[7] : null));
        levels.computeIfAbsent(f[0], d -> new ServerLevel(new ResourceKey<>(ResourceLocation.parse(d)))).addFreshEntity(entity);
        return entity;
    }

    public void tickServer() {
        tickCount++;
        levels.values().forEach(ServerLevel::tick);
        // Only Post is posted, after the levels tick; NeoForge's server also posts
        // ServerTickEvent.Pre before them.
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this));
    }

    public int getTickCount() { return tickCount; }

    public Iterable<ServerLevel> getAllLevels() { return levels.values(); }
}
