public final class MathUtil {

    // Rational approximation of arctan for a reduced argument.
    private static double atanCore(double z) {
        double zSq = z * z;
        double numerator = (((zSq * 16.15364129822302 + 268.42548195503974) * zSq + 1153.029351540485) * zSq
                + 1780.406316433197) * zSq + 896.7859740366387;
        double denominator = ((((zSq + 58.95697050844462) * zSq + 536.2653740312153) * zSq + 1666.7838148816338)
                * zSq + 2079.33497444541) * zSq + 896.7859740366387;
        return (numerator / denominator) * z;
    }

    // Reduces a non-negative argument to the range where atanCore is accurate.
    private static double atanRange(double t) {
        if (t < 0.41421356237309503)
            return atanCore(t);
        else if (t > 2.414213562373095)
            return 1.5707963267948966 - atanCore(1.0 / t);
        else
            return 0.7853981633974483 + atanCore((t - 1.0) / (t + 1.0));
    }

    public static double atan(double t) {
        return t > 0.0 ? atanRange(t) : -atanRange(-t);
    }

    // atan2 in degrees (-180..180): the heading of the direction (y, x); 0 for no direction
    // (a 0/0 ratio from a wheel at rest)
    public static float angle(float y, float x) {
        double radians;
        if (y != y || x != x) {
            return 0.0f;
        } else if (x == 0.0f) {
            radians = y >= 0.0f ? 1.5707963267948966 : -1.5707963267948966;
        } else {
            radians = atan(y / x);
            if (x < 0.0f) {
                radians += y >= 0.0f ? 3.141592653589793 : -3.141592653589793;
            }
        }
        return (float) (radians * 180.0 / 3.141592653589793);
    }
}
