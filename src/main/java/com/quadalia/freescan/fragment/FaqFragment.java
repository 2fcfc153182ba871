/*
 * Shows FAQ content fetched from the cloud in a WebView. onStart registers for events and posts a
 * CloudGetFaqEvent carrying the host HomeActivity's token and a locale tag, while a loading
 * message is shown. The CloudGetFaqFinishEvent handler then either renders the returned HTML or
 * shows an error text. The expandable list is bound to FaqAdapter over the questions list and
 * answers map, which parseContent fills by regex from question and answer markup.
 */
package com.quadalia.freescan.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ExpandableListView;

import com.quadalia.freescan.R;
import com.quadalia.freescan.activity.HomeActivity;
import com.quadalia.freescan.adapter.FaqAdapter;
import com.quadalia.freescan.event.cloud.CloudGetFaqEvent;
import com.quadalia.freescan.event.cloud.CloudGetFaqFinishEvent;
import com.quadalia.freescan.view.EmptyMessageView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FaqFragment extends FragmentBase{

    private static final String TAG="FaqFragment";
    private ExpandableListView listViewFaq;
    private WebView faqView;
    private FaqAdapter faqAdapter;

    /**
     * Handed to FaqAdapter in initUI; parseContent clears and refills it in place, with answers
     * keyed by the question text.
     */
    private ArrayList<String> questions=new ArrayList<>();
    private HashMap<String,String> answers=new HashMap<>();

    private EmptyMessageView emptyMessageView;

    public static FaqFragment newInstance(){

        FaqFragment fragment=new FaqFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){

        View view = inflater.inflate(R.layout.fragment_faq, container, false);
        initUI(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initHeaderBar();
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
        // The locale tag is the language, a hyphen, then the lower-cased country, so a
        // French-France locale gives "fr-fr"; with no country set it becomes "en-" for English.
        // The cast requires the host activity to be HomeActivity.
        EventBus.getDefault().post(new CloudGetFaqEvent(((HomeActivity) getActivity()).getToken(), String.format("%s-%s", Locale.getDefault().getLanguage(),Locale.getDefault().getCountry().toLowerCase())));
        emptyMessageView.showMessage(getString(R.string.loading), true);

    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with the register in onStart, so the finish handler only runs while the fragment
        // is started.
        EventBus.getDefault().unregister(this);
    }

    private void initUI(View view){
        listViewFaq = (ExpandableListView)view.findViewById(R.id.expand_view_faq);
        faqView = (WebView)view.findViewById(R.id.faq_content);
        faqAdapter = new FaqAdapter(getContext(),questions,answers);
        listViewFaq.setAdapter(faqAdapter);

        emptyMessageView = (EmptyMessageView)view.findViewById(R.id.empty_view);
    }

    private void initHeaderBar() {
        headerBar.resetHeaderItems();
        headerBar.setTitle(getResources().getString(R.string.faq));
        headerBar.addBackButton(getActivity());
    }

    public void onEventMainThread(CloudGetFaqFinishEvent event){
        Log.v(TAG,"upload profile rc: "+event.getHttpResponseFAQVo().getFaqContent());
        // A return code of 0 is success; any other value hides the WebView and shows an error text
        // in the empty view.
        if(event.getHttpResponseFAQVo().getRc()== 0) {
            emptyMessageView.setVisibility(View.GONE);
            faqView.setVisibility(View.VISIBLE);
            String htmltext="";
            // The returned content is wrapped in a left-aligned div at 80% width and loaded as
            // UTF-8 HTML with no base URL.
            htmltext+="<div style='width:80%;' align='left' >";
            htmltext+=event.getHttpResponseFAQVo().getFaqContent();
            htmltext+="</div>";
            faqView.loadDataWithBaseURL(null, htmltext, "text/html", "UTF-8", null);
        }else {
            faqView.setVisibility(View.GONE);
            emptyMessageView.showMessage("network error",false);

        }
    }

    private void parseContent(String content){
        questions.clear();
        answers.clear();
        // Each match is an h2 question line followed by one answer line, each ended by CRLF; since
        // . does not cross line breaks, a question or answer that spans lines is not matched.
        Pattern p=Pattern.compile("<h2>(.*)</h2>\r\n(.*)\r\n");
        Matcher m=p.matcher(content);
        while(m.find()) {
            String result = m.group();
            // Splitting on the closing h2 tag plus CRLF separates the question from the answer.
            String faq[]=result.substring(4,result.length()-3).split("</h2>\r\n");
            questions.add(faq[0]);
            // A repeated question is added to the list again but overwrites its earlier answer in
            // the map.
            answers.put(faq[0],faq[1]);

        }
        // Needed because the collections given to the adapter were changed in place rather than
        // replaced.
        faqAdapter.notifyDataSetChanged();
    }
}
