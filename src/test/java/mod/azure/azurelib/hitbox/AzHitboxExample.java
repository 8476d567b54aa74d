/*
 * Drives the hitbox library from end to end on a stub level. A mob with a PLATFORM back, a SOLID
 * arm and a plain head is posed from the fixed BONES table. It is then ticked while it moves and
 * turns with a rider on its back, and the terrain hooks are queried. Each tick keeps this order:
 * game time advances, the mob moves, its poses are written and committed, and only then does
 * tickPlatform run. Results are printed, not asserted.
 */
package mod.azure.azurelib.hitbox;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Does the game's part for the hitbox library: a server level ticks a mob
 * whose back is a PLATFORM and whose arm is SOLID, writes its poses as the
 * model capture would, and calls the hooks the game's movement code calls.
 * Run with {@code mvn -B -q test-compile exec:java}.
 */
public final class AzHitboxExample {

    /** A mod's entity carrying hitboxes. */
    static class Mob extends LivingEntity implements AzHitboxHolder {

        /**
         * "back" follows bone "body" under its own name, while the other two take their bone's
         * name. The order fixes the indices (back 0, arm 1, head 2) that capture and the tests
         * rely on.
         */
        static final AzHitboxSet SET = AzHitboxSet.builder()
                .add("back", "body", b -> b.collider(AzHitbox.Collider.PLATFORM))
                .add("arm", b -> b.collider(AzHitbox.Collider.SOLID))
                .add("head")
                .build();

        private final AzHitboxSet set;

        Mob(Level level, AzHitboxSet set) {
            super(level, 2.0F, 2.0F);
            this.set = set;
        }

        @Override
        public AzHitboxSet getHitboxSet() {
            return this.set;
        }
    }

    /**
     * The model's bones at a body yaw of 0, relative to the entity: centre x, y, z and half
     * extents x, y, z. The back's top lies 2 above the feet, the arm reaches 3.5 out along x.
     */
    static final Map<String, float[]> BONES = Map.of(
            "body", new float[]{0.0F, 1.5F, 0.0F, 2.0F, 0.5F, 2.0F},
            "arm", new float[]{3.0F, 1.0F, 0.0F, 0.5F, 1.0F, 0.5F},
            "head", new float[]{-1.5F, 2.5F, 0.0F, 0.5F, 0.5F, 0.5F}
    );

    private AzHitboxExample() {
    }

    /** Does the model capture's part: writes every hitbox's pose at the level's game time. */
    static void capture(Mob mob) {
        AzHitboxState state = AzHitboxes.getState(mob);
        List<AzHitbox> hitboxes = state.set().hitboxes();
        for (int i = 0; i < hitboxes.size(); i++) {
            float[] p = BONES.get(hitboxes.get(i).bone());
            // The identity quaternion leaves each bone unrotated, so only the body yaw turns the
            // boxes in world space.
            state.setBox(i, p[0], p[1], p[2], p[3], p[4], p[5], 0.0F, 0.0F, 0.0F, 1.0F);
        }
        // Stamps the pose with the current game time, from which liveness is counted, and with 0
        // as the yaw the bones were laid out at.
        state.commit(mob, mob.m_9236_().m_46467_(), 0.0F);
    }

    /** One game tick: the mob moves and turns, its poses are written and its riders carried. */
    static void tick(Mob mob, double x, double y, double z, float bodyYaw) {
        // Game time advances first, so the capture below is stamped with this tick's time.
        mob.m_9236_().tick();
        mob.setPos(x, y, z);
        mob.m_5618_(bodyYaw);
        capture(mob);
        AzHitboxPlatforms.tickPlatform(mob);
    }

    /** An entity placed in the level, standing on the ground. */
    static Entity place(Level level, double x, double y, double z) {
        Entity entity = new LivingEntity(level, 0.6F, 1.8F);
        entity.setPos(x, y, z);
        entity.m_6853_(true);
        level.addEntity(entity);
        return entity;
    }

    public static void main(String[] args) {
        Level level = new Level(false);
        Mob mob = new Mob(level, Mob.SET);
        mob.setPos(0.0D, 64.0D, 0.0D);
        level.addEntity(mob);
        // Feet at 66 rest on the back's top (1.5 + 0.5 above the mob's 64), 1 from the centre
        // along x.
        Entity rider = place(level, 1.0D, 66.0D, 0.0D);
        capture(mob);
        // This first tickPlatform, before any move, gives the platform a pose to measure the next
        // tick's movement against.
        AzHitboxPlatforms.tickPlatform(mob);
        for (int tick = 1; tick <= 3; tick++) {
            // Each tick moves the mob 0.25 further along x and turns its body 10 degrees further.
            tick(mob, 0.25D * tick, 64.0D, 0.0D, 10.0F * tick);
            System.out.printf("tick %d: mob x %.3f yaw %.1f, rider at %.3f %.3f %.3f yaw %.1f%n", tick,
                    mob.m_20185_(), mob.f_20883_, rider.m_20185_(), rider.m_20186_(), rider.m_20189_(), rider.m_146908_());
        }
        // Feet 0.1 above the back's top at 66, so a fall of 0.3 would pass below it.
        Entity faller = place(level, 0.75D, 66.1D, -1.0D);
        Vec3 fall = new Vec3(0.0D, -0.3D, 0.0D);
        System.out.printf("falling 0.3 from 0.1 above the back: moves %.3f%n",
                AzHitboxPlatforms.resolveStanding(faller, fall, fall).f_82480_);
        ask("beside the arm", place(level, rider.m_20185_() + 2.0D, 64.0D, 1.0D));
        ask("on the back", rider);
    }

    /** Asks the terrain hooks about {@code entity}, as the game's movement code would. */
    private static void ask(String label, Entity entity) {
        // The box is grown 0.1 down and 0.5 towards -z, so it reaches the surface under the feet
        // and a collider beside the entity.
        AABB area = entity.m_20191_().m_82363_(0.0D, -0.1D, -0.5D);
        System.out.printf("%s: %d shapes, blocksFall %b, isSupported %b%n", label,
                AzHitboxPlatforms.appendColliders(entity, area, new ArrayList<>()).size(),
                AzHitboxPlatforms.blocksFall(entity, area), AzHitboxPlatforms.isSupported(entity));
    }
}
