/*
 * Shows the data policy fetched from the cloud in a WebView and records whether the logged-in
 * user's accepted version differs from the server's. onResume posts a request event on the default
 * EventBus unless a policy has already loaded, and the reply arrives in onEventMainThread. That
 * handler loads the HTML, swaps the loading message for the page and compares versions. Taps on
 * email addresses or links inside the page are turned into outside intents, with one shared
 * one-second debounce.
 */
package com.quadalia.freescan.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quadalia.freescan.FreescanManager;
import com.quadalia.freescan.R;
import com.quadalia.freescan.event.cloud.CloudGetDataPolicyEvent;
import com.quadalia.freescan.event.cloud.CloudGetDataPolicyFinishEvent;
import com.quadalia.freescan.util.MailUtil;
import com.quadalia.freescan.util.NetworkStatusUtil;
import com.quadalia.freescan.view.EmptyMessageView;

import de.greenrobot.event.EventBus;

public class DataPolicyActivity extends BaseActivity {


    public static final String SHOW_MESSAGE = "show_message";
    public static final int RESULT_ACCEPT = 1001;
    private static String TAG = DataPolicyActivity.class.getSimpleName();
    private EmptyMessageView emptyMessageView;
    private WebView dataPolicy;
    private int dataPolicyVer;
    /**
     * Set only after a successful reply, so later resumes do not fetch again; a failed reply
     * leaves it false and the next onResume tries again.
     */
    private boolean isLoadDataPolicy = false;
    /**
     * Time of the last handled tap on the elapsedRealtime clock, shared by email and link taps so
     * either kind blocks the other for a second.
     */
    private long lastClickTime = 0;
    private FreescanManager freescanManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_data_policy);
        freescanManager = FreescanManager.getInstance(this);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        initToolbar(getString(R.string.data_policy), true);

        emptyMessageView = (EmptyMessageView) findViewById(R.id.empty_view);
        dataPolicy = (WebView) findViewById(R.id.data_policy_content);
        // Plugins and JavaScript are both switched off for the server-supplied HTML.
        dataPolicy.getSettings().setPluginState(WebSettings.PluginState.OFF);
        dataPolicy.getSettings().setJavaScriptEnabled(false);

        dataPolicy.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Returning true consumes every long press, so the WebView gets no text selection
                // or context menu from it.
                return true;
            }
        });


        dataPolicy.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean result = false;
                // Only finger-up is inspected; other actions return false so the WebView still
                // handles them itself, for example for scrolling.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    WebView.HitTestResult hitTest = ((WebView) v).getHitTestResult();
                    if (null != hitTest && WebView.HitTestResult.EMAIL_TYPE == hitTest.getType()) {
                        // Debounce: a tap at 5000 ms after one handled at 4200 ms is ignored,
                        // since 800 is not above 1000.
                        if (SystemClock.elapsedRealtime() - lastClickTime > 1000) {
                            lastClickTime = SystemClock.elapsedRealtime();
                            // Called with only the context.
                            MailUtil.createMailChooser(mContext);
                        }
                    }
                    if (null != hitTest && WebView.HitTestResult.SRC_ANCHOR_TYPE == hitTest.getType()) {
                        if (SystemClock.elapsedRealtime() - lastClickTime > 1000) {
                            lastClickTime = SystemClock.elapsedRealtime();
                            // For an anchor hit, getExtra holds the link target, which is handed
                            // to whichever app handles ACTION_VIEW.
                            Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(hitTest.getExtra()));
                            startActivity(webIntent);
                        }
                    }

                    // Every ACTION_UP is consumed, whether or not it hit an email address or a
                    // link.
                    result = true;
                }
                return result;
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!isLoadDataPolicy) {
            if (NetworkStatusUtil.isNetworkAvailable(this, true)) {
                EventBus.getDefault().post(new CloudGetDataPolicyEvent(getAccountToken(), getString(R.string.http_accept_language)));
                // The loading message stays until onEventMainThread hides it or replaces it.
                emptyMessageView.showMessage(getString(R.string.dialog_loading), true);
            } else {
                dataPolicy.setVisibility(View.GONE);
                emptyMessageView.showMessage(getString(R.string.no_network), false);
            }
        }

    }

    public void onEventMainThread(CloudGetDataPolicyFinishEvent event) {
        String htmltext = "";

        // The policy HTML is wrapped in a left-aligned div at 80% width, and it is loaded with no
        // base URL.
        htmltext += "<div style='width:80%;' align='left' >";
        htmltext += event.getRespDataPolicyVo().getContent();
        htmltext += "</div>";
        dataPolicy.loadDataWithBaseURL(null, htmltext, "text/html", "UTF-8", null);
        dataPolicy.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Both specs are UNSPECIFIED with size 0, so once the page finishes the WebView is
                // measured at its natural content size.
                int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                dataPolicy.measure(w, h);
            }
        });
        // rc 0 means success; any other code hides the page and shows the same no-network message
        // used when offline.
        if (event.getRespDataPolicyVo().getRc() == 0) {
            emptyMessageView.setVisibility(View.GONE);
            dataPolicy.setVisibility(View.VISIBLE);
            isLoadDataPolicy = true;
            if (FreescanManager.getInstance(this).isLoggedIn()) {
                dataPolicyVer = event.getRespDataPolicyVo().getVer();
                // Only checked when logged in. Any difference counts as expired, for example
                // server version 3 against stored 2 or 2 against 3; only an equal version clears
                // the flag.
                if (dataPolicyVer != preferenceHelper.getDataPolicyVersion()) {
                    preferenceHelper.setDataPolicyExpired(true);
                } else {
                    preferenceHelper.setDataPolicyExpired(false);
                }
            }
        } else {
            dataPolicy.setVisibility(View.GONE);
            emptyMessageView.showMessage(getString(R.string.no_network), false);
        }
    }
}
