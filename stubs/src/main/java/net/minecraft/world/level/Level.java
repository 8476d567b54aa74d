// Stand-in for Minecraft's Level (the game is the host and is not rebuilt): a list of entities,
// a list of block boxes and a game time.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;

public class Level {

    private final boolean clientSide;
    private final List<Entity> entities = new ArrayList<>();
    private final List<AABB> blocks = new ArrayList<>();
    private long gameTime;

    public Level(boolean clientSide) {
        this.clientSide = clientSide;
    }

    public void addEntity(Entity entity) {
        this.entities.add(entity);
    }

    /** Places a block of the given box. */
    public void addBlock(AABB box) {
        this.blocks.add(box);
    }

    /** Advances game time by one tick. */
    public void tick() {
        this.gameTime++;
    }

    /** The entities other than {@code except} whose box intersects {@code area} and that pass {@code predicate}. */
    public List<Entity> m_6249_(Entity except, AABB area, Predicate<? super Entity> predicate) {
        List<Entity> found = new ArrayList<>();
        for (Entity entity : this.entities) {
            if (entity != except && entity.m_20191_().m_82381_(area) && predicate.test(entity)) {
                found.add(entity);
            }
        }
        return found;
    }

    /** No collision: true unless {@code box} intersects a block. */
    public boolean m_45756_(Entity entity, AABB box) {
        // Tests only the added block boxes and ignores the entity, unlike Minecraft's noCollision,
        // which also checks entity shapes and the world border.
        return this.blocks.stream().noneMatch(box::m_82381_);
    }

    /** Game time. */
    public long m_46467_() {
        return this.gameTime;
    }

    /** Whether this is the client's level. */
    public boolean m_5776_() {
        return this.clientSide;
    }
}
