/*
 * Converts space-separated logical expression text into LogicalExpression term lists and supports
 * editing of that text. Parentheses and AND, OR and NOT must match a token exactly, and operand
 * symbols are recognised by a leading "C". parseExpression and toTerm apply these rules to a whole
 * string and to a single token, extractSymbols collects the operands, and describeErrors turns
 * validation errors into localized lines. The other helpers find word boundaries and insert,
 * replace or collapse whitespace in the expression string.
 */
package unnamed;

import com.veldefen.alert.expression.LogicalExpression;
import com.veldefen.alert.expression.LogicalExpressionError;
import com.veldefen.alert.expression.Operator;
import com.veldefen.ui.AbstractBaseApplication;

import java.util.ArrayList;
import java.util.List;

public abstract class ExpressionUtils {

    /**
     * Splitting is on single spaces, so text should pass through normalizeSpaces first. Empty
     * tokens from doubled spaces, and any token that matches no rule, are dropped without error.
     * Example: "( C1 AND NOT C2 )" yields OPEN_PAREN, C1, AND, NOT, C2, CLOSE_PAREN. Each entry of
     * symbols must be a String and is wrapped the same way as a C-token for the second list.
     */
    public static LogicalExpression parseExpression(String s, List symbols) {
        List terms = new ArrayList();
        String split[] = s.split(" ");
        for (int i = 0; i < split.length; i++)
            if (split[i].equals("("))
                terms.add(ParenToken.OPEN_PAREN);
            else
            if (split[i].equals(")"))
                terms.add(ParenToken.CLOSE_PAREN);
            else
            if (split[i].startsWith("C"))
                terms.add(new MessageException(split[i]));
            else
            if (split[i].equals("AND"))
                terms.add(Operator.AND);
            else
            if (split[i].equals("OR"))
                terms.add(Operator.OR);
            else
            if (split[i].equals("NOT"))
                terms.add(Operator.NOT);

        List defs = new ArrayList();
        for (int i = 0; i < symbols.size(); i++)
            defs.add(new MessageException((String)symbols.get(i)));

        return new LogicalExpression(terms, defs);
    }

    /**
     * charOffset must lie in 0..length, or substring throws StringIndexOutOfBoundsException.
     * Returns leftOffset when the left distance is the smaller one, otherwise spaceRight.
     */
    public static int findWordBoundary(String expression, int charOffset) {
        // Example: for "C1 AND C2" at offset 4, the last space on the left is at index 2 and the
        // next space on the right is at index 6. Both distances are 2, a tie, so 6 is returned.
        // With no space on the left the boundary is 0; with no space on the right it is the string
        // length.
        String left = expression.substring(0, charOffset);
        String right = expression.substring(charOffset);

        int leftOffset = 0;
        int spaceLeft = left.lastIndexOf(" ");
        if (spaceLeft != -1)
            leftOffset = spaceLeft;

        // the index of the space after the offset is relative to the right part
        int spaceRight = expression.length();
        spaceLeft = right.indexOf(" ");
        if (spaceLeft != -1)
            spaceRight = charOffset + spaceLeft;

        return charOffset - leftOffset < spaceRight - charOffset ? leftOffset : spaceRight;
    }

    /**
     * Collects the tokens that begin with "C" in text order and keeps duplicates.
     * extractSymbolList returns the same result.
     */
    public static List extractSymbols(String expression) {
        List symbols = new ArrayList();
        String split[] = expression.split(" ");
        for (int i = 0; i < split.length; i++)
            if (split[i].startsWith("C"))
                symbols.add(split[i]);

        return symbols;
    }

    public static List extractSymbolList(String expression) {
        List symbols = new ArrayList();
        String split[] = expression.split(" ");
        for (int i = 0; i < split.length; i++)
            if (split[i].startsWith("C"))
                symbols.add(split[i]);

        return symbols;
    }

    /**
     * Every element of errors must be a LogicalExpressionError, or the cast throws. Each handled
     * reason appends one localized line ending in a newline, and any other reason adds nothing.
     */
    public static String describeErrors(List errors, String text, List symbols) {
        StringBuffer message = new StringBuffer();
        for (Object error : errors) {
            LogicalExpressionError.Reason r = ((LogicalExpressionError)error).getReason();
            switch (r) {
                case PARENTHESES_DONT_MATCH:
                    message.append((new StringBuilder()).append(AbstractBaseApplication.resources.getString(StringRes.parentheses_dont_match)).append("\n").toString());
                    break;

                case INVALID_FIRST_TERM:
                    message.append((new StringBuilder()).append(AbstractBaseApplication.resources.getString(StringRes.invalid_first_term)).append("\n").toString());
                    break;

                case OPERAND_REQUIRED:
                    message.append((new StringBuilder()).append(AbstractBaseApplication.resources.getString(StringRes.operand_required)).append("\n").toString());
                    break;

                case UNEXPECTED_TERM:
                    message.append((new StringBuilder()).append(AbstractBaseApplication.resources.getString(StringRes.unexpected_term)).append("\n").toString());
                    break;

                case UNUSED_OPERANDS:
                    // Lists the given symbols that no longer appear in text. For example, symbols
                    // [C1, C2, C3] with text "C1 AND C2" reports [C3]. removeAll drops every copy
                    // of a symbol that is present.
                    List curSymbols = extractSymbols(text);
                    List unused = new ArrayList(symbols);
                    unused.removeAll(curSymbols);
                    message.append((new StringBuilder()).append(AbstractBaseApplication.resources.getString(StringRes.unused_operands)).append(" ").append(unused).append("\n").toString());
                    break;

                default:
                    break;
            }
        }
        return message.toString();
    }

    /**
     * Uses the same token rules as parseExpression, except that a token matching none of them
     * returns Operator.NOT instead of being dropped.
     */
    public static Identifier toTerm(String s) {
        if (s.equals("("))
            return ParenToken.OPEN_PAREN;
        if (s.equals(")"))
            return ParenToken.CLOSE_PAREN;
        if (s.startsWith("C"))
            return new MessageException(s);
        if (s.equals("AND"))
            return Operator.AND;
        if (s.equals("OR"))
            return Operator.OR;
        else
            return Operator.NOT;
    }

    /**
     * location must lie in 0..source length, or StringBuffer.insert throws
     * StringIndexOutOfBoundsException.
     */
    public static String insertAt(String source, String insert, int location) {
        return (new StringBuffer(source)).insert(location, insert).toString();
    }

    /**
     * Collapses every run of whitespace, including tabs and line breaks, into one space and trims
     * both ends, so a later split(" ") on non-blank text yields no empty tokens.
     */
    public static String normalizeSpaces(String expression) {
        return expression.replaceAll("\\s+", " ").trim().trim();
    }

    /**
     * start must lie in 0..length and must not exceed end. StringBuffer.replace clamps an end past
     * the length, so the whole tail is replaced.
     */
    public static String replaceRange(int start, int end, String source, String replace) {
        StringBuffer sb = new StringBuffer(source);
        return sb.replace(start, end, replace).toString();
    }
}
