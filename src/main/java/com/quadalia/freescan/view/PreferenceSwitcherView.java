/*
 * Draws a settings row with an icon, a title and a SwitchCompat. Every change to the switch's
 * checked state is passed to the optional listener as onSwitchOn or onSwitchOff. The switch starts
 * checked. Callers set the title and icon through setTitle and change the state through
 * setSwitchChecked.
 */
package com.quadalia.freescan.view;

import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadalia.freescan.R;
import com.quadalia.freescan.fragment.FragmentBase;

public class PreferenceSwitcherView extends RelativeLayout{
    private Context context;
    private TextView labelTitle;
    private SwitchCompat imgSwitcher;

    private ImageView imgTitle;


    private OnSwitcherClickListener onSwitcherClickListener;

    FragmentBase fragmentBase = new FragmentBase();

    public PreferenceSwitcherView(Context context) {
        super(context);
        this.context=context;
        initUI();
    }

    public PreferenceSwitcherView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
        initUI();
    }

    public void setOnSwitcherClickListener(OnSwitcherClickListener onSwitcherClickListener){
        this.onSwitcherClickListener = onSwitcherClickListener;
    }

    private void initUI(){
        LayoutInflater.from(context).inflate(R.layout.preference_item_switcher,this,true);

        labelTitle = findViewById(R.id.preference_title);
        imgTitle = findViewById(R.id.preference_icon);
        imgSwitcher = findViewById(R.id.my_switch);

        // Checked before the listener is attached, so this starting state is never reported.
        imgSwitcher.setChecked(true);
        // Fires for any change of the checked state, whether from a user tap or from
        // setSwitchChecked.
        imgSwitcher.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isOn) {
                if(isOn){
                    if(onSwitcherClickListener!=null) {
                        onSwitcherClickListener.onSwitchOn();
                    }
                } else {
                    if(onSwitcherClickListener!=null) {
                        onSwitcherClickListener.onSwitchOff();
                    }
                }
            }
        });
    }
    public void setTitle(String title, int imgRes){
        labelTitle.setText(title);
        imgTitle.setImageResource(imgRes);
    }

    /**
     * Setting a value different from the current one triggers onSwitchOn or onSwitchOff, just as a
     * user tap would. Setting the same value does nothing.
     */
    public void setSwitchChecked(boolean switchChecked){
        imgSwitcher.setChecked(switchChecked);
    }

    /**
     * Exactly one of these is called per change of the switch state.
     */
    public interface  OnSwitcherClickListener{
        void onSwitchOn();
        void onSwitchOff();
    }
}
