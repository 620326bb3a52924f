package com.misarex.activity;

import android.view.View;

import com.misarex.model.BaseActivity;

/**
 * Stand-in for the shop screen: no shop exists here, so it only says so and goes back.
 */
public class BuyActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected int getLayoutId() {
		return R.layout.activity_buy;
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
	protected void initUI() {
		findViewById(R.id.left_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
