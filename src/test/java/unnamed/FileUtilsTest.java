package unnamed;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** FileUtils.unzipFromInternal, as ConfigLoader uses it for a downloaded user configuration. */
@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {

    @Test
    public void entryInsideFolderIsWrittenUnderItsPath() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        try (OutputStream out = context.openFileOutput("user_cfg", Context.MODE_PRIVATE);
             ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("configs/user.xml"));
            zip.write("<config/>".getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }

        assertEquals(Collections.singletonList("configs/user.xml"),
                FileUtils.unzipFromInternal("user_cfg", new File(context.getFilesDir(), "user_configs"), context));
        assertEquals("<config/>", new String(Files.readAllBytes(
                new File(context.getFilesDir(), "configs/user.xml").toPath()), StandardCharsets.UTF_8));
    }
}
