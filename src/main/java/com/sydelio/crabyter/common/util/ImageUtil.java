/*
 * Loads, downsamples, rotates, scales and saves images from file paths or content URIs. Each
 * decoder makes two passes through BitmapFactory: a bounds-only pass to read the size, then a real
 * decode with a sample size worked out from that size. getDegree reads the EXIF orientation so the
 * save paths can rotate the result, and FileUtil supplies the destination files. LoadBitAsynk runs
 * getPathBitmap on a background thread and hands the bitmap to an ImgCallBack on the UI thread,
 * while saveBitmap writes a bitmap from a plain thread.
 */
package com.sydelio.crabyter.common.util;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.widget.ImageView;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class ImageUtil {

	/**
	 * Takes a file path; the result is null when BitmapFactory cannot decode the file.
	 */
	public static Bitmap decodeSampledBitmapFromUri(String path, int reqWidth,
			int reqHeight) {

		// 第一次解析将inJustDecodeBounds设置为true，来获取图片大小
		final BitmapFactory.Options option = new BitmapFactory.Options();
		option.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, option);
		// 调用calculateInSampleSize计算inSampleSize值
		option.inSampleSize = calculateInSampleSize(option, reqWidth, reqHeight);
		// 使用获取到的inSampleSize值再次解析图片
		option.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(path, option);

		return bitmap;
	}

	/**
	 * Compares the long side with reqHeight and the short side with reqWidth, so orientation does
	 * not matter, and doubles until both fit. For a 4000x3000 image with reqWidth 800 and
	 * reqHeight 1200, the long side is still 2000 > 1200 at 2, but at 4 it is 1000 and the short
	 * side is 750, so 4 is returned. Images that already fit give 1.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options option,
			int reqWidth, int reqHeight) {

		// 源图片的高度和宽度
		final int height = option.outHeight;
		final int width = option.outWidth;
		final int maxHeight = Math.max(height, width);
		final int minHeigth = Math.min(height, width);

		int inSampleSize = 1;
		if (minHeigth > reqWidth || maxHeight > reqHeight) {

			// 采样率逐次加倍，直到长边和短边都不超过目标大小
			while(maxHeight / inSampleSize > reqHeight || minHeigth / inSampleSize > reqWidth){
				inSampleSize = inSampleSize*2;
			}
			
		}

		return inSampleSize;
	}

	/**
	 * 按目标大小缩放并旋转图片，以PNG格式保存到指定目录
	 * @return 保存后的文件路径
	 *         (文件无法写入时为null)
	 */
	public static String compressImage(String path, int dw, int dh,
			String destType, String destName) {

		ArrayList<String> list = new ArrayList<String>();

		// The EXIF rotation is read separately because decoding the pixels does not apply it.
		int degree = getDegree(path);

		BitmapFactory.Options option = new BitmapFactory.Options();
		option.inJustDecodeBounds = true;

		BitmapFactory.decodeFile(path, option);
		// 原始大小
		int maxSize = Math.max(option.outWidth, option.outHeight);
		int minSize = Math.min(option.outWidth, option.outHeight);
		// 目标大小
		int rs = Math.max(dw, dh);
		int rs1 = Math.min(dw, dh);

		// 比例大小
		float rw = (float) rs / maxSize;
		float rw1 = (float) rs1 / minSize;

		System.out.println("sy==" + rw + "sx===" + rw1);

		// Short side against the smaller target, long side against the larger.
		option.inSampleSize = ImageUtil.calculateInSampleSize(option, rs1, rs);
		option.inJustDecodeBounds = false;

		Bitmap sImage = BitmapFactory.decodeFile(path, option);

		int simgWidth = Math.max(sImage.getWidth(), sImage.getHeight());
		int simgHeight = Math.min(sImage.getWidth(), sImage.getHeight());

		// 根据比例获取新的图片
		Matrix mx = new Matrix();
		float sx, sy;
		mx.postRotate(degree);
		// Each factor brings one side to its target, and taking the larger makes the image cover
		// both. From 4000x2000 with a 800x600 target, sampling by 8 gives 500x250; sx = 600/250 =
		// 2.4 beats sy = 1.6, so the saved image is 1200x600 before rotation.
		sx = (float) rs1 / simgHeight;
		sy = (float) rs / simgWidth;
		if (sx > sy) {
			sy = sx;
		} else {
			sx = sy;
		}
		// setScale replaces the whole matrix, so the rotation added above is dropped and re-added
		// by the next line; the two factors are equal here, so their argument order does not
		// matter.
		mx.setScale(sy, sx);
		mx.postRotate(degree);
		Bitmap newImage = Bitmap.createBitmap(sImage, 0, 0, sImage.getWidth(),
				sImage.getHeight(), mx, false);
		// 图片宽高中超出指定宽高的长度
		int lw = (newImage.getWidth() - dw) / 2;
		int lh = (newImage.getHeight() - dh) / 2;

		Matrix ma = new Matrix();
		ma.postRotate(degree);
		FileOutputStream out = null;
		File destFile = FileUtil.generateFile(destType, destName);
		try {
			out = new FileOutputStream(destFile);
			// PNG is lossless, so the quality value 80 has no effect.
			newImage.compress(Bitmap.CompressFormat.PNG, 80, out);
		} catch (FileNotFoundException e2) {
			e2.printStackTrace();
			return null;
		} finally {
			// Both bitmaps are recycled whether or not the write succeeded, and the path is
			// returned only when the file could be opened.
			sImage.recycle();
			newImage.recycle();
			try {
				if (out != null) {
					out.close();
				}
			} catch (IOException e3) {
				e3.printStackTrace();
			}
		}
		return destFile.getPath();
	}

	/**
	 * Scales the image to cover dw x dh, crops the centre to exactly dw x dh and saves it as a
	 * JPEG named by time.
	 * Gives null when the file cannot be opened for writing.
	 */
	public static File compressImageFile(String path, int dw, int dh) {
		int degree = getDegree(path);

		float as = (float) dw / dh;

		BitmapFactory.Options option = new BitmapFactory.Options();
		option.inJustDecodeBounds = true;

		BitmapFactory.decodeFile(path, option);

		int simgWidth = 0, simgHeight = 0;
		// Height is treated as the long side and width as the short side, whatever their real
		// sizes.
		int maxSize = option.outHeight;
		int minSize = option.outWidth;

		float rh = (float) dh / maxSize;
		float rw = (float) dw / minSize;

		int minScale = 1;
		// Doubles while both half sides still exceed the targets, which keeps the sampled image at
		// least dw x dh. For 3000 wide by 4000 high with dw 600 and dh 800, the halves 1500 and
		// 2000 pass at 1 and 2 but fail at 4 (500 <= 800), so the image decodes at 750x1000.
		if (maxSize > dh || minSize > dw) {
			final int halfHeight = maxSize / 2;
			final int halfWidth = minSize / 2;

			// 采样率逐次加倍，直到半边长不再同时超过目标大小
			while ((halfHeight / minScale > dh) && (halfWidth / minScale > dw)) {
				minScale = minScale * 2;
			}

		}

		option.inSampleSize = minScale;
		option.inJustDecodeBounds = false;
		Bitmap sImage = BitmapFactory.decodeFile(path, option);
		simgWidth = sImage.getWidth();
		simgHeight = sImage.getHeight();

		float sx, sy;
		Matrix mx = new Matrix();
		// setScale below replaces this rotation; ma applies the rotation in the crop instead.
		mx.setRotate(degree);
		sx = (float) dw / simgWidth;
		sy = (float) dh / simgHeight;
		// The larger factor makes the scaled image cover dw x dh; in the example, 600/750 and
		// 800/1000 are both 0.8, giving exactly 600x800 and zero crop offsets.
		if (sx > sy) {
			sy = sx;
		} else {
			sx = sy;
		}
		mx.setScale(sy, sx);
		Bitmap newImage = Bitmap.createBitmap(sImage, 0, 0, simgWidth,
				simgHeight, mx, false);

		// 图片宽高中超出指定宽高的长度
		int lw = (newImage.getWidth() - dw) / 2;
		int lh = (newImage.getHeight() - dh) / 2;
		Matrix ma = new Matrix();
		ma.postRotate(degree);
		Bitmap newImage1 = Bitmap.createBitmap(newImage, lw, lh, dw, dh, ma,
				true);

		File destFile = FileUtil.generateFile(FileUtil.FILE_TYPE_IMAGE);
		
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(destFile);
			newImage1.compress(Bitmap.CompressFormat.JPEG, 80, out);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			destFile = null;
		} finally {
			close(out);
		}

		// Recycled only after the stream is closed, on both the success and the failure path.
		sImage.recycle();
		newImage.recycle();
		newImage1.recycle();
		return destFile;
	}

	/**
	 * Maps the EXIF orientation to clockwise degrees; flipped, transposed, undefined or missing
	 * values, and unreadable files, all give 0.
	 */
	public static int getDegree(String path) {
		int degree = 0;

		try {
			ExifInterface exifInterface = new ExifInterface(path);
			int orientation = exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);

			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			default:
				break;
			}

		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}

	public static ArrayList<String> listAlldir(Context context) {

		// The intent only carries EXTERNAL_CONTENT_URI back out through getData and is never
		// started, so the query covers every image in the external media store.
		Intent intent = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		Uri originalUri = intent.getData(); // 获取图片的路径：

		String[] proj = { MediaStore.Images.Media.DATA };

		ArrayList<String> list = new ArrayList<String>();
		// 查询媒体库中所有图片的路径
		Cursor cursor = context.getContentResolver().query(originalUri, proj,
				null, null, null);
		// Each row's DATA column is a file path, returned in the provider's default order.
		while (cursor.moveToNext()) {
			String path = cursor.getString(0);

			String dir = new File(path).getAbsolutePath();
			list.add(dir);
		}
		cursor.close();
		return list;
	}

	public static String getfileinfo(String data) {

		// Returns the parent folder name: "/sdcard/DCIM/a.jpg" splits into "", "sdcard", "DCIM",
		// "a.jpg" and gives "DCIM". A string with no slash splits into one element, and index -1
		// then throws.
		String[] filename = data.split("/");
		if (filename != null) {
			return filename[filename.length - 2];
		} else {
			return null;
		}

	}

	/**
	 * The bitmap reaches icb on the UI thread once the background decode ends, and only the last
	 * path in params decides it.
	 */
	public static void imgExcute(Context context, ImageView imageView,
			ImgCallBack icb, String... params) {

		LoadBitAsynk loadBitAsynk = new LoadBitAsynk(
				context, imageView, icb);
		loadBitAsynk.execute(params);
	}

	// 根据路径获得图片并压缩，返回bitmap用于显示
	public static Bitmap getPathBitmap(Context context, Uri imageFilePath,
			int deviceWidth, int deviceHeight) throws FileNotFoundException {
		BitmapFactory.Options os = new BitmapFactory.Options();
		os.inJustDecodeBounds = true;
		// The stream is read once for the bounds and reopened for the real decode, because the
		// first pass consumes it.
		InputStream in = context.getContentResolver()
				.openInputStream(imageFilePath);
		BitmapFactory.decodeStream(in, null, os);
		close(in);

		// Rounded-up ratios of image to target: a 4000x3000 image for 200x200 gives 20 and 15, so
		// 20 is used. A 300x150 image gives 2 and 1 and is decoded at full size, because only one
		// side is too big.
		int widthScale = (int) Math.ceil(os.outWidth / (float) deviceWidth);
		int heightScale = (int) Math.ceil(os.outHeight / (float) deviceHeight);
		// 如果宽度和高度都超过设备的宽高
		if (widthScale > 1 && heightScale > 1) {
			// 选一个值最大的
			if (widthScale > heightScale)
				os.inSampleSize = widthScale;
			else
				os.inSampleSize = heightScale;
		}
		os.inJustDecodeBounds = false;
		in = context.getContentResolver()
				.openInputStream(imageFilePath);
		Bitmap bitmap = BitmapFactory.decodeStream(in, null, os);
		close(in);
		return bitmap;
	}

	private static void close(Closeable stream) {
		try {
			if (stream != null) {
				stream.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static class LoadBitAsynk extends AsyncTask<String, Integer, Bitmap> {

		ImageView imageView;
		ImgCallBack icb;
		Context context;
		
		LoadBitAsynk(Context context, ImageView imageView, ImgCallBack icb) {
			this.imageView = imageView;
			this.icb = icb;
			this.context = context;
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			// Only the last path's bitmap is kept, and earlier ones are decoded and dropped. A
			// missing file ends the loop and returns whatever was decoded before it, possibly
			// null.
			Bitmap bitmap = null;
			if (params != null) {
				try {
					for (int i = 0; i < params.length; i++) {
						bitmap = ImageUtil.getPathBitmap(context,
								Uri.fromFile(new File(params[i])), 200,
								200);
					}

				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			// Runs on the UI thread; result may be null, so the callback must handle that.
			icb.resultImgCall(imageView, result);
		}
	}

	public interface ImgCallBack {
		void resultImgCall(ImageView imageView, Bitmap result);
	}

	/**
	 * Returns at once and writes the JPEG at quality 100 to a time-named file on a new thread.
	 * Failures are only printed, the caller learns neither the path nor the outcome, and the
	 * caller must not recycle bitmap before the thread has compressed it.
	 */
	public static void saveBitmap(final Bitmap bitmap) {

		new Thread() {
			@Override
			public void run() {
				File destFile = FileUtil.generateFile(FileUtil.FILE_TYPE_IMAGE);
				try {
					FileOutputStream fos = new FileOutputStream(destFile);
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
					fos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();

	}

}
