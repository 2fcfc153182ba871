/*
 * Custom view that shows one friend's head icon, name and mail address. It builds itself by
 * inflating a layout into itself and looks up the three child views once in initUI. Callers fill
 * it either field by field or all at once through setFriendDetail, which reads a FriendDetailVo
 * and passes each value to the matching setter.
 */
package com.quadalia.freescan.view.dialog;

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

    /**
     * Kept for the resource and inflater lookups in initUI.
     */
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
     * Both constructors run this, so the child view fields are set before any setter can be
     * called.
     */
    private void initUI() {
        this.setGravity(Gravity.CENTER);
        int padding = context.getResources().getDimensionPixelOffset(R.dimen.dialog_content_margin);
        this.setPadding(padding, padding, padding, padding);
        this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Attaching the layout to this view (true) makes its views children here, so the
        // findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.dialog_add_friend, this, true);

        imgHead = findViewById(R.id.dialog_head_icon);
        labelName = findViewById(R.id.dialog_name);
        labelMail = findViewById(R.id.dialog_mail);
    }

    public void setFriendDetail(FriendDetailVo friendDetailVo) {
        setHeadIcon(friendDetailVo.getHeadIcon());
        setName(friendDetailVo.getUserName());
        setMail(friendDetailVo.getEmail());
    }

    /**
     * Decodes the base64 text with BitmapUtil. When that gives null, the default profile drawable
     * is shown instead, so each call replaces the image either way.
     */
    public void setHeadIcon(String base64Source) {
        Bitmap bitmap = BitmapUtil.base64ToBitmap(base64Source);
        if(bitmap == null)
            imgHead.setImageResource(R.drawable.btn_profile);
        else
            imgHead.setImageBitmap(bitmap);
    }

    public void setName(String name) {
        labelName.setText(name);
    }

    public void setMail(String mail) {
        labelMail.setText(mail);
    }


}
