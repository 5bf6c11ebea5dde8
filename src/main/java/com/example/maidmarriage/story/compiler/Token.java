/*
 * A lexed token: its kind, its raw source text, any parsed literal value, and where it starts in
 * the source.
 */
package com.example.maidmarriage.story.compiler;

import com.example.maidmarriage.story.api.SourceLocation;

public record Token(Type type, String lexeme, Object literal, SourceLocation location) {
    public enum Type {
        IDENTIFIER, STRING, NUMBER, TRUE, FALSE, NULL,
        LEFT_PAREN, RIGHT_PAREN, COMMA, EQUAL,
        EQUAL_EQUAL, BANG, BANG_EQUAL,
        LESS, LESS_EQUAL, GREATER, GREATER_EQUAL,
        PLUS, MINUS, STAR, SLASH,
        AND_AND, OR_OR, ARROW,
        /**
         * Line breaks become NEWLINE tokens, so the parser can treat them as statement separators.
         */
        NEWLINE, EOF
    }
}
