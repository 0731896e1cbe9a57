/*
 * Shows a report file in a WebView and offers Share and Print actions in the action bar. The
 * account and file path come from intent extras; the account is used only to build the share
 * subject. Two WebViews are used. The content view is on screen, with a loading overlay shown
 * while a page loads. The print view is never added to the layout and loads the same file only
 * when Print is tapped. Its page-finished callback then hands a print adapter to the system
 * PrintManager.
 */
package com.veldefen.ui.trading.account.report;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.veldefen.core.trading.VeldeFenTradingAccount;
import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.BaseActivity;

import java.io.File;
import java.util.ArrayList;

import unnamed.AppNavigation;
import unnamed.MenuItemModel;
import unnamed.ResourceIds2;
import unnamed.ResourceIds4;
import unnamed.StringRes;

public class ReportActivityWeb extends BaseActivity {
    /**
     * Null when no matching account is found; sharing then sends the file without a subject.
     */
    public VeldeFenTradingAccount account;
    /**
     * When null, a blank page is shown and Share does nothing.
     */
    public String filePath;
    public View loadingView;
    public WebView contentWebView;
    /**
     * Kept off screen; it exists only to load the file and supply a print adapter.
     */
    public WebView printWebView;

    @Override // com.veldefen.ui.BaseActivity, androidx.fragment.app.FragmentActivity, androidx.activity.ComponentActivity, androidx.core.app.ComponentActivity, android.app.Activity
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (!canProceed()) {
            finish();
            return;
        }
        // Must run before loadFile, because it creates the content WebView and the loading view
        // that the page callbacks use.
        initViews();
        String stringExtra = getIntent().getStringExtra("account_trading_user_name");
        String stringExtra2 = getIntent().getStringExtra("account_trading_provider_id");
        this.account = getUserSession().getTradingClientOf().findAccount(stringExtra2, stringExtra);
        this.filePath = getIntent().getStringExtra("com.veldefen.file_path");
        loadFile(this.filePath);
    }

    public final void initViews() {
        WebView webView = new WebView(this);
        this.printWebView = webView;
        // Printing starts each time this view finishes a page, so each Print tap loads the file
        // and then opens one print job.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView webView2, String str) {
                ReportActivityWeb reportActivityWeb = ReportActivityWeb.this;
                reportActivityWeb.printDocument(reportActivityWeb.printWebView);
            }
        });
        WebView webView2 = new WebView(this);
        this.contentWebView = webView2;
        // A transparent background lets the frame's app background color show through.
        webView2.setBackgroundColor(0);
        this.contentWebView.getSettings().setJavaScriptEnabled(true);
        this.contentWebView.getSettings().setSupportZoom(true);
        this.contentWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView3, String str) {
                // Returning false keeps every link inside this WebView instead of passing it to
                // another app.
                return false;
            }

            @Override
            public void onPageFinished(WebView webView3, String str) {
                super.onPageFinished(webView3, str);
                // Hides the overlay once the page is loaded; onPageStarted shows it again for the
                // next load.
                ReportActivityWeb.this.loadingView.setVisibility(View.GONE);
            }

            @Override
            public void onPageStarted(WebView webView3, String str, Bitmap bitmap) {
                super.onPageStarted(webView3, str, bitmap);
                ReportActivityWeb.this.loadingView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onReceivedError(WebView webView3, int i, String str, String str2) {
                // Reports the error description in a toast and leaves the page as it is.
                Toast.makeText(ReportActivityWeb.this, str, Toast.LENGTH_SHORT).show();
            }
        });
        FrameLayout frameLayout = new FrameLayout(this);
        frameLayout.setBackgroundColor(AppNavigation.getAppState().getBackgroundColor());
        frameLayout.addView(this.contentWebView);
        this.loadingView = View.inflate(this, ResourceIds4.loadingLayout, null);
        // Added after the WebView, so the overlay draws on top of it.
        frameLayout.addView(this.loadingView);
        setContentView(frameLayout);
        buildMenu();
    }

    public void loadFile(String str) {
        if (str == null) {
            // A null path shows an empty page, so nothing from a previous load remains.
            this.contentWebView.loadUrl("about:blank");
            return;
        }
        this.contentWebView.loadUrl("file:///" + str);
    }

    private void buildMenu() {
        this.actionBar.setDisplayOptions(14);
        this.actionBar.setTitle(AbstractBaseApplication.resources.getString(StringRes.reportTitle));
        ArrayList arrayList = new ArrayList();
        MenuItemModel menuItemModel = new MenuItemModel(AbstractBaseApplication.resources.getString(StringRes.share), new View.OnClickListener() { 
            @Override 
            public void onClick(View view) {
                if (ReportActivityWeb.this.filePath == null) {
                    return;
                }
                File file = new File(ReportActivityWeb.this.filePath);
                // The authority must match a FileProvider declared for the app; getUriForFile
                // throws IllegalArgumentException if the file lies outside that provider's
                // configured paths.
                Uri uriForFile = FileProvider.getUriForFile(ReportActivityWeb.this, "com.veldefen.fileprovider", file);
                Intent intent = new Intent("android.intent.action.SEND");
                // The type comes from the file extension, so "report.html" gives "html" and then
                // "text/html". An unknown extension gives a null type.
                intent.setType(MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(ReportActivityWeb.this.filePath)));
                if (ReportActivityWeb.this.account != null) {
                    // The subject string is filled with the user name, the upper-cased provider
                    // name joined to the provider's display name, the trading user name, the app
                    // version, and the current time in milliseconds.
                    intent.putExtra("android.intent.extra.SUBJECT", AbstractBaseApplication.resources.getString(StringRes.shareReportSubject, ReportActivityWeb.this.getAppInstance().getUserConfig().getUserName(), ReportActivityWeb.this.account.getProviderName().toUpperCase() + " " + ReportActivityWeb.this.account.getProvider().getDisplayName(), ReportActivityWeb.this.account.getTradingUsername(), AbstractBaseApplication.appVersionName, String.valueOf(System.currentTimeMillis())));
                }
                intent.putExtra("android.intent.extra.STREAM", uriForFile);
                // The receiving app can read the content URI only with this flag.
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                try {
                    ReportActivityWeb reportActivityWeb = ReportActivityWeb.this;
                    reportActivityWeb.startActivity(Intent.createChooser(intent, reportActivityWeb.getResources().getString(StringRes.shareChooserTitle)));
                } catch (ActivityNotFoundException unused) {
                    ReportActivityWeb reportActivityWeb2 = ReportActivityWeb.this;
                    Toast.makeText(reportActivityWeb2, AbstractBaseApplication.resources.getString(StringRes.noAppForFileType, MimeTypeMap.getFileExtensionFromUrl(ReportActivityWeb.this.filePath)), Toast.LENGTH_SHORT).show();
                }
            }
        });
        menuItemModel.setIconRes(android.R.drawable.ic_menu_share);
        arrayList.add(menuItemModel);
        MenuItemModel menuItemModel2 = new MenuItemModel(AbstractBaseApplication.resources.getString(StringRes.print), new View.OnClickListener() { 
            @Override 
            public void onClick(View view) {
                // Only loads the file; the actual print starts in the print view's onPageFinished.
                ReportActivityWeb.this.printWebView.loadUrl("file:///" + ReportActivityWeb.this.filePath);
            }
        });
        menuItemModel2.setIconRes(ResourceIds2.printIcon);
        arrayList.add(menuItemModel2);
        this.actionBar.setTabs(arrayList);
    }

    public final void printDocument(WebView webView) {
        // "print" is the name of the print system service.
        PrintManager printManager = (PrintManager) getSystemService("print");
        PrintDocumentAdapter printDocumentAdapter = webView.createPrintDocumentAdapter();
        // The job is named from the string resource plus " Document", and default attributes are
        // used.
        printManager.print(getString(StringRes.printJobTitle) + " Document", printDocumentAdapter, new PrintAttributes.Builder().build());
    }
}
