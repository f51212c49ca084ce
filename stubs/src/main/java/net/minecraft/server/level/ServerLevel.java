// Stand-in for Minecraft's ServerLevel.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.entity.LevelEntityGetter;

public class ServerLevel {
    private final ResourceKey<ServerLevel> dimension;
    private final List<Entity> entities = new ArrayList<>();

    public ServerLevel(ResourceKey<ServerLevel> dimension) { this.dimension = dimension; }

    public ResourceKey<ServerLevel> dimension() { return dimension; }

    public LevelEntityGetter<Entity> getEntities() { return () -> entities; }

    public void addFreshEntity(Entity entity) { entities.add(entity); }

    /**
     * Only ticks entities and prunes removed ones; Minecraft's level tick also advances time,
     * weather, blocks and chunks.
     */
    public void tick() {
        entities.forEach(Entity::tick);
        entities.removeIf(Entity::isRemoved);
    }
}
