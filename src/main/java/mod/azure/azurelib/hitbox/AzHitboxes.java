/*
 * Keeps one AzHitboxState per holder entity in a weakly keyed, synchronized map, creating it
 * lazily from the holder's set. It also offers a lookup that returns a state only while it is live
 * at the level's game time. Across all entities it tracks the largest distance any hitbox bounds
 * have reached past their entity's box. noteOverhang raises that value and AzHitboxCollision reads
 * it to widen searches.
 */
package mod.azure.azurelib.hitbox;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;

import org.jetbrains.annotations.Nullable;

/** The entry point of the hitbox package: each holder's {@link AzHitboxState}. */
public final class AzHitboxes {

    /** Weakly keyed, so a state goes with its entity; synchronized for client and server threads. */
    private static final Map<Entity, AzHitboxState> STATES = Collections.synchronizedMap(new WeakHashMap<>());

    /** The most any hitbox bounds have stuck out of their entity's box; it never goes down. */
    private static volatile double maxOverhang;

    private AzHitboxes() {
        throw new UnsupportedOperationException();
    }

    /** The entity's state, created from its set on first ask; {@code null} without a set. */
    @Nullable
    public static AzHitboxState getState(Entity entity) {
        if (!(entity instanceof AzHitboxHolder holder)) {
            return null;
        }
        AzHitboxSet set = holder.getHitboxSet();
        // The set is read before the map. A holder whose set has turned null therefore gets null
        // even while its old state is still mapped. A set that changes later does not replace the
        // state made from the first one.
        return set == null ? null : STATES.computeIfAbsent(entity, e -> new AzHitboxState(set));
    }

    /** The entity's state when it is live at the level's game time, else {@code null}. */
    @Nullable
    public static AzHitboxState getLiveState(Entity entity) {
        AzHitboxState state = getState(entity);
        return state != null && state.isLive(entity.m_9236_().m_46467_()) ? state : null;
    }

    /** A living entity's body yaw, else the entity's yaw. */
    public static float bodyYaw(Entity entity) {
        return entity instanceof LivingEntity living ? living.f_20883_ : entity.m_146908_();
    }

    /** Notes how far {@code hitboxBounds} stick out of {@code entityBox} on any side. */
    static void noteOverhang(AABB entityBox, AABB hitboxBounds) {
        // Takes the largest of the six per-side gaps; a gap is negative where the hitbox lies
        // inside. Since the stored value starts at zero, a hitbox fully inside its box never
        // raises it. For example, an entity box ending at x 1 and an arm ending at x 3.5 give 2.5.
        double overhang = Math.max(
                Math.max(entityBox.f_82288_ - hitboxBounds.f_82288_, hitboxBounds.f_82291_ - entityBox.f_82291_),
                Math.max(
                        Math.max(entityBox.f_82289_ - hitboxBounds.f_82289_, hitboxBounds.f_82292_ - entityBox.f_82292_),
                        Math.max(entityBox.f_82290_ - hitboxBounds.f_82290_, hitboxBounds.f_82293_ - entityBox.f_82293_)
                )
        );
        // The lock is taken only to grow it, since most calls note no more than is already noted.
        if (overhang > maxOverhang) {
            synchronized (AzHitboxes.class) {
                maxOverhang = Math.max(maxOverhang, overhang);
            }
        }
    }

    static double maxOverhang() {
        return maxOverhang;
    }
}
