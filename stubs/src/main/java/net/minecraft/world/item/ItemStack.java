// Stand-in for Minecraft's ItemStack: an item, a count and, of its components, a custom name.
package net.minecraft.world.item;

import java.util.Objects;

public class ItemStack {
    private final Item item;
    private int count;
    private final String customName;

    public ItemStack(Item item, int count, String customName) {
        this.item = item;
        this.count = count;
        this.customName = customName;
    }

    /**
     * Compares only item identity and custom name; Minecraft compares the whole component map.
     */
    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        return a.item == b.item && Objects.equals(a.customName, b.customName);
    }

    public Item getItem() { return item; }

    public int getCount() { return count; }

    public String getCustomName() { return customName; }

    public int getMaxStackSize() { return item.maxStackSize; }

    public boolean isEmpty() { return count <= 0; }

    public ItemStack copyWithCount(int count) { return new ItemStack(item, count, customName); }

    public void shrink(int amount) { count -= amount; }
}
