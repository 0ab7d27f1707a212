package com.pririto;

import android.os.Environment;

/**
 * 文件目录常量
 */
public class Constant {
	// 应用的根目录
	public static final String DIR = Environment.getExternalStorageDirectory().getPath() + "/pririto";
	// 保存图片的目录
	public static final String SAVEIMAGEPATH = DIR + "/image";
	// gif缓存目录
	public static final String gifDir = DIR + "/gif";
}
