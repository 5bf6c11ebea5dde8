/*
 * Closed set of boolean condition nodes: the constant Always, variable tests Truthy, Equal and
 * NotEqual, and the combinators Not, And and Or. Compact constructors reject null children and
 * variable names outside one pattern, so every node that exists holds only non-null parts and
 * well-formed names. Because the interface is sealed, a switch over these types can be exhaustive.
 */
package com.example.maidmarriage.client.dialoguesystem.v2;

import java.util.Objects;

public sealed interface LegacyCondition permits LegacyCondition.Always, LegacyCondition.Truthy,
        LegacyCondition.Not, LegacyCondition.And, LegacyCondition.Or,
        LegacyCondition.Equal, LegacyCondition.NotEqual {

    /**
     * Single shared constant for an unconditional result; the parser returns it for empty, null or
     * "always" input.
     */
    enum Always implements LegacyCondition {
        INSTANCE
    }

    record Truthy(String variable) implements LegacyCondition {
        public Truthy {
            validateVariable(variable);
        }
    }

    record Not(LegacyCondition operand) implements LegacyCondition {
        public Not {
            Objects.requireNonNull(operand, "operand");
        }
    }

    record And(LegacyCondition left, LegacyCondition right) implements LegacyCondition {
        public And {
            Objects.requireNonNull(left, "left");
            Objects.requireNonNull(right, "right");
        }
    }

    record Or(LegacyCondition left, LegacyCondition right) implements LegacyCondition {
        public Or {
            Objects.requireNonNull(left, "left");
            Objects.requireNonNull(right, "right");
        }
    }

    record Equal(String variable, String expected) implements LegacyCondition {
        public Equal {
            validateVariable(variable);
            Objects.requireNonNull(expected, "expected");
        }
    }

    record NotEqual(String variable, String expected) implements LegacyCondition {
        public NotEqual {
            validateVariable(variable);
            Objects.requireNonNull(expected, "expected");
        }
    }

    /**
     * A name must start with a letter or underscore, followed by letters, digits, underscores or
     * dots: "maid.mood" passes, while "1x", "a-b" or "a b" throw.
     */
    private static void validateVariable(String variable) {
        Objects.requireNonNull(variable, "variable");
        if (!variable.matches("[A-Za-z_][A-Za-z0-9_.]*")) {
            throw new IllegalArgumentException("Invalid legacy variable: " + variable);
        }
    }
}
