/*
 * Provides a horizontal header bar with a title, back, skip and refresh buttons, and a right-hand
 * group of image items added at runtime. The back, skip and refresh buttons only become visible
 * when their add method is called. Each right item is stored in rightViews under an int tag. When
 * tapped, it passes that tag to the OnHeaderItemClickListener. resetHeaderItems hides back and
 * refresh, removes every right item and restores the title weight, so the bar can be set up again
 * for another screen.
 */
package com.quadalia.freescan.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quadalia.freescan.R;
import com.quadalia.freescan.activity.HomeActivity;

import java.util.HashMap;

public class HeaderBar extends LinearLayout{
    private Context context;
    private LinearLayout viewHeaderRight,viewHeaderLeft;
    /**
     * Maps each tag to its right-hand item so getMenuItem can return it. Reusing a tag replaces
     * the map entry, but the earlier view stays in the layout.
     */
    private HashMap<Integer,ImageView> rightViews = new HashMap<Integer, ImageView>();
    private TextView btnSkip,btnBack;
    private TextView labelTitle;
    private View btnRefresh;

    private OnHeaderItemClickListener onHeaderItemClickListener;

    public HeaderBar(Context context) {
        super(context);
        this.context=context;
        initUI();
    }

    public HeaderBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
        initUI();
    }

    private void initUI(){
         this.setOrientation(LinearLayout.HORIZONTAL);
        LayoutInflater.from(context).inflate(R.layout.view_header,this,true);

        labelTitle = findViewById(R.id.header_title);
        btnBack = findViewById(R.id.header_back);
        btnSkip = findViewById(R.id.header_skip);
        btnRefresh = findViewById(R.id.header_refresh);
        viewHeaderRight = findViewById(R.id.header_group_right);
    }

    public void setOnHeaderItemClickListener(OnHeaderItemClickListener listener){
        onHeaderItemClickListener=listener;
    }

    public void setTitle(String title){
        labelTitle.setText(title);
    }

    /**
     * Each item gets weight 1, the header item height and a left margin from dimension resources.
     * The listener must be set before an item is tapped, because the click handler calls it
     * without a null check.
     */
    public void addRightView(int imgRes,final int tag){
        ImageView imageView = new ImageView(context);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,context.getResources().getDimensionPixelSize(R.dimen.header_item_height));
        layoutParams.weight=1;
        layoutParams.leftMargin=context.getResources().getDimensionPixelSize(R.dimen.header_menu_item_margin);
        imageView.setLayoutParams(layoutParams);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setImageResource(imgRes);
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                onHeaderItemClickListener.onRightItemClick(tag);
            }
        });

        viewHeaderRight.addView(imageView);

        rightViews.put(tag,imageView);
    }

    /**
     * Sets the button label, then shows the button and wires it like the one-argument version.
     */
    public void addBackButton(final Activity activity,String name){
        btnBack.setText(name);
        addBackButton(activity);
    }

    /**
     * Tapping the button passes the press to the activity's own back handling.
     */
    public void addBackButton(final Activity activity){
        btnBack.setVisibility(VISIBLE);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.onBackPressed();
            }
        });
    }

    /**
     * Tapping shows a long toast, opens HomeActivity, then finishes the current activity so going
     * back does not return to it.
     */
    public void addSkipButton(final Activity activity){
        btnSkip.setVisibility(VISIBLE);
        btnSkip.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(activity,R.string.user_use_without_login,Toast.LENGTH_LONG).show();
                Intent returnIntent = new Intent(activity, HomeActivity.class);
                activity.startActivity(returnIntent);
                activity.finish();
            }
        });
    }

    public void addRefreshButton(View.OnClickListener onClickListener){
        btnRefresh.setVisibility(VISIBLE);
        btnRefresh.setOnClickListener(onClickListener);
    }

    public View getRefreshButton(){
        return btnRefresh;
    }

    /**
     * The skip button's visibility and the title text are left as they are.
     */
    public void resetHeaderItems(){
        setLargeTitleEnabled(false);
        btnBack.setVisibility(GONE);
        btnRefresh.setVisibility(GONE);

        viewHeaderRight.removeAllViews();
        rightViews.clear();
    }

    public ImageView getMenuItem(int tag){
        return rightViews.get(tag);
    }

    public View getSkipButton(){
        return btnSkip;
    }

    /**
     * Gives the title new MATCH_PARENT layout params with weight 2 when enabled and 3 otherwise.
     * resetHeaderItems calls this with false.
     */
    public void setLargeTitleEnabled(boolean enabled){
        LayoutParams layoutParams=new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
        if(enabled){
            layoutParams.weight=2;
        }else {
            layoutParams.weight=3;
        }
        labelTitle.setLayoutParams(layoutParams);
    }


    public interface OnHeaderItemClickListener{
        public void onRightItemClick(int tag);
    }

}
