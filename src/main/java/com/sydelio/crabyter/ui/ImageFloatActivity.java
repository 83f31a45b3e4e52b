/*
 * Shows a local image file full screen and lets the user pan it with one finger and pinch-zoom it
 * with two, by rewriting the ImageView's image matrix. onCreate loads the bitmap from the
 * "pictureurl" extra, or a fixed sample path when the extra is absent, and attaches a
 * TouchListeners instance. That listener keeps its own mode and matrices. The activity's own
 * onTouch, CheckScale, center and autoFit work on the outer matrix, savedMatrix, mode and dm
 * fields instead. onDestroy recycles the bitmaps.
 */
package com.sydelio.crabyter.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.sydelio.crabyter.R;
import com.wy.widget.RemoteImageView;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import net.tsz.afinal.FinalBitmap;

/**
 * 
 * ClassName: ImageFloatActivity Class Function: * 放大图片
 */
public class ImageFloatActivity extends Activity implements View.OnTouchListener {

	private RemoteImageView iv_image;
	private DisplayMetrics dm;
	private Bitmap bitmap;
	private Bitmap bitmaps;
	private String Tag = "ImageFloatActivity";
	private FinalBitmap fb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activtiy_bigimg);
		iv_image = (RemoteImageView) findViewById(R.id.big_img_picture);
		iv_image.setBitmap(null);
		iv_image.setNeedBig(true);
		// The picture passed in, or the sample picture when none is.
		String url = getIntent().getStringExtra("pictureurl");
		// getLoacalBitmap returns null when the file cannot be read, and the view is then given a
		// null bitmap.
		bitmap = getLoacalBitmap(url != null ? url : Environment.getExternalStorageDirectory().getPath() + "/crabyter/病例首页/pickup/0902102807408.png");
		iv_image.setImageBitmap(bitmap);
		iv_image.setOnTouchListener(new TouchListeners());
		dm = new DisplayMetrics();
		// dm holds the screen size in pixels, which center and autoFit read.
		getWindowManager().getDefaultDisplay().getMetrics(dm);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// After the default back handling, the screen closes with a slide-right animation.
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	/**
	 * 加载本地图片
	 */
	public static Bitmap getLoacalBitmap(String url) {
		// try-with-resources closes the stream on every path; a missing file throws
		// FileNotFoundException, which is an IOException, so it also returns null.
		try (FileInputStream fis = new FileInputStream(url)) {
			return BitmapFactory.decodeStream(fis); // /把流转化为Bitmap图片
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Outer gesture state: DRAG after the first finger, ZOOM after a second finger lands more than
	 * 10 px away, and NONE again when any finger lifts.
	 */
	private int mode = NONE;
	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;
	private Matrix matrix = new Matrix();
	// 上下两次点的触碰点
	private Matrix savedMatrix = new Matrix();
	// 定义开始点和两指之间的点
	private PointF start = new PointF();
	private PointF mid = new PointF();
	private float oldDist;
	/**
	 * minScaleR is the lower bound CheckScale enforces; autoFit sets it to the fitted scale.
	 */
	float minScaleR = 1f;
	float dist = 1f;
	static final float MAX_SCALE = 4f;

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		ImageView view = (ImageView) v;
		// 点的类型
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			// 记录上一次的位移矩阵，或者说开始点的坐标
			Log.d("IMAGE", "ACTION_POINTER_UP");
			// Each MOVE rebuilds from this snapshot, so offsets do not pile up: moves of 10 then
			// 20 px from start give a total shift of 20, not 30.
			savedMatrix.set(matrix);
			// 记录图片开始点的坐标
			start.set(event.getX(), event.getY());
			mode = DRAG;
			break;
		// 当屏幕上已经有触点（手指），再有一个手指压下屏幕
		case MotionEvent.ACTION_POINTER_DOWN:
			Log.d("IMAGE", "ACTION_POINTER_DOWN");
			// 计算ACTION_POINTER_DOWN的距离
			oldDist = spacing(event);
			// The 10 px minimum keeps oldDist well above zero, because MOVE divides by it.
			if (oldDist > 10f) {
				savedMatrix.set(matrix);
				// 记录两指前一次的坐标
				midPoint(mid, event);
				mode = ZOOM;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
			Log.d("IMAGE", "ACTION_POINTER_UP");
			mode = NONE;
			break;
		// 拖动事件和缩放事件都将不断地触发ACTION_MOVE
		case MotionEvent.ACTION_MOVE:
			boolean changed = false;
			// 如果是拖动事件
			if (mode == DRAG) {
				Log.d("IMAGE", "ACTION_MOVE$DRAG" + minScaleR + "$"
						+ estimateWidthRate + "$" + zoom);
				matrix.set(savedMatrix);
				Log.d("IMAGE", "DRAG...");
				matrix.postTranslate(event.getX() - start.x, event.getY()
						- start.y);
				changed = true;
			}
			// 如果是缩放事件
			else if (mode == ZOOM) {
				Log.d("IMAGE", "ACTION_MOVE$ZOOM");
				float newDist = spacing(event);
				if (newDist > 10f) {
					matrix.set(savedMatrix);
					// The ratio is taken against the distance when the second finger landed: 100
					// px then 150 px gives 1.5, scaled about the midpoint between the fingers.
					zoom = newDist / oldDist;
					Log.d("IMAGE", "ZOOM$" + minScaleR + "$" + estimateWidthRate
							+ "$" + zoom);
					matrix.postScale(zoom, zoom, mid.x, mid.y);
					changed = true;
				}
			}
			if (changed) {
				Log.d("IMAGE", "CHANGED$" + matrix);
				view.setImageMatrix(matrix);
			}
			break;
		}
		// Returning true keeps the following MOVE and UP events of the gesture coming to this
		// listener.
		return true;
	}

	// 计算两个触点间的距离
	private float spacing(MotionEvent event) {
		// Reads pointer indices 0 and 1, so a second pointer must be down; it is called only from
		// POINTER_DOWN and ZOOM moves.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	private void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	float zoom = 1;
	float estimateHeightRate = 0.0f;
	float estimateWidthRate = 0.0f;

	/**
	 * p[0] is the matrix's x scale. While zooming, a scale below minScaleR is replaced by a pure
	 * scale, which drops any translation, and a scale above MAX_SCALE goes back to the matrix
	 * saved when the gesture began.
	 */
	protected void CheckScale() {
		float[] p = new float[9];
		matrix.getValues(p);
		if (mode == ZOOM) {
			// 缩放到最小
			if (p[0] < minScaleR) {
				matrix.setScale(minScaleR, minScaleR);
			}
			// 缩放到最大
			if (p[0] > MAX_SCALE) {
				matrix.set(savedMatrix);
			}
		}
	}

	/**
	 * 
	 * ClassName: TouchListeners Class Function: * 触屏监听
	 */
	private final class TouchListeners implements View.OnTouchListener {
		private static final int MODE_DRAG = 1; // 拖动
		private static final int MODE_ZOOM = 2; // 缩放
		/**
		 * These fields hide the outer mode and matrix, so this listener's gestures never touch the
		 * activity-level state.
		 */
		private int mode = NONE;// 初始状态
		private PointF startPoint = new PointF();
		private Matrix matrix = new Matrix();
		private Matrix currentMatrix = new Matrix();
		private float startDis;
		private PointF midPoint;
		int lastX;
		int lastY;
		private boolean isfirst = true;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// The view applies setImageMatrix only when its scale type is MATRIX.
			iv_image.setScaleType(ImageView.ScaleType.MATRIX);
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				System.out.println("ACTION_DOWN");
				mode = MODE_DRAG;
				// Starting from the view's current matrix lets a new gesture continue from where
				// the last one left the image.
				currentMatrix.set(iv_image.getImageMatrix());
				startPoint.set(event.getX(), event.getY());
				lastX = (int) event.getRawX();
				lastY = (int) event.getRawY();
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				System.out.println("ACTION_POINTER_DOWN");
				this.startDis = distance(event);
				// As in the outer handler, too small a spacing leaves the mode unchanged, so
				// startDis never becomes a near-zero divisor.
				if (startDis > 10f) {
					mode = MODE_ZOOM;
					this.midPoint = mid(event);
					// 记录当前矩阵
					currentMatrix.set(iv_image.getImageMatrix());
				}
				break;
			case MotionEvent.ACTION_MOVE:
				System.out.println("ACTION_MOVE");
				if (mode == MODE_DRAG) { // 拖拽
					float dx = event.getX() - startPoint.x; // 得到x轴的移动距离
					float dy = event.getY() - startPoint.y; // 得到y轴的移动距离
					// 在没有移动之前的位置上进行移动
					matrix.set(currentMatrix);
					// 平移图片
					matrix.postTranslate(dx, dy);
				}
				else if (mode == MODE_ZOOM) {
					// 计算两放之间的距离
					float endDis = distance(event);
					if (endDis > 10f) {
						// 缩放比例
						float scale = endDis / startDis;
						matrix.set(currentMatrix);
						matrix.postScale(scale, scale, midPoint.x, midPoint.y);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
				System.out.println("ACTION_UP");
			// ACTION_UP falls through, so both lift events log and reset the mode to NONE.
			case MotionEvent.ACTION_POINTER_UP:
				System.out.println("ACTION_POINTER_UP");
				mode = NONE;
				break;
			default:
				break;
			}
			// The first event this listener sees does not apply the matrix, because its own matrix
			// has not yet been built from the view's. Every later event, lifts included, applies
			// the last matrix it computed.
			if (!isfirst) {
				iv_image.setImageMatrix(matrix);
			} else {
				isfirst = false;
			}
			return true;
		}

		// 多点触摸
		private float distance(MotionEvent event) {
			float x = event.getX(1) - event.getX(0);
			float y = event.getY(1) - event.getY(0);
			// 两点间的距离
			return (float) Math.sqrt(x * x + y * y);
		}

		private PointF mid(MotionEvent event) {
			float mx = (event.getX(1) + event.getX(0)) / 2;
			float my = (event.getY(1) + event.getY(0)) / 2;
			return new PointF(mx, my);
		}

	}

	protected void center() {
		// Centers using the bitmap size multiplied by the current zoom.
		center(true, true, bitmap.getWidth() * zoom, bitmap.getHeight() * zoom);
	}

	private void center(boolean horizontal, boolean vertical, float width,
			float height) {
		Matrix m = new Matrix();
		m.set(matrix);
		RectF rect = new RectF(0, 0, width, height);
		m.mapRect(rect);
		float deltaX = 0, deltaY = 0;
		if (vertical) {
			// 图片小于屏幕大小，则居中显示。大于屏幕，上方留空则往上移，下方留空则往下移
			int screenHeight = dm.heightPixels;
			if (height < screenHeight) {
				// A smaller image is centered: on a 1920 px screen, a 1000 px high image needs its
				// top at 460, so deltaY = 460 - rect.top. A taller image only closes a gap above
				// or below it.
				deltaY = (screenHeight - height) / 2 - rect.top;
			} else if (rect.top > 0) {
				deltaY = -rect.top;
			} else if (rect.bottom < screenHeight) {
				deltaY = screenHeight - rect.bottom;
			}
		}
		if (horizontal) {
			int screenWidth = dm.widthPixels;
			if (width < screenWidth) {
				deltaX = (screenWidth - width) / 2 - rect.left;
			} else if (rect.left > 0) {
				deltaX = -rect.left;
			} else if (rect.right < screenWidth) {
				deltaX = screenWidth - rect.right;
			}
		}
		matrix.postTranslate(deltaX, deltaY);
	}

	/**
	 * 最佳尺寸显示
	 */
	private void autoFit() {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		System.out.println("Bmp width:" + width + " height:" + height);
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;
		System.out.println("Bmp screenWidth:" + screenWidth + " screenHeight:"
				+ screenHeight);
		// Both operands are ints, so this is integer division: 1080 / 400 gives 2, not 2.7. The
		// width rate is then replaced by one of the fixed values below.
		estimateWidthRate = screenWidth / width;
		estimateHeightRate = screenHeight / height;
		// 如果图片比屏幕宽,则缩小一定的比例,以显示全部内容
		if (width > screenWidth) {
			estimateWidthRate = 0.7f;
		}
		// 否则,扩大宽度比例
		else if (width < screenWidth / 2) {
			estimateWidthRate = 2f;
		} else {
			estimateWidthRate = 1.5f;
		}
		float heightRate;
		if (height > screenHeight) {
			heightRate = estimateHeightRate;
		}
		// 否则,扩大高度比例
		else if (height < screenHeight / 2) {
			heightRate = 2f;
		} else {
			heightRate = 1f;
		}
		// 取宽高比例中较小的一个
		minScaleR = estimateWidthRate > heightRate ? heightRate
				: estimateWidthRate;
		zoom = minScaleR;
		matrix.setScale(zoom, zoom);
		System.out.println("Bmp zoom:" + zoom);
		center();
		iv_image.setImageMatrix(matrix);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Each bitmap is recycled at most once and then set to null, so the isRecycled check
		// guards against a repeat.
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
			System.out.println(Tag + "已经回收 ");
			bitmap = null;
		}
		if (bitmaps != null && !bitmaps.isRecycled()) {
			bitmaps.recycle();
			bitmaps = null;
		}
		System.gc();
	}
}
