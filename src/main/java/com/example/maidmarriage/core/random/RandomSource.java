package com.example.maidmarriage.core.random;

/** Random source used by domain policies. */
@FunctionalInterface
public interface RandomSource {
    /** @return a finite double in the half-open interval [0.0, 1.0). */
    double nextDouble();

    default boolean chance(double probability) {
        if (!Double.isFinite(probability) || probability < 0.0D || probability > 1.0D) {
            throw new IllegalArgumentException("probability must be between 0 and 1");
        }
        double value = nextDouble();
        if (!Double.isFinite(value) || value < 0.0D || value >= 1.0D) {
            throw new IllegalStateException("random source must return a value in [0, 1)");
        }
        return value < probability;
    }
}
