/*
 * A RelativeLayout that inflates the add-friend layout into itself and shows one friend's head
 * icon, name and email. Both constructors run initUI. initUI sets centered gravity, uniform
 * padding from a dimension resource and match-parent layout params, then inflates the layout and
 * looks up the three child views. setFriendDetail fills all three views from a FriendDetailVo, and
 * each setter can also be called on its own after construction.
 */
package com.quadalia.freescan.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadalia.freescan.R;
import com.quadalia.freescan.util.BitmapUtil;
import com.quadalia.freescan.vo.FriendDetailVo;

public class AddFriendDialog extends RelativeLayout {

    private Context context;
    private ImageView imgHead;
    private TextView labelName;
    private TextView labelMail;


    public AddFriendDialog(Context context) {
        super(context);
        this.context = context;
        initUI();
    }

    public AddFriendDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initUI();
    }

    /**
     * Must run before any setter, since the setters write into the views found here.
     */
    private void initUI() {
        setGravity(Gravity.CENTER);

        int padding = context.getResources().getDimensionPixelOffset(R.dimen.dialog_content_margin);
        setPadding(padding,padding,padding,padding);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));


        // With attachToRoot true, the inflated views sit directly under this layout, which is why
        // findViewById on this view finds them.
        LayoutInflater.from(context).inflate(R.layout.dialog_add_friend, this, true);
        imgHead = (ImageView) findViewById(R.id.dialog_head_icon);
        labelName = (TextView) findViewById(R.id.dialog_name);
        labelMail = (TextView) findViewById(R.id.dialog_mail);
    }

    /**
     * The value object must be non-null; each of its three getters feeds the matching setter.
     */
    public void setFriendDetail(FriendDetailVo friendDetailVo) {
        setHeadIcon(friendDetailVo.getHeadIcon());
        setName(friendDetailVo.getUserName());
        setMail(friendDetailVo.getEmail());
    }

    public void setHeadIcon(String base64Source) {
        // When BitmapUtil returns null, the default profile drawable replaces whatever image was
        // shown before.
        Bitmap headIcon = BitmapUtil.base64ToBitmap(base64Source);
        if (headIcon == null) {
            imgHead.setImageResource(R.drawable.btn_profile);
        } else {
            imgHead.setImageBitmap(headIcon);
        }
    }

    public void setName(String name) {
        labelName.setText(name);
    }

    public void setMail(String mail) {
        labelMail.setText(mail);
    }
}
