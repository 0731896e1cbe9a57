/*
 * Fills a Bundle as the condition editor would return it and reads the channel levels back through
 * ConditionParams.fromBundle and resolve.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The condition editor's result as the alert screen reads it back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ConditionParamsTest {

    @Test
    public void clearedChannelLevelsReadAsZero() {
        Bundle result = new Bundle();
        result.putString("operatorSign", "isInsideChannel");
        result.putString("rightOperandUpperLevel", "1.2500");
        result.putString("rightOperandLowerLevel", "");          // the lower level's field cleared
        ConditionParams params = new ConditionParams().fromBundle(result);
        assertEquals(1.25, (Double) params.resolve("rightOperandUpperLevel"), 0);
        // "1.2500" resolves to 1.25, and the empty string resolves to 0.0 instead of failing.
        assertEquals(0.0, (Double) params.resolve("rightOperandLowerLevel"), 0);
    }
}
