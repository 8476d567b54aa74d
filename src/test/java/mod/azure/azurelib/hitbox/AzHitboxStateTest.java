/*
 * Exercises AzHitboxState through AzHitboxes. It checks how long a committed pose stays live as
 * game time advances, and how a pose becomes an oriented world box under the body yaw and entity
 * position. It also checks that disabled hitboxes, invalidated states and entities without a set
 * give null. assertBox, which the platform tests share, compares boxes field by field within 1e-5.
 */
package mod.azure.azurelib.hitbox;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import mod.azure.azurelib.hitbox.AzHitboxExample.Mob;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

class AzHitboxStateTest {

    private final Level level = new Level(false);
    private final Mob mob = new Mob(this.level, Mob.SET);

    @Test
    void aCommittedPoseIsLiveThroughTheTimeoutAndStaleOneTickAfter() {
        AzHitboxExample.capture(this.mob);
        for (int i = 0; i < Mob.SET.poseTimeoutTicks(); i++) {
            this.level.tick();
        }
        assertNotNull(AzHitboxes.getLiveState(this.mob));
        this.level.tick();
        assertNull(AzHitboxes.getLiveState(this.mob));
    }

    @Test
    void worldBoxesTurnThePoseByReferenceMinusBodyYawAndMoveItToTheEntity() {
        this.mob.setPos(10.0D, 64.0D, 20.0D);
        this.mob.m_5618_(-90.0F);
        AzHitboxState state = AzHitboxes.getState(this.mob);
        // The arm tilted 90 degrees about x: its half extents 1, 2, 0.25 lie along x, z, y.
        float half = (float) Math.sqrt(0.5D);
        state.setBox(1, 3.0F, 1.0F, 0.0F, 1.0F, 2.0F, 0.25F, half, 0.0F, 0.0F, half);
        state.commit(this.mob, 0L, 0.0F);
        // Turned by 0 - (-90) = 90 degrees about y: the centre (3, 1, 0) goes to (0, 1, -3) and the
        // extents along x and z swap.
        AzOrientedBox arm = state.worldBoxes(this.mob)[1];
        assertEquals(10.0D, arm.centerX(), 1.0E-5D);
        assertEquals(17.0D, arm.centerZ(), 1.0E-5D);
        // The tilt gives half extents 1, 0.25, 2, and the yaw swaps x and z to 2 and 1. Around
        // (10, 65, 17) that yields x 8 to 12, y 64.75 to 65.25 and z 16 to 18.
        assertBox(new AABB(8.0D, 64.75D, 16.0D, 12.0D, 65.25D, 18.0D), arm.bounds());
    }

    @Test
    void aHitboxTheHolderDisablesHasNoWorldBox() {
        // An anonymous subclass switches off only the arm through the holder hook, leaving the
        // shared set untouched.
        Mob armless = new Mob(this.level, Mob.SET) {
            @Override
            public boolean isHitboxEnabled(AzHitbox hitbox) {
                return !hitbox.name().equals("arm");
            }
        };
        AzHitboxExample.capture(armless);
        AzOrientedBox[] boxes = AzHitboxes.getState(armless).worldBoxes(armless);
        assertNotNull(boxes[0]);
        // The array keeps the set's indices, so the disabled arm leaves a null at index 1 rather
        // than being dropped.
        assertNull(boxes[1]);
    }

    @Test
    void invalidateLeavesNothingLive() {
        AzHitboxExample.capture(this.mob);
        AzHitboxState state = AzHitboxes.getState(this.mob);
        state.invalidate();
        assertNull(AzHitboxes.getLiveState(this.mob));
        assertNull(state.worldBounds(this.mob));
    }

    @Test
    void onlyAHolderWithASetHasAState() {
        assertNull(AzHitboxes.getState(new Entity(this.level, 1.0F, 1.0F)));
        // A plain entity fails the holder check, and a holder whose set is null also gets no
        // state.
        assertNull(AzHitboxes.getState(new Mob(this.level, null)));
    }

    static void assertBox(AABB expected, AABB actual) {
        assertEquals(expected.f_82288_, actual.f_82288_, 1.0E-5D);
        assertEquals(expected.f_82289_, actual.f_82289_, 1.0E-5D);
        assertEquals(expected.f_82290_, actual.f_82290_, 1.0E-5D);
        assertEquals(expected.f_82291_, actual.f_82291_, 1.0E-5D);
        assertEquals(expected.f_82292_, actual.f_82292_, 1.0E-5D);
        assertEquals(expected.f_82293_, actual.f_82293_, 1.0E-5D);
    }
}
