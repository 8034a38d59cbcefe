/*
 * Orders ContentValues rows by their "alpha" string, with "@" first, "#" last and String.compareTo
 * for the rest.
 */
package com.bridelix.yixu.app.util;

import android.content.ContentValues;

import java.util.Comparator;

public class PinyinComparator implements Comparator<ContentValues> {

	@Override
	public int compare(ContentValues cv1, ContentValues cv2) {
		if (cv1.getAsString("alpha").equals(cv2.getAsString("alpha"))) {
			return 0;
		}
		// Reached only with different alphas, e.g. "@" vs "A" gives -1 and "#" vs "Z" gives 1.
		if (cv1.getAsString("alpha").equals("@") ||cv2.getAsString("alpha").equals("#")
				){
			return -1;
		}else if(cv1.getAsString("alpha").equals("#") ||cv2.getAsString("alpha").equals("@")
				){
			return 1;
		}else{
			return cv1.getAsString("alpha").compareTo(cv2.getAsString("alpha"));
		}
			
	}

}
