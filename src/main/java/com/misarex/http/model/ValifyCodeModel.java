/*
 * Model subclass that only hands its Context to BaseModel and defines nothing else.
 */
package com.misarex.http.model;

import android.content.Context;

public class ValifyCodeModel extends BaseModel {

	protected final static String TAG = "zhoulin";

	public ValifyCodeModel(Context mContext) {
		super(mContext);
	}
	

}
