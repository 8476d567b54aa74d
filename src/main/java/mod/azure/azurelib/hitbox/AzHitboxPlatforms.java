package mod.azure.azurelib.hitbox;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Lets hitboxes with a collider act as geometry for other entities.
 *
 * <p>A {@code SOLID} collider blocks movers like terrain, a {@code PLATFORM}
 * collider can be stood on from above, and when a collider moves or turns the
 * entities standing on it are carried along ({@link #tickPlatform}).
 *
 * <p>Every public hook returns early while {@link #collidersPresent()} is
 * {@code false}, which it stays until the first hitbox set with a collider is
 * built.
 *
 * @see AzHitboxCollision
 */
public final class AzHitboxPlatforms {

    /**
     * The constructor throws so the class can't be created even by reflection; every member is
     * static.
     */
    private AzHitboxPlatforms() {
        throw new UnsupportedOperationException();
    }

    /**
     * How far a mover's feet may lie below a platform's top and still be
     * treated as above it, and how far a platform top may lie above the feet
     * to be stepped onto.
     */
    public static final double PLATFORM_STEP = 0.5D;

    /** Feet-gap tolerance above a platform's top for carried riders. */
    private static final double STAND_EPSILON = 0.05D;

    /** Largest per-tick collider move that is carried; larger jumps are ignored. */
    private static final double MAX_CARRY = 4.0D;

    /** Largest per-tick collider turn, in degrees, that is carried. */
    private static final double MAX_TURN = 90.0D;

    /**
     * Private and only ever set to true, so once any set with a collider is built, the hooks stay
     * on for the rest of the run. It is volatile so hooks running on other threads see the flag
     * set.
     */
    private static volatile boolean collidersPresent;

    /**
     * Called from the AzHitboxSet constructor whenever the new set has a collider.
     */
    static void markCollidersPresent() {
        collidersPresent = true;
    }

    /** Whether any hitbox set with a collider has been built. */
    public static boolean collidersPresent() {
        return collidersPresent;
    }

    /**
     * Whether {@code entity} is a hitbox holder whose hitbox set contains a
     * hitbox with a collider.
     */
    public static boolean hasColliders(Entity entity) {
        if (!(entity instanceof AzHitboxHolder holder)) {
            return false;
        }
        AzHitboxSet set = holder.getHitboxSet();
        return set != null && set.hasColliders();
    }

    /**
     * Whether {@code hitbox} blocks a mover whose bounding box is
     * {@code moverBox}, given the collider box {@code bounds}.
     *
     * <p>{@code SOLID} always blocks. {@code PLATFORM} blocks only a mover
     * whose feet are no more than {@link #PLATFORM_STEP} below the collider's
     * top. {@code NONE} never blocks.
     */
    public static boolean accepts(AzHitbox hitbox, AABB bounds, AABB moverBox) {
        return switch (hitbox.collider()) {
            case NONE -> false;
            case SOLID -> true;
            // Example: for a collider top of 2.0, feet at 1.5 or higher are blocked and feet at
            // 1.4 are not, so a mover coming from below passes through the platform.
            case PLATFORM -> moverBox.f_82289_ >= bounds.f_82292_ - PLATFORM_STEP;
        };
    }

    // ---------------------------------------------------------------------
    // Hooks
    // ---------------------------------------------------------------------

    /**
     * Appends the collider boxes overlapping {@code area} that block
     * {@code mover} to {@code shapes}.
     *
     * <p>An entity never collides with its own hitboxes, and on the server
     * players are not tested at all.
     */
    public static List<VoxelShape> appendColliders(Entity mover, AABB area, List<VoxelShape> shapes) {
        if (!collidesWithHitboxes(mover)) {
            return shapes;
        }
        final AABB moverBox = mover.m_20191_();
        // A one-element array lets the lambda assign the list. The list is created only on the
        // first hit, so when nothing is hit the caller's list is returned without allocating.
        final List<VoxelShape>[] extra = new List[]{null};
        forEachCollider(mover, area, (owner, hitbox, index, bounds) -> {
            if (accepts(hitbox, bounds, moverBox)) {
                if (extra[0] == null) {
                    extra[0] = new ArrayList<>();
                }
                extra[0].add(Shapes.m_83064_(bounds));
            }
            // Returning false keeps the walk going, so every overlapping collider is added.
            return false;
        });
        if (extra[0] == null) {
            return shapes;
        }
        // Copies into a new list, so the caller's list is never modified.
        List<VoxelShape> result = new ArrayList<>(shapes.size() + extra[0].size());
        result.addAll(shapes);
        result.addAll(extra[0]);
        return result;
    }

    /**
     * Lifts a mover that is not moving upward onto a collider top: returns a
     * rise of {@code colliderTop - feetY} when the highest accepted top lies
     * within {@link #PLATFORM_STEP} above the mover's feet and the lifted box
     * is unobstructed, and {@code collision} otherwise.
     */
    public static Vec3 resolveStanding(Entity mover, Vec3 movement, Vec3 collision) {
        // Only a mover that is not going up is lifted, so jumping up through a platform from below
        // is not snapped onto it.
        if (!collidesWithHitboxes(mover)
                || movement.f_82480_ > 0.0D || collision.f_82480_ > 0.0D) {
            return collision;
        }
        AABB box = mover.m_20191_();
        AABB moved = box.m_82386_(collision.f_82479_, collision.f_82480_, collision.f_82481_);
        // The search spans the moved box horizontally. Vertically it runs from the lower of the
        // moved and current feet up to PLATFORM_STEP above the current feet. Example: feet at 10.0
        // and a collision y of -0.08 give y 9.92 to 10.5.
        AABB area = new AABB(
                moved.f_82288_,
                Math.min(moved.f_82289_, box.f_82289_),
                moved.f_82290_,
                moved.f_82291_,
                box.f_82289_ + PLATFORM_STEP,
                moved.f_82293_
        );
        final double[] topOut = {Double.NEGATIVE_INFINITY};
        forEachCollider(mover, area, (owner, hitbox, index, bounds) -> {
            double top = bounds.f_82292_;
            // A top counts only if the move would end below it, it is within step reach, the
            // collider accepts the mover, it overlaps horizontally, and it is the highest top seen
            // so far.
            if (top > moved.f_82289_
                    && top <= box.f_82289_ + PLATFORM_STEP
                    && accepts(hitbox, bounds, box)
                    && overlapsHorizontally(moved, bounds)
                    && top > topOut[0]) {
                topOut[0] = top;
            }
            return false;
        });
        // The sentinel is still set, so no collider qualified.
        if (topOut[0] == Double.NEGATIVE_INFINITY) {
            return collision;
        }
        // The lift can be negative, which shortens a fall so the mover lands exactly on the top.
        // Example: feet at 10.0, a collision y of -0.3 and a top of 9.8 give a lift of -0.2.
        double lift = topOut[0] - box.f_82289_;
        // If the lifted box is obstructed, the original collision is kept.
        if (!mover.m_9236_().m_45756_(mover, box.m_82386_(collision.f_82479_, lift, collision.f_82481_))) {
            return collision;
        }
        return new Vec3(collision.f_82479_, lift, collision.f_82481_);
    }

    /**
     * Whether any hitbox collider overlapping {@code area} blocks
     * {@code entity} — a {@code SOLID} anywhere, or a {@code PLATFORM} the
     * entity is above.
     */
    public static boolean blocksFall(Entity entity, AABB area) {
        // Unlike collidesWithHitboxes, this does not exclude players on the server.
        if (!collidersPresent || entity.f_19794_ || entity.m_5833_()) {
            return false;
        }
        AABB moverBox = entity.m_20191_();
        final boolean[] blocks = {false};
        forEachCollider(entity, area, (owner, hitbox, index, bounds) -> {
            if (accepts(hitbox, bounds, moverBox)) {
                blocks[0] = true;
                // Returning true stops the walk at the first blocking collider.
                return true;
            }
            return false;
        });
        return blocks[0];
    }

    /** Whether some collider lies just under the entity's feet. */
    public static boolean isSupported(Entity entity) {
        if (!collidersPresent) {
            return false;
        }
        // The area is the box's footprint from the feet down 0.55, so colliders beside or above the
        // entity don't count. Example: feet at 64.0 give y 63.45 to 64.0.
        AABB box = entity.m_20191_();
        AABB area = new AABB(box.f_82288_, box.f_82289_ - 0.55D, box.f_82290_,
                box.f_82291_, box.f_82289_, box.f_82293_);
        final boolean[] supported = {false};
        forEachCollider(entity, area, (owner, hitbox, index, bounds) -> {
            // Any collider in the area counts. Neither the collider type nor accepts is checked.
            supported[0] = true;
            return true;
        });
        return supported[0];
    }

    // ---------------------------------------------------------------------
    // Carrying riders
    // ---------------------------------------------------------------------

    /**
     * Moves the entities standing on {@code platform}'s colliders along with
     * each collider's movement and turn since the previous tick.
     *
     * <p>A rider counts when its feet lie between {@link #PLATFORM_STEP} below
     * and {@link #STAND_EPSILON} above the collider's top and it overlaps the
     * collider horizontally. When the collider turns, the rider is swung round
     * the collider's previous centre and its yaw is turned with it. The first
     * tick after a gap only records the collider history.
     */
    public static void tickPlatform(Entity platform) {
        if (!collidersPresent || !hasColliders(platform)) {
            return;
        }
        AzHitboxState state = AzHitboxes.getLiveState(platform);
        if (state == null) {
            AzHitboxState stale = AzHitboxes.getState(platform);
            if (stale != null) {
                // Going stale ends the history, so the first live tick after
                // the gap is not treated as movement.
                stale.colliderHistoryTime = Long.MIN_VALUE;
            }
            return;
        }
        AzHitboxHolder holder = (AzHitboxHolder) platform;
        AzHitboxSet set = state.set();
        AzOrientedBox[] boxes = state.worldBoxes(platform);
        long time = platform.m_9236_().m_46467_();
        // History is continuous only if it was recorded on exactly the previous game tick. After
        // any skipped tick the deltas are dropped and only the history is rewritten.
        boolean continuous = state.colliderHistoryTime == time - 1L;
        double[] history = state.colliderHistory;
        boolean[] valid = state.colliderHistoryValid;
        for (int n = 0; n < boxes.length; n++) {
            AzHitbox hitbox = set.get(n);
            if (!hitbox.hasCollider()) {
                continue;
            }
            AzOrientedBox box = boxes[n];
            // A missing box invalidates its entry, so the box's return can't be read as movement.
            if (box == null) {
                valid[n] = false;
                continue;
            }
            AABB bounds = box.bounds();
            double cx = box.centerX();
            double cz = box.centerZ();
            double top = bounds.f_82292_;
            double heading = heading(box);
            // Four doubles per hitbox: centre x, top, centre z and heading.
            int o = n * 4;
            if (continuous && valid[n]) {
                double dx = cx - history[o];
                double dy = top - history[o + 1];
                double dz = cz - history[o + 2];
                double previousHeading = history[o + 3];
                // The turn is zero when either heading is undefined or the holder does not rotate
                // riders for this hitbox. In that case riders are only translated.
                double turn = Double.isNaN(heading) || Double.isNaN(previousHeading)
                        || !holder.shouldRotateHitboxRiders(hitbox)
                        ? 0.0D
                        : Mth.m_14175_(Math.toDegrees(heading - previousHeading));
                // Movement of MAX_CARRY or more on any axis, or a turn of MAX_TURN or more, is
                // treated as a jump. It is recorded below but not carried.
                if ((dx != 0.0D || dy != 0.0D || dz != 0.0D || turn != 0.0D)
                        && Math.abs(dx) < MAX_CARRY && Math.abs(dy) < MAX_CARRY
                        && Math.abs(dz) < MAX_CARRY && Math.abs(turn) < MAX_TURN) {
                    carryRiders(platform, holder, hitbox, bounds, cx, cz, dx, dy, dz, turn);
                }
            }
            // History is written even when nothing was carried, so a jump becomes the new
            // baseline.
            history[o] = cx;
            history[o + 1] = top;
            history[o + 2] = cz;
            history[o + 3] = heading;
            valid[n] = true;
        }
        // Stamped once after all hitboxes. Entries of hitboxes without a collider are never read.
        state.colliderHistoryTime = time;
    }

    private static void carryRiders(Entity platform, AzHitboxHolder holder, AzHitbox hitbox,
                                    AABB bounds, double centerX, double centerZ,
                                    double dx, double dy, double dz, double turn) {
        double top = bounds.f_82292_;
        // The band covers both the old and the new top, so riders are found whether the collider
        // rose or sank. Example: a top of 11.0 with dy 1.0 gives a band of 9.5 to 11.05.
        double previousTop = top - dy;
        double low = Math.min(top, previousTop) - PLATFORM_STEP;
        double high = Math.max(top, previousTop) + STAND_EPSILON;
        AABB area = new AABB(bounds.f_82288_, low, bounds.f_82290_, bounds.f_82291_, high, bounds.f_82293_);
        // The query area matches any intersecting box, so the filter repeats the feet-band and
        // horizontal checks.
        List<Entity> riders = platform.m_9236_().m_6249_(platform, area,
                e -> isCarriable(e, platform)
                        && holder.canCollideWithHitbox(hitbox, e)
                        && e.m_20191_().f_82289_ >= low
                        && e.m_20191_().f_82289_ <= high
                        && overlapsHorizontally(e.m_20191_(), bounds));
        double radians = Math.toRadians(turn);
        double cos = Math.cos(radians);
        double sin = Math.sin(radians);
        // Riders are swung around where the collider centre was, because their offsets are
        // measured from there.
        double previousX = centerX - dx;
        double previousZ = centerZ - dz;
        for (Entity rider : riders) {
            double moveX = dx;
            double moveZ = dz;
            if (turn != 0.0D) {
                double offsetX = rider.m_20185_() - previousX;
                double offsetZ = rider.m_20189_() - previousZ;
                // The extra move is the rotated offset minus the original one. Example: an offset
                // of (1, 0) turned 30 degrees rotates to (0.866, 0.5), adding (-0.134, 0.5).
                moveX += offsetX * cos - offsetZ * sin - offsetX;
                moveZ += offsetX * sin + offsetZ * cos - offsetZ;
                // Every facing value of the rider is shifted by the same turn, so it keeps its
                // heading relative to the collider.
                float yaw = (float) turn;
                rider.m_146922_(rider.m_146908_() + yaw);
                rider.m_5616_(rider.m_6080_() + yaw);
                if (rider instanceof LivingEntity living) {
                    living.m_5618_(living.f_20883_ + yaw);
                }
            }
            // The vertical move dy is applied unrotated to every rider.
            rider.m_6478_(MoverType.SHULKER_BOX, new Vec3(moveX, dy, moveZ));
            rider.m_6853_(true);
            rider.m_183634_();
            Vec3 velocity = rider.m_20184_();
            // Downward velocity is cleared so a carried rider doesn't keep falling speed;
            // horizontal velocity is kept.
            if (velocity.f_82480_ < 0.0D) {
                rider.m_20334_(velocity.f_82479_, 0.0D, velocity.f_82481_);
            }
        }
    }

    /**
     * Whether {@code entity} may be carried by {@code platform}: it is another
     * entity that is on the ground, not riding, has physics, is not
     * spectating, is not linked to the platform through a vehicle, and its
     * movement is simulated on this side.
     */
    private static boolean isCarriable(Entity entity, Entity platform) {
        return entity != platform
                && entity.m_20096_()
                && !entity.m_20159_()
                && !entity.f_19794_
                && !entity.m_5833_()
                && !entity.m_20365_(platform)
                && simulatesMovement(entity);
    }

    /**
     * Whether {@code entity}'s movement is simulated on this side: on the
     * client the locally controlled entities, on the server every controlled
     * entity except players.
     */
    private static boolean simulatesMovement(Entity entity) {
        if (entity.m_9236_().m_5776_()) {
            return entity instanceof Player player ? player.m_7578_() : entity.m_6109_();
        }
        // This matches collidesWithHitboxes, which also leaves players out on the server.
        return !(entity instanceof Player) && entity.m_6109_();
    }

    /**
     * Whether {@code mover} should be tested against hitbox colliders at all:
     * colliders exist, it has physics and is not spectating, and it is not a
     * player on the server.
     */
    private static boolean collidesWithHitboxes(Entity mover) {
        return collidersPresent
                && !mover.f_19794_
                && !mover.m_5833_()
                && (mover.m_9236_().m_5776_() || !(mover instanceof Player));
    }

    /** The collider's heading in the xz-plane: the angle of its x axis, or NaN. */
    private static double heading(AzOrientedBox box) {
        Vec3 axis = box.axisX();
        double horizontal = axis.f_82479_ * axis.f_82479_ + axis.f_82481_ * axis.f_82481_;
        // The test is on the squared length, so an x axis shorter than 1e-4 horizontally counts as
        // vertical. The NaN it returns makes tickPlatform use no turn.
        return horizontal < 1.0E-8 ? Double.NaN : Math.atan2(axis.f_82481_, axis.f_82479_);
    }

    /**
     * The comparisons are strict, so boxes that only touch at an edge do not overlap.
     */
    private static boolean overlapsHorizontally(AABB a, AABB b) {
        return a.f_82288_ < b.f_82291_
                && a.f_82291_ > b.f_82288_
                && a.f_82290_ < b.f_82293_
                && a.f_82293_ > b.f_82290_;
    }

    private static void forEachCollider(Entity mover, AABB area, ColliderVisitor visitor) {
        Level level = mover.m_9236_();
        List<Entity> candidates = AzHitboxCollision.findCandidates(
                area,
                search -> level.m_6249_(mover, search, AzHitboxPlatforms::hasColliders)
        );
        for (Entity owner : candidates) {
            // The mover never meets its own hitboxes or an owner linked to it, using the same link
            // check as isCarriable.
            if (owner == mover || mover.m_20365_(owner)) {
                continue;
            }
            AzHitboxState state = AzHitboxes.getLiveState(owner);
            if (state == null) {
                continue;
            }
            AzHitboxHolder holder = (AzHitboxHolder) owner;
            AzHitboxSet set = state.set();
            AzOrientedBox[] boxes = state.worldBoxes(owner);
            for (int i = 0; i < boxes.length; i++) {
                AzHitbox hitbox = set.get(i);
                // The holder can exclude individual hitboxes for a given mover.
                if (boxes[i] == null || !hitbox.hasCollider() || !holder.canCollideWithHitbox(hitbox, mover)) {
                    continue;
                }
                AABB bounds = boxes[i].bounds();
                // A true result from the visitor ends the whole walk, not just this owner's
                // hitboxes.
                if (bounds.m_82381_(area) && visitor.visit(owner, hitbox, i, bounds)) {
                    return;
                }
            }
        }
    }

    @FunctionalInterface
    private interface ColliderVisitor {

        /** @return {@code true} to stop the walk. */
        boolean visit(Entity owner, AzHitbox hitbox, int index, AABB bounds);
    }
}
