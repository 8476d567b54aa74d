package mod.azure.azurelib.hitbox;

import java.util.Arrays;
import java.util.UUID;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;

import org.jetbrains.annotations.Nullable;

/**
 * One entity's hitbox poses.
 *
 * <p>Each pose is stored relative to the entity's position, encoded against
 * the body yaw {@link #referenceYaw()}. {@link #worldBoxes(Entity)} turns the
 * poses into world boxes by rotating them about the entity's position by the
 * difference between the reference yaw and the current body yaw.
 */
public final class AzHitboxState {

    /** x, y, z, halfX, halfY, halfZ, qx, qy, qz, qw. */
    static final int FLOATS_PER_BOX = 10;

    private final AzHitboxSet set;
    private final int count;
    private final float[] pose;
    private final boolean[] active;
    private float referenceYaw;
    /**
     * Long.MIN_VALUE means never reported. isLive tests for it first, because gameTime -
     * Long.MIN_VALUE would overflow to a negative value and look fresh.
     */
    private long poseTime = Long.MIN_VALUE;
    /**
     * Bumped by commit and invalidate. The world box cache is rebuilt when it differs from
     * cacheVersion.
     */
    private int version;

    // Cached world boxes (recomputed when pose or entity transform change).
    private final AzOrientedBox[] worldCache;
    /**
     * Starting at -1 while version starts at 0 forces the first worldBoxes call to build the
     * cache.
     */
    private int cacheVersion = -1;
    private double cacheX, cacheY, cacheZ;
    private float cacheYaw;
    @Nullable private AABB cacheBounds;

    /** The model identity the fits were computed for. */
    @Nullable UUID fitModel;

    /** Cached fitted poses, or {@code null}. */
    @Nullable float[][] fitCache;

    // Reporting cadence bookkeeping.
    long lastReportTime = Long.MIN_VALUE;
    long lastRenderCaptureTime = Long.MIN_VALUE;
    long lastRenderCaptureNanos;
    boolean renderCaptured;

    // Server-side hitscan state.
    @Nullable UUID reporter;
    double reporterDistanceSqr;
    long reporterTime = Long.MIN_VALUE;
    @Nullable AzHitboxHit lastHit;
    long lastHitTime = Long.MIN_VALUE;
    /** Staging for a damage dispatch: the hit box and its damage source. */
    @Nullable AzHitboxHit pendingHit;
    @Nullable DamageSource pendingSource;

    // Collider history for carrying riders: per box the centre x, top y,
    // centre z and heading from the last platform tick, whether that entry is
    // valid, and the game time it was recorded.
    final double[] colliderHistory;
    final boolean[] colliderHistoryValid;
    long colliderHistoryTime = Long.MIN_VALUE;

    AzHitboxState(AzHitboxSet set) {
        this.set = set;
        this.count = set.size();
        this.pose = new float[this.count * FLOATS_PER_BOX];
        this.active = new boolean[this.count];
        this.worldCache = new AzOrientedBox[this.count];
        // Four doubles per hitbox, matching the layout tickPlatform reads and writes.
        this.colliderHistory = new double[this.count * 4];
        this.colliderHistoryValid = new boolean[this.count];
    }

    public AzHitboxSet set() {
        return this.set;
    }

    public int size() {
        return this.count;
    }

    public boolean isActive(int index) {
        return this.active[index];
    }

    /** The entity body yaw the poses were encoded against. */
    public float referenceYaw() {
        return this.referenceYaw;
    }

    /** Game time of the newest report, {@link Long#MIN_VALUE} if never reported. */
    public long poseTime() {
        return this.poseTime;
    }

    /** Whether at least one fresh pose exists at {@code gameTime}. */
    public boolean isLive(long gameTime) {
        // Example: with a timeout of 10 and poseTime 100, the state is live through tick 110 and
        // stale from 111.
        if (this.poseTime == Long.MIN_VALUE || gameTime - this.poseTime > this.set.poseTimeoutTicks()) {
            return false;
        }
        for (boolean flag : this.active) {
            if (flag) {
                return true;
            }
        }
        return false;
    }

    // ---------------------------------------------------------------------
    // Writing. Geometry is the box-centred model-local box:
    // x/y/z offsets of the centre, halfX/Y/Z half extents, quaternion.
    // ---------------------------------------------------------------------

    void setBox(int index, float cx, float cy, float cz, float hx, float hy, float hz,
                float qx, float qy, float qz, float qw) {
        int o = index * FLOATS_PER_BOX;
        this.pose[o] = cx;
        this.pose[o + 1] = cy;
        this.pose[o + 2] = cz;
        this.pose[o + 3] = hx;
        this.pose[o + 4] = hy;
        this.pose[o + 5] = hz;
        this.pose[o + 6] = qx;
        this.pose[o + 7] = qy;
        this.pose[o + 8] = qz;
        this.pose[o + 9] = qw;
        // Writing a box does not bump version, so a cached worldBoxes result misses it until
        // commit is called.
        this.active[index] = true;
    }

    void setInactive(int index) {
        // Like setBox, this takes effect in worldBoxes only after the next commit or invalidate.
        this.active[index] = false;
    }

    /** Stamps a freshly written report. */
    void commit(Entity entity, long gameTime, float referenceYaw) {
        this.poseTime = gameTime;
        this.referenceYaw = referenceYaw;
        this.version++;
        worldBoxes(entity); // warm the cache once
    }

    /** Drops every pose. */
    void invalidate() {
        // Once every hitbox is inactive, worldBoxes returns all nulls and worldBounds returns
        // null.
        Arrays.fill(this.active, false);
        this.poseTime = Long.MIN_VALUE;
        this.version++;
    }

    /** Raw pose component {@code component} of box {@code index}. */
    float localData(int index, int component) {
        return this.pose[index * FLOATS_PER_BOX + component];
    }

    // ---------------------------------------------------------------------
    // World boxes.
    // ---------------------------------------------------------------------

    /**
     * The current world-space poses — cached, rebuilt only on a new report,
     * an entity transform change or a change of the enabled hitboxes. The
     * array is indexed by hitbox index; inactive or disabled entries are
     * {@code null}.
     *
     * <p>Each pose is rotated about the entity's position by
     * {@code referenceYaw - bodyYaw} around the Y axis and then translated to
     * the entity's position.
     */
    public AzOrientedBox[] worldBoxes(Entity entity) {
        double ex = entity.m_20185_();
        double ey = entity.m_20186_();
        double ez = entity.m_20189_();
        float bodyYaw = AzHitboxes.bodyYaw(entity);
        long enabledMask = enabledMask(entity);
        // The cache key includes exact position and yaw equality, so any change in them, however
        // small, rebuilds the cache.
        if (this.cacheVersion == this.version
                && this.cacheEnabledMask == enabledMask
                && this.cacheX == ex && this.cacheY == ey && this.cacheZ == ez
                && this.cacheYaw == bodyYaw) {
            return this.worldCache;
        }
        // Example: poses encoded at a yaw of 90 and a body yaw now of 120 give a rotation of -30
        // degrees.
        double radians = Math.toRadians(this.referenceYaw - bodyYaw);
        double cos = Math.cos(radians);
        double sin = Math.sin(radians);
        // Half-angle for the Y rotation (mixes x and z).
        double halfCos = Math.cos(radians * 0.5D);
        double halfSin = Math.sin(radians * 0.5D);
        AABB bounds = null;
        for (int i = 0; i < this.count; i++) {
            if (!this.active[i] || (enabledMask & (1L << i)) == 0L) {
                this.worldCache[i] = null;
                continue;
            }
            int o = i * FLOATS_PER_BOX;
            double lx = this.pose[o];
            double ly = this.pose[o + 1];
            double lz = this.pose[o + 2];
            // World position: RotY(referenceYaw - bodyYaw)·p, then add the entity position.
            double wx = cos * lx + sin * lz;
            double wz = -sin * lx + cos * lz;
            // World rotation: RotY(referenceYaw - bodyYaw) · q.
            double qx = this.pose[o + 6];
            double qy = this.pose[o + 7];
            double qz = this.pose[o + 8];
            double qw = this.pose[o + 9];
            // Left-multiplies the pose by the Y-rotation quaternion (0, halfSin, 0, halfCos).
            // Reversing the order would rotate about the box's own axes instead of the world Y
            // axis.
            double rx = halfCos * qx + halfSin * qz;
            double ry = halfCos * qy + halfSin * qw;
            double rz = halfCos * qz - halfSin * qx;
            double rw = halfCos * qw - halfSin * qy;
            AzOrientedBox box = AzOrientedBox.of(
                    ex + wx, ey + ly, ez + wz,
                    this.pose[o + 3], this.pose[o + 4], this.pose[o + 5],
                    rx, ry, rz, rw
            );
            this.worldCache[i] = box;
            // The union of every non-null box; it stays null when none is active and enabled.
            bounds = bounds == null ? box.bounds() : bounds.m_82367_(box.bounds());
        }
        this.cacheVersion = this.version;
        this.cacheEnabledMask = enabledMask;
        this.cacheX = ex;
        this.cacheY = ey;
        this.cacheZ = ez;
        this.cacheYaw = bodyYaw;
        this.cacheBounds = bounds;
        if (bounds != null) {
            // Called only when some box was built.
            AzHitboxes.noteOverhang(entity.m_20191_(), bounds);
        }
        return this.worldCache;
    }

    /** The world bounds of the live poses ({@code null} when nothing is active). */
    @Nullable
    public AABB worldBounds(Entity entity) {
        worldBoxes(entity);
        return this.cacheBounds;
    }

    /** The enabled-hitbox mask the world box cache was built for. */
    private long cacheEnabledMask;

    long enabledMask(Entity entity) {
        if (!(entity instanceof AzHitboxHolder holder)) {
            // All bits set, so every hitbox counts as enabled for non-holders.
            return -1L;
        }
        long mask = 0L;
        for (int i = 0; i < this.count; i++) {
            if (holder.isHitboxEnabled(this.set.get(i))) {
                // Bit i stands for hitbox i. MAX_HITBOXES keeps i below 64.
                mask |= 1L << i;
            }
        }
        return mask;
    }

    /** Whether the holder enables hitbox {@code index}; always {@code true} for non-holders. */
    public boolean isEnabled(Entity entity, int index) {
        return !(entity instanceof AzHitboxHolder holder) || holder.isHitboxEnabled(this.set.get(index));
    }

    /**
     * True only if some hitbox is both active and enabled.
     */
    boolean hasEnabledActive(Entity entity) {
        long mask = enabledMask(entity);
        for (int i = 0; i < this.count; i++) {
            if (this.active[i] && (mask & (1L << i)) != 0L) {
                return true;
            }
        }
        return false;
    }
}
