/*
 * Orders DataObject items by value, largest first: values 3 and 7 give compare(3, 7) = 1, which
 * puts 7 first, and equal values give 0.
 */
package com.misarex.activity;

import com.misarex.bean.DataObject;

import java.util.Comparator;

public class TComparator implements Comparator<DataObject> {

	@Override
	public int compare(DataObject first, DataObject second) {
		if(second.value>first.value){
			return 1;
		} else if (second.value<first.value){
			return -1;
		} else {
			return 0;
		}
	}
}
