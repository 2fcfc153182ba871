/*
 * Shows one stored message. Its id and display time arrive in the intent, and the content is read
 * from the database by id. The content is wrapped in an 80%-wide div and loaded into a WebView,
 * and the time string is shown unchanged.
 */
package com.quadalia.freescan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.webkit.WebView;
import android.widget.TextView;

import com.quadalia.freescan.R;
import com.quadalia.freescan.db.DatabaseHandler;

public class NotificationDetailActivity extends BaseActivity {

    private WebView labelContent;
    private String messageId;
    private TextView labelTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String time = intent.getStringExtra("message_time");
        messageId = intent.getStringExtra("message_id");
        DatabaseHandler dbHandler = new DatabaseHandler();
        // Read before setContentView; only the id from the intent is used for the lookup.
        String message = dbHandler.getMessageContent(messageId);

        setContentView(R.layout.activity_message_detail);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        initToolbar(getString(R.string.header_message), true);
        //display message

        labelContent = (WebView) findViewById(R.id.message_detail);

        String htmltext = "";
        htmltext += "<div style='width:80%;' align='left' >";
        htmltext += message;
        htmltext += "</div>";
        labelContent.loadDataWithBaseURL(null, htmltext, "text/html", "UTF-8", null);

        labelTime = (TextView) findViewById(R.id.time_stamp);
        // The time is shown exactly as the caller formatted it; it is not parsed here.
        labelTime.setText(time);


    }
}
