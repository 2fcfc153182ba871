package com.quadalia.freescan.view.questionnaire;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.KeyEvent;

/**
 * Value field of a questionnaire item. Back while the keyboard is up drops the focus, so the
 * focus listener of QuestionInputView checks and stores the typed value as it does on Done.
 */
public class QuestionnaireEditView extends AppCompatEditText {

    public QuestionnaireEditView(Context context) {
        super(context);
    }

    public QuestionnaireEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            clearFocus();
        }
        return super.onKeyPreIme(keyCode, event);
    }
}
