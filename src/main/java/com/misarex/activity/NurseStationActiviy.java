/*
 * Shows one of two lists read from text assets, help questions or stories, and switches between
 * them with two tab views. initUI parses both assets once into helpData and storyData, then
 * showTab fills the list with question or title strings and recolours the tabs. The field index
 * remembers which list is shown, so onItemClick takes the bean at the tapped position from that
 * same list and sends it to the matching detail screen. The on-screen back button and the back key
 * both finish with a slide animation.
 */
package com.misarex.activity;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.misarex.bean.HelpBean;
import com.misarex.bean.StoryBean;
import com.misarex.model.BaseActivity;
import com.misarex.util.MyUtil;

import java.util.ArrayList;

/**
 * Help questions (extra "index" 0) and stories (1), read from assets; a tap opens the detail
 * screen.
 */
public class NurseStationActiviy extends BaseActivity implements OnClickListener, OnItemClickListener {

	ListView mListView;
	TextView helpTab, storyTab;
	ArrayList<HelpBean> helpData = new ArrayList<HelpBean>();
	ArrayList<StoryBean> storyData = new ArrayList<StoryBean>();
	/**
	 * 0 for help, 1 for stories. Only showTab sets it, and onItemClick reads it to choose which
	 * list a row position refers to.
	 */
	int index;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_nurse_station;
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
		helpTab = (TextView) findViewById(R.id.help_tab);
		storyTab = (TextView) findViewById(R.id.story_tab);
		helpTab.setOnClickListener(this);
		storyTab.setOnClickListener(this);
		mListView = (ListView) findViewById(R.id.list);
		mListView.setOnItemClickListener(this);

		// Each help line must hold question|answer, and each story line title|picture|content.
		for (String[] line : readAsset("help_questions.txt", 2)) {
			helpData.add(new HelpBean(line[0], line[1]));
		}
		for (String[] line : readAsset("stories.txt", 3)) {
			storyData.add(new StoryBean(line[0], line[1], line[2]));
		}
		showTab(getIntent().getIntExtra("index", 0));
	}

	/**
	 * Splits the asset into lines, then splits each line on '|' into at most fields parts, so the
	 * last part keeps any further '|'. Lines with fewer parts, such as a blank line, are dropped.
	 * With fields 2, "a|b|c" gives ["a", "b|c"], while "a" is skipped.
	 */
	private ArrayList<String[]> readAsset(String name, int fields) {
		ArrayList<String[]> lines = new ArrayList<String[]>();
		for (String line : MyUtil.getFromAssets(this, name).split("\n")) {
			String[] parts = line.split("\\|", fields);
			if (parts.length == fields) {
				lines.add(parts);
			}
		}
		return lines;
	}

	private void showTab(int tab) {
		index = tab;
		ArrayList<String> titles = new ArrayList<String>();
		// Any value other than 1, including an unknown extra, shows the help list.
		if (index == 1) {
			for (StoryBean bean : storyData) {
				titles.add(bean.getTitle());
			}
		} else {
			for (HelpBean bean : helpData) {
				titles.add(bean.getQuestion());
			}
		}
		// Rows keep list order, so a row position is also the index into helpData or storyData.
		mListView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
		helpTab.setBackgroundResource(index == 1 ? R.color.nurse_station_tab_off : R.color.nurse_station_tab_on);
		storyTab.setBackgroundResource(index == 1 ? R.color.nurse_station_tab_on : R.color.nurse_station_tab_off);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent;
		if (index == 1) {
			intent = new Intent(this, StoryDetailActiviy.class);
			intent.putExtra("bean", storyData.get(position));
		} else {
			intent = new Intent(this, HelpDetailActiviy.class);
			intent.putExtra("bean", helpData.get(position));
		}
		startActivity(intent);
		overridePendingTransition(R.anim.push_up_in1, R.anim.push_up_in);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			// Routed through onKeyDown so the on-screen button closes with the same animation as
			// the back key.
			onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SOFT_LEFT));
			break;
		case R.id.help_tab:
			showTab(0);
			break;
		case R.id.story_tab:
			showTab(1);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
		}
		// Every key is reported as handled, so keys other than back do nothing on this screen.
		return true;
	}
}
