package com.veldefen.ui.tutorials;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import unnamed.TutorialVideo;
import unnamed.ResourceIds4;
import unnamed.TreeNode;
import unnamed.ViewIds;
import unnamed.ViewStyles;

/**
 * The Tutorials tab: one category of the tutorials catalog that the app loads from the configuration's tutorials
 * address (ConfigLoadTask, CategoryXmlReader: categories and their videos). The "com.veldefen.tutorials.path" extra
 * names the category to open by its node; the tab opens "root". A category row opens that category; a video row
 * plays the video's page (href) in the web view, whose videos can play full screen.
 */
public class TutorialsActivity extends BaseActivity {

    public VideoEnabledWebView webView;

    /** The categories and videos of the category opened. */
    public ListView list;

    /** Whether the page that loads next starts a video's own history. */
    private boolean newVideo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds4.activity_tutorials);

        webView = (VideoEnabledWebView) findViewById(ViewIds.tutorialsWebView);
        webView.setWebChromeClient(new VideoWebChromeClient(findViewById(ViewIds.tutorialsLoading),
                (ViewGroup) findViewById(ViewIds.tutorialsVideoLayout), webView));
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Tutorial links open inside the screen.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (newVideo) {
                    newVideo = false;
                    view.clearHistory();
                }
            }
        });

        TreeNode page = find(((AbstractBaseApplication) getApplication()).getNotificationSettings(),
                getIntent().getStringExtra("com.veldefen.tutorials.path"));
        final List<TreeNode> rows = new ArrayList<TreeNode>();
        if (page != null) {
            rows.addAll(page.getChildren());
            rows.addAll(page.getItems());
        }
        list = (ListView) findViewById(ViewIds.tutorialsList);
        list.setAdapter(new ArrayAdapter<TreeNode>(this, android.R.layout.simple_list_item_2, android.R.id.text1, rows) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                TreeNode node = rows.get(position);
                // CategoryXmlReader keeps a category's name as its description, a video's name as its title
                boolean video = node instanceof TutorialVideo;
                ((TextView) row.findViewById(android.R.id.text1)).setText(video ? node.getTitle() : node.getDescription());
                ((TextView) row.findViewById(android.R.id.text2)).setText(video ? node.getDescription() : node.getTitle());
                // the app's text colour on the app's background, as its other lists
                ViewStyles.applyDefaultTheme((TextView) row.findViewById(android.R.id.text1));
                ViewStyles.applyDefaultTheme((TextView) row.findViewById(android.R.id.text2));
                return row;
            }
        });
        list.setOnItemClickListener((parent, view, position, id) -> open(rows.get(position)));
    }

    /** The category of the catalog whose node is {@code path}, or null. */
    private static TreeNode find(TreeNode catalog, String path) {
        if (catalog != null && path != null) {
            for (TreeNode node : catalog) {
                if (path.equals(node.getCode())) {
                    return node;
                }
            }
        }
        return null;
    }

    /** A category opens as a tutorials screen of its own; a video plays its page here. */
    public final void open(TreeNode node) {
        if (node instanceof TutorialVideo) {
            list.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
            newVideo = true;
            webView.loadUrl(((TutorialVideo) node).getName());
        } else {
            startActivity(new Intent(this, TutorialsActivity.class).putExtra("com.veldefen.tutorials.path", node.getCode()));
        }
    }

    /** Back leaves a full screen video first, then goes back through the visited pages. */
    @Override
    public void onBackPressed() {
        if (webView != null && webView.isVideoFullscreen()) {
            webView.videoClient.onHideCustomView();
        } else if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else if (webView != null && webView.getVisibility() == View.VISIBLE) {
            webView.setVisibility(View.GONE);
            list.setVisibility(View.VISIBLE);
        } else {
            super.onBackPressed();
        }
    }
}
