/*
 * Wraps an AlertDialog that holds a text input, a message line and Search and Cancel buttons. When
 * the dialog is shown, the caller's listener replaces the Search button's default handler, so
 * tapping Search does not close the dialog. The caller can then read getInputText, show a result
 * with setMessage, disable the input and buttons while working, and close it with dismissDialog.
 * Any dismissal clears the text and re-enables everything for the next use.
 */
package com.quadalia.freescan.view;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.quadalia.freescan.R;

public class SearchUserDialog {
    private Context context;

    private EditText labelInput;
    private TextView labelMessage;
    private AlertDialog dialogSearchUser;

    private Button btnSearch,btnCancel;

    /**
     * Read only inside the show callback. It must be set before showDialog to take effect for that
     * showing.
     */
    private View.OnClickListener onBtnSearchClickListener;

    public SearchUserDialog(Context context){
        this.context=context;

        createSearchDialog();
    }

    private void createSearchDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.dialog_search_friend_title);

        View view = LayoutInflater.from(context).inflate(R.layout.dialog_search_user, null);
        labelInput = view.findViewById(R.id.input);
        labelMessage = view.findViewById(R.id.message);
        labelInput.setHint(R.string.dialog_search_friend_hint);
        labelInput.addTextChangedListener(inputWatcher);
        builder.setView(view);

        // The null handler on Search is replaced once the dialog shows. Cancel keeps AlertDialog's
        // default dismiss behaviour.
        builder.setPositiveButton(R.string.dialog_search,null);
        builder.setNegativeButton(R.string.cancel,null);
        dialogSearchUser=builder.create();
        // getButton only returns the buttons after the dialog has been shown, so they are looked
        // up here.
        dialogSearchUser.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                btnSearch = dialogSearchUser.getButton(AlertDialog.BUTTON_POSITIVE);
                btnCancel = dialogSearchUser.getButton(AlertDialog.BUTTON_NEGATIVE);

                btnSearch.setOnClickListener(onBtnSearchClickListener);
            }
        });
        // Runs on Cancel, on back and on dismissDialog alike, so a reused dialog always opens
        // empty and enabled.
        dialogSearchUser.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                labelInput.setText("");
                labelMessage.setText("");

                setInputEnabled(true);
                setButtonsEnabled(true);
            }
        });

    }

    public void setOnSearchButtonClickListener(View.OnClickListener listener){
        onBtnSearchClickListener = listener;
    }

    public void setInputEnabled(boolean enabled){
        labelInput.setEnabled(enabled);
    }

    /**
     * The buttons stay null until the first show, so calls made earlier do nothing.
     */
    public void setButtonsEnabled(boolean enable){
        if(btnSearch!=null){
            btnSearch.setEnabled(enable);
        }
        if(btnCancel!=null){
            btnCancel.setEnabled(enable);
        }
    }

    public void showDialog(){
        dialogSearchUser.show();
    }

    public void dismissDialog(){
        dialogSearchUser.dismiss();
    }

    public void setMessage(String msg){
        labelMessage.setText(msg);
    }

    public String getInputText(){
        return labelInput.getText().toString();
    }

    private TextWatcher inputWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            // Any edit overwrites the current message with a single space, so an earlier result
            // disappears as soon as the user types.
            labelMessage.setText(" ");
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };
}
