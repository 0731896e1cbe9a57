package com.veldefen.ui.chart.line;

import org.junit.experimental.categories.Category;
import com.veldefen.start.SignedIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import androidx.appcompat.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import com.veldefen.start.AppStart;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import org.achartengine.model.LineHorizontal;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import unnamed.ViewIds;

/**
 * The lines screen lists the line types to draw on a chart; picking one and confirming its options returns that
 * line to the chart (request code 1004, the chart fragment's case for a line from this screen).
 */
@Category(SignedIn.class)
@RunWith(RobolectricTestRunner.class)
public class LinesActivityTest {

    @Test
    public void pickedLineIsReturnedToTheChart() throws Exception {
        // The app's configuration comes from the local servers through the splash, as at start.
        Intent splash = new Intent().setClassName(RuntimeEnvironment.getApplication(),
                "com.veldefen.ui.splash.SplashScreenActivity");
        new AppStart(new PrintStream(OutputStream.nullOutputStream()), Files.createTempDirectory("lines").toFile())
                .run(splash, 0);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LinesActivity.class)
                .putExtra("com.veldefen.chart_type", (byte) 3).putExtra("fragId", 7);
        LinesActivity lines = Robolectric.buildActivity(LinesActivity.class, intent).setup().get();
        ListView list = lines.findViewById(ViewIds.linesList);
        assertEquals(LinesActivity.itemTypes.length, list.getAdapter().getCount());

        // Row 2 is the horizontal line (type 5); its options dialog opens, OK confirms it.
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, list.getAdapter().getItemId(2));
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(lines.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(lines).getResultCode());
        Intent result = shadowOf(lines).getResultIntent();
        assertTrue(result.getSerializableExtra("com.veldefen.chart.LINE_SERIALIZED") instanceof LineHorizontal);
        assertEquals(1004, result.getIntExtra("com.veldefen.request_code", 0));
        assertEquals(7, result.getIntExtra("fragId", 0));
    }
}
