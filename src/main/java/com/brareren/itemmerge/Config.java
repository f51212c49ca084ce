/*
 * Declares the mod's common configuration. A static initializer builds one ModConfigSpec with a
 * "general" section that holds a nested "pileCaps" section, and keeps a handle to each value so
 * ItemMerge can read the current setting through get() on each scan. ItemMerge's constructor
 * registers SPEC.
 */
package com.brareren.itemmerge;

import java.util.List;

import net.neoforged.neoforge.common.ModConfigSpec;

public class Config {
    /**
     * Assigned last in the static block, after every value below has been defined on the builder,
     * so the built spec contains all of them.
     */
    public static final ModConfigSpec SPEC;

    public static final ModConfigSpec.BooleanValue ENABLED;
    public static final ModConfigSpec.IntValue SCAN_INTERVAL_TICKS;
    public static final ModConfigSpec.DoubleValue MERGE_RADIUS;
    public static final ModConfigSpec.IntValue MIN_AGE_TICKS;

    public static final ModConfigSpec.BooleanValue CAP_64_ENABLED;
    public static final ModConfigSpec.IntValue CAP_64_MAX;
    public static final ModConfigSpec.BooleanValue CAP_16_ENABLED;
    public static final ModConfigSpec.IntValue CAP_16_MAX;
    public static final ModConfigSpec.BooleanValue CAP_1_ENABLED;
    public static final ModConfigSpec.IntValue CAP_1_MAX;

    public static final ModConfigSpec.IntValue MAX_ITEMS_PER_CHUNK_SCAN;
    public static final ModConfigSpec.BooleanValue CROSS_CHUNK_BORDERS;
    public static final ModConfigSpec.BooleanValue DEBUG_LOGGING;

    public static final ModConfigSpec.ConfigValue<List<? extends String>> DIMENSION_BLACKLIST;
    public static final ModConfigSpec.ConfigValue<List<? extends String>> ITEM_BLACKLIST;

    static {
        ModConfigSpec.Builder b = new ModConfigSpec.Builder();

        b.push("general");
        ENABLED = b.comment("Enable the mod.").define("enabled", true);
        SCAN_INTERVAL_TICKS = b.comment("Ticks between merge scans. 20 = 1 second.")
                .defineInRange("scanIntervalTicks", 40, 1, 6000);
        MERGE_RADIUS = b.comment("Merge radius, in blocks.")
                .defineInRange("mergeRadius", 2.0, 0.5, 32.0);
        MIN_AGE_TICKS = b.comment("Minimum item age, in ticks, before it can merge.")
                .defineInRange("minAgeTicks", 200, 0, 1200);

        // Opens a section nested inside "general". The first pop below closes it, so the keys that
        // follow go back under "general".
        b.push("pileCaps");
        CAP_64_ENABLED = b.comment("Allow piles of items that stack by 64 to exceed the normal max stack size.")
                .define("cap64Enabled", true);
        // Zero is a sentinel for the absolute max. Any larger value passes validation, but
        // effectiveCap clamps the result between the item's vanilla max and the absolute max, so a
        // value below the vanilla max has no effect.
        CAP_64_MAX = b.comment("Max pile size when cap64Enabled is true, up to 99. 0 = 99.")
                .defineInRange("cap64Max", 0, 0, Integer.MAX_VALUE);
        CAP_16_ENABLED = b.comment("Allow piles of items that stack by 16 to exceed the normal max stack size.")
                .define("cap16Enabled", false);
        CAP_16_MAX = b.comment("Max pile size when cap16Enabled is true, up to 99. 0 = 99.")
                .defineInRange("cap16Max", 0, 0, Integer.MAX_VALUE);
        CAP_1_ENABLED = b.comment("Allow non-stackable items (tools, weapons, armor) to pile up together.")
                .define("cap1Enabled", false);
        CAP_1_MAX = b.comment("Max pile size when cap1Enabled is true, up to 99. 0 = 99.")
                .defineInRange("cap1Max", 0, 0, Integer.MAX_VALUE);
        b.pop();

        // Applies to each chunk bucket in mergeLevel. Items past this count in a chunk are ignored
        // for that scan.
        MAX_ITEMS_PER_CHUNK_SCAN = b.comment("Max candidate items considered per chunk per scan.")
                .defineInRange("maxItemsPerChunkScan", 200, 10, 5000);
        CROSS_CHUNK_BORDERS = b.comment("Also merge across chunk borders, not just within the same chunk.")
                .define("crossChunkBorders", false);
        DEBUG_LOGGING = b.comment("Log merge counts at DEBUG level.")
                .define("debugLogging", false);

        DIMENSION_BLACKLIST = b.comment("Dimension IDs excluded from merging.")
                .defineListAllowEmpty("dimensionBlacklist", List.of(), () -> "", o -> o instanceof String);
        ITEM_BLACKLIST = b.comment("Item IDs excluded from merging.")
                .defineListAllowEmpty("itemBlacklist", List.of(), () -> "", o -> o instanceof String);
        b.pop();

        SPEC = b.build();
    }
}
