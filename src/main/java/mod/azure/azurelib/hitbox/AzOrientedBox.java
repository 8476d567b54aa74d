/*
 * Turns a centre, half extents and a quaternion into the values the rest of the package reads: the
 * centre's x and z, the box's rotated x axis and its enclosing axis-aligned bounds. All of these
 * are computed once, in the constructor. The quaternion is used as given and is expected to be
 * unit length, since the matrix formula assumes it.
 */
package mod.azure.azurelib.hitbox;

import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * An immutable oriented box in world space: a centre, half extents and a
 * unit rotation quaternion (x, y, z, w; Hamilton convention).
 */
public final class AzOrientedBox {

    private final double centerX;
    private final double centerZ;
    private final Vec3 axisX;
    private final AABB bounds;

    private AzOrientedBox(double cx, double cy, double cz, double hx, double hy, double hz,
                          double qx, double qy, double qz, double qw) {
        this.centerX = cx;
        this.centerZ = cz;
        // The rotation matrix of the quaternion, row by row.
        double m00 = 1.0D - 2.0D * (qy * qy + qz * qz);
        double m01 = 2.0D * (qx * qy - qz * qw);
        double m02 = 2.0D * (qx * qz + qy * qw);
        double m10 = 2.0D * (qx * qy + qz * qw);
        double m11 = 1.0D - 2.0D * (qx * qx + qz * qz);
        double m12 = 2.0D * (qy * qz - qx * qw);
        double m20 = 2.0D * (qx * qz - qy * qw);
        double m21 = 2.0D * (qy * qz + qx * qw);
        double m22 = 1.0D - 2.0D * (qx * qx + qy * qy);
        // The matrix's first column is where the unit x axis lands after the rotation.
        this.axisX = new Vec3(m00, m10, m20);
        // The absolute matrix times the half extents gives the half size of the enclosing box.
        double ex = Math.abs(m00) * hx + Math.abs(m01) * hy + Math.abs(m02) * hz;
        double ey = Math.abs(m10) * hx + Math.abs(m11) * hy + Math.abs(m12) * hz;
        double ez = Math.abs(m20) * hx + Math.abs(m21) * hy + Math.abs(m22) * hz;
        this.bounds = new AABB(cx - ex, cy - ey, cz - ez, cx + ex, cy + ey, cz + ez);
    }

    public static AzOrientedBox of(double cx, double cy, double cz, double hx, double hy, double hz,
                                   double qx, double qy, double qz, double qw) {
        return new AzOrientedBox(cx, cy, cz, hx, hy, hz, qx, qy, qz, qw);
    }

    public double centerX() {
        return this.centerX;
    }

    public double centerZ() {
        return this.centerZ;
    }

    /** The box's own x axis in world space. */
    public Vec3 axisX() {
        return this.axisX;
    }

    /** The smallest axis-aligned box that holds this box. */
    public AABB bounds() {
        return this.bounds;
    }
}
