package unnamed;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Rect;

import java.util.LinkedHashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Expanding a chart row stretches it over the plot; expanding it again restores the rows as they
 * were.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RowLayoutTest {

    @Test
    public void expandedRowFillsThePlotAndRestores() {
        RowLayout layout = new RowLayout();
        layout.setBounds(new Rect(0, 0, 100, 500));
        LinkedHashSet<Integer> ids = new LinkedHashSet<>();
        ids.add(0);
        ids.add(1);
        ids.add(2);
        layout.setRowsWithMargins(ids, new Rect());
        // the first of several rows takes three of count + 2 slots
        assertEquals(300, layout.getRow(0).height());
        assertEquals(100, layout.getRow(2).height());

        layout.dragRow(2);
        assertEquals(500, layout.getRow(2).height());
        assertEquals(0, layout.getRow(0).height());

        layout.dragRow(2);
        assertEquals(300, layout.getRow(0).height());
        assertEquals(100, layout.getRow(2).height());
    }
}
