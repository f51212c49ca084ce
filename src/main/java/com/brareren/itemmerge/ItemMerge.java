/*
 * Merges dropped item entities on the server to reduce their number. On every Nth post-tick,
 * onServerTick picks the levels that are not blacklisted, and mergeLevel buckets their eligible
 * items by chunk. It then runs mergeBucket on each chunk alone, or through mergeCrossChunk on each
 * chunk plus its eight neighbors. mergeBucket moves counts pairwise from the smaller stack into
 * the larger one, up to the limit effectiveCap derives from the pile-cap settings, and discards
 * emptied entities.
 */
package com.brareren.itemmerge;

import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.slf4j.Logger;

@Mod(ItemMerge.MODID)
public class ItemMerge {
    // Define mod id in a common place for everything to reference
    public static final String MODID = "itemmerge";
    // Directly reference a slf4j logger
    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Registers the COMMON spec and subscribes this instance to the game event bus so that
     * onServerTick receives tick events.
     */
    public ItemMerge(ModContainer container) {
        container.registerConfig(ModConfig.Type.COMMON, Config.SPEC);
        NeoForge.EVENT_BUS.register(this);
    }

    @SubscribeEvent
    public void onServerTick(ServerTickEvent.Post event) {
        if (!Config.ENABLED.get()) return;

        int interval = Config.SCAN_INTERVAL_TICKS.get();
        // With an interval of 40, scans run on ticks 0, 40, 80 and so on, which is every 2 seconds
        // at 20 ticks per second.
        if (event.getServer().getTickCount() % interval != 0) return;

        Set<String> dimBlacklist = new HashSet<>(Config.DIMENSION_BLACKLIST.get());

        for (ServerLevel level : event.getServer().getAllLevels()) {
            // Compares the level's location string, such as "minecraft:overworld", against the
            // configured IDs.
            if (dimBlacklist.contains(level.dimension().location().toString())) continue;
            mergeLevel(level);
        }
    }

    private void mergeLevel(ServerLevel level) {
        int minAge = Config.MIN_AGE_TICKS.get();
        int perChunkCap = Config.MAX_ITEMS_PER_CHUNK_SCAN.get();
        Set<String> itemBlacklist = new HashSet<>(Config.ITEM_BLACKLIST.get());

        // Collect eligible items grouped by chunk.
        Map<Long, List<ItemEntity>> byChunk = new HashMap<>();
        for (Entity e : level.getEntities().getAll()) {
            if (!(e instanceof ItemEntity item) || !item.isAlive()) continue;
            if (item.getAge() < minAge) continue;
            ItemStack stack = item.getItem();
            // A stack already at its cap would always be chosen as the target, since it holds at
            // least as many items, and it has no room, so it is left out.
            if (stack.isEmpty() || stack.getCount() >= effectiveCap(stack)) continue;

            if (!itemBlacklist.isEmpty()) {
                // The registry lookup runs only when there is something to match.
                ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
                if (itemBlacklist.contains(id.toString())) continue;
            }

            long key = new ChunkPos(item.blockPosition()).toLong();
            List<ItemEntity> bucket = byChunk.computeIfAbsent(key, k -> new ArrayList<>());
            // Items past the per-chunk limit are dropped for this scan; which ones are kept
            // depends on the iteration order of getAll().
            if (bucket.size() < perChunkCap) bucket.add(item);
        }

        double radius = Config.MERGE_RADIUS.get();
        // Squared so that it compares directly with distanceToSqr; a radius of 2.0 gives 4.0.
        double radiusSq = radius * radius;
        boolean crossChunk = Config.CROSS_CHUNK_BORDERS.get();

        int merged = 0;
        if (crossChunk) {
            merged = mergeCrossChunk(byChunk, radiusSq);
        } else {
            for (List<ItemEntity> bucket : byChunk.values()) {
                merged += mergeBucket(bucket, radiusSq);
            }
        }

        if (merged > 0 && Config.DEBUG_LOGGING.get()) {
            LOGGER.debug("[itemmerge] {}: merged {} item stacks", level.dimension().location(), merged);
        }
    }

    /**
     * Each chunk's combined list includes its neighbors, so a pair that straddles a border is seen
     * from both chunks. The isRemoved and cap checks in mergeBucket stop a later pass from reusing
     * an entity that was discarded or filled.
     */
    private int mergeCrossChunk(Map<Long, List<ItemEntity>> byChunk, double radiusSq) {
        int merged = 0;
        // Process each chunk together with its 8 neighbors.
        for (Map.Entry<Long, List<ItemEntity>> entry : byChunk.entrySet()) {
            ChunkPos origin = new ChunkPos(entry.getKey());
            List<ItemEntity> combined = new ArrayList<>(entry.getValue());
            for (int dx = -1; dx <= 1; dx++) {
                for (int dz = -1; dz <= 1; dz++) {
                    // The origin's own items are already in the combined list.
                    if (dx == 0 && dz == 0) continue;
                    long k = ChunkPos.asLong(origin.x + dx, origin.z + dz);
                    List<ItemEntity> neighbor = byChunk.get(k);
                    if (neighbor != null) combined.addAll(neighbor);
                }
            }
            merged += mergeBucket(combined, radiusSq);
        }
        return merged;
    }

    // Effective pile cap for a stack: the matching group's configured max when enabled,
    // otherwise the item's vanilla max stack size.
    private static int effectiveCap(ItemStack stack) {
        int vanillaMax = stack.getMaxStackSize();
        boolean enabled;
        int cap;
        // Items with a vanilla max of 1 use the cap1 settings, maxes from 2 to 16 use cap16, and
        // anything larger uses cap64.
        if (vanillaMax <= 1) {
            enabled = Config.CAP_1_ENABLED.get();
            cap = Config.CAP_1_MAX.get();
        } else if (vanillaMax <= 16) {
            enabled = Config.CAP_16_ENABLED.get();
            cap = Config.CAP_16_MAX.get();
        } else {
            enabled = Config.CAP_64_ENABLED.get();
            cap = Config.CAP_64_MAX.get();
        }
        if (!enabled) return vanillaMax;
        // With a vanilla max of 64: cap 0 becomes Integer.MAX_VALUE, which is clamped to the
        // absolute max; cap 80 gives 80; cap 32 gives max(64, 32) = 64, so a cap never lowers the
        // vanilla limit.
        return Math.min(cap <= 0 ? Integer.MAX_VALUE : Math.max(vanillaMax, cap), Item.ABSOLUTE_MAX_STACK_SIZE);
    }

    // Merges compatible stacks within a candidate list. Returns the number of merges.
    private int mergeBucket(List<ItemEntity> bucket, double radiusSq) {
        int mergedCount = 0;
        for (int i = 0; i < bucket.size(); i++) {
            ItemEntity a = bucket.get(i);
            // a may have been discarded as the source of an earlier pair in this pass.
            if (a.isRemoved()) continue;
            ItemStack aStack = a.getItem();
            if (aStack.isEmpty() || aStack.getCount() >= effectiveCap(aStack)) continue;

            for (int j = i + 1; j < bucket.size(); j++) {
                ItemEntity b = bucket.get(j);
                if (b.isRemoved()) continue;
                ItemStack bStack = b.getItem();
                if (bStack.isEmpty()) continue;

                if (a.distanceToSqr(b) > radiusSq) continue;
                if (!ItemStack.isSameItemSameComponents(aStack, bStack)) continue;

                // Ties go to a. Merging into the larger stack means the smaller one is the one
                // emptied. For example, a at 10 and b at 50 with a cap of 64 gives room 14 and
                // moves 10, leaving b at 60 and discarding a.
                ItemEntity target = aStack.getCount() >= bStack.getCount() ? a : b;
                ItemEntity source = target == a ? b : a;

                ItemStack targetStack = target.getItem();
                ItemStack sourceStack = source.getItem();
                int cap = effectiveCap(targetStack);
                // Adding move later never exceeds cap.
                int room = cap - targetStack.getCount();
                // A full a stays the target of every later pair, so the inner loop can stop; a
                // full b only rules out that pair.
                if (room <= 0) {
                    if (target == a) break;
                    continue;
                }

                int move = Math.min(room, sourceStack.getCount());
                if (move <= 0) continue;

                // Replaces the target's stack with a resized copy through setItem so the entity
                // holds the new count.
                targetStack = targetStack.copyWithCount(targetStack.getCount() + move);
                target.setItem(targetStack);

                sourceStack.shrink(move);
                source.setItem(sourceStack);
                // The emptied entity is discarded so it does not linger as an empty item.
                if (sourceStack.isEmpty()) source.discard();

                mergedCount++;

                // a is re-read because it may have been the target, which now holds a new stack,
                // or the source, which has shrunk or been removed.
                aStack = a.getItem();
                if (a.isRemoved() || aStack.isEmpty() || aStack.getCount() >= effectiveCap(aStack)) break;
            }
        }
        return mergedCount;
    }
}
