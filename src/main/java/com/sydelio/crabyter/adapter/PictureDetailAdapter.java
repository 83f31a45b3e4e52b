/*
 * Shows a grid of picture paths through FinalBitmap and, on tap, opens a full-screen dialog in
 * which the picture can be dragged with one finger and pinch-zoomed with two. getView wraps the
 * position by the list size before reading a path, and the click handler passes that same path to
 * dialog. dialog takes the bitmap from FinalBitmap's cache instead of loading it again. It sizes
 * the content to part of the screen and attaches a touch listener that keeps its own gesture state
 * and applies the result as the image matrix.
 */
package com.sydelio.crabyter.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.sydelio.crabyter.CommAppContext;
import com.sydelio.crabyter.R;
import com.sydelio.crabyter.db.DictionaryOpenHelper;
import com.wy.widget.RemoteImageView;

import net.tsz.afinal.FinalBitmap;

public class PictureDetailAdapter extends ArrayListAdapter<String> {
	FinalBitmap fBitmap;
	DictionaryOpenHelper openHelper;
	Dialog showDialog;
	public PictureDetailAdapter(Activity context) {
		super(context);
		fBitmap = FinalBitmap.create(context);// 初始化FinalBitmap模块
		openHelper = new DictionaryOpenHelper(context);// 初始化数据库
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mContext.getLayoutInflater().inflate(R.layout.item_picture, null);
			holder = new ViewHolder();
			holder.img_picture = (RemoteImageView) convertView.findViewById(R.id.item_picture_img);
			holder.img_delete = (CheckBox) convertView.findViewById(R.id.item_picture_delete);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// The index wraps by list size, e.g. position 4 with 3 paths reads index 1.
		fBitmap.display(holder.img_picture, getList().get(position%getList().size()));
		

		// 点击弹出可缩放的大图
		holder.img_picture.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				dialog(mContext,getList().get(position%getList().size()));
				
			}
		});

		return convertView;
	}

	static class ViewHolder {
		RemoteImageView img_picture;
		CheckBox img_delete;
	}
	
	public void dialog(Context context,String url){
		showDialog = new Dialog(context,R.style.FullScreenDialog);
		Display display = ((Activity) context).getWindowManager().getDefaultDisplay(); 
		View main = LayoutInflater.from(mContext).inflate(R.layout.dialog_uploaded_plcture_big, null);
		final ImageView iv_image =(ImageView)main.findViewById(R.id.dialog_img_big)  ;
		
		Bitmap bitmap =fBitmap.getBitmapFromCache(url);
		iv_image.setImageBitmap(bitmap );
		// Content is 9/10 of the display width and 3/4 of its height, e.g. 972 by 1440 pixels on a
		// 1080 by 1920 display, with integer division truncating.
		RelativeLayout.LayoutParams search_params = new RelativeLayout.LayoutParams(display.getWidth()*9/10, display.getHeight()*3/4);
		showDialog.setContentView(main, search_params);
		CommAppContext.setCancelDialog(true);
		showDialog.show();
		showDialog.setCancelable(true);  
		showDialog.setCanceledOnTouchOutside(true);
		Window dialogWindow = showDialog.getWindow(); 
		dialogWindow.setGravity(Gravity.CENTER);  
		dialogWindow.setWindowAnimations(R.style.AnimationPreviewPop);  //添加动画  
		iv_image.setOnTouchListener(new View.OnTouchListener() {
			int lastX, lastY; // 记录移动的最后的位置
			private static final int MODE_DRAG = 1;
			private static final int MODE_ZOOM = 2;
			private int mode = 0;
			private float startDis;
			private PointF midPoint;
			private PointF startPoint = new PointF();
			private Matrix matrix = new Matrix();
			private Matrix currentMatrix = new Matrix();
			private boolean isfirst = true;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// setImageMatrix only takes effect under the MATRIX scale type, so the first touch
				// switches the image from layout scaling to matrix scaling.
				iv_image.setScaleType(ImageView.ScaleType.MATRIX);
				switch (event.getAction() & MotionEvent.ACTION_MASK) {

				case MotionEvent.ACTION_DOWN:
					System.out.println("ACTION_DOWN");
					mode = MODE_DRAG;
					// Each gesture starts from the image's current matrix, so a new drag or zoom
					// builds on earlier ones instead of resetting them.
					currentMatrix.set(iv_image.getImageMatrix());
					startPoint.set(event.getX(), event.getY());
					lastX = (int) event.getRawX();
					lastY = (int) event.getRawY();
					break;
				case MotionEvent.ACTION_POINTER_DOWN:
					System.out.println("ACTION_POINTER_DOWN");
					startDis = distance(event);
					// A second finger closer than 10 pixels is ignored, which keeps startDis well
					// above zero before it becomes a divisor.
					if (startDis > 10f) {
						mode = MODE_ZOOM;
						midPoint = mid(event);
						currentMatrix.set(iv_image.getImageMatrix());
					}
					break;
				// ACTION_UP has no break and falls through, so lifting the last finger and lifting
				// one of two both end the gesture.
				case MotionEvent.ACTION_UP:
					System.out.println("ACTION_UP");
				case MotionEvent.ACTION_POINTER_UP:
					System.out.println("ACTION_POINTER_UP");
					mode = 0;
					break;
				case MotionEvent.ACTION_MOVE:
					System.out.println("ACTION_MOVE");
					if (mode == MODE_DRAG) {
						// Offsets are measured from the down point and applied to the saved
						// currentMatrix on every move, so they are not accumulated twice.
						float dX = event.getX() - startPoint.x;
						float dY = event.getY() - startPoint.y;
						matrix.set(currentMatrix);
						matrix.postTranslate(dX, dY);
					} else if (mode == MODE_ZOOM) {
						float endDis = distance(event);
						if (endDis > 10f) {
							// Scale is the ratio of current to starting spacing, e.g. 100 px
							// growing to 150 px gives 1.5, centred on the midpoint taken when the
							// second finger went down.
							float scale = endDis / startDis;
							matrix.set(currentMatrix);
							matrix.postScale(scale, scale, midPoint.x, midPoint.y);
						}
					}
					break;
				}
				// The first event only records starting state while matrix is still the identity;
				// every later event, including downs and ups, applies matrix as last computed.
				if (!isfirst) {
					iv_image.setImageMatrix(matrix);
				} else {
					isfirst = false;
				}

				return true;
			}

			private float distance(MotionEvent event) {
				float dx = event.getX(1) - event.getX(0);
				float dy = event.getY(1) - event.getY(0);
				return (float) Math.sqrt(dx * dx + dy * dy);
			}

			private PointF mid(MotionEvent event) {
				float midX = (event.getX(1) + event.getX(0)) / 2;
				float midY = (event.getY(1) + event.getY(0)) / 2;
				return new PointF(midX, midY);
			}
			
		});
	}
}
