/*
 * Builds message strings with a coloured, clickable range that logs an analytics event and opens
 * DataPolicyActivity. The three public builders differ only in their string resource and in the
 * integer resources giving the span start and length. All three use one private helper. As with
 * any ClickableSpan, the TextView needs a link movement method for taps to reach onClick.
 */
package com.quadalia.freescan.view;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.flurry.android.FlurryAgent;
import com.quadalia.freescan.R;
import com.quadalia.freescan.activity.DataPolicyActivity;

public class DataPolicySpannable {

    public static SpannableString getDataPolicySignUpSpannableString(Context activity) {
        return getDataPolicySpannableString(activity, activity.getString(R.string.data_policy_sign_up),
                activity.getResources().getInteger(R.integer.data_policy_sign_up_span_start),
                activity.getResources().getInteger(R.integer.data_policy_sign_up_span_length));
    }

    public static SpannableString getDataPolicyYetSpannableString(Context activity) {
        return getDataPolicySpannableString(activity, activity.getString(R.string.data_policy_yet),
                activity.getResources().getInteger(R.integer.data_policy_yet_span_start),
                activity.getResources().getInteger(R.integer.data_policy_yet_span_length));
    }

    public static SpannableString getDataPolicyUpdateSpannableString(Context activity) {
        return getDataPolicySpannableString(activity, activity.getString(R.string.data_policy_update),
                activity.getResources().getInteger(R.integer.data_policy_update_span_start),
                activity.getResources().getInteger(R.integer.data_policy_update_span_length));
    }

    /**
     * The Context is captured by the click handler and used later to start the activity.
     */
    private static SpannableString getDataPolicySpannableString(final Context activity, String message,
                                                                int spanStart, int spanLength) {
        SpannableString dataPolicyString = new SpannableString(message);
        ClickableSpan spanClick = new ClickableSpan() {
            @Override
            public void onClick(View v) {
                // open data policy page
                FlurryAgent.logEvent("click_data_policy");

                Intent intent = new Intent(activity, DataPolicyActivity.class);
                activity.startActivity(intent);
            }
        };
        // The span covers [spanStart, spanStart + spanLength): start 10 with length 5 covers
        // characters 10 to 14. The integer resources must fit the message's length in each locale,
        // or setSpan throws IndexOutOfBoundsException.
        dataPolicyString.setSpan(spanClick, spanStart, spanStart + spanLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The colour span uses the same range, so exactly the tappable text is purple.
        dataPolicyString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.purple_main)), spanStart,
                spanStart + spanLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return dataPolicyString;
    }
}
