/*
 * Shows a questionnaire item whose value is chosen outside this view. A tap only reports
 * onChooseValueClicked, and the stored int is shown as the text
 * QuestionnaireUtils.getEthnicityStringByOrdinal returns for it. updateQuestionValueDetail shows a
 * new value, and getQuestionValueDetail returns the object given to setQuestionValueDetail.
 */
package com.quadalia.freescan.view.questionnaire;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadalia.freescan.R;

public class QuestionValueView extends LinearLayout {

    private Context context;
    private QuestionValueDetail questionValueDetail;
    private TextView labelTitle;
    private TextView labelValue;
    private TextView labelDescription;
    private View btnValue;
    private OnItemClickListener onItemClickListener;

    public QuestionValueView(Context context) {
        super(context);
        this.context = context;
        initUI();
    }

    public QuestionValueView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initUI();
    }

    private void initUI() {
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_question_value, this, true);
        setPadding(0, getResources().getDimensionPixelSize(R.dimen.questionnaire_title_margin_top), 0, 0);

        labelTitle = (TextView) findViewById(R.id.title);
        labelValue = (TextView) findViewById(R.id.labelValue);
        labelDescription = (TextView) findViewById(R.id.labelDescript);
        btnValue = findViewById(R.id.btnValue);

        btnValue.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The null check means a tap before a listener is set does nothing.
                if (onItemClickListener != null) {
                    onItemClickListener.onChooseValueClicked();
                }
            }
        });
    }

    public void setQuestionValueDetail(QuestionValueDetail questionValueDetail) {
        this.questionValueDetail = questionValueDetail;
        this.labelTitle.setText(context.getString(questionValueDetail.titleRes));
        this.labelDescription.setText(context.getString(questionValueDetail.descriptionRes));
        this.labelValue.setText(QuestionnaireUtils.getEthnicityStringByOrdinal(context, questionValueDetail.value));
    }

    /**
     * Shows the given detail's value without storing it, so getQuestionValueDetail and the
     * localization update keep using the object passed to setQuestionValueDetail.
     */
    public void updateQuestionValueDetail(QuestionValueDetail questionValueDetail) {
        this.labelValue.setText(QuestionnaireUtils.getEthnicityStringByOrdinal(context, questionValueDetail.value));
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public QuestionValueDetail getQuestionValueDetail() {
        return questionValueDetail;
    }

    /**
     * Title and description are resolved again from their resource ids, and the value text is
     * rebuilt through the context, so all three follow a language change.
     */
    public void updateQuestionValueLocalization() {
        this.labelTitle.setText(questionValueDetail.titleRes);
        this.labelDescription.setText(questionValueDetail.descriptionRes);
        this.labelValue.setText(QuestionnaireUtils.getEthnicityStringByOrdinal(context, questionValueDetail.value));
    }

    public static class QuestionValueDetail {
        public int titleRes;
        public int descriptionRes;
        /**
         * The int passed to getEthnicityStringByOrdinal for display; the constructor leaves it at
         * 0.
         */
        public int value;

        public QuestionValueDetail(int titleRes, int descriptionRes) {
            this.titleRes = titleRes;
            this.descriptionRes = descriptionRes;
        }
    }

    public interface OnItemClickListener {
        public void onChooseValueClicked();
    }
}
