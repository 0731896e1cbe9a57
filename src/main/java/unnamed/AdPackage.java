/*
 * Downloads an ad bundle as a zip archive from baseUrl and fills this object with its manifest
 * settings and decoded images. extractTo drives the work: openImageStream supplies the archive,
 * XML entries go through parseXmlEntry to parseManifest, which sets the duration, action, action
 * type and leave flag and appends image names in document order, and every other entry is decoded
 * by addImage into the portrait list, the landscape list or both. After the stream closes,
 * sortImages orders both image lists by each image's position in the manifest, so it does not
 * matter whether the manifest comes before or after the images in the archive. The lists are only
 * ever appended to, so a second extractTo adds to what is already there.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.sax.Element;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.xml.sax.Attributes;

public class AdPackage {
    /**
     * Prefix for the download; openImageStream appends "ad.zip" by plain concatenation, so the
     * base must end with a path separator, e.g. a base ending in "/ads/" yields ".../ads/ad.zip".
     */
    public final String baseUrl;

    public int durationSeconds;

    public String action;

    public String actionType;

    public boolean leaveApp;

    /**
     * Image names from the manifest's image elements in document order; sortImages uses each
     * name's index here as the sort key.
     */
    public final List names;

    /**
     * Images whose entry name contains "_p.", plus those carrying neither orientation marker.
     */
    public final List portraitImages;

    /**
     * Images whose entry name contains "_l.", plus those carrying neither orientation marker.
     */
    public final List landscapeImages;

    public AdPackage(String baseUrl) {
        this.baseUrl = baseUrl;
        this.names = new ArrayList();
        this.portraitImages = new ArrayList();
        this.landscapeImages = new ArrayList();
    }

    /**
     * A missing attribute leaves its field unchanged; leaveApp becomes true only for "true" in any
     * letter case. Any parse failure, including a non-integer duration rejected by
     * Integer.valueOf, is rethrown as RuntimeException, so the method returns true or throws and
     * never returns false.
     */
    public static boolean parseManifest(InputStream xml, final AdPackage ad) {
        RootElement root = new RootElement("images");
        Element image = root.getChild("image");
        root.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attributes) {
                String duration = attributes.getValue("duration");
                String action = attributes.getValue("action");
                String actionType = attributes.getValue("action_type");
                String leaveApp = attributes.getValue("leaveApp");
                if(duration != null) {
                    ad.setDurationSeconds(Integer.valueOf(duration));
                }

                if(action != null) {
                    ad.setAction(action);
                }

                if(actionType != null) {
                    ad.setActionType(actionType);
                }

                if(leaveApp != null) {
                    ad.setLeaveApp(Boolean.valueOf(leaveApp).booleanValue());
                }

            }
        });
        image.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attributes) {
                String value = attributes.getValue("name");
                if(value != null) {
                    ad.getNames().add(value);
                }

            }
        });

        try {
            Xml.parse(xml, Xml.Encoding.UTF_8, root.getContentHandler());
            return true;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Checked URL and I/O failures are rethrown unchecked so extractTo need not handle them; the
     * connection is wrapped by FirebasePerfUrlConnection.instrument for performance monitoring
     * before its stream is opened.
     */
    public final InputStream openImageStream() {
        try {
            URL e = new URL(this.baseUrl + "ad.zip");
            URLConnection conn = e.openConnection();
            return ((URLConnection) FirebasePerfUrlConnection.instrument(conn)).getInputStream();
        } catch (MalformedURLException malformed) {
            throw new RuntimeException(malformed);
        } catch (IOException io) {
            throw new RuntimeException(io);
        }
    }

    /**
     * Routing is by substring: "hero_l.png" goes to landscape, "hero_p.png" to portrait, and
     * "hero.png" puts the same FlagInfo in both lists. BitmapFactory returns null for bytes it
     * cannot decode, so the flag may be null.
     */
    public final FlagInfo addImage(String name, byte[] bytes) {
        FlagInfo image = new FlagInfo();
        image.setCode(name);
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        image.setFlag(bitmap);
        if(name.contains("_l.")) {
            this.landscapeImages.add(image);
        } else if(name.contains("_p.")) {
            this.portraitImages.add(image);
        } else {
            this.landscapeImages.add(image);
            this.portraitImages.add(image);
        }

        return image;
    }

    public void extractTo(File destDir) throws IOException {
        InputStream input = this.openImageStream();
        ZipInputStream in = new ZipInputStream(new BufferedInputStream(input));

        try {
            ZipEntry ze;
            while((ze = in.getNextEntry()) != null) {
                File file = new File(destDir, ze.getName());
                try {
                    // When the path check throws, the loop stops reading further entries; images
                    // already added are kept and the finally block still sorts them.
                    FileUtils.checkZipEntryPath(file, destDir.getCanonicalPath());
                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                }

                if(!file.isDirectory()) {
                    file.mkdirs();
                }

                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] bytes = new byte[1024];

                // read returns -1 at the end of the current entry, not of the archive, so this
                // copies exactly one entry's bytes.
                for(int read; (read = in.read(bytes)) != -1; out.write(bytes, 0, read)) {
                    ;
                }

                String name = ze.getName();
                bytes = out.toByteArray();
                // Names ending in ".xml" are treated as manifests and every other name as an
                // image.
                if(name != null && !name.endsWith(".xml")) {
                    this.addImage(name, bytes);
                }

                if(name != null && name.endsWith(".xml")) {
                    this.parseXmlEntry(name, bytes);
                }
            }
        } finally {
            // Runs on success and on failure alike, so the lists are always sorted once the stream
            // is closed.
            in.close();
            this.sortImages();
        }

    }

    /**
     * Manifest errors are printed and swallowed so one bad manifest does not abort extraction;
     * attributes applied before the failure stay set.
     */
    public final void parseXmlEntry(String name, byte[] bytes) {
        ByteArrayInputStream bais = new ByteArrayInputStream(bytes);

        try {
            parseManifest(bais, this);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public int getDurationSeconds() {
        return this.durationSeconds;
    }

    public List getLandscapeImages() {
        return this.landscapeImages;
    }

    public List getNames() {
        return this.names;
    }

    public List getPortraitImages() {
        return this.portraitImages;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setActionType(String actionType) {
        this.actionType = actionType;
    }

    public void setDurationSeconds(int durationSeconds) {
        this.durationSeconds = durationSeconds;
    }

    public void setLeaveApp(boolean leaveApp) {
        this.leaveApp = leaveApp;
    }

    // orders images by the position of their base name in the manifest
    public final void sortImages() {
        // Removing the marker recovers the manifest name, e.g. "hero_p.png" becomes "hero.png" and
        // takes that name's index; a name absent from the manifest gets -1 from indexOf and sorts
        // first.
        Iterator comparator = this.portraitImages.iterator();

        while(comparator.hasNext()) {
            FlagInfo position = (FlagInfo)comparator.next();
            String text = position.getCode();
            if(text != null) {
                text = text.replace("_p.", ".");
                position.setOrder(this.names.indexOf(text));
            }
        }

        Iterator comparator2 = this.landscapeImages.iterator();

        while(comparator2.hasNext()) {
            FlagInfo position1 = (FlagInfo)comparator2.next();
            String text1 = position1.getCode();
            if(text1 != null) {
                text1 = text1.replace("_l.", ".");
                position1.setOrder(this.names.indexOf(text1));
            }
        }

        // Collections.sort is stable, so images with equal orders, such as several at -1, keep
        // their extraction order.
        Comparator comparator1 = new Comparator() {
            public int compare(FlagInfo lhs, FlagInfo rhs) {
                return Preconditions.compare(lhs.getOrder(), rhs.getOrder());
            }

            @Override
            public int compare(Object o1, Object o2) {
                return this.compare((FlagInfo)o1, (FlagInfo)o2);
            }
        };
        Collections.sort(this.landscapeImages, comparator1);
        Collections.sort(this.portraitImages, comparator1);
    }

    public String getBaseUrl() {
        return this.baseUrl;
    }
}
