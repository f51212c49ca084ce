// Stand-in for Minecraft's Item.
package net.minecraft.world.item;

public class Item {
    final int maxStackSize;

    public Item(int maxStackSize) { this.maxStackSize = maxStackSize; }
}
