/*
 * AzHitboxes finds an entity's hitboxes by checking for this type: an implementor that returns a
 * non-null set gets a state. The three hooks all answer true by default, and an implementor
 * overrides them to switch a hitbox off, exempt another entity from a collider or stop riders
 * turning.
 */
package mod.azure.azurelib.hitbox;

import net.minecraft.world.entity.Entity;

import org.jetbrains.annotations.Nullable;

/**
 * Implemented by an entity that carries hitboxes. The defaults enable every
 * hitbox for every use; a holder overrides them to narrow that.
 */
public interface AzHitboxHolder {

    /** The entity's hitboxes, or {@code null} when it has none. */
    @Nullable
    AzHitboxSet getHitboxSet();

    /** Whether {@code hitbox} is currently in use. */
    default boolean isHitboxEnabled(AzHitbox hitbox) {
        return true;
    }

    /** Whether {@code hitbox}'s collider acts on {@code other}. */
    default boolean canCollideWithHitbox(AzHitbox hitbox, Entity other) {
        return true;
    }

    /** Whether riders of {@code hitbox}'s collider are turned with it. */
    default boolean shouldRotateHitboxRiders(AzHitbox hitbox) {
        return true;
    }
}
