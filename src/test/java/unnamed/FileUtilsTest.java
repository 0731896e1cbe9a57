/*
 * Builds small zip files on the Robolectric file system and runs them through the app's extract
 * helpers. The first test checks that an entry name containing a folder is recreated as that
 * folder path, and that the call returns the names of the entries it wrote. The second test gives
 * an entry whose name climbs out of the destination with .. to both FileUtils.unzip and
 * AdPackage.extractTo.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import java.io.File;
import java.io.FileOutputStream;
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

/**
 * FileUtils.unzipFromInternal, as ConfigLoader uses it for a downloaded user configuration; FileUtils.unzip and
 * AdPackage.extractTo, for a provider package and an ad bundle.
 */
@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {

    @Test
    public void entryInsideFolderIsWrittenUnderItsPath() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // unzipFromInternal is given only this file name, so the archive has to sit in the app's
        // private files directory.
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

    @Test
    public void entryOutsideFolderMakesNoFolder() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        File dest = new File(dir, "dest");
        dest.mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(dir, "ad.zip")))) {
            zip.putNextEntry(new ZipEntry("../outside/a.png"));
            // The entry has no data, because only its path matters.
            zip.closeEntry();
        }

        FileUtils.unzip(new File(dir, "ad.zip"), dest);
        new AdPackage(dir.toURI().toString()).extractTo(dest);
        // Neither extractor may create the outside folder beside dest.
        assertFalse(new File(dir, "outside").exists());
    }
}
