// Stand-in for Minecraft's Entity (the game is the host and is not rebuilt): position, size,
// facing, velocity and vehicle, with a move that adds the vector and checks no collision.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class Entity {

    /** No physics. */
    public boolean f_19794_;
    public float fallDistance;
    private final Level level;
    private final float width, height;
    private double x, y, z;
    private float yaw, headYaw;
    private boolean onGround;
    private Vec3 velocity = new Vec3(0.0D, 0.0D, 0.0D);
    private Entity vehicle;

    public Entity(Level level, float width, float height) {
        this.level = level;
        this.width = width;
        this.height = height;
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** Seats this entity on {@code vehicle}. */
    public void ride(Entity vehicle) {
        this.vehicle = vehicle;
    }

    /** Bounding box: centred on x/z, bottom at y. */
    public AABB m_20191_() {
        double half = this.width / 2.0D;
        return new AABB(this.x - half, this.y, this.z - half, this.x + half, this.y + this.height, this.z + half);
    }

    public Level m_9236_() {
        return this.level;
    }

    public double m_20185_() {
        return this.x;
    }

    public double m_20186_() {
        return this.y;
    }

    public double m_20189_() {
        return this.z;
    }

    public float m_20205_() {
        return this.width;
    }

    public float m_20206_() {
        return this.height;
    }

    public float m_146908_() {
        return this.yaw;
    }

    public void m_146922_(float yaw) {
        this.yaw = yaw;
    }

    public float m_6080_() {
        return this.headYaw;
    }

    public void m_5616_(float headYaw) {
        this.headYaw = headYaw;
    }

    /** Move: adds {@code movement} to the position. */
    public void m_6478_(MoverType type, Vec3 movement) {
        // Adds the vector straight to the position, unlike Minecraft's move, which clips it
        // against blocks and entities and updates onGround.
        setPos(this.x + movement.f_82479_, this.y + movement.f_82480_, this.z + movement.f_82481_);
    }

    public boolean m_20096_() {
        return this.onGround;
    }

    public void m_6853_(boolean onGround) {
        this.onGround = onGround;
    }

    /** Resets the fall distance. */
    public void m_183634_() {
        this.fallDistance = 0.0F;
    }

    public Vec3 m_20184_() {
        return this.velocity;
    }

    public void m_20334_(double x, double y, double z) {
        this.velocity = new Vec3(x, y, z);
    }

    /** Whether this entity is a passenger. */
    public boolean m_20159_() {
        return this.vehicle != null;
    }

    /** Whether both entities share the same root vehicle. */
    public boolean m_20365_(Entity other) {
        return rootVehicle() == other.rootVehicle();
    }

    private Entity rootVehicle() {
        Entity root = this;
        while (root.vehicle != null) {
            root = root.vehicle;
        }
        return root;
    }

    /** Controlled by the local instance: true on the server side. */
    public boolean m_6109_() {
        // Ignores any controlling passenger, unlike Minecraft, where a player passenger decides.
        return !this.level.m_5776_();
    }

    /** Whether this is a spectator. */
    public boolean m_5833_() {
        return false;
    }
}
