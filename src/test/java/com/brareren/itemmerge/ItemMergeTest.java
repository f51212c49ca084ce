package com.brareren.itemmerge;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.item.ItemEntity;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ItemMergeTest {
    /**
     * Relative to the working directory, the same config folder that ModContainer.registerConfig
     * loads from.
     */
    private static final Path CONFIG = Path.of("config/itemmerge-common.toml");

    /**
     * JUnit makes a new test instance per method, so each test gets a fresh server with no levels,
     * while BuiltInRegistries.ITEM is static and keeps items across tests.
     */
    private final MinecraftServer server = new MinecraftServer();
    private final List<ItemEntity> placed = new ArrayList<>();

    @BeforeAll
    static void load() throws Exception {
        Files.createDirectories(CONFIG.getParent());
        // The mod loads after this write; loadWritesEveryKeyWithItsDefault expects this 0 to be
        // put back to its default of 40, with every key saved and commented.
        Files.writeString(CONFIG, "[general]\nscanIntervalTicks = 0\n");
        MinecraftServer.loadMod(ItemMerge.class.getName());
    }

    @AfterEach
    void putConfigBack() {
        // Reloading from disk restores the file's defaults, so settings changed by one test never
        // reach the next.
        Config.SPEC.load(CONFIG);
    }

    // "item maxStackSize count x y z [name]" in the overworld, or a whole world file line.
    private void drop(String... piles) {
        for (String pile : piles) {
            // A pile that already starts with a dimension id passes unchanged; "stone 64 1 0.5 64
            // 0.5" gets the overworld and the minecraft namespace prefixed.
            placed.add(server.addItem(pile.startsWith("minecraft:") ? pile : "minecraft:overworld minecraft:" + pile));
        }
    }

    private void pair(String item, double at) {
        // Counts 1 and 2 of the same item at one spot, so a merge shows as {0, 3}: the larger pile
        // takes the smaller.
        drop(item + " 64 1 " + at + " 64 " + at, item + " 64 2 " + at + " 64 " + at);
    }

    private int[] tick(int ticks) {
        for (int i = 0; i < ticks; i++) server.tickServer();
        // Entities added straight through server.addItem are not in placed, so they never show in
        // this result.
        return placed.stream().mapToInt(e -> e.isRemoved() ? 0 : e.getItem().getCount()).toArray();
    }

    @Test
    void loadWritesEveryKeyWithItsDefault() throws Exception {
        String file = Files.readString(CONFIG);
        // Counts the lines that assign a value and carry no # comment, one per config key.
        assertEquals(15, file.lines().filter(l -> !l.contains("#") && l.contains(" = ")).count());
        assertTrue(file.contains("#Ticks between merge scans. 20 = 1 second.\n\tscanIntervalTicks = 40\n"));
    }

    @Test
    void mergesSameItemSameComponentsWithinRadiusIntoTheLargerPile() {
        drop("stone 64 10 0.5 64 0.5", "stone 64 20 1.5 64 0.5", "stone 64 5 12.5 64 12.5", "stone 64 7 0.5 64 1 Named",
                "dirt 64 3 1 64 1");
        // The 10 and 20 piles, 1 block apart, merge into 30. The 5 pile is about 17 blocks away
        // and stays. The named 7 and the dirt differ in components or item, so they stay too.
        assertArrayEquals(new int[] {0, 30, 5, 7, 3}, tick(200));
        tick(1);
        // One more tick lets ServerLevel.tick prune the discarded pile, leaving 4 of the 5
        // entities.
        assertEquals(4, ((List<?>) server.getAllLevels().iterator().next().getEntities().getAll()).size());
    }

    @Test
    void scansOnScanTicksWhenEnabledForItemsOldEnough() {
        pair("stone", 0.5);
        assertArrayEquals(new int[] {1, 2}, tick(199));
        // The pair dropped at tick 0 first merges on server tick 200.
        assertArrayEquals(new int[] {0, 3}, tick(1));
        Config.MIN_AGE_TICKS.set(0);
        pair("stone", 8.5);
        // With no minimum age, the new pair waits only for the next scan on tick 240, 40 ticks
        // later under the default interval.
        assertArrayEquals(new int[] {0, 3, 1, 2}, tick(39));
        assertArrayEquals(new int[] {0, 3, 0, 3}, tick(1));
        Config.ENABLED.set(false);
        pair("stone", 4.5);
        // While disabled, the scan on tick 280 leaves the third pair apart; it merges on tick 320
        // once re-enabled.
        assertArrayEquals(new int[] {0, 3, 0, 3, 1, 2}, tick(40));
        Config.ENABLED.set(true);
        assertArrayEquals(new int[] {0, 3, 0, 3, 0, 3}, tick(40));
    }

    @Test
    void skipsBlacklistedDimensionsAndItems() {
        Config.DIMENSION_BLACKLIST.set(List.of("minecraft:the_nether"));
        Config.ITEM_BLACKLIST.set(List.of("minecraft:dirt"));
        pair("minecraft:the_nether minecraft:stone", 0.5);
        pair("dirt", 0.5);
        pair("stone", 0.5);
        // Only the overworld stone merges. The nether pair is in a blacklisted dimension, and the
        // dirt pair is a blacklisted item.
        assertArrayEquals(new int[] {1, 2, 1, 2, 0, 3}, tick(200));
    }

    @Test
    void pilesStopAtTheirGroupsCap() {
        drop("stone 64 64 0.5 64 0.5", "stone 64 64 0.5 64 0.5", "pearl 16 10 4 64 4", "pearl 16 10 4 64 4",
                "sword 1 1 8 64 8", "sword 1 1 8 64 8");
        // Two 64-stacks fill one pile to 99 (Item.ABSOLUTE_MAX_STACK_SIZE), not to 64, leaving 29.
        // Two pearl piles of 10 stop at 16, leaving 4. Swords, with a max stack size of 1, stay
        // apart.
        assertArrayEquals(new int[] {99, 29, 16, 4, 1, 1}, tick(200));
        // With cap 1 at 2, the two old swords merge into 2, and the third sword finds no room and
        // stays at 1.
        Config.CAP_1_ENABLED.set(true);
        Config.CAP_1_MAX.set(2);
        drop("sword 1 1 8 64 8");
        assertArrayEquals(new int[] {99, 29, 16, 4, 2, 0, 1}, tick(200));
    }

    @Test
    void considersAtMostMaxItemsPerChunkScan() {
        Config.MAX_ITEMS_PER_CHUNK_SCAN.set(10);
        // These ten fillers are added before the stones into the same chunk 0,0 and are left out
        // of placed, so the 10-item limit is used up and the stones stay apart.
        for (int i = 0; i < 10; i++) server.addItem("minecraft:overworld minecraft:filler" + i + " 64 1 8 64 8");
        pair("stone", 0.5);
        assertArrayEquals(new int[] {1, 2}, tick(200));
    }

    @Test
    void mergesAcrossChunkBordersOnlyWhenAllowed() {
        // The blocks are -1,-17 in chunk -1,-2 and 0,-16 in chunk 0,-1, about 1.41 blocks apart.
        drop("stone 64 1 -0.5 64 -16.5", "stone 64 2 0.5 64 -15.5");
        assertArrayEquals(new int[] {1, 2}, tick(200));
        Config.CROSS_CHUNK_BORDERS.set(true);
        // Allowing borders, the next scan on tick 240 merges the pair.
        assertArrayEquals(new int[] {0, 3}, tick(40));
    }

    @Test
    void logsMergeCountsAtDebugOnlyWhenDebugLogging() {
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // The expected log line is read from System.err.
        System.setErr(new PrintStream(log, true));
        pair("stone", 0.5);
        tick(200);
        Config.DEBUG_LOGGING.set(true);
        pair("stone", 8.5);
        tick(200);
        System.setErr(err);
        // The first merge, with debug logging off, must write nothing, and the second yields
        // exactly this line for its one merged stack.
        assertEquals("[main] DEBUG com.brareren.itemmerge.ItemMerge - [itemmerge] minecraft:overworld: merged 1 item stacks\n",
                log.toString());
    }
}
