/*
 * Model subclass that only passes a Context to BaseModel, adding nothing.
 */
package com.misarex.http.model;

import android.content.Context;

public class RegistModel extends BaseModel {

	protected final static String TAG = "zhoulin";

	public RegistModel(Context mContext) {
		super(mContext);
	}
	

}
