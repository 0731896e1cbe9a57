/*
 * Downloads a news attachment in the background and opens it in another app, along with two
 * helpers for news list items. downloadAndOpenAttachment starts a task that holds the activity
 * weakly and passes the URL together with a file name taken from the URL. The task fetches over
 * HTTPS and, on a 200 response, replaces the contents of a cache folder with the file. It then
 * opens the file through a FileProvider VIEW intent on the UI thread, and an exception message
 * from the request is shown as a toast. isItemFlagged and openVideo read settings and URLs from a
 * list item.
 */
package unnamed;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.veldefen.ui.BaseApplication;
import com.veldefen.ui.newsceltick.CeltickListItemData;
import com.veldefen.ui.tutorials.VideoViewActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

public abstract class NewsAttachmentHelper {
    public static class AttachmentDownloadTask extends AsyncTask {

        /**
         * Weak, so the task does not keep the activity alive; every use checks for null and does
         * nothing once the activity is gone.
         */
        public WeakReference activityRef;

        public AttachmentDownloadTask() {

        }

        @Override // AsyncTask
        public Object doInBackground(Object[] objects) {
            // params[0] is the URL and params[1] the file name.
            return doDownload((String[]) objects);
        }

        @Override // AsyncTask
        public void onPostExecute(Object obj) {
            // Receives null on success, so no toast appears.
            showError((String) obj);
        }

        public void attachActivity(Activity activity) {
            this.activityRef = new WeakReference(activity);
        }

        public String doDownload(String... strArr) {
            // Only an IOException that escapes downloadUrl yields a message; a non-200 response
            // also returns null, silently.
            try {
                downloadUrl(strArr);
                return null;
            } catch (IOException e) {
                return e.getMessage();
            }
        }

        public void showError(String str) {
            // attachActivity must run before execute, since activityRef is read without a null
            // check on the reference itself.
            Context context = (Context) this.activityRef.get();
            if (str != null && context != null) {
                Toast.makeText(context, str, Toast.LENGTH_LONG).show();
            }
        }

        public final void downloadUrl(String[] strArr) throws IOException {
            // The cast requires strArr[0] to be an https URL.
            HttpsURLConnection httpsConnection = (HttpsURLConnection) FirebasePerfUrlConnection.instrument( new URL(strArr[0]).openConnection());
            // 3000 ms for both connect and read; a timeout surfaces as an IOException whose
            // message is toasted.
            httpsConnection.setConnectTimeout(3000);
            httpsConnection.setReadTimeout(3000);
            httpsConnection.setUseCaches(false);
            httpsConnection.setDefaultUseCaches(false);
            httpsConnection.connect();
            try {
                if (httpsConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    saveAndOpen(httpsConnection.getInputStream(), strArr[1]);
                }
            } finally {
                // Disconnects even when saving throws.
                httpsConnection.disconnect();
            }
        }

        public final void saveAndOpen(InputStream inputStream, String str) {
            try {
                Activity activity = (Activity) this.activityRef.get();
                if (activity != null) {
                    // The folder is cleared before each download, so only the latest attachment
                    // remains.
                    String str2 = activity.getCacheDir().getCanonicalPath() + "/share/downloads/news_attachments";
                    File file = new File(str2);
                    if (file.exists()) {
                        FileUtils.clearDirectory(file);
                    }
                    file.mkdirs();
                    File file2 = new File(file.getCanonicalPath() + "/" + str);
                    // Canonical paths catch names that escape the folder: ../x resolves outside
                    // and is rejected. The trailing separator also stops a sibling such as
                    // news_attachments2 from passing the check.
                    if (!file2.getCanonicalPath().startsWith(file.getCanonicalPath() + File.separator)) {
                        throw new IOException("Invalid attachment name: " + str);
                    }
                    FileOutputStream fileOutputStream = new FileOutputStream(file2);
                    try {
                        FileUtils.copyStream(inputStream, fileOutputStream);
                        fileOutputStream.flush();
                    } finally {
                        fileOutputStream.close();
                    }
                    // The extension, for example pdf from report.pdf, also appears in the toast
                    // when no app can open the file.
                    String fileExtensionFromUrl = MimeTypeMap.getFileExtensionFromUrl(str);
                    Intent intent = new Intent("android.intent.action.VIEW");
                    intent.setType(fileExtensionFromUrl);
                    // The authority comes from a string resource and must match a FileProvider
                    // whose paths cover this cache folder.
                    Uri uriForFile = FileProvider.getUriForFile(activity, activity.getString(StringRes.file_provider_authority), file2);
                    intent.setData(uriForFile);
                    ShareChartTask.addGrantFlags(activity, uriForFile, intent);
                    final Intent intent2 = intent;
                    final String str3 = fileExtensionFromUrl;
                    // startActivity runs on the UI thread and reads the activity again, because it
                    // may have gone while the file was written.
                    activity.runOnUiThread(new Runnable() {

                        public void run() {
                            Activity activity = (Activity) AttachmentDownloadTask.this.activityRef.get();
                            if (activity != null) {
                                try {
                                    activity.startActivity(intent2);
                                } catch (ActivityNotFoundException e) {
                                    e.printStackTrace();
                                    Toast.makeText(activity, "No application to handle this type of file: ." + str3, Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    });
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e2) {
                e2.printStackTrace();
            }
        }
    }

    public static void downloadAndOpenAttachment(Activity activity, String str) {
        ImageLoader.buildProxyUrl((BaseApplication) activity.getApplicationContext());
        AttachmentDownloadTask attachmentDownloadTask = new AttachmentDownloadTask();
        attachmentDownloadTask.attachActivity(activity);
        // The parameters go as the String[] that doInBackground reads (listed one by one, the raw
        // task would get them in an Object[]).
        attachmentDownloadTask.execute(new String[]{str, getAttachmentId(str)});
    }


    public static String getAttachmentId(String str) {
        return String.valueOf(str.split("/")[6]);
    }

    /**
     * The first setting whose label equals the item's provider decides the result; no group or no
     * match gives false.
     */
    public static boolean isItemFlagged(CeltickListItemData celtickListItemData, NewsSourceGroup newsSourceGroup) {
        if (newsSourceGroup == null) {
            return false;
        }
        for (RequestOptions providerSetting : newsSourceGroup.getSeries()) {
            if (providerSetting.getLabel().equals(celtickListItemData.getProvider())) {
                return providerSetting.isEnabled();
            }
        }
        return false;
    }


    public static void openVideo(CeltickListItemData celtickListItemData, Activity activity) {
        // Takes the first URL found in the item's more-info URL; an empty list throws when get(0)
        // runs.
        List extractUrls = NewsDetailFragment.extractUrls(celtickListItemData.getMoreInfoUrl());
        Intent intent = new Intent(activity, VideoViewActivity.class);
        intent.putExtra("videoUrl", (String) extractUrls.get(0));
        intent.putExtra("videoName", celtickListItemData.getDescriptionText());
        activity.startActivity(intent);
    }
}
