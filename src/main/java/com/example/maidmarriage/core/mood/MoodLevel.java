package com.example.maidmarriage.core.mood;

/** Named mood bands; each starts at its value, one {@link MoodState#STEP} apart. */
public enum MoodLevel {
    DEPRESSED(5),
    GENERAL(10),
    NORMAL(15),
    HAPPY(20),
    LOVE(25);

    private final int value;

    MoodLevel(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    public static MoodLevel fromValue(int value) {
        MoodLevel result = DEPRESSED;
        for (MoodLevel level : values()) {
            if (value >= level.value) {
                result = level;
            }
        }
        return result;
    }
}
