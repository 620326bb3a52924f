package com.misarex.http.model;

import android.content.Context;

/**
 * Base of the request models; holds their context.
 */
public class BaseModel {

    protected Context mContext;

    public BaseModel(Context mContext) {
        this.mContext = mContext;
    }
}
