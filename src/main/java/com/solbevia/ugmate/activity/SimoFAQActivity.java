/*
 * Shows FAQ categories for the device's language in a grid, and starts SimoFAQCatActivity for
 * either a tapped category or a keyword search. initFaqData reads the category names on a worker
 * thread into the shared catNames field, then posts UPDATE_CAT_ADAPTER to the handler, which hands
 * the list to the adapter on the main thread. When the list comes back empty, the handler clears
 * the FAQ-initialised preference and starts a CheckFAQUpdateManager check with this activity as
 * listener. onFAQLoadFinish then reads the database again.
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
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.solbevia.ugmate.R;
import com.solbevia.ugmate.common.LogHelper;
import com.solbevia.ugmate.db.Db;
import com.solbevia.ugmate.db.domain.FAQItem;
import com.solbevia.ugmate.service.SimoMateService;
import com.solbevia.ugmate.tools.PreferenceManagerUtil;
import com.solbevia.ugmate.tools.Utils;
import com.solbevia.ugmate.upgrade.CheckFAQUpdateManager;

import java.util.List;

/*
 * 功能说明：FAQ界面的顶级界面
 */
public class SimoFAQActivity extends Activity implements View.OnClickListener, CheckFAQUpdateManager.OnFAQLoadFinish {

	protected static final String TAG = "SimoFAQActivity";
	private static final int UPDATE_CAT_ADAPTER = 0;
	private FAQCategoryAdapter mFAQCatAdapter;
	@InjectView(R.id.cat_grid_view)
	GridView mCatGrid;
	@InjectView(R.id.search_edit)
	EditText mSearchEdit;
	@InjectView(R.id.search_image)
	ImageView mSearchImage;
	
	@InjectView(R.id.btn_nav_left)
	LinearLayout mTitleLeftBtn;
	@InjectView(R.id.title_left_txt)
	TextView mTitleLeftTxt;
	@InjectView(R.id.btn_nav_right)
	LinearLayout mTitleRightBtn;
	@InjectView(R.id.sys_title_txt)
	TextView mTitleCenterTxt;

	private Db mDb;
	/**
	 * Written by the worker thread and read by the handler; the message is sent only after the
	 * assignment, so the handler sees the new list.
	 */
	private List<String> catNames;
	/**
	 * Created while the activity is constructed, so its messages are handled on the main thread,
	 * where adapter updates are allowed.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE_CAT_ADAPTER:
				mFAQCatAdapter.setCatList(catNames);
				// An empty list triggers a fresh FAQ check. The saved init flag is set false
				// first, then the check starts with this activity as both context and finish
				// listener.
				if(catNames.size()==0){
				  PreferenceManagerUtil.saveHasFAQInit(false);
				  CheckFAQUpdateManager mCheckFaqManager=CheckFAQUpdateManager.getInstance();
				  mCheckFaqManager.setOnFAQLoadFinishListener(SimoFAQActivity.this);
				  mCheckFaqManager.setContext(SimoFAQActivity.this);
				  mCheckFaqManager.startCheckFAQUpdate();
				}
				break;
			default:
				
				break;
			}
		}
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.simo_faq_layout);
		// The database comes from the shared SimoMateService instance and is later queried off the
		// main thread.
		mDb = SimoMateService.shareInstance().getDb();
		ButterKnife.inject(this);
		mTitleLeftBtn.setVisibility(View.VISIBLE);
		mTitleLeftBtn.setOnClickListener(this);

		mTitleRightBtn.setVisibility(View.GONE);

		mTitleLeftTxt.setText(R.string.commom_return);
		mTitleCenterTxt.setText(R.string.faq_title);
		mSearchImage.setOnClickListener(this);
		
		mFAQCatAdapter = new FAQCategoryAdapter(SimoFAQActivity.this);
        mCatGrid.setAdapter(mFAQCatAdapter);
        // The adapter is attached empty before loading, so getCount returns 0 until setCatList
        // delivers the names.
        initFaqData();
	}

	private void initFaqData(){
		new Thread(new Runnable() {
			public void run() {

				int langId = Utils.getLocalLanguageID();
				catNames = mDb.getFaqCategoryNamesByLangID(langId);
				LogHelper.d(TAG, "类别名字列表：" + String.valueOf(catNames));
				
				mHandler.sendEmptyMessage(UPDATE_CAT_ADAPTER);
			}
		}).start();
			
		
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_nav_left:
			finish();
			overridePendingTransition(0, R.anim.push_right_out);
			break;
		case R.id.search_image:
			String search_key=mSearchEdit.getText().toString();
			startSearchQuestion(search_key);
			break;

		default:
			break;
		}
	}

	private void startSearchQuestion(String search_key) {
		// A null, empty or whitespace-only key opens nothing; for example, "  " trims to "" and
		// returns here.
		if(search_key==null|| "".equals(search_key.trim())){
			return;
		}
		Bundle data=new Bundle();
		data.putString("keywords", search_key);
		data.putBoolean("is_faq_keywork_searching", true);//判断是分类中搜索问题，还是整体环境下搜索问题
		Intent cat_intent=new Intent(SimoFAQActivity.this,SimoFAQCatActivity.class);
		cat_intent.putExtras(data);
		startActivity(cat_intent);
	}
	
	class FAQCategoryAdapter extends BaseAdapter {
		private static final String TAG = "FAQCategoryAdapter";
		private LayoutInflater mInflater;
		private List<String> catList;
		public FAQCategoryAdapter(Context mContext) {
			this.mInflater = LayoutInflater.from(mContext);
		}
		public void setCatList(List<String> catList) {
			this.catList = catList;
			notifyDataSetChanged();
		}
		@Override
		public int getCount() {
			// A null list counts as empty, which covers the time before the first load finishes.
			return catList == null ? 0 : catList.size();
		}

		@Override
		public Object getItem(int position) {
			return catList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final CategoryHolder holder;
			// Recycled rows reuse the holder stored in their tag, so the item layout is inflated
			// only for new rows.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.simo_faq_cat_item, null);
				holder = new CategoryHolder();
				holder.textView = ButterKnife.findById(convertView, R.id.cat_text);
				convertView.setTag(holder);
			} else {
				holder = (CategoryHolder) convertView.getTag();
			}

			String cat_text = catList.get(position);
			holder.textView.setText(cat_text);
			// The listener is replaced on every bind and reads the category from the holder's text
			// at click time, so a recycled row opens the category it currently shows.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					LogHelper.e(TAG, "position = " + holder.textView.getText());

					Bundle data = new Bundle();
					data.putString("cat", holder.textView.getText().toString());
					
					Intent cat_intent = new Intent(SimoFAQActivity.this, SimoFAQCatActivity.class);
					cat_intent.putExtras(data);
					startActivity(cat_intent);
				}
			});

			return convertView;
		}

	}

	class CategoryHolder {
		TextView textView;
	}
	
	/**
	 * Called by CheckFAQUpdateManager when its load ends; the item list is ignored and the
	 * categories are re-read from the database.
	 */
	@Override
	public void onFAQLoadFinish(List<FAQItem> mFAQItemList) {
		initFaqData();
	}
}
