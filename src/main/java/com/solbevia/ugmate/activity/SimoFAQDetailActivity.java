/*
 * Shows one FAQ question and its answer, both taken from the intent extras, under a title bar
 * whose left button closes the screen. The answer is drawn as a labelled, two-colour line built
 * from spans.
 */
package com.solbevia.ugmate.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.solbevia.ugmate.R;

public class SimoFAQDetailActivity extends Activity implements View.OnClickListener {

    private TextView mTitleLeftTxt;
    private View mTitleLeftBtn;
    private TextView mTitleCenterTxt;
    private View mTitleRightBtn;
    private TextView mQuestionTxt;
    private TextView mQuestionTip;
    private TextView mAnswerTxt;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.simo_faq_question_detail);

        mTitleLeftBtn = findViewById(R.id.btn_nav_left);
        mTitleLeftBtn.setVisibility(View.VISIBLE);
        mTitleLeftBtn.setOnClickListener(this);
        mTitleRightBtn = findViewById(R.id.btn_nav_right);
        mTitleRightBtn.setVisibility(View.GONE);
        mTitleLeftTxt = (TextView) findViewById(R.id.title_left_txt);
        mTitleLeftTxt.setText(R.string.commom_return);
        mTitleCenterTxt = (TextView) findViewById(R.id.sys_title_txt);
        mTitleCenterTxt.setText(R.string.faq_title);

        mQuestionTxt = (TextView) findViewById(R.id.question);
        mQuestionTip = (TextView) findViewById(R.id.question_tip);

        mAnswerTxt = (TextView) findViewById(R.id.answer);

        Bundle bundle = getIntent().getExtras();//利用getExtras()转化为Bundle

        if (bundle != null) {

            String question = bundle.getString("question");
            String answer = bundle.getString("answer");

            // When no question is passed, the question view shows the null-notes string and the
            // answer view keeps its layout text.
            if (question != null) {
                mQuestionTip.setText(getString(R.string.faq_question_tip));
                mQuestionTxt.setText(question);

                SpannableStringBuilder spanBuilder = new SpannableStringBuilder();
                // The appended space separates the tip from the answer; for a tip of 2 characters,
                // the black span covers indices 0 to 3.
                String answerTip = getString(R.string.faq_answer_tip) + " ";

                ForegroundColorSpan blackColor = new ForegroundColorSpan(getResources().getColor(R.color.black));
                SpannableString indexSpan = new SpannableString(answerTip);

                // EXCLUSIVE_EXCLUSIVE keeps each colour from spreading to text inserted later at
                // the span's edges.
                indexSpan.setSpan(blackColor, 0, answerTip.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                ForegroundColorSpan answerColor = new ForegroundColorSpan(getResources().getColor(R.color.cat_content_color));
                SpannableString questionSpan = new SpannableString(answer);

                questionSpan.setSpan(answerColor, 0, answer.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                // Appending the two spannables keeps each span, so the result reads tip then
                // answer, with the tip in black and the answer in cat_content_color.
                spanBuilder.append(indexSpan).append(questionSpan);

                mAnswerTxt.setText(spanBuilder);

            } else {
                mQuestionTxt.setText(R.string.faq_null_notes);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_nav_left:
                finish();
                // This screen uses no enter animation and leaves with push_right_out.
                overridePendingTransition(0, R.anim.push_right_out);
                break;
            default:
                break;
        }
    }
}
