package live.free.tv.util;

/**
 * Holds a single shared constant, 1e-8, boxed as a Double.
 */
public final class Tolerance {
    public static final Double EPSILON = Double.valueOf(1.0E-8d);
}
