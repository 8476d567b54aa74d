/*
 * Widens an entity search by the largest hitbox overhang noted so far. Owners whose posed hitboxes
 * reach past their own bounding box then still come back as candidates. The caller supplies the
 * search and filters what it returns.
 */
package mod.azure.azurelib.hitbox;

import java.util.List;
import java.util.function.Function;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;

/** Finds the entities whose hitboxes may reach into an area. */
public final class AzHitboxCollision {

    private AzHitboxCollision() {
        throw new UnsupportedOperationException();
    }

    /**
     * Runs {@code search} once over {@code area} grown on every side by the
     * largest overhang noted, so an owner whose hitboxes stick out of its own
     * box is still found.
     */
    public static List<Entity> findCandidates(AABB area, Function<AABB, List<Entity>> search) {
        return search.apply(area.m_82400_(AzHitboxes.maxOverhang()));
    }
}
