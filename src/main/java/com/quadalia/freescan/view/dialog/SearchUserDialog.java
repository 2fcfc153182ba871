/*
 * Wraps an AlertDialog that asks for a user ID, shows a message line under the input and passes
 * the search click to a listener the caller supplies. The buttons are looked up when the dialog is
 * shown, and the input watcher wipes the message while the user types. Dismissing resets the
 * input, the message and the enabled states, so the next show starts fresh. Call
 * setOnSearchButtonClickListener before showDialog, since the listener is read only when the
 * dialog appears.
 */
package com.quadalia.freescan.view.dialog;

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
    private AlertDialog dialogSearchUser;

    private EditText labelInput;
    private TextView labelMessage;
    private Button btnSearch;
    private Button btnCancel;

    /**
     * Read in onShow, so a listener set while the dialog is already showing takes effect only on
     * its next show.
     */
    private View.OnClickListener onBtnSearchClickListener;

    public SearchUserDialog(Context context) {
        this.context = context;
        createSearchDialog();
    }

    private void createSearchDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.DialogStyle);
        builder.setTitle(R.string.dialog_search_friend_title);

        View dialogSearch = LayoutInflater.from(context).inflate(R.layout.dialog_search_user, null);
        labelInput = dialogSearch.findViewById(R.id.input);
        labelMessage = dialogSearch.findViewById(R.id.message);
        labelInput.setHint(R.string.hint_complete_id);
        // inputWatcher is a field initializer, which runs before the constructor body, so it is
        // already set here.
        labelInput.addTextChangedListener(inputWatcher);
        builder.setView(dialogSearch);

        // The buttons only exist once the dialog is shown,
        // so the search listener is attached in onShow.
        builder.setPositiveButton(R.string.btn_search, null);
        builder.setNegativeButton(R.string.btn_cancel, null);

        dialogSearchUser = builder.create();

        dialogSearchUser.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {
                // The buttons are shown at this time.
                btnSearch = dialogSearchUser.getButton(AlertDialog.BUTTON_POSITIVE);
                btnCancel = dialogSearchUser.getButton(AlertDialog.BUTTON_NEGATIVE);
                // Replacing the button's own click handler means a search click no longer closes
                // the dialog by itself; the caller decides when to call dismissDialog.
                btnSearch.setOnClickListener(onBtnSearchClickListener);
            }
        });

        dialogSearchUser.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Clearing the input fires inputWatcher, which puts a space in the message, so the
                // message must be cleared after this line.
                labelInput.setText("");
                labelMessage.setText("");
                setInputEnabled(true);
                setButtonsEnabled(true);
            }
        });
    }

    public void setOnSearchButtonClickListener(View.OnClickListener onClickListener) {
        this.onBtnSearchClickListener = onClickListener;
    }

    public void setInputEnabled(boolean enabled){
        labelInput.setEnabled(enabled);
    }

    /**
     * Both buttons stay null until the dialog has been shown once, so calls before that change
     * nothing.
     */
    public void setButtonsEnabled(boolean enable) {
        if(btnSearch != null) {
            btnSearch.setEnabled(enable);
        }
        if(btnCancel != null) {
            btnCancel.setEnabled(enable);
        }
    }

    /**
     * Clears the message text whenever the input changes.
     */
    private TextWatcher inputWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Clear message text.
            labelMessage.setText(" ");
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    public void showDialog() {
        dialogSearchUser.show();
    }

    public void dismissDialog() {
        dialogSearchUser.dismiss();
    }

    public void setMessage(String message) {
        labelMessage.setText(message);
    }

    public String getInputText() {
        return  labelInput.getText().toString();
    }

}
