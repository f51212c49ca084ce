// Stand-in for Minecraft's Item.
package net.minecraft.world.item;

public class Item {
    public static final int ABSOLUTE_MAX_STACK_SIZE = 99;

    final int maxStackSize;

    /**
     * Takes the max stack size directly; Minecraft's Item takes Item.Properties.
     */
    public Item(int maxStackSize) { this.maxStackSize = maxStackSize; }
}
