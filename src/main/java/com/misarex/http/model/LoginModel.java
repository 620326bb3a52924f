/*
 * Model subclass that only passes a Context to BaseModel, adding nothing.
 */
package com.misarex.http.model;

import android.content.Context;

public class LoginModel extends BaseModel {

	protected final static String TAG = "zhoulin";

	public LoginModel(Context mContext) {
		super(mContext);
	}
	

}
