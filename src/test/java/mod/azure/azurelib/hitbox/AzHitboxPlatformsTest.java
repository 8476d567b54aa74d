/*
 * Checks AzHitboxPlatforms against the example mob. It covers which colliders join a mover's
 * collision shapes and when a falling mover is lifted onto a platform top. It also covers where
 * colliders block a fall or count as support, and how tickPlatform carries riders across a move, a
 * turn, an oversized move and a stale pose. Each test gets a fresh level and mob, posed at game
 * time 0 before it runs.
 */
package mod.azure.azurelib.hitbox;

import static mod.azure.azurelib.hitbox.AzHitboxExample.place;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import mod.azure.azurelib.hitbox.AzHitboxExample.Mob;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The example's mob at (0, 64, 0): its PLATFORM back spans x and z from -2 to 2 with its top at
 * 66, its SOLID arm spans x 2.5 to 3.5, y 64 to 66 and z -0.5 to 0.5, and its head has no collider.
 */
class AzHitboxPlatformsTest {

    private final Level level = new Level(false);
    private final Mob mob = new Mob(this.level, Mob.SET);
    /**
     * A single unit cube as the caller's existing shapes. Tests check whether appendColliders
     * hands back this very list or a longer copy.
     */
    private final List<VoxelShape> given = new ArrayList<>(List.of(Shapes.m_83064_(new AABB(0, 0, 0, 1, 1, 1))));

    @BeforeEach
    void placeMob() {
        this.mob.setPos(0.0D, 64.0D, 0.0D);
        this.level.addEntity(this.mob);
        AzHitboxExample.capture(this.mob);
    }

    // Colliders as terrain.

    @Test
    void aSolidColliderAddsItsShapeToACopyOfTheCallersList() {
        Entity beside = place(this.level, 3.0D, 64.0D, 1.0D);
        List<VoxelShape> shapes = AzHitboxPlatforms.appendColliders(
                beside, beside.m_20191_().m_82363_(0.0D, 0.0D, -0.5D), this.given);
        // The caller's list still holds one shape, so appendColliders adds to a copy, with the
        // arm's shape placed after the caller's.
        assertEquals(1, this.given.size());
        assertEquals(2, shapes.size());
        AzHitboxStateTest.assertBox(new AABB(2.5D, 64.0D, -0.5D, 3.5D, 66.0D, 0.5D), shapes.get(1).bounds());
    }

    @Test
    void aPlatformBlocksAMoverAboveItsTopButNotOneFromBelow() {
        Entity above = place(this.level, 0.5D, 66.0D, 0.5D);
        assertEquals(2, AzHitboxPlatforms.appendColliders(
                above, above.m_20191_().m_82363_(0.0D, -0.2D, 0.0D), this.given).size());
        Entity below = place(this.level, 0.5D, 63.9D, 0.5D);
        // Moving up into the back from underneath adds nothing, and the very same list comes back.
        assertSame(this.given, AzHitboxPlatforms.appendColliders(
                below, below.m_20191_().m_82363_(0.0D, 0.5D, 0.0D), this.given));
    }

    @Test
    void neitherAHitboxWithoutColliderNorTheMoversOwnOrItsVehiclesCollide() {
        Entity nearHead = place(this.level, -1.5D, 66.2D, 0.0D);
        assertSame(this.given, AzHitboxPlatforms.appendColliders(
                nearHead, new AABB(-2.0D, 66.2D, -0.5D, -1.0D, 66.8D, 0.5D), this.given));
        // The mob's own hitboxes never count against it, even with the area grown 4 on every side.
        assertSame(this.given, AzHitboxPlatforms.appendColliders(
                this.mob, this.mob.m_20191_().m_82400_(4.0D), this.given));
        Entity passenger = place(this.level, 0.5D, 66.0D, 0.5D);
        passenger.ride(this.mob);
        // Once riding the mob, the same kind of mover over the back gets no shape from it.
        assertSame(this.given, AzHitboxPlatforms.appendColliders(
                passenger, passenger.m_20191_().m_82363_(0.0D, -0.2D, 0.0D), this.given));
    }

    // Stepping up.

    @Test
    void aMoverWithinAStepUnderATopIsLiftedOntoIt() {
        Entity mover = place(this.level, 0.5D, 65.7D, 0.5D);
        Vec3 fall = new Vec3(0.1D, -0.08D, 0.0D);
        // Feet 0.3 under the top at 66: the downward move is replaced by a rise of 0.3, and the x
        // move is kept.
        Vec3 lifted = AzHitboxPlatforms.resolveStanding(mover, fall, fall);
        assertEquals(0.1D, lifted.f_82479_);
        assertEquals(0.3D, lifted.f_82480_, 1.0E-9D);
    }

    @Test
    void aMoverMovingUpOrObstructedIsNotLifted() {
        Entity mover = place(this.level, 0.5D, 65.7D, 0.5D);
        Vec3 up = new Vec3(0.0D, 0.1D, 0.0D);
        assertSame(up, AzHitboxPlatforms.resolveStanding(mover, up, up));
        // The block overlaps the head once the mover is lifted to 66 (66 + 1.8 = 67.8 > 67.6), so
        // the lift is refused and the original vector comes back.
        this.level.addBlock(new AABB(0.0D, 67.6D, 0.0D, 1.0D, 68.6D, 1.0D));
        Vec3 fall = new Vec3(0.0D, -0.08D, 0.0D);
        assertSame(fall, AzHitboxPlatforms.resolveStanding(mover, fall, fall));
    }

    @Test
    void aColliderBlocksFallAndSupportsOnlyWhereItIs() {
        // Above the arm's tip, which sticks out of the mob's own box by 2.5.
        Entity overArm = place(this.level, 3.2D, 66.0D, 0.0D);
        // The mob's box ends at x 1, so finding it from x 3.2 needs the search widened by the
        // arm's 2.5 overhang.
        assertTrue(AzHitboxPlatforms.blocksFall(overArm, overArm.m_20191_().m_82363_(0.0D, -0.1D, 0.0D)));
        assertTrue(AzHitboxPlatforms.isSupported(overArm));
        Entity away = place(this.level, 10.0D, 66.0D, 0.0D);
        assertFalse(AzHitboxPlatforms.blocksFall(away, away.m_20191_().m_82363_(0.0D, -0.1D, 0.0D)));
        assertFalse(AzHitboxPlatforms.isSupported(away));
        // Just beside the arm, and just under its bottom, with nothing under the feet.
        assertFalse(AzHitboxPlatforms.isSupported(place(this.level, 3.85D, 64.5D, 0.0D)));
        assertFalse(AzHitboxPlatforms.isSupported(place(this.level, 3.0D, 62.2D, 0.0D)));
    }

    // Carrying riders.

    @Test
    void aMoveCarriesTheRiderByTheSameAmount() {
        Entity rider = place(this.level, 1.0D, 66.0D, 0.0D);
        AzHitboxPlatforms.tickPlatform(this.mob);
        // The mob moves by (0.5, 0.5, -0.25) without turning, and the rider at (1, 66, 0) moves by
        // the same amount.
        AzHitboxExample.tick(this.mob, 0.5D, 64.5D, -0.25D, 0.0F);
        assertPosition(rider, 1.5D, 66.5D, -0.25D);
    }

    @Test
    void aTurnSwingsTheRiderRoundThePreviousCentreAndTurnsItsYaw() {
        LivingEntity rider = (LivingEntity) place(this.level, 1.0D, 66.0D, 0.0D);
        AzHitboxPlatforms.tickPlatform(this.mob);
        AzHitboxExample.tick(this.mob, 0.5D, 64.0D, 0.0D, 30.0F);
        // The offset (1, 0) from the previous centre turns to (0.866, 0.5), plus the move of 0.5.
        assertPosition(rider, 0.5D + Math.sqrt(0.75D), 66.0D, 0.5D);
        // The rider's yaw, head yaw and body yaw each gain the same 30 degrees.
        assertEquals(30.0F, rider.m_146908_(), 1.0E-4F);
        assertEquals(30.0F, rider.m_6080_(), 1.0E-4F);
        assertEquals(30.0F, rider.f_20883_, 1.0E-4F);
    }

    @Test
    void aMoveOfMaxCarryIsNotCarried() {
        Entity rider = place(this.level, 1.0D, 66.0D, 0.0D);
        AzHitboxPlatforms.tickPlatform(this.mob);
        // A rise of 4, from 64 to 68, is not carried, so the rider stays where it was.
        AzHitboxExample.tick(this.mob, 0.0D, 68.0D, 0.0D, 0.0F);
        assertPosition(rider, 1.0D, 66.0D, 0.0D);
    }

    @Test
    void afterGoingStaleTheFirstLiveTickOnlyRecordsHistory() {
        Entity rider = place(this.level, 1.0D, 66.0D, 0.0D);
        AzHitboxPlatforms.tickPlatform(this.mob);
        this.level.tick();
        // Time 1 with the state invalidated leaves no live pose, so this tickPlatform sees a stale
        // state.
        AzHitboxes.getState(this.mob).invalidate();
        AzHitboxPlatforms.tickPlatform(this.mob);
        this.mob.setPos(0.5D, 64.0D, 0.0D);
        AzHitboxExample.capture(this.mob);
        // The first tickPlatform after a fresh capture only records the pose, so the 0.5 move does
        // not reach the rider.
        AzHitboxPlatforms.tickPlatform(this.mob);
        assertPosition(rider, 1.0D, 66.0D, 0.0D);
        AzHitboxExample.tick(this.mob, 1.0D, 64.0D, 0.0D, 0.0F);
        // Carrying resumes on the next tick: the move from 0.5 to 1 takes the rider from 1 to 1.5.
        assertPosition(rider, 1.5D, 66.0D, 0.0D);
    }

    private static void assertPosition(Entity entity, double x, double y, double z) {
        assertEquals(x, entity.m_20185_(), 1.0E-5D);
        assertEquals(y, entity.m_20186_(), 1.0E-5D);
        assertEquals(z, entity.m_20189_(), 1.0E-5D);
    }
}
