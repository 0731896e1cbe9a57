package unnamed;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** ArrayUtils.removeValue, as PushRequests uses it to drop the null sources before sending them. */
@RunWith(RobolectricTestRunner.class)
public class ArrayUtilsTest {

    @Test
    public void removingTheOnlyValuesGivesAnEmptyArrayOfTheInputType() {
        String[] sources = ArrayUtils.removeValue(new String[] {null, null}, null);
        assertArrayEquals(new String[0], sources);
    }
}
