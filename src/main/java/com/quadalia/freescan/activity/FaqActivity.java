/*
 * Fetches FAQ HTML from the cloud on every resume and shows it in a WebView, or shows a loading or
 * no-network message in its place. The request is posted on the default EventBus, and the reply
 * lands in onEventMainThread. An expandable list is also set up over shared question and answer
 * collections. parseContent fills those collections from the HTML by regex and then refreshes the
 * adapter.
 */
package com.quadalia.freescan.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListView;

import com.quadalia.freescan.R;
import com.quadalia.freescan.adapter.FaqAdapter;
import com.quadalia.freescan.event.cloud.CloudGetFaqEvent;
import com.quadalia.freescan.event.cloud.CloudGetFaqFinishEvent;
import com.quadalia.freescan.util.NetworkStatusUtil;
import com.quadalia.freescan.view.EmptyMessageView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FaqActivity extends BaseActivity {

    private static final String TAG = FaqActivity.class.getSimpleName();
    private WebView faqView;
    private EmptyMessageView emptyMessageView;
    private FaqAdapter faqAdapter;
    private ExpandableListView listViewFaq;
    /**
     * The adapter is built over these same instances, so parseContent clears and refills them in
     * place rather than replacing them.
     */
    private ArrayList<String> questions = new ArrayList<String>();
    private HashMap<String, String> answers = new HashMap<String, String>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq);
        initUI();

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        initToolbar(getString(R.string.faq), true);

    }



    @Override
    protected void onResume() {
        super.onResume();

        // There is no loaded flag here, so every resume fetches the FAQ again.
        if (NetworkStatusUtil.isNetworkAvailable(this, true)) {
            EventBus.getDefault().post(new CloudGetFaqEvent(getAccountToken(), getString(R.string.http_accept_language)));
            emptyMessageView.showMessage(getString(R.string.dialog_loading), true);
        } else {
            faqView.setVisibility(View.GONE);
            emptyMessageView.showMessage(getString(R.string.no_network), false);
        }
    }

    private void initUI() {
        listViewFaq = (ExpandableListView) findViewById(R.id.expand_view_faq);
        faqView = (WebView) findViewById(R.id.faq_content);
        faqAdapter = new FaqAdapter(FaqActivity.this, questions, answers);
        listViewFaq.setAdapter(faqAdapter);


        emptyMessageView = (EmptyMessageView) findViewById(R.id.empty_view);

        // JavaScript is switched on for the FAQ WebView.
        faqView.getSettings().setJavaScriptEnabled(true);

    }

    public void onEventMainThread(CloudGetFaqFinishEvent event) {
        Log.v(TAG, "upload profile rc: " + event.getHttpResponseFAQVo().getFaqContent());
        // rc 0 shows the content; any other code hides the page and reuses the no-network message.
        if (event.getHttpResponseFAQVo().getRc() == 0) {
            emptyMessageView.setVisibility(View.GONE);
            faqView.setVisibility(View.VISIBLE);

            String htmltext = "";

            htmltext += "<div style='width:80%;' align='left' >";
            htmltext += event.getHttpResponseFAQVo().getFaqContent();
            htmltext += "</div>";
            faqView.loadDataWithBaseURL(null, htmltext, "text/html", "UTF-8", null);

        } else {
            faqView.setVisibility(View.GONE);
            emptyMessageView.showMessage(getString(R.string.no_network), false);
        }
    }

    private void parseContent(String faqContent){
        questions.clear();
        answers.clear();
        // Each match is an h2 line, a CRLF, one answer line and a CRLF; the dot does not cross
        // line breaks, so each question and answer must sit on a single line.
        Pattern p = Pattern.compile("<h2>(.*)</h2>\r\n(.*)\r\n");
        Matcher m = p.matcher(faqContent);
        while (m.find()){
            String line = m.group();
            line = line.substring(4, line.length()-3);
            String[] lineArray = line.split("</h2>\r\n");
            questions.add(lineArray[0]);
            // Questions keep their match order in the list; a repeated question is listed again,
            // and its later answer overwrites the earlier one in the map.
            answers.put(lineArray[0], lineArray[1]);
        }
        faqAdapter.notifyDataSetChanged();
    }
}
