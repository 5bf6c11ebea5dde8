/*
 * Turns story script source into a flat list of tokens in one left-to-right pass. It tracks a
 * 1-based line and column so each token carries the location of its first character. Spaces, tabs,
 * carriage returns and the two comment forms produce no tokens, while each newline becomes a
 * NEWLINE token. Lexical errors do not stop the scan. They are collected and, after the closing
 * EOF token is appended, thrown together as one StoryCompileException, so a caller gets either the
 * whole unmodifiable token list or every error at once.
 */
package com.example.maidmarriage.story.compiler;

import com.example.maidmarriage.story.api.SourceLocation;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public final class Tokenizer {

    public List<Token> tokenize(String sourceName, String source) {
        List<Token> tokens = new ArrayList<>();
        List<StoryDiagnostic> diagnostics = new ArrayList<>();
        // index is the next unread character, and line and column are 1-based; column counts
        // characters, so a tab advances it by one just like a letter.
        int index = 0;
        int line = 1;
        int column = 1;

        while (index < source.length()) {
            int start = index;
            int startColumn = column;
            char c = source.charAt(index++);
            column++;
            // The location is taken before any further characters are consumed, so a two-character
            // token such as "==" points at its first '='.
            SourceLocation location = new SourceLocation(sourceName, line, startColumn);

            switch (c) {
                case ' ', '\t', '\r' -> {
                }
                case '\n' -> {
                    // The NEWLINE token keeps the location of the line it ends, because line and
                    // column change only after it is added.
                    tokens.add(new Token(Token.Type.NEWLINE, "\n", null, location));
                    line++;
                    column = 1;
                }
                case '(' -> tokens.add(token(Token.Type.LEFT_PAREN, source, start, index, location));
                case ')' -> tokens.add(token(Token.Type.RIGHT_PAREN, source, start, index, location));
                case ',' -> tokens.add(token(Token.Type.COMMA, source, start, index, location));
                case '+' -> tokens.add(token(Token.Type.PLUS, source, start, index, location));
                case '*' -> tokens.add(token(Token.Type.STAR, source, start, index, location));
                case '/' -> {
                    // A "//" comment stops before the newline without consuming it, so the next
                    // iteration still emits the NEWLINE token; a lone '/' is SLASH.
                    if (index < source.length() && source.charAt(index) == '/') {
                        index++;
                        column++;
                        while (index < source.length() && source.charAt(index) != '\n') {
                            index++;
                            column++;
                        }
                    } else {
                        tokens.add(token(Token.Type.SLASH, source, start, index, location));
                    }
                }
                case '-' -> {
                    if (index < source.length() && source.charAt(index) == '>') {
                        index++;
                        column++;
                        tokens.add(new Token(Token.Type.ARROW, "->", null, location));
                    } else {
                        tokens.add(token(Token.Type.MINUS, source, start, index, location));
                    }
                }
                case '=' -> {
                    // match only peeks, so the second character is consumed only on success: "<="
                    // gives one LESS_EQUAL, but "< =" gives LESS then EQUAL.
                    if (match(source, index, '=')) {
                        index++;
                        column++;
                        tokens.add(new Token(Token.Type.EQUAL_EQUAL, "==", null, location));
                    } else {
                        tokens.add(token(Token.Type.EQUAL, source, start, index, location));
                    }
                }
                case '!' -> {
                    if (match(source, index, '=')) {
                        index++;
                        column++;
                        tokens.add(new Token(Token.Type.BANG_EQUAL, "!=", null, location));
                    } else {
                        tokens.add(token(Token.Type.BANG, source, start, index, location));
                    }
                }
                case '<' -> {
                    if (match(source, index, '=')) {
                        index++;
                        column++;
                        tokens.add(new Token(Token.Type.LESS_EQUAL, "<=", null, location));
                    } else {
                        tokens.add(token(Token.Type.LESS, source, start, index, location));
                    }
                }
                case '>' -> {
                    if (match(source, index, '=')) {
                        index++;
                        column++;
                        tokens.add(new Token(Token.Type.GREATER_EQUAL, ">=", null, location));
                    } else {
                        tokens.add(token(Token.Type.GREATER, source, start, index, location));
                    }
                }
                case '&' -> {
                    // A lone '&' records an error without consuming the next character, which is
                    // then scanned normally on the next iteration; '|' works the same way.
                    if (match(source, index, '&')) {
                        index++;
                        column++;
                        tokens.add(new Token(Token.Type.AND_AND, "&&", null, location));
                    } else {
                        diagnostics.add(error("TOKEN_UNEXPECTED", "Expected '&' after '&'", location));
                    }
                }
                case '|' -> {
                    if (match(source, index, '|')) {
                        index++;
                        column++;
                        tokens.add(new Token(Token.Type.OR_OR, "||", null, location));
                    } else {
                        diagnostics.add(error("TOKEN_UNEXPECTED", "Expected '|' after '|'", location));
                    }
                }
                case '#' -> {
                    // A '#' comment also runs up to but not including the newline.
                    while (index < source.length() && source.charAt(index) != '\n') {
                        index++;
                        column++;
                    }
                }
                case '"' -> {
                    StringBuilder builder = new StringBuilder();
                    boolean closed = false;
                    // The token lexeme keeps the quotes and raw escapes, while the value is the
                    // decoded text; for example, the source "a\"b" yields the value a"b.
                    while (index < source.length()) {
                        char current = source.charAt(index++);
                        column++;
                        if (current == '"') {
                            closed = true;
                            break;
                        }
                        // An unknown escape keeps the escaped character, so \q decodes to q. A
                        // backslash that is the last character of the source is appended as-is,
                        // and the string then ends unterminated.
                        if (current == '\\' && index < source.length()) {
                            char escaped = source.charAt(index++);
                            column++;
                            builder.append(switch (escaped) {
                                case 'n' -> '\n';
                                case 'r' -> '\r';
                                case 't' -> '\t';
                                case '"' -> '"';
                                case '\\' -> '\\';
                                default -> escaped;
                            });
                            continue;
                        }
                        // The newline is consumed here, so no NEWLINE token is produced for it,
                        // and closed stays false: both STRING_NEWLINE and STRING_UNTERMINATED are
                        // reported at the opening quote.
                        if (current == '\n') {
                            diagnostics.add(error("TOKEN_STRING_NEWLINE", "Strings cannot span lines", location));
                            line++;
                            column = 1;
                            break;
                        }
                        builder.append(current);
                    }
                    if (!closed) {
                        diagnostics.add(error("TOKEN_STRING_UNTERMINATED", "Unterminated string", location));
                    } else {
                        tokens.add(new Token(Token.Type.STRING, source.substring(start, index), builder.toString(), location));
                    }
                }
                default -> {
                    if (Character.isDigit(c)) {
                        while (index < source.length() && Character.isDigit(source.charAt(index))) {
                            index++;
                            column++;
                        }
                        // A fraction needs a digit after the dot, so "1.5" is one NUMBER with
                        // value 1.5, but "3." gives NUMBER 3 and then an unexpected '.' error.
                        if (index + 1 < source.length()
                                && source.charAt(index) == '.'
                                && Character.isDigit(source.charAt(index + 1))) {
                            index++;
                            column++;
                            while (index < source.length() && Character.isDigit(source.charAt(index))) {
                                index++;
                                column++;
                            }
                        }
                        String lexeme = source.substring(start, index);
                        tokens.add(new Token(Token.Type.NUMBER, lexeme, new BigDecimal(lexeme), location));
                    } else if (isIdentifierStart(c)) {
                        // Identifier parts include . : / and -, so "ns:path/a-b" is one
                        // identifier. "x-1" and "x/2" written without spaces also become single
                        // identifiers.
                        while (index < source.length() && isIdentifierPart(source.charAt(index))) {
                            index++;
                            column++;
                        }
                        String lexeme = source.substring(start, index);
                        // Keywords match only the exact whole lexeme, so "True" and "true.x" stay
                        // IDENTIFIER.
                        Token.Type type = switch (lexeme) {
                            case "true" -> Token.Type.TRUE;
                            case "false" -> Token.Type.FALSE;
                            case "null" -> Token.Type.NULL;
                            default -> Token.Type.IDENTIFIER;
                        };
                        tokens.add(new Token(type, lexeme, null, location));
                    } else {
                        diagnostics.add(error(
                                "TOKEN_UNEXPECTED",
                                "Unexpected character '" + c + "'",
                                location));
                    }
                }
            }
        }

        // EOF sits just past the last character and is appended even when errors exist; in that
        // case the exception below means the list is never returned.
        tokens.add(new Token(Token.Type.EOF, "", null, new SourceLocation(sourceName, line, column)));
        if (!diagnostics.isEmpty()) {
            throw new StoryCompileException(diagnostics);
        }
        return List.copyOf(tokens);
    }

    /**
     * Returns false at end of input rather than reading past it.
     */
    private static boolean match(String source, int index, char expected) {
        return index < source.length() && source.charAt(index) == expected;
    }

    private static boolean isIdentifierStart(char c) {
        return Character.isLetter(c) || c == '_';
    }

    private static boolean isIdentifierPart(char c) {
        return Character.isLetterOrDigit(c)
                || c == '_' || c == '.' || c == ':' || c == '/' || c == '-';
    }

    /**
     * The lexeme is the exact source slice from start up to end, exclusive.
     */
    private static Token token(
            Token.Type type, String source, int start, int end, SourceLocation location) {
        return new Token(type, source.substring(start, end), null, location);
    }

    private static StoryDiagnostic error(String code, String message, SourceLocation location) {
        return new StoryDiagnostic(StoryDiagnostic.Severity.ERROR, code, message, location);
    }
}
