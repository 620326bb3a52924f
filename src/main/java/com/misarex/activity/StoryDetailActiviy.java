/*
 * Shows one story passed in the launching Intent under "bean": its title, its text and a drawable
 * looked up by the picture name. The views are found in initUI and filled in onCreate, so they
 * must already be bound when onCreate runs past super.onCreate. The left button and Back both
 * close the screen with a push-up animation.
 */
package com.misarex.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.misarex.bean.StoryBean;
import com.misarex.model.BaseActivity;

import java.io.InputStream;

public class StoryDetailActiviy extends BaseActivity implements View.OnClickListener{

	StoryDetailActiviy mActivity;
	TextView nameTxt,contentTxt;
	ImageView img;
	
	StoryBean	currentBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
		currentBean = (StoryBean) getIntent().getSerializableExtra("bean");
		// split takes a regular expression, so the text before the first ".png" (where the dot
		// matches any character) becomes the resource name; for example, "forest.png" gives
		// "forest".
		String[] str = currentBean.getPicture().split(".png");
		nameTxt.setText(currentBean.getTitle());
		contentTxt.setText(currentBean.getContent());
		// getIdentifier returns 0 when no drawable has that name.
		int id = getResources().getIdentifier(str[0], "drawable", getPackageName());
		img.setImageResource(id);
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
	protected int getLayoutId() {
		return R.layout.activity_help_detail;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			// Sends the left button through onKeyDown as a Back press; onKeyDown does not read the
			// event passed.
			onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SOFT_LEFT));
			break;
		}
	}
	
	@Override
	protected void initUI() {
		findViewById(R.id.left_btn).setOnClickListener(this);
		nameTxt = (TextView)findViewById(R.id.name);
		contentTxt = (TextView)findViewById(R.id.content);
		img = (ImageView)findViewById(R.id.img);
	}
	
	InputStream helpInStream;
	InputStream storyInStream;
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {     
            finish();
            this.overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
		} 
        return true;
	}
}
