/*
 * Stores bitmaps on disk under the last URL path segment with "_640_640" removed. When ToolUtils
 * reports an SD card with more than 30 available blocks, put writes to a fixed pic/.cache
 * directory on external storage and get tries there before the app's internal cache directory;
 * otherwise both use the internal directory only. put writes on a new thread and returns at once,
 * so a get straight after a put may miss the file.
 */
package com.dalvotix.radio.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.dalvotix.radio.RadioApplication;

import java.io.File;

public class ImageCache {

	public Bitmap get(final String path) {
		Bitmap bmp = null;

		try {

			// sd卡是否存在
			if (ToolUtils.isExistSdcard()&&ToolUtils.getAvailableBlocks()>30) {
				
				File fd = new File(Environment.getExternalStorageDirectory()
						.getAbsolutePath()
						+ "/5sing/client/pic/.cache"
						);
				// The name is the text after the last "/" with "_640_640" removed, so
				// "x/a_640_640.jpg" and "x/a.jpg" share the file a.jpg.
				File fil = new File(fd.getAbsolutePath()
						+ "/"
						  + path.substring(path.lastIndexOf("/")+ 1).replace("_640_640", ""));
				// A missing external file falls through to the internal cache directory before
				// giving up.
				if (fil.isFile()) {
					BitmapFactory.Options opt = new BitmapFactory.Options();
					opt.inSampleSize = 1;
					bmp = BitmapFactory.decodeFile(fil.getAbsolutePath(), opt);
				} else {
					fil =new File( RadioApplication.getContext().getCacheDir()
							+ "/" +path.substring(path.lastIndexOf("/")+ 1).replace("_640_640", "")
							);
					BitmapFactory.Options opt = new BitmapFactory.Options();
					opt.inSampleSize = 1;
					bmp = BitmapFactory.decodeFile(fil.getAbsolutePath(), opt);
				}
			} else {
				
				File fil =new File( RadioApplication.getContext().getCacheDir()
						+ "/" + path.substring(path.lastIndexOf("/")+ 1).replace("_640_640", "") );
				
				BitmapFactory.Options opt = new BitmapFactory.Options();
				opt.inSampleSize = 1;
				// decodeFile returns null for a missing or undecodable file, so a cache miss
				// simply gives null.
				bmp = BitmapFactory.decodeFile(fil.getAbsolutePath(), opt);
			}
		} catch (Exception e) {

		}catch(Error error){
			// Errors such as OutOfMemoryError from decoding a large file are logged, while
			// exceptions are dropped silently; both paths return null.
			Log.e("图片处理失败。。。");
		}
		return bmp;

	}

	public void put(final String path, final Bitmap bmp) {

		try {
			if (ToolUtils.isExistSdcard()&&ToolUtils.getAvailableBlocks()>30) {
				Thread t = new Thread(new Runnable() {

					@Override
					public void run() {
						File fi = new File(Environment
								.getExternalStorageDirectory()
								.getAbsolutePath()
								+ "/5sing/client/pic/.cache");
						// Creates the cache directory and its parents on first use; the result is
						// ignored.
						fi.mkdirs();
						File file=new File(fi.getAbsolutePath()+"/"+path.substring(path.lastIndexOf("/")+ 1).replace("_640_640", ""));
						Tools.WriteFilePic(file, bmp);
					}
				});

				t.start();
			} else {
				Thread t = new Thread(new Runnable() {

					@Override
					public void run() {
						File fi = new File(RadioApplication.getContext()
								.getCacheDir()+"/"+path.substring(path.lastIndexOf("/")+ 1).replace("_640_640", ""));
						
						// Writes straight into the internal cache directory, whose path needs no
						// extra folder.
						Tools.WriteFilePic(fi, bmp);
					}
				});

				t.start();
			}
		} catch (Exception e) {
			// Only failures while creating or starting the thread land here; anything thrown
			// inside run is not caught by this block.
			System.out.println("缓存失败");
		}
	}
}
