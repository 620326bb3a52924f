/*
 * Shows one help entry passed in the launching Intent as a serializable HelpBean under the key
 * bean. The question becomes the title, and the answer is shown either as text or, when it names a
 * .png, as the drawable of that name. onCreate relies on initUI having bound the views by the time
 * super.onCreate returns. Back and the left button both finish with the push-up animation.
 */
package com.misarex.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.misarex.bean.HelpBean;
import com.misarex.bean.StoryBean;
import com.misarex.model.BaseActivity;

import java.io.InputStream;
import java.util.ArrayList;

public class HelpDetailActiviy extends BaseActivity implements OnClickListener {

	TextView nameTxt,contentTxt;
	HelpDetailActiviy mActivity;
	ListView mListView;
	HelpBean currentBean;
	ArrayList<HelpBean> helpData=new ArrayList<HelpBean>();
	InputStream helpInStream;
	InputStream storyInStream;
	ImageView  img;
	ArrayList<StoryBean> storyData=new ArrayList<StoryBean>();
	@Override
	protected int getLayoutId() {
		return R.layout.activity_help_detail;
	}

	@Override
	protected int getTitleLayout() {
		return 0;
	}

	@Override
	protected int getTitleType() {
		return 1;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity=this;
		currentBean=(HelpBean) getIntent().getSerializableExtra("bean");
		// Requires the bean extra; the launcher must put a HelpBean under bean.
		nameTxt.setText(currentBean.getQuestion());
		
		// an answer naming a .png is shown as the drawable of that name
		if(currentBean.getAnswer().contains(".png")){
			// split takes a regex, so the dot matches any character; for an answer like faq_1.png,
			// imgs[0] is faq_1, which is then looked up by name.
			String[] imgs=currentBean.getAnswer().split(".png");
			img.setVisibility(View.VISIBLE);
			contentTxt.setVisibility(View.GONE);
			// getIdentifier returns 0 when no drawable has that name.
			int id=mActivity.getResources().getIdentifier(imgs[0], "drawable",  
					mActivity.getPackageName()); 
			img.setImageResource(id);
		}else{
			img.setVisibility(View.GONE);
			contentTxt.setVisibility(View.VISIBLE);
			contentTxt.setText(currentBean.getAnswer());
		}

	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			// Routes through onKeyDown so the left button closes with the same animation as back.
			onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SOFT_LEFT));
			break;

		default:
			break;
		}
	}
	

	@Override
	protected void initUI() {
		
		findViewById(R.id.left_btn).setOnClickListener(this);
		nameTxt=(TextView) findViewById(R.id.name);
		contentTxt=(TextView) findViewById(R.id.content);
		img=(ImageView) findViewById(R.id.img);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
		}
		// Returns true for every key, so the system handles none of them itself.
		return true;
	}

}
