package ralneRia.hashing;

/**
 * Hash-code arithmetic for value classes.
 */
public final class Hashing {
    private Hashing() {
    }

    /** One step of a 31-based hash: (acc + value) * multiplier. */
    public static int combine(int value, int acc, int multiplier) {
        return (acc + value) * multiplier;
    }
}
