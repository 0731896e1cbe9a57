/*
 * Loads the application's notification settings tree on a worker thread, trying up to three
 * sources in order: a remote URL, the stored copy, and the bundled asset. The remote URL is tried
 * only when the chart source changed or has no provider value, and a remote tree is written back
 * to the store. The stored copy is read only when the remote step does not leave settings in
 * place. The bundled asset is read only when the stored copy fails. Errors from the stored and
 * bundled steps end up in failure, and completionLatch is released in every case so a waiter is
 * never left blocked.
 */
package unnamed;

import android.content.Context;

import com.veldefen.ui.AbstractBaseApplication;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class ConfigLoadTask extends StoppableWorker {

    public ChartConfig2 currentSource;
    public ChartConfig2 newSource;
    public Context context;
    public final AbstractBaseApplication application;
    public final ThresholdState completionLatch;
    public Exception failure;

    public ConfigLoadTask(Context _context, AbstractBaseApplication _application, ChartConfig2 _oldSource, ChartConfig2 _newSource) {
        this.currentSource = _oldSource;
        this.newSource = _newSource;
        this.application = _application;
        this.context = _context;
        completionLatch = new ThresholdState(false);
    }

    @Override
    public void execute2() {
        try {
            ApplicationConfigStore store = new ApplicationConfigStore(context);
            CategoryXmlReader reader = new CategoryXmlReader();
            // The remote load is tried when newSource or its provider value is null, or when
            // currentSource has a provider whose value differs from the new one; an unchanged
            // source skips straight to the stored copy.
            if ((newSource == null || newSource.getProvider().getValue() == null) || (currentSource != null && currentSource.getProvider() != null && !newSource.getProvider().getValue().equals(currentSource.getProvider().getValue()))) {
                try {
                    loadFromPrimary(store);
                    if (application.getNotificationSettings() != null) {
                        // This returns whenever the application holds settings after the attempt,
                        // including settings that were set before it. A failed remote load is only
                        // printed and then falls through to the stored copy.
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            InputStream istr = null;
            boolean readLocal = false;
            try {
                istr = store.openScreencastConfig();
                TreeNode node = reader.parseStream(istr);
                application.setNotificationSettings(node);
            } catch (Exception e) {
                // Any failure opening or parsing the stored copy switches to the bundled asset
                // instead of ending the task.
                readLocal = true;
            } finally {
                if (istr != null) {
                    istr.close();
                }
            }

            // The stored copy could not be read, so the bundled one is used
            if (readLocal) {
                try {
                    istr = store.openScreencastConfigAsset();
                    TreeNode node = reader.parseStream(istr);
                    application.setNotificationSettings(node);
                } finally {
                    if (istr != null) {
                        istr.close();
                    }
                }
            }
        } catch (Exception e) {
            // Failures of the bundled-asset step or of closing a stream end here instead of
            // leaving the worker.
            this.failure = e;
        } finally {
            this.completionLatch.release();
        }
    }

    /**
     * The provider key of currentSource is used as the URL. A missing source or provider, or a
     * blank key, returns without changing anything. Network and parse errors propagate to
     * execute2.
     */
    public final void loadFromPrimary(ApplicationConfigStore store) throws IOException, ParserConfigurationException, SAXException {
        CategoryXmlReader reader = new CategoryXmlReader();
        if (currentSource == null) {
            return;
        }
        if (currentSource.getProvider() == null) {
            return;
        }
        String cnfUrl = currentSource.getProvider().getKey();
        if (StringUtils3.isBlank(cnfUrl)) {
            return;
        }
        TreeNode root = reader.loadFromUrl(cnfUrl, application.getWorkspaceList());
        if (root != null) {
            application.setNotificationSettings(root);

            // The tree is stored after being applied, so a later run that skips the remote load
            // reads this result.
            store.writeScreencastConfig(root);
        }
    }
}
