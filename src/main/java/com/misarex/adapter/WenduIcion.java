/*
 * Shows a thermometer image for a temperature reading and, from 38.0 up, blinks it by alternating
 * with the previous stage's image. setWenduIcion picks the stage and starts a background thread
 * that posts a message every 500 ms, flipping a flag each time. The handler applies each message
 * on its own looper's thread. The stop field, shared by both threads, ends the loop and makes the
 * handler drop any queued messages.
 */
package com.misarex.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.misarex.activity.R;

public class WenduIcion {
	private ImageView animationWendu1;
	private boolean stop=true;
	private int showIndex=0;
	private int[] reasources={
									R.drawable.thermometer_zero,
									R.drawable.thermometer_onee,
									R.drawable.thermometer_two,
									R.drawable.thermometer_three,
									R.drawable.thermometer_four,
									R.drawable.thermometer_five,
									R.drawable.thermometer_seven,
								};
	@SuppressLint("HandlerLeak")
	private Handler mhandle=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			boolean showPrevious=(Boolean)msg.obj;
			if (stop)
				return;
			if (showPrevious){
				// Clamped so that stage 0 shows its own image instead of indexing -1.
				animationWendu1.setImageResource(reasources[showIndex-1<0?0:showIndex-1]);
			}else{
				animationWendu1.setImageResource(reasources[showIndex]);
			}
		}
	};

	private Runnable myrun=new Runnable() {
		@Override
		public void run() {
			boolean showPrevious=true;
			while (!stop){
				Message msg=new Message();
				msg.obj=showPrevious;

				mhandle.sendMessage(msg);
				showPrevious=!showPrevious;
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	};
	
	public WenduIcion(Activity activity){
		animationWendu1=(ImageView)activity.findViewById(R.id.animation_wendu_one);
	}

	public void setWenduIcion(double wendu){
		
		// Example: 37.2 maps to index 1. Values of 38.0 or more also clear stop and start
		// blinking, and a lower value ends it.
		boolean blinking = !stop;
		stop = wendu < 38.0;
		if (wendu<=37.0){                // 正常颜色
			showIndex=0;
		}else if(wendu<37.5){            // 37.0 -- 37.5
			showIndex=1;
		}else if(wendu<38.0){            // 37.5 -- 38.0
			showIndex=2;
		}else if(wendu<38.5){            // 38.0 -- 38.5	  此区间跳动
			showIndex=3;
		}else if(wendu<39.0){            // 38.5 -- 39.0	  此区间跳动
			showIndex=4;
		}else if(wendu<39.5){            // 39.0 -- 39.5	  此区间跳动
			showIndex=5;
		}else {                      // 大于 39.5   此区间跳动
			showIndex=6;
		}
		
		animationWendu1.setImageResource(reasources[showIndex]);
		if (!stop && !blinking){
			new Thread(myrun).start();
		}
	}
    public void stopRun(){
    	stop=true;
    }
}
