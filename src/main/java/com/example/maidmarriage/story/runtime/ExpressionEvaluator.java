/*
 * Evaluates a story expression tree against a map of variable values and returns a StoryValue. The
 * public evaluate method recurses over literals, variables, unary and binary nodes, and delegates
 * to private helpers for addition, ordering, equality and type coercion. Type mismatches from
 * StoryValue accessors are rethrown as StoryRuntimeException, and every arithmetic result is
 * normalised through numberValue.
 */
package com.example.maidmarriage.story.runtime;

import com.example.maidmarriage.story.api.StoryExpression;
import com.example.maidmarriage.story.api.StoryValue;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.Map;
import java.util.Objects;

/** 运行时纯表达式求值器。 */
public final class ExpressionEvaluator {

    /**
     * Both arguments must be non-null; an expression is never given default values, so every
     * variable it reads must be in the map.
     */
    public StoryValue evaluate(
            StoryExpression expression, Map<String, StoryValue> variables) {
        Objects.requireNonNull(expression, "expression");
        Objects.requireNonNull(variables, "variables");
        if (expression instanceof StoryExpression.Literal literal) return literal.value();
        if (expression instanceof StoryExpression.Variable variable) {
            StoryValue value = variables.get(variable.name());
            // A missing key and a key mapped to null both fail here.
            if (value == null) {
                throw new StoryRuntimeException("Unknown variable '" + variable.name() + "'");
            }
            return value;
        }
        if (expression instanceof StoryExpression.Unary unary) {
            StoryValue operand = evaluate(unary.operand(), variables);
            return switch (unary.operator()) {
                case NOT -> StoryValue.of(!booleanValue(operand));
                case NEGATE -> numberValue(number(operand).negate());
            };
        }
        // Any expression that is not a literal, variable or unary is assumed to be binary, and the
        // cast fails for any other kind.
        StoryExpression.Binary binary = (StoryExpression.Binary) expression;
        // The right operand is evaluated only when needed, so for false AND x an unknown variable
        // x raises no error.
        if (binary.operator() == StoryExpression.BinaryOperator.AND) {
            return StoryValue.of(booleanValue(evaluate(binary.left(), variables))
                    && booleanValue(evaluate(binary.right(), variables)));
        }
        if (binary.operator() == StoryExpression.BinaryOperator.OR) {
            return StoryValue.of(booleanValue(evaluate(binary.left(), variables))
                    || booleanValue(evaluate(binary.right(), variables)));
        }
        // The remaining operators evaluate the left operand first, then the right.
        StoryValue left = evaluate(binary.left(), variables);
        StoryValue right = evaluate(binary.right(), variables);
        return switch (binary.operator()) {
            case ADD -> add(left, right);
            case SUBTRACT -> numberValue(number(left).subtract(number(right)));
            case MULTIPLY -> numberValue(number(left).multiply(number(right)));
            case DIVIDE -> {
                BigDecimal divisor = number(right);
                // Uses compareTo, so a zero with any scale, such as 0.00, is also rejected.
                if (divisor.compareTo(BigDecimal.ZERO) == 0) {
                    throw new StoryRuntimeException("Division by zero");
                }
                // DECIMAL128 bounds the quotient to 34 significant digits, so 1/3 rounds instead
                // of throwing ArithmeticException for a non-terminating decimal.
                yield numberValue(
                        number(left).divide(divisor, MathContext.DECIMAL128));
            }
            case EQUAL -> StoryValue.of(equalsValue(left, right));
            case NOT_EQUAL -> StoryValue.of(!equalsValue(left, right));
            case LESS -> StoryValue.of(compare(left, right) < 0);
            case LESS_OR_EQUAL -> StoryValue.of(compare(left, right) <= 0);
            case GREATER -> StoryValue.of(compare(left, right) > 0);
            case GREATER_OR_EQUAL -> StoryValue.of(compare(left, right) >= 0);
            // Unreachable, but the switch must list every constant to be exhaustive.
            case AND, OR -> throw new IllegalStateException("Short-circuit operators handled earlier");
        };
    }

    /**
     * Two strings are concatenated. Any other pair must be two numbers, so "a" + 1 fails in
     * number.
     */
    private StoryValue add(StoryValue left, StoryValue right) {
        if (left instanceof StoryValue.StringValue leftString
                && right instanceof StoryValue.StringValue rightString) {
            return StoryValue.of(leftString.value() + rightString.value());
        }
        return numberValue(number(left).add(number(right)));
    }

    /**
     * Numbers compare by value and strings compare lexicographically by UTF-16 code units. Any
     * mixed or other pair throws.
     */
    private int compare(StoryValue left, StoryValue right) {
        if (left instanceof StoryValue.NumberValue
                && right instanceof StoryValue.NumberValue) {
            return number(left).compareTo(number(right));
        }
        if (left instanceof StoryValue.StringValue leftString
                && right instanceof StoryValue.StringValue rightString) {
            return leftString.value().compareTo(rightString.value());
        }
        throw new StoryRuntimeException("Values are not comparable: "
                + left.typeName() + " and " + right.typeName());
    }

    /**
     * Numbers compare by value so that 2.0 equals 2. Any other pair falls back to StoryValue
     * equality.
     */
    private boolean equalsValue(StoryValue left, StoryValue right) {
        if (left instanceof StoryValue.NumberValue
                && right instanceof StoryValue.NumberValue) {
            return number(left).compareTo(number(right)) == 0;
        }
        return left.equals(right);
    }

    /**
     * Rewraps the accessor's IllegalStateException, keeping its message and cause, so callers only
     * need to catch StoryRuntimeException.
     */
    private BigDecimal number(StoryValue value) {
        try {
            return value.requireNumber();
        } catch (IllegalStateException exception) {
            throw new StoryRuntimeException(exception.getMessage(), exception);
        }
    }

    private boolean booleanValue(StoryValue value) {
        try {
            return value.requireBoolean();
        } catch (IllegalStateException exception) {
            throw new StoryRuntimeException(exception.getMessage(), exception);
        }
    }

    private StoryValue.NumberValue numberValue(BigDecimal value) {
        // Normalises the scale: 1.50 + 1.50 gives 3.00 and is stored as 3.
        return new StoryValue.NumberValue(value.stripTrailingZeros());
    }
}
