// Stand-in for Minecraft's ItemEntity: a dropped item stack, which ages by one each tick.
package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;

public class ItemEntity extends Entity {
    private ItemStack item;
    private int age;

    public ItemEntity(double x, double y, double z, ItemStack item) {
        super(x, y, z);
        this.item = item;
    }

    @Override
    public void tick() { age++; }

    public ItemStack getItem() { return item; }

    public void setItem(ItemStack item) { this.item = item; }

    public int getAge() { return age; }
}
