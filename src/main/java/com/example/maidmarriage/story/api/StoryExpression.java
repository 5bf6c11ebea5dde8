/*
 * Defines the story runtime's expressions as a tree with four record node kinds: literal,
 * variable, unary and binary. Their compact constructors throw NullPointerException, naming the
 * missing part, when any part is null, so a built tree holds no null nodes or operators. Because
 * the interface is sealed, these four records are its only implementations, and a switch over them
 * can be exhaustive.
 */
package com.example.maidmarriage.story.api;

import java.util.Objects;

/** Expression tree evaluated by the story runtime. */
public sealed interface StoryExpression {
    record Literal(StoryValue value) implements StoryExpression {
        public Literal {
            Objects.requireNonNull(value, "value");
        }
    }

    record Variable(String name) implements StoryExpression {
        public Variable {
            Objects.requireNonNull(name, "name");
        }
    }

    record Unary(UnaryOperator operator, StoryExpression operand) implements StoryExpression {
        public Unary {
            Objects.requireNonNull(operator, "operator");
            Objects.requireNonNull(operand, "operand");
        }
    }

    record Binary(StoryExpression left, BinaryOperator operator, StoryExpression right) implements StoryExpression {
        public Binary {
            Objects.requireNonNull(left, "left");
            Objects.requireNonNull(operator, "operator");
            Objects.requireNonNull(right, "right");
        }
    }

    enum UnaryOperator {
        NOT,
        NEGATE
    }

    enum BinaryOperator {
        OR,
        AND,
        EQUAL,
        NOT_EQUAL,
        LESS,
        LESS_OR_EQUAL,
        GREATER,
        GREATER_OR_EQUAL,
        ADD,
        SUBTRACT,
        MULTIPLY,
        DIVIDE
    }
}
