package mod.azure.azurelib.hitbox;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.UnaryOperator;

import net.minecraft.world.entity.Entity;

import org.jetbrains.annotations.Nullable;

/**
 * An ordered collection of {@link AzHitbox}es attached to one model.
 *
 * <p>Built with {@link #builder()}; the builder holds at most
 * {@value #MAX_HITBOXES} hitboxes and rejects duplicate names. The set also
 * carries the synchronisation settings and {@link #resolveMaxReach(Entity)},
 * the reach used for this model.
 */
public final class AzHitboxSet {

    /** The most hitboxes one set can hold. */
    public static final int MAX_HITBOXES = 64;

    private final List<AzHitbox> hitboxes;
    private final Map<String, Integer> indexByName;
    private final boolean keepEntityBox;
    private final boolean serverSync;
    private final int reportIntervalTicks;
    private final int poseTimeoutTicks;
    private final float maxReach;
    private final float maxHalfExtent;
    private final boolean hasColliders;

    private AzHitboxSet(Builder builder) {
        // An immutable copy, so later builder calls don't change a built set. List.copyOf also
        // rejects null elements.
        this.hitboxes = List.copyOf(builder.hitboxes);
        Map<String, Integer> byName = new HashMap<>();
        for (int i = 0; i < this.hitboxes.size(); i++) {
            // Duplicate names are caught here, so build() throws IllegalArgumentException; add()
            // does not check them.
            if (byName.put(this.hitboxes.get(i).name(), i) != null) {
                throw new IllegalArgumentException("Duplicate hitbox name: " + this.hitboxes.get(i).name());
            }
        }
        this.indexByName = Collections.unmodifiableMap(byName);
        this.keepEntityBox = builder.keepEntityBox;
        this.serverSync = builder.serverSync;
        this.reportIntervalTicks = builder.reportIntervalTicks;
        this.poseTimeoutTicks = builder.poseTimeoutTicks;
        this.maxReach = builder.maxReach;
        this.maxHalfExtent = builder.maxHalfExtent;
        // Computed once, since the hitbox list can't change after construction.
        this.hasColliders = this.hitboxes.stream().anyMatch(AzHitbox::hasCollider);
        // This is sticky: collidersPresent never goes back to false once any set with a collider
        // is built.
        if (this.hasColliders) {
            // Enables the collider paths in AzHitboxPlatforms.
            AzHitboxPlatforms.markCollidersPresent();
        }
    }

    public static Builder builder() {
        return new Builder();
    }

    public int size() {
        return this.hitboxes.size();
    }

    public boolean isEmpty() {
        return this.hitboxes.isEmpty();
    }

    public AzHitbox get(int index) {
        return this.hitboxes.get(index);
    }

    public List<AzHitbox> hitboxes() {
        return this.hitboxes;
    }

    /** The index of {@code name}, or -1 when no such hitbox exists. */
    public int indexOf(String name) {
        Integer index = this.indexByName.get(name);
        // -1 means no hitbox has that name.
        return index == null ? -1 : index;
    }

    /** Looks a hitbox up by its unique name. */
    @Nullable
    public AzHitbox byName(String name) {
        int index = indexOf(name);
        return index < 0 ? null : this.hitboxes.get(index);
    }

    /** Whether the entity's own bounding box is kept alongside the hitboxes. */
    public boolean keepEntityBox() {
        return this.keepEntityBox;
    }

    /** Whether this set is synchronised with the server. */
    public boolean serverSync() {
        return this.serverSync;
    }

    /** Report interval in ticks. */
    public int reportIntervalTicks() {
        return this.reportIntervalTicks;
    }

    /** Ticks without a report before the poses go stale. */
    public int poseTimeoutTicks() {
        return this.poseTimeoutTicks;
    }

    /** Whether any hitbox declares a {@linkplain AzHitbox#collider() collider}. */
    public boolean hasColliders() {
        return this.hasColliders;
    }

    /** The configured maximum half extent of a box, in blocks. */
    public float maxHalfExtent() {
        return this.maxHalfExtent;
    }

    /**
     * The reach for this model, in blocks: the configured
     * {@link Builder#maxReach(float) maxReach} when positive, otherwise the
     * larger of 4 blocks and three times the entity's largest dimension.
     */
    public double resolveMaxReach(Entity entity) {
        // Example with no maxReach set: an entity 1.4 wide and 2.9 tall gets 8.7. A 0.5 by 0.5
        // entity gets the floor of 4.
        if (this.maxReach > 0.0F) {
            return this.maxReach;
        }
        return Math.max(
                4.0D,
                3.0D * Math.max(entity.m_20205_(), entity.m_20206_())
        );
    }

    /** Builds an {@link AzHitboxSet}; see {@link AzHitboxSet#builder()}. */
    public static final class Builder {

        private final List<AzHitbox> hitboxes = new ArrayList<>();
        private boolean keepEntityBox = false;
        private boolean serverSync = true;
        private int reportIntervalTicks = 2;
        private int poseTimeoutTicks = 10;
        private float maxReach = -1.0F;
        private float maxHalfExtent = 4.0F;

        private Builder() {
        }

        /** Adds a hitbox on {@code bone} with default settings. */
        public Builder add(String bone) {
            return add(AzHitbox.builder(bone).build());
        }

        public Builder add(String bone, UnaryOperator<AzHitbox.Builder> configure) {
            return add(configure.apply(AzHitbox.builder(bone)).build());
        }

        public Builder add(String name, String bone, UnaryOperator<AzHitbox.Builder> configure) {
            return add(configure.apply(AzHitbox.builder(name, bone)).build());
        }

        public Builder add(AzHitbox hitbox) {
            // The limit keeps every index within the 64 bits of the long enabled-hitbox mask in
            // AzHitboxState, where bit i stands for hitbox i.
            if (this.hitboxes.size() >= MAX_HITBOXES) {
                throw new IllegalStateException("An AzHitboxSet can hold at most " + MAX_HITBOXES + " hitboxes");
            }
            this.hitboxes.add(hitbox);
            return this;
        }

        /** Keeps the entity's own bounding box. Off by default. */
        public Builder keepEntityBox(boolean keep) {
            this.keepEntityBox = keep;
            return this;
        }

        /** Turns off server synchronisation. */
        public Builder clientOnly() {
            this.serverSync = false;
            return this;
        }

        public Builder reportInterval(int ticks) {
            // Values below 1 are raised to 1.
            this.reportIntervalTicks = Math.max(1, ticks);
            return this;
        }

        public Builder poseTimeout(int ticks) {
            // Values below 1 are raised to 1.
            this.poseTimeoutTicks = Math.max(1, ticks);
            return this;
        }

        /**
         * Overrides the reach for this model; a value of zero or less keeps
         * the size-based default.
         */
        public Builder maxReach(float blocks) {
            // Not clamped: any value of zero or less selects the size-based reach.
            this.maxReach = blocks;
            return this;
        }

        public Builder maxHalfExtent(float blocks) {
            // Not clamped.
            this.maxHalfExtent = blocks;
            return this;
        }

        public AzHitboxSet build() {
            return new AzHitboxSet(this);
        }
    }
}
