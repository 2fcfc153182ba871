/*
 * Shows a yes/no questionnaire item. Its switch writes straight into a shared
 * QuestionSwitchDetail, and a hint view is visible only while the switch is on.
 * setQuestionSwitchDetail must run before the user can toggle, because the switch handler writes
 * to the detail without a null check. getQuestionSwitchDetail returns that same object.
 */
package com.quadalia.freescan.view.questionnaire;

import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadalia.freescan.R;

public class QuestionSwitchView extends LinearLayout {

    private Context context;
    private TextView labelTitle;
    private TextView labelSwitch;
    private SwitchCompat switchValue;
    private TextView labelHint;
    private View viewHint;
    private QuestionSwitchDetail questionSwitchDetail;

    public QuestionSwitchView(Context context) {
        super(context);
        this.context = context;
        initUI();
    }

    public QuestionSwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initUI();
    }

    private void initUI() {
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_question_switch, this, true);
        setPadding(0, getResources().getDimensionPixelSize(R.dimen.questionnaire_title_margin_top), 0, 0);

        labelTitle = (TextView) findViewById(R.id.title);
        labelSwitch = (TextView) findViewById(R.id.labelSwitch);
        switchValue = (SwitchCompat) findViewById(R.id.switchValue);
        // Writes each state change into the stored detail, including changes caused by setChecked
        // in the set and update methods. viewHint is looked up just below, before any toggle can
        // reach this handler.
        switchValue.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                questionSwitchDetail.value = isChecked;
                viewHint.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });
        labelHint = (TextView) findViewById(R.id.labelHint);
        viewHint = findViewById(R.id.viewHint);
    }

    public void setQuestionSwitchDetail(QuestionSwitchDetail questionSwitchDetail) {
        this.questionSwitchDetail = questionSwitchDetail;
        this.labelTitle.setText(questionSwitchDetail.titleRes);
        this.labelSwitch.setText(questionSwitchDetail.switchDescriptionRes);
        this.labelHint.setText(questionSwitchDetail.hintRes);
        // The detail is stored first, so the handler fired by setChecked writes back the same
        // value. Visibility is still set explicitly because setChecked fires nothing when the
        // state is unchanged.
        this.switchValue.setChecked(questionSwitchDetail.value);
        viewHint.setVisibility(questionSwitchDetail.value ? View.VISIBLE : View.GONE);
    }

    /**
     * The given detail is not stored. If the switch state changes, the handler writes it into the
     * detail kept by setQuestionSwitchDetail.
     */
    public void updateQuestionSwitchDetail(QuestionSwitchDetail questionSwitchDetail) {
        this.switchValue.setChecked(questionSwitchDetail.value);
        viewHint.setVisibility(questionSwitchDetail.value ? View.VISIBLE : View.GONE);
    }

    public QuestionSwitchDetail getQuestionSwitchDetail() {
        return this.questionSwitchDetail;
    }

    public void updateQuestionSwitchLocalization() {
        // Resource ids are set again so each text is resolved with the current resources after a
        // language change; the switch state is not touched.
        this.labelTitle.setText(questionSwitchDetail.titleRes);
        this.labelSwitch.setText(questionSwitchDetail.switchDescriptionRes);
        this.labelHint.setText(questionSwitchDetail.hintRes);
    }

    public static class QuestionSwitchDetail {
        public int titleRes;
        public int switchDescriptionRes;
        public int hintRes;
        public boolean value = false;

        public QuestionSwitchDetail(int titleRes, int switchDescriptionRes, int hintRes) {
            this.titleRes = titleRes;
            this.switchDescriptionRes = switchDescriptionRes;
            this.hintRes = hintRes;
        }
    }
}
