package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Where the condition editor puts a cursor dropped inside a word of the expression.
 */
public class ExpressionUtilsTest {

    @Test
    public void cursorInsideAWordGoesToItsNearerBoundary() {
        // "C1 AND C2" with the cursor between N and D: the space after AND (6) is nearer than the one after C1 (2)
        assertEquals(6, ExpressionUtils.findWordBoundary("C1 AND C2", 5));
        // just after the space that follows C1
        assertEquals(2, ExpressionUtils.findWordBoundary("C1 AND C2", 3));
    }
}
