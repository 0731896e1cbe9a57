package unnamed;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The resource ids that the code writes as numbers still name resources of the kind it reads them as. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NumericResourceIdsTest {

    @Test
    public void lineOptionsThemeAndColourIdsResolve() {
        Context context = RuntimeEnvironment.getApplication();
        // LineOptionsPanel wraps its controls in these themes and colours its number field with this colour.
        for (int themeId : new int[] {ResourceIds5.resIdFirst, ResourceIds5.resIdSecond, ResourceIds5.resIdThird,
                ResourceIds5.resIdFourth}) {
            assertEquals("style", context.getResources().getResourceTypeName(themeId));
        }
        assertEquals("color", context.getResources().getResourceTypeName(ResourceIds.resourceId));
        context.getResources().getColor(ResourceIds.resourceId, null);
    }
}
