/*
 * Runs one numeric questionnaire item whose value is typed in mg/dL or mmol/L, shown only while a
 * "value known" switch is on. The view keeps a reference to a caller-owned QuestionInputDetail and
 * writes value, unit and description resource back into that same object. Text is corrected on
 * every change. It is clamped to the unit's limits and stored when the field loses focus or
 * getQuestionInputDetail is called, and after that the listener's onUpdateCompare runs.
 * initQuestionInputDetail and setOnItemStatusChangeListener must both come before any toggle,
 * focus change or read, because those paths use both without null checks.
 */
package com.quadalia.freescan.view.questionnaire;

import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quadalia.freescan.R;

public class QuestionInputView extends LinearLayout {
    private Context context;
    /**
     * Set by initQuestionInputDetail and never replaced afterwards; every handler below reads and
     * changes this object rather than a copy.
     */
    private QuestionInputDetail questionInputDetail;
    private TextView labelTitle;
    private TextView labelChooseUnit;
    private TextView labelInputValue;
    private TextView labelUnit;
    private QuestionnaireEditView labelValue;
    private TextView labelDescription;
    private View btnChooseUnit;
    private View btnInputValue;
    private View groupValue;
    private SwitchCompat switchKnowValue;
    /**
     * Hard limits the value is clamped to: whole numbers 1 to 999 for mg/dL and 0.01 to 25.00 for
     * mmol/L. They differ from the warning ranges in checkErrRange, which only show a message and
     * never change the value.
     */
    private static final int MAX_MGDL = 999;
    private static final float MAX_MMOL = (float) 25.00;
    private static final int MIN_MGDL = 1;
    private static final float MIN_MMOL = (float) 0.01;

    /**
     * Only the unit button checks this for null; enableKnowValue, the focus-loss handler and
     * getQuestionInputDetail call it directly, so it must be set before any of them runs.
     */
    private OnItemStatusChangeListener onItemStatusChangeListener;



    public QuestionInputView(Context context) {
        super(context);
        this.context = context;
        initUI();
    }

    public QuestionInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initUI();
    }

    private void initUI() {
        setOrientation(VERTICAL);
        // Attaching to this makes the inflated children children of this LinearLayout, which is
        // what lets the findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.view_question_input, this, true);
        setPadding(0, getResources().getDimensionPixelSize(R.dimen.questionnaire_title_margin_top), 0, 0);

        labelTitle = (TextView) findViewById(R.id.title);
        labelChooseUnit = (TextView) findViewById(R.id.labelChooseUnit);
        labelInputValue = (TextView) findViewById(R.id.labelInputValue);
        labelUnit = (TextView) findViewById(R.id.labelUnit);
        labelValue = (QuestionnaireEditView) findViewById(R.id.labelValue);
        labelDescription = (TextView) findViewById(R.id.labelDescript);
        switchKnowValue = (SwitchCompat) findViewById(R.id.switchKnowValue);
        btnChooseUnit = findViewById(R.id.btnChooseUnit);
        btnInputValue = findViewById(R.id.btnInputValue);
        groupValue = findViewById(R.id.group_value);

        // Fires for every state change, including those caused by setChecked in the init and
        // update methods, so any of those calls can run enableKnowValue and with it
        // onUpdateCompare.
        switchKnowValue.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                enableKnowValue(isChecked);
            }
        });

        // No unit is changed here; updateQuestionInputDetailUnit is the method that applies a new
        // one.
        btnChooseUnit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemStatusChangeListener != null) {
                    onItemStatusChangeListener.onChooseUnitClicked();
                }
            }
        });

        labelValue.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            // Rejects leading zeros and keeps at most two decimals depending on the unit
            @Override
            public void afterTextChanged(Editable editable) {
                // Each setText below re-enters this watcher with the corrected text, so a fix is
                // checked again; for example "05" in mg/dL becomes "" and the rerun stops at the
                // empty check.
                String value=editable.toString();
                if(value!=null&&!value.isEmpty())
                {
                    if(QuestionnaireUtils.isMgDl(questionInputDetail.unitMgDL))
                    {// mg/dl
                        // mg/dL takes whole numbers only: every '.' is stripped, so "12." becomes
                        // "12", and the leading-zero test then runs on the stripped text.
                        if(value.contains("."))
                        {
                            value=value.replace( ".","");
                            labelValue.setText(value);
                        }
                        if(value.startsWith("0"))
                            labelValue.setText("");
                    }
                    else {
                        // For mmol/L only '.' counts as a decimal point here. With more than two
                        // digits after the first dot, the last character is dropped, so "1.234"
                        // becomes "1.23". Text starting with a dot, such as ".5", is cleared.
                        if(value.contains("."))
                        {
                            int index=value.indexOf(".");
                            if(value.length()-(index+1)>2)
                            {
                                value=value.substring(0,value.length()-1);
                                labelValue.setText(value);
                            }
                            else{
                                if(value.startsWith("."))
                                    labelValue.setText("");
                            }
                        }
                        else

                        {
                            // With no dot, a leading zero clears the field only when there is more
                            // than one character and no comma: "05" is cleared, while "0" and
                            // "0,5" are kept.
                            if(value.length()>1&&value.startsWith("0")&&!value.contains(","))
                                labelValue.setText("");
                        }

                    }
                }
            }

        });

        labelValue.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v,boolean hasFocus)
            {
                // Runs only when focus leaves the field, which also happens through clearFocus
                // from the Done key or from removeFocus.
                if(!hasFocus)
                {
                    if(QuestionnaireUtils.isMgDl(questionInputDetail.unitMgDL) )
                    {
                        if(labelValue.getText()!=null && !labelValue.getText().toString().isEmpty())
                        {
                        // The text is parsed as an int, held as a float and clamped; the
                        // three-character filter and the watcher's leading-zero rule already keep
                        // typed text within 1 to 999.
                        float value=Integer.parseInt(labelValue.getText().toString());
                            if(value>MAX_MGDL)
                            {
                                questionInputDetail.value=MAX_MGDL;
                                labelValue.setText(String.valueOf(MAX_MGDL));
                            }
                            else if (value<MIN_MGDL)
                            {
                                questionInputDetail.value=MIN_MGDL;
                                labelValue.setText(String.valueOf(MIN_MGDL));
                            }
                            else
                               questionInputDetail.value=value;

                            // onUpdateCompare runs before checkErrRange, so a compareValue the
                            // listener sets on this detail is already in place for the check.
                            onItemStatusChangeListener.onUpdateCompare();

                            checkErrRange(questionInputDetail.value);
                        }
                    }
                    else {
                        if(labelValue.getText()!=null && !labelValue.getText().toString().isEmpty())
                        {
                        // Commas become dots before parsing because String.format uses the default
                        // locale and may write the text back with a comma. Each accepted value is
                        // rewritten with two decimals: "5.5" becomes "5.50", "30" becomes "25.00"
                        // and "0.00" becomes "0.01".
                        float value=Float.parseFloat(labelValue.getText().toString().replace(',','.'));
                        if(value>MAX_MMOL)
                        {
                            questionInputDetail.value=MAX_MMOL;
                            labelValue.setText(String.format("%.2f", MAX_MMOL));
                        }
                        else if (value<MIN_MMOL)
                        {
                            questionInputDetail.value=MIN_MMOL;
                            labelValue.setText(String.format("%.2f", MIN_MMOL));
                        }
                        else
                        {
                            questionInputDetail.value=value;
                            labelValue.setText(String.format("%.2f", value));
                        }
                        onItemStatusChangeListener.onUpdateCompare();
                        checkErrRange(questionInputDetail.value);
                        }
                    }


                }
            }
        });

        labelValue.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done hides the keyboard and clears focus, which starts the focus-loss validation
                // above; returning false leaves the editor's own handling in place.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager imm = (InputMethodManager) QuestionInputView.this.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    v.clearFocus();

                }

                return false;
            }
        });
    }



    /**
     * Only warns with a short toast and never changes the value. The range depends on unit and
     * isTCL: mg/dL uses 50 to 500 with isTCL and 10 to 150 without it, and mmol/L uses 1.29 to
     * 12.93 or 0.25 to 3.88. For example, 160 mg/dL without isTCL is above 150 and warns.
     */
    private void checkErrRange(float errValue){

        float errMIN = 0;
        float errMAX = 0;

        if(QuestionnaireUtils.isMgDl(questionInputDetail.unitMgDL))
        {// mg/dl
            errMIN = questionInputDetail.isTCL ? 50:10;
            errMAX = questionInputDetail.isTCL ? 500:150;

        }else {
            errMIN = questionInputDetail.isTCL ? (float)1.29:(float)0.25;
            errMAX = questionInputDetail.isTCL ? (float)12.93:(float)3.88;
        }

        if(errValue > errMAX || errValue < errMIN) {
            Toast.makeText(getContext(), R.string.alert_fill_err_range, Toast.LENGTH_SHORT).show();
        }else if( questionInputDetail.compareValue > 0) {

            if(questionInputDetail.isTCL  && errValue < questionInputDetail.compareValue) {
                Toast.makeText(getContext(), R.string.alert_fill_err_range, Toast.LENGTH_SHORT).show();
            }else if(!questionInputDetail.isTCL && errValue > questionInputDetail.compareValue) {
                Toast.makeText(getContext(), R.string.alert_fill_err_range, Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void setOnItemStatusChangeListener(OnItemStatusChangeListener onItemStatusChangeListener) {
        this.onItemStatusChangeListener = onItemStatusChangeListener;
    }

    /**
     * Stores the detail and renders from it. A value of 0 means not known, so the switch goes off
     * and the input group is hidden. Any other value is shown truncated to an int for mg/dL (120.7
     * shows "120") or with two decimals for mmol/L. setChecked here can fire the switch listener
     * and so onUpdateCompare, so the listener must already be set.
     */
    public void initQuestionInputDetail(QuestionInputDetail questionInputDetail) {
        this.questionInputDetail = questionInputDetail;
        this.labelTitle.setText(questionInputDetail.titleRes);
        // descriptionRes is chosen by unit and written into the detail so
        // updateQuestionInputLocalization can apply it again.
        questionInputDetail.descriptionRes = QuestionnaireUtils.isMgDl(
                questionInputDetail.unitMgDL) ? questionInputDetail.hintMgDlRes : questionInputDetail.hintMmoLRes;
        this.labelDescription.setText(questionInputDetail.descriptionRes);
        if (questionInputDetail.value == 0) {
            this.switchKnowValue.setChecked(false);
            this.labelInputValue.setEnabled(false);
            this.labelChooseUnit.setEnabled(false);
            this.btnInputValue.setEnabled(false);
            this.labelValue.setEnabled(false);
            this.labelUnit.setText("");
            this.labelValue.setText("");
            this.groupValue.setVisibility(View.GONE);
        } else {
            this.switchKnowValue.setChecked(true);
            this.labelInputValue.setEnabled(true);
            this.labelChooseUnit.setEnabled(true);
            this.btnInputValue.setEnabled(true);
            this.labelValue.setEnabled(true);
            if (QuestionnaireUtils.isMgDl(questionInputDetail.unitMgDL)) {
                this.labelUnit.setText(R.string.unit_mg_dl);
                this.labelValue.setText(String.valueOf((int) questionInputDetail.value));
            } else {
                this.labelUnit.setText(R.string.unit_mmo_l);
                this.labelValue.setText(String.format("%.2f", questionInputDetail.value));
            }
            // The length filter is set only on this branch; with a value of 0 the field keeps its
            // previous filter until enableKnowValue(true) sets one.
            updateEditLengthFilter();
            this.groupValue.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Caps typed length at 3 characters for mg/dL, enough for 999, and 5 for mmol/L, enough for
     * "25.00"; setFilters replaces any earlier filter.
     */
    private void updateEditLengthFilter()
    {
        if(QuestionnaireUtils.isMgDl(questionInputDetail.unitMgDL))
            labelValue.setFilters(new InputFilter[] { new InputFilter.LengthFilter(3) });
        else  labelValue.setFilters(new InputFilter[] { new InputFilter.LengthFilter(5) });
    }

    /**
     * Renders from the given detail but does not store it. The handlers, enableKnowValue and
     * getQuestionInputDetail keep using the detail passed to initQuestionInputDetail, while
     * descriptionRes is written into the given object.
     */
    public void updateQuestionInputDetail(QuestionInputDetail questionInputDetail) {
        if (questionInputDetail.value == 0) {
            this.switchKnowValue.setChecked(false);
            this.labelInputValue.setEnabled(false);
            this.labelChooseUnit.setEnabled(false);
            this.btnInputValue.setEnabled(false);
            this.labelValue.setEnabled(false);
            this.labelUnit.setText("");
            this.labelValue.setText("");
            this.groupValue.setVisibility(View.GONE);
        } else {
            this.switchKnowValue.setChecked(true);
            this.labelInputValue.setEnabled(true);
            this.labelChooseUnit.setEnabled(true);
            this.btnInputValue.setEnabled(true);
            this.labelValue.setEnabled(true);
            if (QuestionnaireUtils.isMgDl(questionInputDetail.unitMgDL)) {
                this.labelUnit.setText(R.string.unit_mg_dl);
                this.labelValue.setText(questionInputDetail.value==0?"":String.valueOf((int) questionInputDetail.value));
            } else {
                this.labelUnit.setText(R.string.unit_mmo_l);
                this.labelValue.setText(questionInputDetail.value==0?"": String.format("%.2f", questionInputDetail.value));


            }
            updateEditLengthFilter();
            this.groupValue.setVisibility(View.VISIBLE);
        }
        questionInputDetail.descriptionRes = QuestionnaireUtils.isMgDl(
                questionInputDetail.unitMgDL) ? questionInputDetail.hintMgDlRes : questionInputDetail.hintMmoLRes;
        this.labelDescription.setText(questionInputDetail.descriptionRes);
    }

    public void updateQuestionInputDetailUnit(String unit) {
        // Acts only when the new unit falls on the other side of isMgDl. A different string in the
        // same category is ignored and unitMgDL keeps its old text. On a change the unit label,
        // length filter and description follow the new unit, while the switch state is left
        // unchanged and onUpdateCompare is not called.
        if (QuestionnaireUtils.isMgDl(unit) != QuestionnaireUtils.isMgDl(questionInputDetail.unitMgDL)) {
            questionInputDetail.value = 0;// a unit change resets the value
            questionInputDetail.unitMgDL = unit;
            this.labelValue.setText("");
            this.labelUnit.setText(QuestionnaireUtils.isMgDl(questionInputDetail.unitMgDL) ? R.string.unit_mg_dl : R.string.unit_mmo_l);
            updateEditLengthFilter();
            questionInputDetail.descriptionRes = QuestionnaireUtils.isMgDl(
                    questionInputDetail.unitMgDL) ? questionInputDetail.hintMgDlRes : questionInputDetail.hintMmoLRes;
            this.labelDescription.setText(questionInputDetail.descriptionRes);
        }
    }

    /**
     * Turning on shows the stored value in the current unit, or empty text when it is 0. Turning
     * off sets the value to 0 and clears the text, so the value is discarded, not just hidden.
     * Both paths refresh the description and call onUpdateCompare. When called from outside while
     * the switch is in the other state, setChecked fires the listener, which re-enters this
     * method, so the body and onUpdateCompare run twice.
     */
    public void enableKnowValue(boolean enable) {
        if (enable) {
            this.switchKnowValue.setChecked(true);
            this.labelInputValue.setEnabled(true);
            this.labelChooseUnit.setEnabled(true);
            this.btnInputValue.setEnabled(true);
            this.labelValue.setEnabled(true);

            if (QuestionnaireUtils.isMgDl(questionInputDetail.unitMgDL)) {
                this.labelUnit.setText(R.string.unit_mg_dl);
                this.labelValue.setText(questionInputDetail.value==0?"":String.valueOf((int) questionInputDetail.value));
            } else {
                this.labelUnit.setText(R.string.unit_mmo_l);
                this.labelValue.setText(questionInputDetail.value==0?"": String.format("%.2f", questionInputDetail.value));

            }
            updateEditLengthFilter();
            this.groupValue.setVisibility(View.VISIBLE);
        } else{
            questionInputDetail.value=0;
            this.labelValue.setText("");
            this.switchKnowValue.setChecked(false);
            this.labelInputValue.setEnabled(false);
            this.labelChooseUnit.setEnabled(false);
            this.labelValue.setEnabled(false);
            this.btnInputValue.setEnabled(false);
            this.groupValue.setVisibility(View.GONE);
        }  
        questionInputDetail.descriptionRes = QuestionnaireUtils.isMgDl(       
                questionInputDetail.unitMgDL) ? questionInputDetail.hintMgDlRes : questionInputDetail.hintMmoLRes;
        this.labelDescription.setText(questionInputDetail.descriptionRes);
        this.onItemStatusChangeListener.onUpdateCompare();
    }

    /**
     * If the field had focus, clearing it runs the focus-loss handler, so the value is clamped,
     * stored and range-checked.
     */
    public void removeFocus()
    {
        labelValue.clearFocus();
    }

    public boolean isKnowValueChecked() {
        return this.switchKnowValue.isChecked();
    }


    /**
     * Clamps and rewrites the text the same way as the focus-loss handler, but shows no range
     * warning, then calls onUpdateCompare. Returns the stored object itself, not a copy.
     */
    public QuestionInputDetail getQuestionInputDetail() {
        if(QuestionnaireUtils.isMgDl(questionInputDetail.unitMgDL) )
        {
            if(labelValue.getText()!=null && !labelValue.getText().toString().isEmpty())
            {
                float value=Integer.parseInt(labelValue.getText().toString());
                if(value>MAX_MGDL)
                {
                    questionInputDetail.value=MAX_MGDL;
                    labelValue.setText(String.valueOf(MAX_MGDL));
                }
                else if (value<MIN_MGDL)
                {
                    questionInputDetail.value=MIN_MGDL;
                    labelValue.setText(String.valueOf(MIN_MGDL));
                }
                else
                    questionInputDetail.value=value;
            }
        }
        else {
            if(labelValue.getText()!=null && !labelValue.getText().toString().isEmpty())
            {
                float value=Float.parseFloat(labelValue.getText().toString().replace(',','.'));
                if(value>MAX_MMOL)
                {
                    questionInputDetail.value=MAX_MMOL;
                    labelValue.setText(String.format("%.2f", MAX_MMOL));
                }
                else if (value<MIN_MMOL)
                {
                    questionInputDetail.value=MIN_MMOL;
                    labelValue.setText(String.format("%.2f", MIN_MMOL));
                }
                else
                {
                    questionInputDetail.value=value;
                    labelValue.setText(String.format("%.2f",  questionInputDetail.value));
                }
            }
        }
        onItemStatusChangeListener.onUpdateCompare();
        // The final value is parsed again from the text left after clamping and formatting, so
        // mmol "0.00" is stored as 0.01. Empty text, as when the switch is off, gives 0, the same
        // value that marks the answer as not known.
        String value=labelValue.getText().toString();
        if(!(value==null||value.equals("")))
        {
            if(QuestionnaireUtils.isMgDl(questionInputDetail.unitMgDL))
                questionInputDetail.value= Integer.valueOf(value);
            else questionInputDetail.value=Float.parseFloat(value.replace(',','.'));
        }
        else
        {
            questionInputDetail.value=0;
        }
        return questionInputDetail;
    }

    /**
     * Resource ids are applied again so every label is resolved with the current resources after a
     * language change. labelKnowValue is not kept in a field, so it is looked up here.
     */
    public void updateQuestionInputLocalization() {
        this.labelTitle.setText(questionInputDetail.titleRes);
        this.labelDescription.setText(questionInputDetail.descriptionRes);
        this.labelUnit.setText(QuestionnaireUtils.isMgDl(questionInputDetail.unitMgDL) ?
                R.string.unit_mg_dl : R.string.unit_mmo_l);

        TextView labelKnowValue = (TextView) this.findViewById(R.id.labelKnowValue);
        labelKnowValue.setText(R.string.question_know_value);
        this.labelChooseUnit.setText(R.string.unit);
        this.labelInputValue.setText(R.string.question_input_value);
    }

    /**
     * Question data shared by caller and view. The view fills descriptionRes from hintMgDlRes or
     * hintMmoLRes according to unitMgDL, and it overwrites value and unitMgDL as the user edits.
     */
    public static class QuestionInputDetail {
        public int titleRes;
        public int hintMgDlRes;
        public int hintMmoLRes;
        public int descriptionRes;
        /**
         * 0 means no known value: rendering turns the switch off for it, and it is written back
         * whenever the switch is turned off or the text is empty.
         */
        public float value = 0;

        /**
         * Read only by checkErrRange, and only when positive.
         */
        public float compareValue;
        /**
         * Only ever tested through QuestionnaireUtils.isMgDl, which decides between the two units
         * everywhere in the view.
         */
        public String unitMgDL = null;
        public boolean isTCL = true;

        public QuestionInputDetail(int titleRes, int hintMgDlRes, int hintMmoLRes,boolean isTCL) {
            this.titleRes = titleRes;
            this.hintMgDlRes = hintMgDlRes;
            this.hintMmoLRes = hintMmoLRes;
            this.isTCL = isTCL;
        }
    }

    /**
     * onChooseUnitClicked fires on a tap of the unit button, with a null check. onUpdateCompare
     * fires after each stored value or switch change and has no null check.
     */
    public interface OnItemStatusChangeListener {
        public void onChooseUnitClicked();
        public void onUpdateCompare();
    }
}
