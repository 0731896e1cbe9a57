/*
 * Loads a trading provider's plugin jars from disk, builds its API object by reflection and tracks
 * whether the provider is installed. install joins the jars in the provider's lib folder into a
 * DexClassLoader and proves the loader works by creating the API once. It then stores the loader
 * and an optional logo and sets the provider's status, while uninstall deletes both folders and
 * resets that state. createTradingAPI fills a MutableTradingInfo from the provider info and
 * decodes a Base64 XML description, whose platform settings applyPlatformConfig copies onto the
 * provider. It prefers a constructor taking that info over a three-string one.
 */
package unnamed;

import android.util.Base64;

import com.veldefen.core.trading.TradingProvider;
import com.veldefen.core.trading.TradingProviderInfo;
import com.veldefen.trade.api.VeldeFenTradingAPI;
import com.veldefen.trade.api.VeldeFenTradingInfo;
import com.veldefen.trade.api.VeldeFenTradingInfo.CustomInfo;
import com.veldefen.ui.AbstractBaseApplication;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public class InstalledTradingProvider {

    public final TradingProvider provider;

    public final String providerName;

    /**
     * Set by install and cleared by uninstall; getLoadedProviderName uses its null state to report
     * whether the provider is loaded.
     */
    public ClassLoader classLoader;

    /**
     * Logo image under res/logo, or null when no such file exists on disk.
     */
    public File logoFile;

    public InstalledTradingProvider(TradingProvider provider, String providerName, ClassLoader classLoader) {
        this.provider = provider;
        this.providerName = providerName;
        this.classLoader = classLoader;
    }

    /**
     * Any failure, checked or unchecked, including a missing class or constructor, reaches the
     * caller unwrapped through sneakyThrow.
     */
    public static VeldeFenTradingAPI createTradingAPI(TradingProviderInfo p, ClassLoader classLoader) {
        Class<?> clazz;
        try {
            // A null loader falls back to Class.forName(name), which resolves through the calling
            // class's own loader.
            if (classLoader != null) {
                clazz = Class.forName(p.getClassName(), true, classLoader);
            } else {
                clazz = Class.forName(p.getClassName());
            }
            MutableTradingInfo builder = new MutableTradingInfo();
            builder.setApplication("VeldeFen Mobile Android App " + AbstractBaseApplication.appVersionName);
            // The provider code falls back to the provider name when no code is set.
            builder.setProviderCode(p.getProviderCode() == null ? p.getProviderName() : p.getProviderCode());
            builder.setEnvironment(p.getEnvironmentName());
            builder.setProviderName(p.getProviderName());
            builder.setProviderDisplayName(p.getDisplayName());
            if (p.getDescription() != null) {
                // The description is Base64 text; the decoded bytes become a String in the
                // platform default charset and serve as the CustomInfo input.
                String desc = new String(Base64.decode(p.getDescription().getBytes(), Base64.DEFAULT));
                CustomInfo ci = new CustomInfo(desc);
                builder.setCustomInfo(ci);
                // Requires p to be a TradingProvider whenever it carries a description; otherwise
                // the cast throws and the error propagates to the caller.
                applyPlatformConfig(ci, (TradingProvider) p);
            }
            Object instance;
            try {
                // The constructor taking the whole info object is tried first.
                Constructor<?> ctor = clazz.getConstructor(VeldeFenTradingInfo.class);
                instance = ctor.newInstance(builder);
            } catch (NoSuchMethodException nsme) {
                // Fallback constructor taking application text, environment name and display name,
                // in that order; if neither constructor exists, NoSuchMethodException propagates.
                Constructor<?> oldCtor = clazz.getConstructor(String.class, String.class, String.class);
                instance = oldCtor.newInstance(builder.getApplication(), p.getEnvironmentName(), builder.getProviderDisplayName());
            }
            return (VeldeFenTradingAPI) instance;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Reads the first demo_generation element of the custom XML. When that element has a platform
     * values attribute, its pipe-separated entries become the provider's tags and the platform
     * default becomes the API endpoint; for example values "a|b" gives tags [a, b]. Parse failures
     * are swallowed and leave the provider unchanged.
     */
    public static void applyPlatformConfig(CustomInfo ci, TradingProvider p) {
        String input = ci.getInput() != null ? ci.getInput().toString() : null;
        if (input == null)
            return;
        try {
            Document doc = CustomInfo.getXMLDocument(input);
            Element root = doc.getDocumentElement();
            List gens = CustomInfo.getAllNodesByName(root, "demo_generation");
            if (gens != null && gens.size() > 0) {
                Element gen = (Element) gens.get(0);
                String values = ci.getAttributeValue(gen, "platform", "values");
                if (values != null) {
                    String defgen = ci.getAttributeValue(gen, "platform", "default");
                    // split takes a regex, so the pipe is escaped to split on the literal
                    // character.
                    p.setTags(values.split("\\|"));
                    p.setApiEndpoint(defgen);
                }
            }
        }
        catch (ParserConfigurationException e) {
        } catch (SAXException e) {
        } catch (IOException e) {
        }
    }

    /**
     * f is the folder whose dex subfolder holds the loader's optimized output per provider id;
     * tradingApisFolder holds the unpacked provider under its id. A missing or empty lib folder
     * throws RuntimeException before any field or status changes.
     */
    public void install(File f, File tradingApisFolder) {
        File providerFolder = new File(tradingApisFolder, provider.getId());
        File resFolder = new File(providerFolder, "res");
        File logoFolder = new File(resFolder, "logo");
        File tempLogoFile = new File(logoFolder, "logo.png");
        File tempLogoFile2 = null;
        // Only a regular file counts as a logo; otherwise logoFile ends up null.
        if (tempLogoFile.exists() && tempLogoFile.isFile()) {
            tempLogoFile2 = tempLogoFile;
        }
        File libFolder = new File(providerFolder, "lib");
        if (!libFolder.exists()) {
            throw new RuntimeException("The 'lib' folder does not exists.");
        }
        File[] jars = libFolder.listFiles();
        if (jars == null || jars.length == 0) {
            throw new RuntimeException("The 'lib' folder is empty.");
        }
        File dexFolder = new File(f, "dex");
        if (!dexFolder.exists())
            dexFolder.mkdir();
        // Output folder for the class loader's optimized code, one per provider id under f/dex.
        File libFolder2 = new File(dexFolder, provider.getId());
        if (!libFolder2.exists())
            libFolder2.mkdir();
        StringBuilder sb = new StringBuilder("");
        int i = 0;
        // Builds a class path from every entry in lib, with the path separator between entries and
        // none after the last; for a.jar and b.jar this gives ".../a.jar:.../b.jar" on Android.
        for (i = 0; i < jars.length; i++) {
            File jar = jars[i];
            sb.append(jar.getAbsolutePath());
            if (i != libFolder.listFiles().length - 1)
                sb.append(File.pathSeparator);
        }
        // The parent is this class's loader, so plugin classes link against the app's own API
        // types; no native library path is passed.
        DexClassLoader classLoader = new DexClassLoader(sb.toString(), libFolder2.getAbsolutePath(), null, getClass().getClassLoader());
        // The created API object is discarded; the call only checks that the provider class loads
        // and constructs, and any failure ends install before the fields below are set.
        createTradingAPI(provider, classLoader);
        this.classLoader = classLoader;
        this.logoFile = tempLogoFile2;
        // Status becomes INSTALLED only when the stored provider name equals the provider's logo
        // URL value; otherwise it becomes OUT_OF_DATE.
        if (providerName.equals(provider.getLogoUrl())) {
            provider.setStatus(TradingProvider.Status.INSTALLED);
        } else {
            provider.setStatus(TradingProvider.Status.OUT_OF_DATE);
        }
    }

    /**
     * Removes the provider's dex output and its unpacked folder, then clears the loader and logo
     * so that getLoadedProviderName returns null, and marks the provider as downloadable again.
     */
    public void uninstall(File f, File tradingApisFolder) {
        File dexFolder = new File(f, "dex");
        if (dexFolder.exists()) {
            File libFolder = new File(dexFolder, provider.getId());
            FileTools.deleteRecursively(libFolder);
        }
        FileTools.deleteRecursively(new File(tradingApisFolder, provider.getId()));
        this.classLoader = null;
        this.logoFile = null;
        provider.setStatus(TradingProvider.Status.AVAILABLE_FOR_DOWNLOAD);
    }

    public ClassLoader getProviderClassLoader() {
        return classLoader;
    }

    /**
     * Returns the name only while a class loader is held, either one passed to the constructor or
     * one set by install and not yet cleared by uninstall.
     */
    public String getLoadedProviderName() {
        if (classLoader == null) {
            return null;
        } else {
            return providerName;
        }
    }

    public TradingProvider getProvider() {
        return provider;
    }

    @Override
    public String toString() {
        return "InstalledTradingProvider [tradingProvider=" + provider + "]";
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original throwable is thrown unchanged; the
        // RuntimeException return type only lets callers write throw sneakyThrow(t).
        throw (T) thrown;
    }

}
