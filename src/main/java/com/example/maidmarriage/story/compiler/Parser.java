/*
 * Turns a token list into a StoryAst.Script by recursive descent. Each top-level "scene <id>"
 * header opens a scene. Its line-based statements run until the next "scene" identifier or EOF.
 * Statements are chosen by their leading command word, and argument values, set values and choice
 * conditions descend the precedence chain from or down to primary. Position lives in the tokens
 * and current fields, which parse resets; the method is synchronized so concurrent calls on one
 * instance do not share a cursor. Each syntax error is thrown at once as a StoryCompileException
 * holding one ERROR diagnostic.
 */
package com.example.maidmarriage.story.compiler;

import com.example.maidmarriage.story.api.SourceLocation;
import com.example.maidmarriage.story.api.StoryExpression;
import com.example.maidmarriage.story.api.StoryId;
import com.example.maidmarriage.story.api.StoryValue;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Recursive-descent parser. Expression precedence is: OR, AND, equality,
 * comparison, additive, multiplicative, unary, primary.
 */
public final class Parser {
    /**
     * These are shared by every helper and are meaningful only inside a parse call.
     */
    private List<Token> tokens;
    private int current;

    /**
     * The input must end with an EOF token. peek indexes the list directly, and isAtEnd is the
     * only loop stop, so a list without EOF fails with an index error.
     */
    public synchronized StoryAst.Script parse(List<Token> input) {
        tokens = input;
        current = 0;
        List<StoryAst.Scene> scenes = new ArrayList<>();
        skipNewlines();
        while (!isAtEnd()) {
            // Anything that is not an identifier gives PARSE_ERROR. An identifier other than
            // "scene" gives UNKNOWN_COMMAND.
            Token sceneKeyword = consumeIdentifier("Expected 'scene'");
            if (!sceneKeyword.lexeme().equals("scene")) {
                fail("UNKNOWN_COMMAND", "Expected 'scene' but found '" + sceneKeyword.lexeme() + "'", sceneKeyword.location());
            }
            Token id = consume(Token.Type.IDENTIFIER, "Expected namespaced scene identifier");
            StoryId sceneId = parseId(id);
            consumeLineEnd();
            List<StoryAst.Statement> statements = new ArrayList<>();
            // An identifier "scene" at the start of a line always closes the current scene, so
            // "scene" can never be used as a command word inside one.
            while (!isAtEnd() && !checkIdentifier("scene")) {
                if (match(Token.Type.NEWLINE)) {
                    continue;
                }
                statements.add(statement());
                // Each statement must be followed by a newline or EOF. Leftover tokens on the line
                // raise TRAILING_TOKENS.
                consumeLineEnd();
            }
            scenes.add(new StoryAst.Scene(sceneId, List.copyOf(statements), sceneKeyword.location()));
            skipNewlines();
        }
        return new StoryAst.Script(List.copyOf(scenes));
    }

    /**
     * Java evaluates constructor arguments left to right. That makes the nested consume calls in
     * each case read operands in source order, for example the speaker, then the text key, then
     * the arguments for say. Reordering those arguments would change what is parsed.
     */
    private StoryAst.Statement statement() {
        Token command = consumeIdentifier("Expected command");
        return switch (command.lexeme()) {
            case "label" -> new StoryAst.Label(consumeIdentifier("Expected label name").lexeme(), command.location());
            case "say" -> new StoryAst.Say(consumeIdentifier("Expected speaker id").lexeme(), consumeTextKey("Expected text key"), arguments(), command.location());
            case "narrate" -> new StoryAst.Narrate(consumeTextKey("Expected text key"), arguments(), command.location());
            // One choice line yields a single ChoiceOption. Options of the same choice are written
            // as separate choice statements.
            case "choice" -> parseChoice(command.location());
            case "set" -> {
                String name = consumeIdentifier("Expected variable name").lexeme();
                consume(Token.Type.EQUAL, "Expected '=' after variable name");
                yield new StoryAst.SetVariable(name, expression(), command.location());
            }
            case "jump" -> new StoryAst.Jump(consumeIdentifier("Expected target label").lexeme(), command.location());
            case "call" -> new StoryAst.Call(parseId(consume(Token.Type.IDENTIFIER, "Expected scene id")), command.location());
            case "return" -> new StoryAst.Return(command.location());
            case "action" -> new StoryAst.Action(parseId(consume(Token.Type.IDENTIFIER, "Expected action id")), arguments(), command.location());
            case "effect" -> new StoryAst.Effect(parseId(consume(Token.Type.IDENTIFIER, "Expected effect id")), arguments(), command.location());
            // The word after wait can be any identifier. This parser does not compare it with
            // action, effect or all.
            case "wait" -> new StoryAst.Wait(consumeIdentifier("Expected action, effect, or all").lexeme(), command.location());
            case "end" -> new StoryAst.End(command.location());
            default -> throw failure("UNKNOWN_COMMAND", "Unknown command '" + command.lexeme() + "'", command.location());
        };
    }

    /**
     * Reads "choice <id> <textKey> -> <label> [when <expr>]". The condition stays null when the
     * when clause is absent.
     */
    private StoryAst.ChoiceOption parseChoice(SourceLocation location) {
        String optionId = consumeIdentifier("Expected option id").lexeme();
        String textKey = consumeTextKey("Expected option text key");
        consume(Token.Type.ARROW, "Expected '->' before target label");
        String target = consumeIdentifier("Expected target label").lexeme();
        StoryExpression condition = null;
        // "when" is matched by its lexeme as an ordinary identifier, not as a keyword token.
        if (checkIdentifier("when")) {
            advance();
            condition = expression();
        }
        return new StoryAst.ChoiceOption(optionId, textKey, target, condition, location);
    }

    /**
     * Reads name=expression pairs up to the line end, and commas between pairs are optional. So
     * "a=1, b=2", "a=1 b=2" and "a=1, b=2," give the same two entries.
     */
    private Map<String, StoryExpression> arguments() {
        Map<String, StoryExpression> arguments = new LinkedHashMap<>();
        while (!check(Token.Type.NEWLINE) && !check(Token.Type.EOF)) {
            Token name = consumeIdentifier("Expected parameter name");
            consume(Token.Type.EQUAL, "Expected '=' after parameter name");
            // expression never returns null, so a non-null previous value from put can only mean
            // the name was already present.
            if (arguments.put(name.lexeme(), expression()) != null) {
                fail("DUPLICATE_PARAMETER", "Duplicate parameter '" + name.lexeme() + "'", name.location());
            }
            match(Token.Type.COMMA);
        }
        return Map.copyOf(arguments);
    }

    private StoryExpression expression() {
        return or();
    }

    /**
     * Every binary level loops, so operators are left-associative: "a || b || c" becomes (a || b)
     * || c.
     */
    private StoryExpression or() {
        StoryExpression expression = and();
        while (match(Token.Type.OR_OR)) {
            expression = new StoryExpression.Binary(expression, StoryExpression.BinaryOperator.OR, and());
        }
        return expression;
    }

    private StoryExpression and() {
        StoryExpression expression = equality();
        while (match(Token.Type.AND_AND)) {
            expression = new StoryExpression.Binary(expression, StoryExpression.BinaryOperator.AND, equality());
        }
        return expression;
    }

    /**
     * Comparison binds tighter, so "a < b == c" parses as (a < b) == c.
     */
    private StoryExpression equality() {
        StoryExpression expression = comparison();
        while (match(Token.Type.EQUAL_EQUAL, Token.Type.BANG_EQUAL)) {
            Token operator = previous();
            expression = new StoryExpression.Binary(expression,
                    operator.type() == Token.Type.EQUAL_EQUAL ? StoryExpression.BinaryOperator.EQUAL : StoryExpression.BinaryOperator.NOT_EQUAL,
                    comparison());
        }
        return expression;
    }

    private StoryExpression comparison() {
        StoryExpression expression = term();
        while (match(Token.Type.LESS, Token.Type.LESS_EQUAL, Token.Type.GREATER, Token.Type.GREATER_EQUAL)) {
            Token operator = previous();
            // The default branch cannot be reached, because match above accepts only these four
            // token types.
            StoryExpression.BinaryOperator type = switch (operator.type()) {
                case LESS -> StoryExpression.BinaryOperator.LESS;
                case LESS_EQUAL -> StoryExpression.BinaryOperator.LESS_OR_EQUAL;
                case GREATER -> StoryExpression.BinaryOperator.GREATER;
                case GREATER_EQUAL -> StoryExpression.BinaryOperator.GREATER_OR_EQUAL;
                default -> throw new IllegalStateException();
            };
            expression = new StoryExpression.Binary(expression, type, term());
        }
        return expression;
    }

    /**
     * For example, "1 - 2 - 3" builds (1 - 2) - 3, which is -4, not 2.
     */
    private StoryExpression term() {
        StoryExpression expression = factor();
        while (match(Token.Type.PLUS, Token.Type.MINUS)) {
            Token operator = previous();
            expression = new StoryExpression.Binary(expression,
                    operator.type() == Token.Type.PLUS ? StoryExpression.BinaryOperator.ADD : StoryExpression.BinaryOperator.SUBTRACT,
                    factor());
        }
        return expression;
    }

    /**
     * term calls factor, so "1 + 2 * 3" becomes 1 + (2 * 3).
     */
    private StoryExpression factor() {
        StoryExpression expression = unary();
        while (match(Token.Type.STAR, Token.Type.SLASH)) {
            Token operator = previous();
            expression = new StoryExpression.Binary(expression,
                    operator.type() == Token.Type.STAR ? StoryExpression.BinaryOperator.MULTIPLY : StoryExpression.BinaryOperator.DIVIDE,
                    unary());
        }
        return expression;
    }

    /**
     * Prefix operators recurse, so "!!x" and "--1" nest. They bind tighter than *, so "-2 * 3" is
     * (-2) * 3.
     */
    private StoryExpression unary() {
        if (match(Token.Type.BANG)) {
            return new StoryExpression.Unary(StoryExpression.UnaryOperator.NOT, unary());
        }
        if (match(Token.Type.MINUS)) {
            return new StoryExpression.Unary(StoryExpression.UnaryOperator.NEGATE, unary());
        }
        return primary();
    }

    /**
     * The casts require NUMBER tokens to carry a BigDecimal literal and STRING tokens a String
     * literal; any other literal throws ClassCastException.
     */
    private StoryExpression primary() {
        if (match(Token.Type.TRUE)) {
            return new StoryExpression.Literal(StoryValue.of(true));
        }
        if (match(Token.Type.FALSE)) {
            return new StoryExpression.Literal(StoryValue.of(false));
        }
        if (match(Token.Type.NULL)) {
            return new StoryExpression.Literal(StoryValue.NullValue.INSTANCE);
        }
        if (match(Token.Type.NUMBER)) {
            return new StoryExpression.Literal(new StoryValue.NumberValue((BigDecimal) previous().literal()));
        }
        if (match(Token.Type.STRING)) {
            return new StoryExpression.Literal(StoryValue.of((String) previous().literal()));
        }
        // true, false and null arrive as their own token types, so any remaining identifier is a
        // variable reference.
        if (match(Token.Type.IDENTIFIER)) {
            return new StoryExpression.Variable(previous().lexeme());
        }
        if (match(Token.Type.LEFT_PAREN)) {
            StoryExpression expression = expression();
            consume(Token.Type.RIGHT_PAREN, "Expected ')' after expression");
            return expression;
        }
        // The error points at the token where an expression could not start.
        throw failure("EXPECTED_EXPRESSION", "Expected expression", peek().location());
    }

    /**
     * A STRING token contributes its literal content. For any token whose literal is not a String,
     * the raw lexeme is used.
     */
    private String consumeTextKey(String message) {
        if (match(Token.Type.IDENTIFIER, Token.Type.STRING)) {
            return previous().literal() instanceof String value ? value : previous().lexeme();
        }
        throw failure("PARSE_ERROR", message, peek().location());
    }

    /**
     * A rejected id is turned into an INVALID_ID diagnostic at the token's location, keeping
     * StoryId's own message.
     */
    private StoryId parseId(Token token) {
        try {
            return StoryId.parse(token.lexeme());
        } catch (IllegalArgumentException exception) {
            throw failure("INVALID_ID", exception.getMessage(), token.location());
        }
    }

    /**
     * Consumes a newline and any blank lines after it. At EOF it consumes nothing, so the callers'
     * end checks still see EOF.
     */
    private void consumeLineEnd() {
        if (match(Token.Type.NEWLINE)) {
            skipNewlines();
            return;
        }
        if (!check(Token.Type.EOF)) {
            throw failure("TRAILING_TOKENS", "Unexpected token '" + peek().lexeme() + "'", peek().location());
        }
    }

    private void skipNewlines() {
        while (match(Token.Type.NEWLINE)) {
        }
    }

    private Token consumeIdentifier(String message) {
        return consume(Token.Type.IDENTIFIER, message);
    }

    private Token consume(Token.Type type, String message) {
        if (check(type)) {
            return advance();
        }
        throw failure("PARSE_ERROR", message, peek().location());
    }

    private boolean checkIdentifier(String value) {
        return check(Token.Type.IDENTIFIER) && peek().lexeme().equals(value);
    }

    /**
     * Consumes at most one token: the first listed type that matches.
     */
    private boolean match(Token.Type... types) {
        for (Token.Type type : types) {
            if (check(type)) {
                advance();
                return true;
            }
        }
        return false;
    }

    private boolean check(Token.Type type) {
        return peek().type() == type;
    }

    /**
     * current never moves past the EOF token, which keeps peek in range after the end is reached.
     */
    private Token advance() {
        if (!isAtEnd()) {
            current++;
        }
        return previous();
    }

    private boolean isAtEnd() {
        return peek().type() == Token.Type.EOF;
    }

    private Token peek() {
        return tokens.get(current);
    }

    /**
     * This is valid only after at least one token has been consumed.
     */
    private Token previous() {
        return tokens.get(current - 1);
    }

    /**
     * Used where a statement is enough. failure returns the exception so that callers can write
     * "throw failure(...)" in switch arms and at method ends, where the compiler needs an explicit
     * throw.
     */
    private void fail(String code, String message, SourceLocation location) {
        throw failure(code, message, location);
    }

    private StoryCompileException failure(String code, String message, SourceLocation location) {
        return new StoryCompileException(List.of(new StoryDiagnostic(StoryDiagnostic.Severity.ERROR, code, message, location)));
    }
}
