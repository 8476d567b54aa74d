/*
 * Pins down AzHitboxSet's builder rules through their results. It checks ordering and lookup by
 * name and index, and rejection of a duplicate name or of a hitbox past MAX_HITBOXES. It also
 * checks the clamping of the report interval and pose timeout, and how maximum reach falls back to
 * the entity's size.
 */
package mod.azure.azurelib.hitbox;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.Test;

class AzHitboxSetTest {

    @Test
    void keepsHitboxesInOrderAndFindsThemByNameAndIndex() {
        AzHitboxSet set = AzHitboxExample.Mob.SET;
        assertEquals(List.of("back", "arm", "head"), set.hitboxes().stream().map(AzHitbox::name).toList());
        assertEquals(1, set.indexOf("arm"));
        assertSame(set.get(1), set.byName("arm"));
        assertEquals(-1, set.indexOf("tail"));
        assertNull(set.byName("tail"));
    }

    @Test
    void rejectsADuplicateNameAtBuildAndA65thHitboxAtAdd() {
        // Only the second "body" is a duplicate; "twin" shares the bone under another name. The
        // error surfaces at build, not at add.
        AzHitboxSet.Builder duplicate = AzHitboxSet.builder().add("body").add("twin", "body", b -> b).add("body");
        assertThrows(IllegalArgumentException.class, duplicate::build);
        AzHitboxSet.Builder full = AzHitboxSet.builder();
        for (int i = 0; i < AzHitboxSet.MAX_HITBOXES; i++) {
            full.add("bone" + i);
        }
        // Adding past MAX_HITBOXES throws at once, unlike the duplicate name.
        assertThrows(IllegalStateException.class, () -> full.add("bone64"));
    }

    @Test
    void raisesReportIntervalAndPoseTimeoutBelowOneToOne() {
        AzHitboxSet set = AzHitboxSet.builder().reportInterval(0).poseTimeout(-3).build();
        assertEquals(1, set.reportIntervalTicks());
        assertEquals(1, set.poseTimeoutTicks());
    }

    @Test
    void resolvesReachFromTheSetWhenPositiveElseFromTheEntitySize() {
        Level level = new Level(false);
        Entity tall = new Entity(level, 1.4F, 2.9F);
        assertEquals(6.0D, AzHitboxSet.builder().maxReach(6.0F).build().resolveMaxReach(tall));
        AzHitboxSet sized = AzHitboxSet.builder().maxReach(0.0F).build();
        // 8.7 equals three times the tall entity's 2.9 height, while the 0.5-sized entity gets
        // 4.0.
        assertEquals(8.7D, sized.resolveMaxReach(tall), 1.0E-5D);
        assertEquals(4.0D, sized.resolveMaxReach(new Entity(level, 0.5F, 0.5F)));
    }
}
