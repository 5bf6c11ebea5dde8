/*
 * Parses by splitting strings, not by tokens: parse first splits on "||", then each piece on "&&",
 * and reads each remaining term as a negation, a comparison or a bare variable. Repeated operators
 * nest to the left, so "a || b || c" becomes Or(Or(a, b), c). Parentheses get no special handling,
 * so a term such as "(a" fails variable validation.
 */
package com.example.maidmarriage.client.dialoguesystem.v2;

import java.util.ArrayList;
import java.util.List;

/**
 * Parser for `a && b || !c` expressions, where && binds tighter than ||.
 */
public final class LegacyConditionParser {
    public LegacyCondition parse(String raw) {
        // A null or blank input is treated as empty and yields Always.
        String condition = raw == null ? "" : raw.trim();
        if (condition.isEmpty() || "always".equalsIgnoreCase(condition)) {
            return LegacyCondition.Always.INSTANCE;
        }
        return parseOr(condition);
    }

    private LegacyCondition parseOr(String value) {
        List<String> parts = split(value, "||");
        // split returns at least one part or throws, so index 0 is present here.
        LegacyCondition result = parseAnd(parts.get(0));
        for (int index = 1; index < parts.size(); index++) {
            result = new LegacyCondition.Or(result, parseAnd(parts.get(index)));
        }
        return result;
    }

    private LegacyCondition parseAnd(String value) {
        List<String> parts = split(value, "&&");
        LegacyCondition result = parseAtom(parts.get(0));
        for (int index = 1; index < parts.size(); index++) {
            result = new LegacyCondition.And(result, parseAtom(parts.get(index)));
        }
        return result;
    }

    private LegacyCondition parseAtom(String raw) {
        String value = raw.trim();
        if (value.isEmpty()) {
            throw new IllegalArgumentException("Empty condition term");
        }
        // Negation recurses, so "!!a" becomes Not(Not(Truthy(a))) and "! x = 1" negates the
        // comparison.
        if (value.startsWith("!")) {
            if (value.startsWith("!=")) {
                throw new IllegalArgumentException("Missing variable before !=");
            }
            return new LegacyCondition.Not(parseAtom(value.substring(1)));
        }
        // "!=" is searched before "=" because "a!=b" also contains '='; splitting there would give
        // the variable "a!", which validation rejects.
        int notEqual = value.indexOf("!=");
        if (notEqual >= 0) {
            return comparison(value, notEqual, true);
        }
        // For example "mood = shy" becomes Equal("mood", "shy"), with both sides trimmed.
        int equal = value.indexOf('=');
        if (equal >= 0) {
            return comparison(value, equal, false);
        }
        return new LegacyCondition.Truthy(value);
    }

    private LegacyCondition comparison(String value, int separator, boolean negated) {
        // Width skips the operator's characters: 2 for "!=", 1 for "=".
        int width = negated ? 2 : 1;
        String variable = value.substring(0, separator).trim();
        String expected = value.substring(separator + width).trim();
        if (variable.isEmpty()) {
            throw new IllegalArgumentException("Missing comparison variable");
        }
        if (expected.isEmpty()) {
            throw new IllegalArgumentException("Missing comparison value");
        }
        // Rejects doubled operators: in "a==b" the first '=' is the separator, leaving "=b" as the
        // value.
        if (expected.contains("=")) {
            throw new IllegalArgumentException("Unexpected '=' in comparison value");
        }
        return negated
                ? new LegacyCondition.NotEqual(variable, expected)
                : new LegacyCondition.Equal(variable, expected);
    }

    /**
     * Any empty piece throws, which catches inputs such as "a &&", "|| b" or "a || || b" before
     * any term is parsed.
     */
    private List<String> split(String value, String separator) {
        List<String> parts = new ArrayList<>();
        int start = 0;
        int next;
        while ((next = value.indexOf(separator, start)) >= 0) {
            String part = value.substring(start, next).trim();
            if (part.isEmpty()) {
                throw new IllegalArgumentException("Empty condition term around " + separator);
            }
            parts.add(part);
            start = next + separator.length();
        }
        String tail = value.substring(start).trim();
        if (tail.isEmpty()) {
            throw new IllegalArgumentException("Empty condition term after " + separator);
        }
        parts.add(tail);
        return parts;
    }
}
