/*
 * Guards DrawableUtils2.getTintedDrawable against letting its tint reach other drawables loaded
 * from the same resource.
 */
package unnamed;

import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.res.Resources;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Tinting an icon that other views show too. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DrawableUtils2Test {

    @Test
    public void tintingOneIconLeavesTheOtherCopiesOfItsResourceAsTheyAre() {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        // Drawables loaded from one resource share their constant state, so a color filter set on
        // that state would show up on the copy fetched next. A null filter there means the tint
        // stayed on the returned drawable.
        DrawableUtils2.getTintedDrawable(Drawables.inlineInfoIcon, Color.RED, res);
        assertNull(res.getDrawable(Drawables.inlineInfoIcon).getColorFilter());
    }
}
