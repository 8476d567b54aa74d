// Stand-in for Minecraft's Mth (the game is the host and is not rebuilt).
package net.minecraft.util;

public final class Mth {

    private Mth() {
    }

    /** Wraps degrees into [-180, 180). */
    public static double m_14175_(double degrees) {
        double d = degrees % 360.0D;
        if (d >= 180.0D) {
            d -= 360.0D;
        }
        if (d < -180.0D) {
            d += 360.0D;
        }
        return d;
    }
}
