/*
 * Draws a settings row with an icon, a title and either a free-text value or an On/Off badge. Each
 * setter fills its label and makes it visible. The row has no click handling. It only displays
 * values and keeps the last switch state given to it.
 */
package com.quadalia.freescan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadalia.freescan.R;

public class PreferenceLabelView extends RelativeLayout{
    private Context context;

    private ImageView imgTitle;
    private TextView labelTitle;

    private TextView labelValue;
    private TextView labelSwitcher;
    private boolean isSwitchOn=false;

    public PreferenceLabelView(Context context) {
        super(context);
        this.context=context;
        initUI();
    }

    public PreferenceLabelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
        initUI();
    }

    private void initUI(){
        LayoutInflater.from(context).inflate(R.layout.preference_item_label,this,true);

        labelTitle = findViewById(R.id.preference_title);
        imgTitle = findViewById(R.id.preference_icon);

        labelValue = findViewById(R.id.preference_content);
        labelSwitcher = findViewById(R.id.preference_content_switcher);
    }

    public void setTitle(String title,int imgRes){
        labelTitle.setText(title);
        imgTitle.setImageResource(imgRes);
    }

    public void setValue(String value){
        labelValue.setText(value);
        labelValue.setVisibility(VISIBLE);
    }

    /**
     * "On" shows green main text on a green panel background. "Off" shows dark grey text on a
     * light grey background. The flag is stored so isSwitchOn can report it later.
     */
    public void setLabelSwitcher(boolean isOn){
        labelSwitcher.setText(isOn?"On":"Off");
        labelSwitcher.setTextColor(getResources().getColor(isOn?R.color.text_color_green_main:R.color.text_color_grey_dark));
        labelSwitcher.setBackgroundColor(getResources().getColor(isOn?R.color.text_color_green_panels:R.color.text_color_grey_light));
        labelSwitcher.setVisibility(VISIBLE);

        isSwitchOn=isOn;
    }

    /**
     * Returns false until setLabelSwitcher has been called.
     */
    public boolean isSwitchOn(){
        return isSwitchOn;
    }

}
