/*
 * Fills its area with one of two placeholder layouts: a message with an optional progress spinner,
 * or an image with title, text and an action button. Each show method clears the children,
 * inflates a fresh layout and makes the view visible; nothing in this class hides it again.
 * Callers pass plain text for the message form and resource ids for the other.
 */
package com.quadalia.freescan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quadalia.freescan.R;

public class EmptyMessageView extends LinearLayout {
    private Context context;

    public EmptyMessageView(Context context) {
        super(context);
        this.context = context;
        initUI();
    }

    public EmptyMessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initUI();
    }

    private void initUI() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // This starting layout stays until a show method replaces it.
        LayoutInflater.from(context).inflate(R.layout.view_empty, this, true);
    }

    public void showMessage(String message, boolean showProgressbar) {
        // Clearing first keeps only one placeholder inside the view at a time.
        removeAllViews();
        View view = LayoutInflater.from(context).inflate(R.layout.view_empty_msg, null);
        addView(view, new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        final TextView labelMessage = (TextView) view.findViewById(R.id.empty_msg);
        final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.empty_progress);

        labelMessage.setText(message);
        // GONE rather than INVISIBLE frees the spinner's space for the message.
        progressBar.setVisibility(showProgressbar ? VISIBLE : GONE);
        setVisibility(VISIBLE);
    }

    /**
     * The first four arguments are resource ids, strings for the three texts and a drawable for
     * the image; the listener handles taps on the action button.
     */
    public void showFriendEmptyView(int resTitle, int resContent, int resBtn, int imgRes, OnClickListener onBtnEmptyClickListener) {
        removeAllViews();
        View view = LayoutInflater.from(context).inflate(R.layout.view_empty_friend, null);
        addView(view, new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        final TextView labelTitle = (TextView) view.findViewById(R.id.empty_title);
        final TextView labelContent = (TextView) view.findViewById(R.id.empty_detail);
        final ImageView imgEmpty = (ImageView) view.findViewById(R.id.empty_img);
        final Button btnEmpty = (Button) view.findViewById(R.id.btn_empty_action);

        labelTitle.setText(resTitle);
        labelContent.setText(resContent);
        btnEmpty.setText(resBtn);
        imgEmpty.setImageResource(imgRes);

        btnEmpty.setOnClickListener(onBtnEmptyClickListener);

        setVisibility(VISIBLE);
    }

}
