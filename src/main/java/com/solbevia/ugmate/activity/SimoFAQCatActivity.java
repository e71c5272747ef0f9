/*
 * Lists FAQ questions, either those of one category or those matching a search keyword, depending
 * on the extras of the starting intent. onCreate binds the views, sets up the title bar and an
 * empty adapter, then starts a worker thread that queries the database. The thread stores its
 * result in a field and posts a message, and the handler passes that list to the adapter. Tapping
 * a row opens SimoFAQDetailActivity with that row's question and answer, and the left nav button
 * closes the screen.
 */
package com.solbevia.ugmate.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.solbevia.ugmate.R;
import com.solbevia.ugmate.db.Db;
import com.solbevia.ugmate.db.domain.FAQItem;
import com.solbevia.ugmate.service.SimoMateService;
import com.solbevia.ugmate.tools.Utils;

import java.util.List;

public class SimoFAQCatActivity extends Activity implements View.OnClickListener {
    @InjectView(R.id.sys_title_txt)
    TextView mTitleCenterTxt;
    @InjectView(R.id.question_list)
    ListView mQuestionListView;
    @InjectView(R.id.cat_title)
    TextView mCatTitle;
    @InjectView(R.id.title_left_txt)
    TextView mTitleLeftTxt;
    @InjectView(R.id.btn_nav_left)
    LinearLayout mTitleLeftBtn;
    @InjectView(R.id.btn_nav_right)
    LinearLayout mTitleRightBtn;
    @InjectView(R.id.seachfail_text)
    TextView mSearchFailTxt;

    /**
     * These are the message codes the worker threads send to mHandler; each code selects which
     * result field the handler reads.
     */
    private static final int UPDATE_QUESTION_ADAPTER = 0;
    private static final int UPDATE_KEYWORD_ITEMS_ADAPTER = 1;
    private FAQQuestionAdapter mQuestionAdapter;

    /**
     * The category thread writes this field and the handler reads it on UPDATE_QUESTION_ADAPTER;
     * searchItems pairs with UPDATE_KEYWORD_ITEMS_ADAPTER in the same way.
     */
    private List<FAQItem> faqQuestionItems;
    private List<FAQItem> searchItems;

    private Db mDb;

    /**
     * The handler is created with no looper argument while the activity is built, so handleMessage
     * runs on the main thread, where the adapter and views may be updated.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE_QUESTION_ADAPTER:
                    mQuestionAdapter.setQuestionList(faqQuestionItems);
                    break;

                case UPDATE_KEYWORD_ITEMS_ADAPTER: {
                    // A null or empty search result leaves the list empty and shows the failure
                    // text instead.
                    if (searchItems != null
                            && searchItems.size() > 0) {
                        mQuestionAdapter.setQuestionList(searchItems);
                    } else {
                        mSearchFailTxt.setVisibility(View.VISIBLE);
                        mSearchFailTxt.setText(R.string.faq_search_fail);
                    }
                }
                break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.simo_faq_cat_layout);
        mDb = SimoMateService.shareInstance().getDb();
        // This must come after setContentView, because the views are found in that layout, and
        // before the lines below, which use the injected fields.
        ButterKnife.inject(this);

        mTitleLeftBtn.setVisibility(View.VISIBLE);
        mTitleLeftBtn.setOnClickListener(this);
        mTitleRightBtn.setVisibility(View.GONE);
        mTitleLeftTxt.setText(R.string.commom_return);
        mTitleCenterTxt.setText(R.string.faq_title);
        mSearchFailTxt.setVisibility(View.GONE);

        mQuestionAdapter = new FAQQuestionAdapter(this);
        mQuestionListView.setAdapter(mQuestionAdapter);

        Bundle bundle = getIntent().getExtras();//利用getExtras()转化为Bundle

        if (bundle != null) {
            // A true search flag takes the keyword path and ignores any category extra; with no
            // extras at all, no query runs and the category title is not set.
            boolean isComeFromSearch = bundle.getBoolean("is_faq_keywork_searching", false);
            if (isComeFromSearch){
                String catName = bundle.getString("keywords");
                mCatTitle.setText(catName);
                initKeywordData(catName);
            }else {
                String catName = bundle.getString("cat");
                if (catName != null) {
                    mCatTitle.setText(catName);
                    initQuestionData(catName);
                } else {
                    // Without a category name no query is run, so the list stays empty under the
                    // null-notes text.
                    mCatTitle.setText(getString(R.string.faq_null_notes));
                }
            }
        }
    }

    /**
     * Runs the keyword search off the main thread in the device's current language, then signals
     * the handler once searchItems is set.
     */
    private void initKeywordData(final String keyword) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                searchItems = mDb.findFaqItemsByKeyword(keyword, Utils.getLocalLanguageID());
                mHandler.sendEmptyMessage(UPDATE_KEYWORD_ITEMS_ADAPTER);
            }
        }).start();
    }

    /**
     * Follows the same pattern as initKeywordData, but queries by category name and fills
     * faqQuestionItems.
     */
    private void initQuestionData(final String cat_name) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                faqQuestionItems = mDb.getFaqItemsByCategoryName(cat_name, Utils.getLocalLanguageID());
                mHandler.sendEmptyMessage(UPDATE_QUESTION_ADAPTER);
            }
        }).start();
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
                // Called after finish, so the closing transition uses no enter animation and the
                // push_right_out exit animation.
                overridePendingTransition(0, R.anim.push_right_out);
                break;
            default:
                break;
        }
    }

    /**
     * Until setQuestionList is called, getCount returns 0, so no rows are requested.
     */
    class FAQQuestionAdapter extends BaseAdapter {

        private static final String TAG = "FAQQuestionAdapter";
        private LayoutInflater mInflater;
        private Context mContext;
        private List<FAQItem> faqItemList;

        public FAQQuestionAdapter(Context context) {
            mContext = context;
            mInflater = LayoutInflater.from(context);
        }

        /**
         * Stores the given list reference itself and redraws the rows.
         */
        public void setQuestionList(List<FAQItem> list) {
            faqItemList = list;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return (faqItemList == null ? 0 : faqItemList.size());
        }

        @Override
        public Object getItem(int position) {
            return faqItemList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are just positions, so they change whenever a new list is set.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row and its cached holder when one is given, so the inflate and
            // findById calls run only for new rows.
            QuestionHolder holder = null;

            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.simo_faq_question_item, null);
                holder = new QuestionHolder();

                holder.questionText = ButterKnife.findById(convertView, R.id.question_text);
                holder.questionIndex = ButterKnife.findById(convertView, R.id.question_index);

                convertView.setTag(holder);

            } else {
                holder = (QuestionHolder) convertView.getTag();
            }

            final FAQItem item = faqItemList.get(position);

            if (item != null) {

                // Rows are numbered from 1: position 0 shows "1." and position 4 shows "5.".
                String index = String.valueOf(position + 1) + ".";
                String question = item.getQuestion();

                holder.questionIndex.setText(index);
                holder.questionText.setText(question);

                // A fresh listener is set on every bind, so a recycled row opens the item it now
                // shows, not the one it was first built for.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Bundle data = new Bundle();
                        data.putString("question", item.getQuestion());
                        data.putString("answer", item.getAnswer());

                        Intent cat_intent = new Intent(SimoFAQCatActivity.this, SimoFAQDetailActivity.class);
                        cat_intent.putExtras(data);
                        startActivity(cat_intent);
                    }
                });
            }

            return convertView;
        }
    }

    /**
     * Caches a row's two TextViews in the row's tag so that rebinding skips the lookups.
     */
    class QuestionHolder {
        TextView questionText;
        TextView questionIndex;
    }
}
