/*
 * Describes one hitbox as an immutable value: the name it is looked up by, the bone whose pose it
 * takes and how it acts as terrain. Instances come only from the nested builder, whose fields the
 * private constructor copies. The collider therefore stays NONE unless the builder's collider
 * method is called before build.
 */
package mod.azure.azurelib.hitbox;

/**
 * One hitbox of an {@link AzHitboxSet}: a unique name, the model bone it
 * follows and its {@linkplain #collider() collider}.
 *
 * <p>Built with {@link #builder(String)}, which names the hitbox after its
 * bone, or {@link #builder(String, String)}.
 */
public final class AzHitbox {

    /** How a hitbox acts as terrain for other entities. */
    public enum Collider {
        /** Not terrain. */
        NONE,
        /** Blocks movers like a block. */
        SOLID,
        /** Can be stood on from above. */
        PLATFORM
    }

    private final String name;
    private final String bone;
    private final Collider collider;

    private AzHitbox(Builder builder) {
        this.name = builder.name;
        this.bone = builder.bone;
        this.collider = builder.collider;
    }

    /**
     * Uses the bone as the name as well, so two hitboxes on one bone need the two-argument form to
     * keep their names unique within a set.
     */
    public static Builder builder(String bone) {
        return builder(bone, bone);
    }

    public static Builder builder(String name, String bone) {
        return new Builder(name, bone);
    }

    /** The name, unique within a set. */
    public String name() {
        return this.name;
    }

    /** The model bone this hitbox follows. */
    public String bone() {
        return this.bone;
    }

    public Collider collider() {
        return this.collider;
    }

    /** Whether the collider is anything but {@link Collider#NONE}. */
    public boolean hasCollider() {
        return this.collider != Collider.NONE;
    }

    /** Builds an {@link AzHitbox}; see {@link AzHitbox#builder(String)}. */
    public static final class Builder {

        private final String name;
        private final String bone;
        /**
         * Stays NONE until collider is called, so a hitbox built without a collider makes
         * hasCollider false.
         */
        private Collider collider = Collider.NONE;

        private Builder(String name, String bone) {
            this.name = name;
            this.bone = bone;
        }

        /**
         * Returns this builder so calls chain; a later call replaces an earlier one.
         */
        public Builder collider(Collider collider) {
            this.collider = collider;
            return this;
        }

        public AzHitbox build() {
            return new AzHitbox(this);
        }
    }
}
