/*
 * Runs a camera screen that takes photos for one patient of the current study, files each under a
 * chosen case type and subcategory, and records them for a later save. initView builds the views,
 * and adding the CameraView to the layout makes its surface callbacks open myCamera and start the
 * preview; it also starts task 1016 to load categories and reuses or requests a patient code. A
 * tap on take_photo starts autofocus, onAutoFocus calls cv.tackPicture, and the camera's picture
 * callback hands the bytes to saveImgtoSd, which writes the file and adds a PictureItem to res.
 * The complete button, or confirming the back dialog, updates the patient row and runs task 1017,
 * which stores res with code and then finishes the activity.
 */
package com.sydelio.crabyter.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.ShutterCallback;
import android.hardware.Camera.Size;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.sydelio.crabyter.CommAppContext;
import com.sydelio.crabyter.R;
import com.sydelio.crabyter.bean.CallResult;
import com.sydelio.crabyter.bean.ImageSubCategory;
import com.sydelio.crabyter.bean.PictureItem;
import com.sydelio.crabyter.bean.StudyItem;
import com.sydelio.crabyter.common.JsonParser;
import com.sydelio.crabyter.common.util.StringUtils;
import com.sydelio.crabyter.db.DictionaryOpenHelper;
import com.wy.common.AppClient;
import com.wy.ui.impl.BaseAsyncTask;
import com.wy.ui.impl.BaseKeyBackActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 照相
 */
@SuppressLint("HandlerLeak")
public class PhotoActivtiy extends BaseKeyBackActivity  implements OnClickListener,
		SurfaceHolder.Callback, AutoFocusCallback
{

	/**
	 * Static; set back to 0 with the label when the categories load or a case button is pressed.
	 */
	private static int TYPE = 0;// 当前图片类型在列表中的下标
	private Button img_cases_add, img_cases_Reduction, img_add, img_Reduction,
			img_back;
	/**
	 * The preview surface placed in cameraContainer; its own surface callbacks open, preview and
	 * release myCamera.
	 */
	private CameraView cv = null;
	private Button complete;
	/**
	 * Post-incremented into the complete button label, so the first saved shot shows "(1)".
	 */
	private int photocount = 1;
	private TextView tv_type;
	private TextView tv_cases;
	DictionaryOpenHelper openHelper;
	/**
	 * Keyed by the full file path, so each written file has one entry; task 1017 stores the whole
	 * map with code.
	 */
	private Map<String, PictureItem> res = new HashMap<String, PictureItem>();
	/**
	 * Holds every loaded subcategory whose category is not 1; filled together with imagelist by
	 * task 1016.
	 */
	private ArrayList<ImageSubCategory> Crflist;
	private ArrayList<ImageSubCategory> imagelist;
	/**
	 * Index 0 is shown while imagelist is in use and index 1 while Crflist is, so the case buttons
	 * depend on this order.
	 */
	private ArrayList<String> caselist;
	private ImageView take_photo;
	LinearLayout cameraContainer = null;
	/**
	 * Patient code taken from the local database or from task 1015; passed to updatePatient and to
	 * insertUpload in the database.
	 */
	private String code = null;
	float density;
	int screenWidth;
	int screenHeight;
	/**
	 * Marks a pending tap, so a successful focus only shoots when the user asked for a picture.
	 */
	boolean isClicked = false;
	/**
	 * Chooses which list TYPE indexes: Crflist when true, imagelist when false.
	 */
	private boolean isCRF = false;
	private boolean mCurrentOrientation = true;// 方向 :false 横向拍摄 true 纵向拍摄
	/**
	 * True from a successful focus until the shot is saved; while it is set, a tap does not start
	 * another autofocus.
	 */
	private boolean isAutofos = false;

	private OrientationEventListener mOrEventListener;

	@Override
	public boolean setOnkeyDown(int keyCode, KeyEvent event)
	{
		// Key handling is passed on to CommAppContext.onKeyBackSub and its result returned
		// unchanged.
		return CommAppContext.onKeyBackSub(this, keyCode, event);
	}

	@Override
	public void setContentView()
	{
		setContentView(R.layout.fragment_photo);
	}

	/**
	 * 获取SD存储的路径
	 * 
	 * @return
	 */
	public String getSDPath()
	{
		File sdDir = null;
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
		// saveImgtoSd makes this same mounted check before it calls this method.
		if (sdCardExist)
		{
			sdDir = Environment.getExternalStorageDirectory(); // 获取根目录
		}
		return sdDir.toString();

	}

	 /**
	  * Created on the first audible shot by shootSound, reused after that, and released in
	  * onDestroy.
	  */
	 private MediaPlayer shootMP;

	@Override
	public void initView()
	{
		take_photo = (ImageView) findViewById(R.id.take_photo);
		complete = (Button) findViewById(R.id.complete);
		caselist = new ArrayList<String>();
		cameraContainer = (LinearLayout) findViewById(R.id.cameraView);
		tv_type = (TextView) findViewById(R.id.photo_type);
		img_Reduction = (Button) findViewById(R.id.photo_type_reduction);
		img_add = (Button) findViewById(R.id.photo_type_add);
		img_back = (Button) findViewById(R.id.photo_back);
		Crflist = new ArrayList<ImageSubCategory>();
		imagelist = new ArrayList<ImageSubCategory>();
		tv_cases = (TextView) findViewById(R.id.photo_cases);
		img_cases_add = (Button) findViewById(R.id.photo_cases_add);
		img_cases_Reduction = (Button) findViewById(R.id.photo_cases_reduction);
		// Added in the order the case buttons read them: get(0) for the imagelist case, get(1) for
		// the Crflist case.
		caselist.add("临床病例");
		caselist.add("CRF");
		cv = new CameraView(this);// 创建一个CameraView组件
		screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		screenHeight = getWindowManager().getDefaultDisplay().getHeight();
		System.out.println("屏幕分辨率===="+screenWidth+" "+screenHeight);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		density = dm.density;// 屏幕密度（0.75/1.0/1.5/2.0)
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		// 获取holder
		 cv.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		 cv.getHolder().setKeepScreenOn(true);
		// Adding the view leads to its surface being created, which is where CameraView opens the
		// camera.
		cameraContainer.addView(cv, params);
		openHelper = new DictionaryOpenHelper(this);
		take_photo.setOnClickListener(this);
		complete.setOnClickListener(this);
		img_add.setOnClickListener(this);
		img_Reduction.setOnClickListener(this);
		img_cases_add.setOnClickListener(this);
		img_cases_Reduction.setOnClickListener(this);
		startOrientationChangeListener();

		img_back.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				hintdialog();
			}
		});
		// Categories load asynchronously; until task 1016 answers, both lists are empty and the
		// case buttons do nothing.
		getImageCarg();
		// A code already stored for this study resumes that patient, which the back dialog
		// promises; without one, task 1015 fetches a new code from the server.
		if (StringUtils.isEmpty(openHelper.databaseHelper
				.QueryPatient(CommAppContext.getStudyid())))
		{
			getNextCode();
		}else{
			code=openHelper.databaseHelper.QueryPatient(CommAppContext.getStudyid());
		}

	}

	

	 /**
	  * Sorts device rotation into portrait or landscape for saveImgtoSd: 0–45, 135–225 and 315
	  * upward are portrait, 46–134 and 226–314 landscape. For example 90 gives landscape and 180
	  * portrait. Values outside both ranges, such as the listener's unknown value of -1 when the
	  * device lies flat, count as portrait.
	  */
	 private final void startOrientationChangeListener() {
	        mOrEventListener = new OrientationEventListener(this) {
	            @Override
	            public void onOrientationChanged(int rotation)
	            {
	            	System.out.println("photo 方向==="+rotation);
	            	if(((rotation >= 0) && (rotation <= 45)) || (rotation >= 315) ||((rotation >= 135
	            			) && (rotation <= 225))){
	            		mCurrentOrientation=true;//纵向
	            	}else if(((rotation > 45)&& (rotation < 135)) ||((rotation > 225)
	            			&& (rotation < 315))){
	            		mCurrentOrientation=false;//横向
	            	}
	            	else{
	            		mCurrentOrientation=true;//纵向
	            	}
	            }
	        };

	        // Disabled again in onDestroy.
	        mOrEventListener.enable();
	    }
	  
	/**
	 * Confirming marks the patient with status 0 (the complete button uses 1), asks other screens
	 * to refresh only if shots were taken, and saves through insertUpload, which finishes the
	 * activity; cancel only closes the dialog.
	 */
	private void hintdialog()
	{
		new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
				.setTitleText("提示")
				.setContentText("返回后再次进入将继续此患者拍摄")
				.setCancelText("  取消     ")
				.setConfirmText("  确定   ")
				.showCancelButton(true)
				.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener()
				{
					@Override
					public void onClick(SweetAlertDialog sDialog)
					{
						sDialog.dismiss();
					}
				})
				.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener()
				{
					@Override
					public void onClick(SweetAlertDialog sDialog)
					{
						sDialog.dismiss();
						// 更新患者状态
						openHelper.databaseHelper.updatePatient(code, 0, 0,
								CommAppContext.getStudyid());
						 if (res.size() > 0)
						 {
						 //通知其他页面刷新页面
						 CommAppContext.setRefresh(true);
						 }
						 insertUpload();
					}
				}).show();
	}
	
	public void shootSound()
    {
		   // The click sound plays only when the notification stream volume is not zero.
		   AudioManager meng = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		   int volume = meng.getStreamVolume( AudioManager.STREAM_NOTIFICATION);
		    if(volume != 0){
		        if (shootMP == null)
		            shootMP = MediaPlayer.create(this, Uri.parse("file:///system/media/audio/ui/camera_click.ogg"));
		        if (shootMP != null)
		        	shootMP.start();
		    }
		    }
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.photo_cases_reduction:
		{
			// Switching case type always restarts at the first subcategory, once the categories
			// have loaded.
			if (imagelist.isEmpty())
				break;
			isCRF = false;
			tv_cases.setText(caselist.get(0));
			tv_type.setText(imagelist.get(0).getSubCategoryName());
			TYPE=0;
			break;
		}

		case R.id.photo_cases_add:
		{
			if (Crflist.isEmpty())
				break;
			isCRF = true;
			tv_cases.setText(caselist.get(1));
			tv_type.setText(Crflist.get(0).getSubCategoryName());
			TYPE=0;
			break;
		}
		// Moves one subcategory back. With imagelist size 4, TYPE 3 becomes 2 and TYPE 2 becomes
		// 1; TYPE 0 stays 0. This branch sets the label only for indexes below size - 1.
		case R.id.photo_type_reduction:
		{
			if (!isCRF)
			{
				if (TYPE >= imagelist.size() - 1)
				{
					TYPE = Math.max(imagelist.size() - 2, 0);
				} else
				{
					if (TYPE > 0)
					{
						TYPE--;
					}
				}
				if (TYPE < imagelist.size() - 1 && TYPE >= 0)
				{
					tv_type.setText(imagelist.get(TYPE).getSubCategoryName());
				}
			} else
			{
				// TYPE above the list size is pulled back to the last index; otherwise it steps
				// down to 0. With an empty Crflist, TYPE stays 0 and the label is left unchanged.
				if (TYPE > Crflist.size())
				{
					TYPE = Crflist.size() - 1;
				} else
				{
					if (TYPE > 0)
					{
						TYPE--;
					}
				}
				if (TYPE < Crflist.size() && TYPE >= 0)
				{
					tv_type.setText(Crflist.get(TYPE).getSubCategoryName());
				}
			}
			break;
		}
		case R.id.photo_type_add:
		{
			// TYPE can step past the last index; the label then keeps the last name shown, and
			// saveImgtoSd pulls TYPE back to the last index before it reads a category.
			if (isCRF)
			{
				if (TYPE > Crflist.size())
				{
					TYPE = Crflist.size() - 1;
				} else
				{
					TYPE++;
				}
				if (TYPE < Crflist.size())
				{
					tv_type.setText(Crflist.get(TYPE).getSubCategoryName());
				}
			} else
			{
				if (TYPE > imagelist.size())
				{
					TYPE = imagelist.size() - 1;
				} else
				{
					TYPE++;
				}
				if (TYPE <= imagelist.size() - 1)
				{
					tv_type.setText(imagelist.get(TYPE).getSubCategoryName());
				}
			}
			break;
		}
		// Only records the pending shot and starts focusing; the picture itself is taken in
		// onAutoFocus.
		case R.id.take_photo:
		{
			isClicked = true;
			if (!isAutofos)
				myCamera.autoFocus(PhotoActivtiy.this);		
			break;
		}
		// Marks the patient with status 1 and always asks other screens to refresh; insertUpload
		// then saves res and closes the screen.
		case R.id.complete:
			System.out.println("photo code==="+code+" "+CommAppContext.getStudyid());
			// 更新患者状态
			openHelper.databaseHelper.updatePatient(code, 1, 0,
					CommAppContext.getStudyid());
			 //通知其他页面刷新页面
			 CommAppContext.setRefresh(true);
			insertUpload();
			break;

		default:
			break;
		}
	}

	/**
	 * 保存图片到sd
	 * 
	 * @param imgData
	 */
	private void saveImgtoSd(byte[] imgData)
	{
		Map<String, byte[]> map = new HashMap<String, byte[]>();
		String sdStatus = Environment.getExternalStorageState();
		// Nothing is written, but the preview restarts and both flags clear, so the next tap can
		// focus again.
		if (!sdStatus.equals(Environment.MEDIA_MOUNTED))
		{
			Log.v("TestFile",
					"SD card is not avaiable/writeable right now.");
			cv.voerTack();
			isClicked = false;
			isAutofos = false;

		} else
		{

			FileOutputStream outStream = null;
			String name = getApplication().getFilesDir().getAbsolutePath();
			// 文件路径
			String sdfileName = getSDPath() + "/" + "crabyter" + "/"
					+ tv_type.getText().toString() + "/" + "pickup";
			File file = new File(sdfileName);
			file.mkdirs();
			// HH is the 24-hour clock. At 14:15:30.123 on day 15 of month 03, the name is
			// 0315141530123.png.
			SimpleDateFormat sdf = new SimpleDateFormat("MMddHHmmssSSS",
					Locale.SIMPLIFIED_CHINESE);
			String format = sdf.format(new Date());
			String picturename = format + ".png";
			String fileName = sdfileName + "/" + picturename;
			boolean saved = false;
			try
			{
				System.out.println("photo data "+imgData.length);
				outStream = new FileOutputStream(fileName);
				if (imgData != null)
				{
					// Portrait shots are decoded, rotated 90 degrees to match the preview's fixed
					// 90 degree display orientation, and re-encoded as JPEG at quality 85.
					// Landscape shots are written exactly as the camera delivered them.
					if(mCurrentOrientation){
					//需要和预览图一致,预览图旋转了90度，纵向拍摄的图片也需旋转90度才能与预览图相同
				    Bitmap bitmap = BitmapFactory.decodeByteArray(imgData, 0, imgData.length);
				    Matrix matrix = new Matrix();
				    matrix.setRotate(90);//旋转的角度
				    System.out.println("image===="+bitmap.getWidth()+" "+bitmap.getHeight());
				    Bitmap bmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
				    ByteArrayOutputStream baos = new ByteArrayOutputStream();
				    bmp.compress(Bitmap.CompressFormat.JPEG, 85, baos);
				    byte[] bytes = baos.toByteArray();
					   outStream.write(bytes);
					}else {
						System.out.println("photo 横向");
						outStream.write(imgData);		
					}
					// Set only after a write returns without throwing; any exception leaves it
					// false, so no item is recorded.
					saved = true;
				} else
				{
					Toast.makeText(PhotoActivtiy.this,
							"请重新拍照上传", Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e)
			{
				e.printStackTrace();
			} finally
			{

				try
				{
					if (outStream != null)
					{
						outStream.flush();
						outStream.close();
					}
				} catch (IOException e)
				{
					e.printStackTrace();
				}
			}
			// takePicture stops the preview, so it is restarted here after every save attempt,
			// whether or not it wrote.
			cv.voerTack();
			isClicked = false;
			isAutofos = false;
			// A shot that was not written is not recorded for upload.
			if (!saved)
				return;
			//存入实体类索引
			PictureItem item = new PictureItem();
			item.setFilename(picturename);
			item.setType(tv_type.getText().toString());
			// The category comes from the list chosen by isCRF at save time, with TYPE pulled back
			// to the last index if it has gone past it; the type is the label text.
			if(!isCRF){
				if(TYPE >= imagelist.size()){
					TYPE = imagelist.size() - 1;
				}
				item.setCategory(imagelist.get(TYPE).getCategory());
				}else{
				if(TYPE>= Crflist.size()){
					TYPE=Crflist.size()-1;
				}
				item.setCategory(Crflist.get(TYPE).getCategory());	
			}			
			res.put(fileName, item);
			complete.setText("完成" + " (" + (photocount++) + ")");
		}
	}

	@Override
	public void onAutoFocus(boolean success, Camera camera)
	{
		// A successful focus keeps isAutofos set until saveImgtoSd clears it, so later taps do not
		// refocus during the shot.
		if (success)// 摄像头聚焦成功则拍照
		{
			isAutofos = success;
			Parameters currentParameters = myCamera.getParameters();
			Size s = myCamera.getParameters().getPreviewSize();
			Parameters parameters = myCamera.getParameters();
			parameters.setPreviewSize(s.width, s.height);
			// The parameters read at the start are written back as they were read.
			myCamera.setParameters(currentParameters);
			if (isClicked)
			{
				// Shoots only if a tap is pending; a focus that succeeds with no tap only sets
				// isAutofos.
				cv.tackPicture();
				try
				{
					// Blocks the callback's thread for 150 ms before the toast is shown.
					Thread.sleep(150);
				} catch (InterruptedException e)
				{
					e.printStackTrace();
				}
				Toast.makeText(PhotoActivtiy.this, "拍照成功",
						Toast.LENGTH_SHORT).show();

			}
		} else
		{
			// On a failed focus the pending tap is dropped; the camera stays open for the next tap.
			myCamera.cancelAutoFocus();
			isClicked = false;
			isAutofos = success;
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Stops the orientation callbacks started in initView.
		mOrEventListener.disable();
		if (shootMP != null)
			shootMP.release();

	}

	/**
	 * 根据屏幕方向计算相机预览画面应旋转的角度
	 **/
	public static int getPreviewDegree(Activity activity)
	{
		// 获得手机的方向
		int rotation = activity.getWindowManager().getDefaultDisplay()
				.getRotation();
		// Maps display rotation to a preview angle, for example ROTATION_0 to 90 and ROTATION_90
		// to 0; any other value keeps 0.
		int degree = 0;
		// 根据手机的方向计算相机预览画面应该选择的角度
		switch (rotation)
		{
		case Surface.ROTATION_0:
			degree = 90;
			break;
		case Surface.ROTATION_90:
			degree = 0;
			break;
		case Surface.ROTATION_180:
			degree = 270;
			break;
		case Surface.ROTATION_270:
			degree = 180;
			break;
		}
		return degree;
	}

	/** 获取下一个code */
	private void getNextCode()
	{
		// Its response, if the call succeeds, sets code and stores a new patient row with status
		// 0.
		PhotoAsyncTask task = new PhotoAsyncTask(1015,
				CommAppContext.getStudyid());
		task.setDialogCancel(this, false, "", task);
		task.execute();
	}


	/** 保存图片 */
	private void insertUpload()
	{
		// Created without an id; the save reads res and code from the activity at run time.
		PhotoAsyncTask task = new PhotoAsyncTask(1017);
		task.setDialogCancel(this, false, "图片保存中", task);
		task.execute();
	}

	/** 获取列表 */
	private void getImageCarg()
	{
		PhotoAsyncTask task = new PhotoAsyncTask(1016,
				CommAppContext.getStudyid());
		task.setDialogCancel(this, false, "", task);
		task.execute();
	}

	/***************************************** 内部类 ********************************************************************/
	private class PhotoAsyncTask extends BaseAsyncTask
	{
		private int type;
		private String id;
		private StudyItem item;

		public PhotoAsyncTask(int type, String id)
		{
			this.type = type;
			this.id = id;
		}

		public PhotoAsyncTask(int type)
		{
			this.type = type;

		}

		@Override
		public String networkRequests()
		{
			if (type == 1016)
			{
				results = AppClient.GetImageCategories(id);
			} else if (type == 1015)
			{
				results = AppClient.GetNextPatientCode(id);
			} else if (type == 1017)
			{
				if (res.size() > 0)
				{
					openHelper.databaseHelper.insertUpload(res, code);
				}
				// A fixed non-empty result lets handleResponse reach the 1017 branch, which
				// finishes the activity.
				results = "111";
			}else{
				results=AppClient.getstudy();
			}
			return results;
		}

		@Override
		public void handleResponse()
		{
			System.out.println("photo=="+results);
			// A null or empty result is dropped without any message.
			if (results != null && !results.equals(""))
			{
				if (type == 1016)
				{
					ArrayList<ImageSubCategory> list = JsonParser
							.GetImageCategories(results);
					imagelist.clear();
					Crflist.clear();
					if (list.size() > 0)
					{
						for (ImageSubCategory cat : list)
						{
							// Category 1 goes to imagelist and every other value to Crflist.
							if (cat.getCategory() == 1)
							{
								imagelist.add(cat);
							} else
							{
								Crflist.add(cat);
							}
						}
					}
					// The selection is reset to the first imagelist entry only when that list has
					// entries; otherwise the labels are left as they were.
					if (imagelist.size() > 0)
					{
						tv_cases.setText(caselist.get(0));
						tv_type.setText(imagelist.get(0).getSubCategoryName());
						TYPE = 0;
					}
				} else if (type == 1017)
				{
					finish();
				}
				else if(type==1018){
					// Runs the local save again on any non-empty result.
					insertUpload();				
				}
				else
				{
					// The remaining types are read as a CallResult where 1 means success; for 1015
					// the result message becomes the patient code, and any failure shows the
					// server's error message.
					CallResult result = JsonParser.getCallResult(results);
					if (result.getCallResult() == 1)
					{
						System.out.println("size===="+res.size());
						if (type == 1015)
						{							
							code = result.getResultMessage();
							//通知其他页面刷新页面
							CommAppContext.setRefresh(true);
							openHelper.databaseHelper.insertPatient(code, 0,
									CommAppContext.getStudyid());
						}

					} else
					{
						Toast.makeText(PhotoActivtiy.this,
								result.getErrorMessage(), Toast.LENGTH_SHORT)
								.show();
					}
				}
			}
		}
	}

	

	/**
	 * Owns the camera's lifecycle: opens it when the surface is created and none is open, starts
	 * the preview on each surface change, and stops, releases and nulls it when the surface is
	 * destroyed, so the next creation opens it again.
	 */
	class CameraView extends SurfaceView implements SurfaceHolder.Callback
	{

		SurfaceHolder holder;

		// 下面两项分别为快门回调和拍照数据回调
		private ShutterCallback shutter = new ShutterCallback()
		{

			@Override
			public void onShutter()
			{
				Log.d("ddd", "shutter");
			}
		};

		/**
		 * Passed as takePicture's third argument, the JPEG callback, so the data arriving here is
		 * compressed JPEG bytes.
		 */
		private PictureCallback raw = new PictureCallback()
		{

			@Override
			public void onPictureTaken(byte[] data, Camera camera)
			{
				saveImgtoSd(data);
			}
		};

		public CameraView(Context context)
		{
			super(context);
			holder = getHolder();
			// Registers this view, not the activity, for surface events on its own holder.
			holder.addCallback(this);
			holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height)
		{
			myCamera.startPreview();
		}

		public void tackPicture()// 对外提供拍照接口
		{
			myCamera.takePicture(shutter, null, raw);
			// The sound is requested right after the capture starts, not when the shutter callback
			// fires.
			shootSound();
		}

		public void voerTack()// 拍完照片后预览将停止，使得预览继续
		{

			myCamera.startPreview();

		}

		@Override
		public void surfaceCreated(SurfaceHolder holder)
		{
			if (myCamera == null)
				{
				try
				{
					myCamera = Camera.open();
					System.out.println("photo 方向==="+getPreviewDegree(PhotoActivtiy.this));
					// Display orientation is fixed at 90 degrees; getPreviewDegree is only logged.
					myCamera.setDisplayOrientation(90);//竖向
					myCamera.setPreviewDisplay(holder);
					myCamera.cancelAutoFocus();
					Size s = myCamera.getParameters().getPreviewSize();

					// The preview is shown rotated, so the view height is scaled from the swapped
					// preview size: a 720 px wide view with a 1280x720 preview gets sh = 1 and a
					// height of 1280.
					float sh = getWidth() / (float) s.height;
					getLayoutParams().height = (int) (s.width * sh);
					Parameters parameters = myCamera.getParameters();
					List<Size> sizes = parameters.getSupportedPictureSizes();
					parameters.setPreviewSize(s.width, s.height);
					List<Size> sizess = parameters.getSupportedPictureSizes();
					System.out.println("photo size==="+sizess.get(sizess.size() / 2).width+sizess.get(sizess.size() / 2).height);
					// Takes the middle entry of the supported picture sizes; with 7 entries that
					// is index 3.
					Size size = sizess.get(sizess.size() / 2);
					parameters.setPictureSize(size.width, size.height);
					myCamera.setParameters(parameters);
				} catch (IOException e)
				{
					// A failed setPreviewDisplay is only logged; the camera stays open, assigned
					// to myCamera.
					e.printStackTrace();
				}
			}
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder)
		{

			myCamera.stopPreview();

			myCamera.release();

			// Nulling lets surfaceCreated open the camera again the next time the surface appears.
			myCamera = null;
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height)
	{
		// Restarts the preview of the shared camera on each surface change.
		myCamera.startPreview();

	}

	/**
	 * Shared by the activity and CameraView; null whenever the camera is closed.
	 */
	Camera myCamera;

	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		// Only reattaches the preview display when a camera is already open; it never opens one.
		if (myCamera != null)
		{
			try
			{
				myCamera.setPreviewDisplay(holder);
			} catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		// Stops the preview but leaves the camera open.
		if (myCamera != null)
		{
			myCamera.stopPreview();
		}
	}

}
