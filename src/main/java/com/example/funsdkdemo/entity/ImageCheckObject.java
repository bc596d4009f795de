/*
 * Holds two image-resource/value pairs and an index that picks the current pair, shows that pair's
 * image on an ImageView and returns its value.
 */
package com.example.funsdkdemo.entity;

import android.widget.ImageView;

public class ImageCheckObject {
	int[] src;
	int[] value;
	int index;
	public ImageCheckObject() {
		src = new int[2];
		value = new int[2];
		index = 0;
	}
	public ImageCheckObject(int nSrc0, int nValue0 ,int nSrc1, int nValue1 ) {
		src = new int[2];
		value = new int[2];
		index = 0;
		src[0]   = nSrc0;
		src[1]   = nSrc1;
		value[0] = nValue0;
		value[1] = nValue1;
	}

	public int GetValue() {
		return value[index];
	}
	/**
	 * Only an exact match with value[1] selects index 1; any other value, including ones matching
	 * neither, selects index 0.
	 */
	public int SetValue(ImageView img, int value) {
		if(value == this.value[1]) {
			index = 1;
		}
		else {
			index = 0;
		}
		img.setImageResource(src[index]);
		return GetValue();
	}
	public int SetValue2(ImageView img) {
		if(index == 0) {
			index = 1;
		}
		else {
			index = 0;
		}
		img.setImageResource(src[index]);
		return GetValue();
	}
}
