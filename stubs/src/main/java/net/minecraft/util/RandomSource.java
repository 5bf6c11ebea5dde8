// Stand-in for Minecraft 1.20.1's net.minecraft.util.RandomSource (not the real interface), backed by
// java.util.Random; the seed of new sources comes from the system property "maidmarriage.seed" when set.
package net.minecraft.util;

import java.util.Random;

public interface RandomSource {
    double m_188500_();

    int m_188503_(int bound);

    static RandomSource create() {
        String seed = System.getProperty("maidmarriage.seed");
        return seed == null ? create(new Random().nextLong()) : create(Long.parseLong(seed));
    }

    static RandomSource create(long seed) {
        Random random = new Random(seed);
        return new RandomSource() {
            @Override
            public double m_188500_() {
                return random.nextDouble();
            }

            @Override
            public int m_188503_(int bound) {
                return random.nextInt(bound);
            }
        };
    }
}
