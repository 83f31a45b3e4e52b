/*
 * Shows one locally stored picture full screen, lets the user pan and pinch-zoom it, and lets them
 * reassign its case category, subcategory and patient code. The user can then save those choices
 * to the local database or delete the picture's record. initView reads the file path and the
 * UploadPictureItem from the launching intent, decodes the file into a bitmap, and starts two
 * PhotoAsyncTask jobs: 1016 fetches subcategories through AppClient and 1024 reads patient codes
 * from the local database. handleResponse splits the subcategories into imagelist and Crflist and
 * points the static TYPE index at the picture's current subcategory. The buttons in onClick then
 * move Category, pathtype and TYPE, and the spinner sets Patient; saving writes these values keyed
 * by the file path.
 */
package com.sydelio.crabyter.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.media.MediaPlayer;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.sydelio.crabyter.CommAppContext;
import com.sydelio.crabyter.R;
import com.sydelio.crabyter.bean.CallResult;
import com.sydelio.crabyter.bean.ImageSubCategory;
import com.sydelio.crabyter.bean.PictureItem;
import com.sydelio.crabyter.bean.UploadPictureItem;
import com.sydelio.crabyter.common.JsonParser;
import com.sydelio.crabyter.db.DictionaryOpenHelper;
import com.wy.common.AppClient;
import com.wy.ui.impl.BaseAsyncTask;
import com.wy.ui.impl.BaseKeyBackActivity;
import com.wy.widget.RemoteImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class BigPictureActivtiy extends BaseKeyBackActivity implements View.OnClickListener{
	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;
	static final float MAX_SCALE = 4.0F;
	private String url;
	private RemoteImageView iv_image;
	private Button img_Reduction,img_add;
	private TextView tv_type,tv_cases;
	private ImageView  img_home,img_user;
	private LinearLayout lay_back,lay_delete,lay_save;
	private RelativeLayout lay_right; 
	/**
	 * Subcategories from task 1016 whose getCategory() is not 1; the type buttons walk this list
	 * while isCRF is true.
	 */
	private ArrayList<ImageSubCategory> Crflist;
	private ArrayList<String> caselist;
	/**
	 * Subcategories from task 1016 whose getCategory() is 1; the type buttons walk this list while
	 * isCRF is false.
	 */
	private ArrayList<ImageSubCategory> imagelist;
	/**
	 * Static, so the index is shared by all instances; it is set to the shown picture's type when
	 * the categories load. It indexes imagelist or Crflist, depending on isCRF.
	 */
	private static int TYPE=0;
	private UploadPictureItem item;
	private Map<String, PictureItem> imgpath,res = new HashMap<String, PictureItem>();
	boolean isClicked = false;
	/**
	 * Selects which list TYPE indexes. It is set true by the CRF case button, or when the loaded
	 * picture's category is not "1".
	 */
	private boolean isCRF;
	private DisplayMetrics dm;
	private String Tag="ImageFloatActivity";
	private MediaPlayer shootMP;
	private Button img_cases_add,img_cases_Reduction;
	/**
	 * Category holds "1" or "2" as text and is parsed with Integer.parseInt on save; pathtype is
	 * the subcategory name and Patient the patient code written with it. All three start from the
	 * picture's own values.
	 */
	private String Category,pathtype,Patient;
	private Spinner sp_code;
	private ArrayList<String> PraientArrayList;
	private ArrayAdapter<String> adapter;
	/**
	 * Decoded in initView and recycled in onDestroy.
	 */
	private Bitmap bitmap;
	DictionaryOpenHelper openHelper;
	float minScaleR = 1.0F;
	float dist = 1.0F;
	float zoom = 1.0F;
	float estimateHeightRate = 0.0F;
	float estimateWidthRate = 0.0F;
	@Override
	public boolean setOnkeyDown(int keyCode, KeyEvent event) {
		return CommAppContext.onKeyBackSub(this, keyCode, event);
	}
	
	@Override
	public void setContentView() {
		setContentView(R.layout.activtiy_bigimg);
	}
	
	/**
	 * Reads the external storage directory only when the storage state equals MEDIA_MOUNTED.
	 */
	public String getSDPath(){ 
	        File sdDir = null; 
	        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);   //判断sd卡是否存在 
	        if (sdCardExist) {                               
	            sdDir = Environment.getExternalStorageDirectory();
	        }   
	        return sdDir.toString(); 
	         
	 } 
	@Override
	public void initView() {
		caselist = new ArrayList<String>();
		PraientArrayList = new ArrayList<String>();
		tv_type = (TextView) findViewById(R.id.big_img_type);
		img_Reduction = (Button) findViewById(R.id.big_img_type_reduction);
		img_add= (Button) findViewById(R.id.big_img_type_add);
		img_home = (ImageView) findViewById(R.id.title_home);
		img_user = (ImageView) findViewById(R.id.title_setting);
		lay_back = (LinearLayout) findViewById(R.id.title_home_back);
		img_home.setBackgroundResource(R.drawable.back);
		img_user.setImageResource(R.drawable.user);
		lay_right= (RelativeLayout) findViewById(R.id.title_right);
		iv_image = (RemoteImageView) findViewById(R.id.big_img_picture);
		Crflist =  new ArrayList<ImageSubCategory>();
		imgpath = new HashMap<String, PictureItem>();
		imagelist =  new ArrayList<ImageSubCategory>();
		tv_cases = (TextView) findViewById(R.id.big_img_cases);
        lay_delete  = (LinearLayout) findViewById(R.id.big_img_delete);
        lay_save = (LinearLayout) findViewById(R.id.big_img_save);
        img_cases_add= (Button) findViewById(R.id.big_img_cases_add);
        img_cases_Reduction= (Button) findViewById(R.id.big_img_cases_reduction);
        sp_code = (Spinner) findViewById(R.id.big_img_sp);
        
		lay_right.setVisibility(View.GONE);
		caselist.add("临床病例");
		caselist.add("CRF");
		
		// This path is both the file decoded below and the key used by the save and delete
		// database calls.
		url = getIntent().getStringExtra("pictureurl");
		item=(UploadPictureItem)getIntent().getSerializableExtra("picture");
		if (url != null && !url.equals("")){
			
		}
		adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, PraientArrayList);
		adapter.setDropDownViewResource(R.layout.spinner_layout_common);
		sp_code.setAdapter(adapter);
		
		// item is dereferenced at once, so the launching intent must carry a serializable
		// "picture" extra. Its values are what gets saved if the user changes nothing.
		Category=item.getCategory();
		pathtype=item.getPathtype();
		Patient = item.getCode();
		openHelper=new DictionaryOpenHelper(this);
		//展示图片 不用网上的
		iv_image.setBitmap(null);
		iv_image.setNeedBig(true);
		// A missing or undecodable file yields null here, which leaves the view without an image.
		bitmap=getLoacalBitmap(url);
		iv_image.setImageBitmap(bitmap);
		//设置触摸监听器，处理缩放事件。
		iv_image.setOnTouchListener(new TouchListeners()); 
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		img_add.setOnClickListener(this);
		img_Reduction.setOnClickListener(this);
		img_cases_add.setOnClickListener(this);
		img_cases_Reduction.setOnClickListener(this);
		lay_back.setOnClickListener(this);
		lay_save.setOnClickListener(this);
		lay_delete.setOnClickListener(this);
		lay_right.setOnClickListener(this);
		iv_image.setOnTouchListener(new TouchListeners());
		// Both tasks are started here; their results arrive in PhotoAsyncTask.handleResponse,
		// which fills the type lists and the spinner.
		getImageCarg();
		getcode();
		
		
		sp_code.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// Spinner positions match PraientArrayList, which task 1024 fills, so the selected
				// code replaces the picture's original one.
				Patient = PraientArrayList.get(arg2);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}

		});
	}
	
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.big_img_cases_reduction://临床病例
			// Until the categories from task 1016 have loaded, the case buttons do nothing.
			if(imagelist.isEmpty()){
				break;
			}
			// Switching to clinical cases sets Category to "1" and jumps to the first subcategory,
			// because the old TYPE indexed the other list.
			isCRF=false;
			Category="1";
			tv_cases.setText(caselist.get(0));
			tv_type.setText(imagelist.get(0).getSubCategoryName());
			pathtype=imagelist.get(0).getSubCategoryName();
			TYPE=0;
			break;
		case R.id.big_img_cases_add:
			if(Crflist.isEmpty()){
				break;
			}
			// Same as the clinical branch but for CRF: Category "2" and the first entry of
			// Crflist.
			isCRF=true;
			Category="2";
			tv_cases.setText(caselist.get(1));
			tv_type.setText(Crflist.get(0).getSubCategoryName());
			pathtype=Crflist.get(0).getSubCategoryName();
			TYPE=0;
			break;
		case R.id.big_img_type_reduction:
			// Steps back one entry, stopping at 0. With three entries, TYPE 2 becomes 1 and TYPE 0
			// stays 0; a TYPE above the size is first pulled to the last index.
			if(!isCRF){
				if(TYPE>imagelist.size()){
				TYPE=imagelist.size()-1;
				}else if(TYPE>0){
					TYPE--;
				}
				// The bounds check skips the update when the list is empty, where the clamp can
				// produce -1.
				if(TYPE<imagelist.size()&& TYPE>=0){
					tv_type.setText(imagelist.get(TYPE).getSubCategoryName());
					pathtype=imagelist.get(TYPE).getSubCategoryName();
				}
			}else{
				if(TYPE>Crflist.size()){
					TYPE=Crflist.size()-1;
					}else if(TYPE>0){
						TYPE--;
					}
					if(TYPE<Crflist.size()&&TYPE>=0){
						tv_type.setText(Crflist.get(TYPE).getSubCategoryName());
						pathtype=Crflist.get(TYPE).getSubCategoryName();
					}
			}
				break;
		case R.id.big_img_type_add:
		    // Steps forward one entry. With three entries, TYPE 2 becomes 3, which fails the TYPE
		    // < size check, so the label and pathtype keep the last entry; a back press from 3
		    // then returns to 2.
		    if(isCRF){
		    	if(TYPE>Crflist.size()){
					TYPE=Crflist.size()-1;
					}else{
						TYPE++;
					}
			    	if(TYPE<Crflist.size()){
						tv_type.setText(Crflist.get(TYPE).getSubCategoryName());
						pathtype=Crflist.get(TYPE).getSubCategoryName();
					}
		    }else{
				if(TYPE>imagelist.size()){
					TYPE=imagelist.size()-1;
					}else{
						TYPE++;
					}
					if(TYPE<imagelist.size()){
						tv_type.setText(imagelist.get(TYPE).getSubCategoryName());
						pathtype=imagelist.get(TYPE).getSubCategoryName();
					}
		    }
			break;
		case R.id.big_img_delete:
            hintdialog();
			break;
		case R.id.big_img_save:
			// Writes category, subcategory name and patient code for the record keyed by the path,
			// then sets CommAppContext's picture refresh flag before finishing.
			openHelper.databaseHelper.UpdateUploadBigPicture(url,Integer.parseInt(Category),pathtype,Patient);
			CommAppContext.setPictureRefresh(true);
			finish();
			break;
		case R.id.title_home_back:
			finish();
			break;
		case R.id.title_right:
			Intent intent=new Intent(BigPictureActivtiy.this, MainActivity.class);
			startActivity(intent);
			finish();
			break;
		default:
			break;
		}	
	}
	/**
	 * Decodes the file at url. An IOException, including a missing file, returns null, and
	 * BitmapFactory also returns null for data it cannot decode; try-with-resources closes the
	 * stream either way.
	 */
	public static Bitmap getLoacalBitmap(String url) {
		
			Bitmap bitmap;
		try (FileInputStream fis = new FileInputStream(url)) {
			 bitmap  = BitmapFactory.decodeStream(fis);
		} catch (IOException e) {  
		    e.printStackTrace();
		     bitmap=null;
		}
		return bitmap;
		}
	
	
	/**
	 * Asks for confirmation, and only the confirm button deletes. That handler turns the dialog
	 * into a success alert, deletes the record for url through a one-element list, sets the
	 * refresh flag and finishes.
	 */
	private void hintdialog(){
        new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
        .setTitleText("删除这张图片")
        .setContentText("")
        .setCancelText("取消")
        .setConfirmText("删除")
        .showCancelButton(true)
        .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sDialog) {
                sDialog.dismiss();
            }
        })
        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sDialog) {
                sDialog.setTitleText("")
                        .setContentText("")
                        .setConfirmText("OK")
                        .showCancelButton(false)
                        .setCancelClickListener(null)
                        .setConfirmClickListener(null)
                        .changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
                ArrayList<String> urList=new ArrayList<String>();
                urList.add(url);
        		openHelper.databaseHelper.DeleteUploadPicture(urList);
        		CommAppContext.setPictureRefresh(true);
        		finish();
            }
        })
        .show();
	}
	
	/**
	 * Pans and pinch-zooms iv_image. Each move builds a transform in matrix from a snapshot taken
	 * when the gesture starts.
	 */
	private final class TouchListeners implements View.OnTouchListener {
		
		private static final int MODE_DRAG = 1;
		
		private static final int MODE_ZOOM = 2;
		
		/**
		 * 存放图片矩阵
		 */
		private Matrix matrix = new Matrix();
		
		/**
		 * 手指对着屏幕的模式,初始无
		 */
		private int mode = NONE;
		
		/**
		 * 记录起始坐标
		 */
		private PointF startPoint = new PointF();
		/**
		 * 记录起始坐标
		 */
		int lastX,lastY;
		/**
		 * 两个触点距离
		 */
		private float startDis;
		/**
		 * 中心点
		 */
		private PointF midPoint;
		/**
		 * 记录图片变换前的矩阵
		 */
		private Matrix currentMatrix = new Matrix();
		/**
		 * matrix is still the identity at the first event, which is an ACTION_DOWN, so that event
		 * is not pushed to the view; every later event applies matrix.
		 */
		private boolean isfirst=true;
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			iv_image.setScaleType(ImageView.ScaleType.MATRIX);
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				System.out.println("ACTION_DOWN");
				mode = MODE_DRAG;
				// Snapshot of the current transform. Moves start from this copy, so each move
				// replaces the last offset rather than adding to it.
				currentMatrix.set(iv_image.getImageMatrix());
				startPoint.set(event.getX(), event.getY());
				lastX = (int) event.getRawX();//获取触摸事件触摸位置的原始X坐标 
				lastY = (int) event.getRawY();
				break;
			case MotionEvent.ACTION_POINTER_DOWN://屏幕上有两个确认点
				System.out.println("ACTION_POINTER_DOWN");
				startDis = distance(event);
				// Only a pinch wider than 10 px starts a zoom and sets the pivot and base matrix.
				// This keeps endDis / startDis from dividing by a near-zero distance.
				if (startDis > 10f) {
					mode = MODE_ZOOM;
					midPoint = mid(event);
					currentMatrix.set(iv_image.getImageMatrix());
				}
				break;
			case MotionEvent.ACTION_MOVE:
				System.out.println("ACTION_MOVE");
				if (mode == MODE_DRAG) {
					// Offset from where the finger went down: down at (100,200) and now at
					// (130,180) gives dx 30 and dy -20.
					float dx = event.getX() - startPoint.x;
					float dy = event.getY() - startPoint.y;

					matrix.set(currentMatrix);
					matrix.postTranslate(dx, dy);
					
				} else if (mode == MODE_ZOOM) {
					float endDis = distance(event);
					if (endDis > 10f) {
						// Ratio of the current finger spread to the starting spread, applied about
						// the midpoint: 100 px at the start and 150 px now scales by 1.5.
						float scale = endDis / startDis;
							matrix.set(currentMatrix);
							matrix.postScale(scale, scale, midPoint.x, midPoint.y);
							
					}
				}
				break;
			case MotionEvent.ACTION_UP:
				System.out.println("ACTION_UP");
			// ACTION_UP falls through to here, so lifting any finger sets mode to NONE.
			// ACTION_MOVE then does nothing until the next down event, so distance is never read
			// with a lifted second pointer.
			case MotionEvent.ACTION_POINTER_UP:
				System.out.println("ACTION_POINTER_UP");
				mode = NONE;
				break;
			}
			if(!isfirst){
				iv_image.setImageMatrix(matrix);
				}else{
					isfirst=false;
				}
			return true;
		}

		/**
		 * 计算两个触点上的距离
		 * @param event 触屏事件
		 * @return
		 */
		private float distance(MotionEvent event) {
			// Uses pointer indices 0 and 1, so two pointers must be down. Points (0,0) and (30,40)
			// give 50.
			float x = event.getX(1) - event.getX(0);
			float y = event.getY(1) - event.getY(0);
			return (float) Math.sqrt(x * x + y * y);
		}

		/**
		 * 两个手指触点的中点
		 * @param event 触屏事件
		 * @return
		 */
		private PointF mid(MotionEvent event) {
			// Points (0,0) and (30,40) give the midpoint (15,20), which becomes the zoom pivot.
			float midX = (event.getX(1) + event.getX(0)) / 2;
			float midY = (event.getY(1) + event.getY(0)) / 2;
			return new PointF(midX, midY);
		}
	}
	 /**
	   * 图片保存任务
	   * 
	   */
	  private void Compression_img() {
		  // Starts task 1018. networkRequests has no branch for that type, so it returns null, and
		  // handleResponse takes no action for it.
		  PhotoAsyncTask task = new PhotoAsyncTask(1018);
			task.setDialogCancel(BigPictureActivtiy.this, false, "图片保存中", task);
			task.execute();
	  }
	
	 /**
	   * 获取分类
	   * 
	   */
	private void getImageCarg(){
		 // Task 1016 loads the subcategories for the current study id.
		 PhotoAsyncTask task = new PhotoAsyncTask(1016,CommAppContext.getStudyid());
			task.setDialogCancel(BigPictureActivtiy.this, false, "", task);
			task.execute();
	}
	 /**
	   * 获取患者列表code
	   * 
	   */
	
	private void getcode(){
		 // Task 1024 reads the patient codes for the current study id from the local database.
		 PhotoAsyncTask task = new PhotoAsyncTask(1024,CommAppContext.getStudyid());
			task.setDialogCancel(BigPictureActivtiy.this, false, "", task);
			task.execute();
	}

    @Override 
    protected void onDestroy() { 
    	super.onDestroy(); 
    	
    	// super.onDestroy runs first. The bitmap is recycled once and nulled, so a second pass
    	// finds nothing to recycle.
    	if(bitmap!=null&&!bitmap.isRecycled()){ 
    		bitmap.recycle(); 
    		System.out.println(Tag+"已经回收 "); 
    		bitmap=null; 
    	} 
    } 
	private class PhotoAsyncTask extends BaseAsyncTask {
        /**
         * type selects the job in both networkRequests and handleResponse; id is the study id and
         * stays unset with the one-argument constructor.
         */
        private int type;
        private String  id;
		public PhotoAsyncTask(int type) {
             this.type=type;
		}
		public PhotoAsyncTask(int type,String id) {
            this.type=type;
            this.id=id;
		}
		@Override
		public String networkRequests() {
			String response=null;
			if(type==1016){
				results=AppClient.GetImageCategories(id);
				response=results;
			}else if(type==1024){
				// The codes go to ParientList, and results gets a fixed non-empty marker so that
				// handleResponse's empty check lets the 1024 branch run.
				ParientList=openHelper.databaseHelper.queryUploadCode(id,0);
				results="3333";
				response=results;
			}
			return response;
		}
		
		private ArrayList<String> ParientList=new ArrayList<String>();
       
		@Override
		public void handleResponse() {
            System.out.println("photo=="+results);
			// Null or empty results skip every branch, including the error toast.
			if (results!=null&&!results.equals("")) {
				if(type==1016){
					ArrayList<ImageSubCategory> list= JsonParser.GetImageCategories(results);
					imagelist.clear();
					Crflist.clear();
					// Entries with category 1 go to imagelist and all others go to Crflist.
					if(list.size()>0){
						for (ImageSubCategory cat : list) {
							if(cat.getCategory()==1){
								imagelist.add(cat);
							}else{
								Crflist.add(cat);
							}
						}
					}
					// Labels and TYPE are set only when imagelist is non-empty, even for a CRF
					// picture. TYPE becomes the index of the entry whose name equals the picture's
					// pathtype; without a match it keeps its previous value.
					if(imagelist.size()>0){
						if(item.getCategory().equals("1")){
							tv_cases.setText(caselist.get(0));
							for (ImageSubCategory cat : imagelist) {
								if(item.getPathtype().equals(cat.getSubCategoryName())){
									tv_type.setText(cat.getSubCategoryName());
									TYPE = imagelist.indexOf(cat);
								}
							}
						}else{
							isCRF = true;
							tv_cases.setText(caselist.get(1));
							for (ImageSubCategory cat : Crflist) {
								if(item.getPathtype().equals(cat.getSubCategoryName())){
									tv_type.setText(cat.getSubCategoryName());
									TYPE = Crflist.indexOf(cat);
								}
							}
						}
					
					}
				}else if (type==1017){
					finish();
				}else if (type==1018){
					// 保存任务无需处理返回结果
				}else if (type==1024){
				    // An empty result leaves the spinner's list as it was. Otherwise the list is
				    // replaced and the spinner moves to the picture's own code.
				    if(ParientList.size()>0){
				    	PraientArrayList.clear();
				    	PraientArrayList.addAll(ParientList);
				    	for(int i=0;i<PraientArrayList.size();i++){
				    		if(PraientArrayList.get(i).equals(item.getCode())){
				    			sp_code.setSelection(i);
				    		}
				    	}
				    	adapter.notifyDataSetChanged();
				    }
				}else {
					// Any other type is read as a call result, and its error message is shown when
					// getCallResult is not 1.
					CallResult result=JsonParser.getCallResult(results);
					if(result.getCallResult()!=1){
					Toast.makeText(BigPictureActivtiy.this, result.getErrorMessage(), Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
		
	}


}
