/*
 * Settings row view showing a title with an icon, an optional value text and an optional on/off
 * label, all inflated from one layout into itself. The value and switch-label setters also make
 * those views visible. The switch setter records its state for isSwitchOn.
 */
package com.quadalia.freescan.view.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadalia.freescan.R;

public class PreferenceLabelView extends RelativeLayout {

    // Item views.
    private Context context;
    private TextView labelTitle;
    private ImageView imgTitle;
    private TextView labelValue;
    private TextView labelSwitcher;
    private boolean isSwitchOn = false;

    public PreferenceLabelView(Context context) {
        super(context);
        this.context = context;
        initUI();
    }

    public PreferenceLabelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initUI();
    }

    private void initUI() {
        LayoutInflater.from(context).inflate(R.layout.preference_item_label, this, true);

        labelTitle = findViewById(R.id.preference_title);
        imgTitle = findViewById(R.id.preference_icon);
        labelValue = findViewById(R.id.preference_content);
        labelSwitcher = findViewById(R.id.preference_content_switcher);
    }

    public void setTitle(String title, int iconRes) {
        labelTitle.setText(title);
        imgTitle.setImageResource(iconRes);
    }

    /**
     * Turns the value label visible on each call; nothing in this class hides it again.
     */
    public void setValue(String title) {
        labelValue.setText(title);
        labelValue.setVisibility(View.VISIBLE);
    }

    /**
     * Text, text colour and background all follow the same flag: the green resources when on, the
     * grey ones when off.
     */
    public void setLabelSwitcher(boolean isSwitchOn, String labelOn, String labelOff) {
        labelSwitcher.setText((isSwitchOn) ? labelOn : labelOff);
        labelSwitcher.setTextColor(getResources().getColor(
                (isSwitchOn) ? R.color.text_color_green_main : R.color.text_color_grey_dark));
        labelSwitcher.setBackgroundColor(getResources().getColor(
                (isSwitchOn) ? R.color.text_color_green_panels : R.color.text_color_grey_light));
        labelSwitcher.setVisibility(View.VISIBLE);

        // Only this setter changes the stored state, so isSwitchOn returns false until it is first
        // called.
        this.isSwitchOn = isSwitchOn;
    }

    public boolean isSwitchOn() {
        return isSwitchOn;
    }
}
