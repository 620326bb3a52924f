/*
 * Mutable holder that ties a medicine reminder to the resource ids of its row layout, delete image
 * and switch image; the no-argument constructor leaves the ids at 0 and the reminder null.
 */
package com.misarex.activity;

import com.misarex.bean.MedicineReminderInfo;

class MedicineLayoutItemInfo {
	public int layoutId;
	public int delImgId;
	public int switchImgId;
	public MedicineReminderInfo reminderInfo;
		
	public MedicineLayoutItemInfo(int layoutId,int delImgId,int switchImgId, MedicineReminderInfo reminderInfo) {
		this.layoutId = layoutId;
		this.delImgId = delImgId;
		this.switchImgId = switchImgId;
		this.reminderInfo =  reminderInfo;
	}
	
	public MedicineLayoutItemInfo() {
	}
}
