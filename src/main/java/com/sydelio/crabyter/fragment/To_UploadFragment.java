/*
 * Lists the patient codes that have pictures waiting to upload for the current study, shows the
 * pictures of the selected code, and starts the upload service. All data comes from the local
 * database through DictionaryOpenHelper, read in PictureAsyncTask. Type 0 fills the horizontal
 * strip with codes and then loads pictures for the remembered position; type 1 loads one code's
 * pictures into the list. The adapters call back through ontabclick and onRefresh. Static refresh
 * flags in CommAppContext, checked in onResume, and the "android.basic.Update" broadcast trigger
 * further reloads.
 */
package com.sydelio.crabyter.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.sydelio.crabyter.CommAppContext;
import com.sydelio.crabyter.R;
import com.sydelio.crabyter.adapter.PatientAdapter;
import com.sydelio.crabyter.adapter.ToUploadAdapter;
import com.sydelio.crabyter.bean.ImageToUploadInfo;
import com.sydelio.crabyter.bean.UploadPictureItem;
import com.sydelio.crabyter.common.util.StringUtils;
import com.sydelio.crabyter.db.DictionaryOpenHelper;
import com.sydelio.crabyter.service.UploadService;
import com.sydelio.crabyter.ui.PhotoActivtiy;
import com.wy.ui.impl.BaseAsyncTask;
import com.wy.widget.HorizontalListView;

import java.util.ArrayList;

public class To_UploadFragment extends Fragment implements View.OnClickListener,PatientAdapter.Click,ToUploadAdapter.DeleteRefresh{
	
	
	private HorizontalListView lv_upload;
	private PatientAdapter adapter;
	private ListView lv_picture;
	/**
	 * Patient codes shown in the horizontal strip; refilled by each code load.
	 */
	ArrayList<String> list=new ArrayList<String>();
	private ImageView img_plc,img_upload;
	private DictionaryOpenHelper openHelper;
	/**
	 * Code whose pictures are currently shown; onResume reloads its pictures when the picture
	 * refresh flag is set.
	 */
	private String PatientCode;
	private ToUploadAdapter pictureAdapter;
	private ArrayList<UploadPictureItem> pictureList;
	/**
	 * Index remembered from the last onRefresh, starting at 0; each code load reloads pictures for
	 * the code at this index.
	 */
	private int position;
	private UpdateReceiver receiver;
	Dialog showDialog;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_toupload, container, false);
		initView(view);
		return view;
	}
	

	@SuppressLint("InlinedApi")
	private void initView(View view){
		CommAppContext.setCancelDialog(false);
		// PatientAdapter reports taps through ontabclick, and ToUploadAdapter reports deletions
		// through onRefresh.
		adapter=new PatientAdapter(getActivity(),this);
		lv_upload = (HorizontalListView) view.findViewById(R.id.fragment_to_upload_patient);
		img_plc= (ImageView) view.findViewById(R.id.fragment_toupload_graph);
		img_upload= (ImageView) view.findViewById(R.id.fragment_toupload_upload_picture);
		lv_picture= (ListView) view.findViewById(R.id.fragment_to_upload_picture_lv);
		
		img_plc.setOnClickListener(this);
		img_upload.setOnClickListener(this);
		
		IntentFilter filter = new IntentFilter();

		filter.addAction("android.basic.Update");

		receiver = new UpdateReceiver();
		// Listens for "android.basic.Update" to reload the codes. This registration is paired with
		// the unregister call in onDestroyView.
		getActivity().registerReceiver(receiver, filter);
		
		lv_upload.setAdapter(adapter);
		openHelper=new DictionaryOpenHelper(getActivity());
		pictureList=new ArrayList<UploadPictureItem>();
		pictureAdapter=new ToUploadAdapter(getActivity(),this);
		lv_picture.setAdapter(pictureAdapter);
		// openHelper and pictureList are created above because this first load queries through the
		// one and its response fills the other.
		getstudylist();	
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fragment_toupload_graph:
			Intent intentcrf = new Intent(getActivity(),
					PhotoActivtiy.class);
			intentcrf.putExtra("casetype", 2);
			getActivity().startActivity(intentcrf);
			break;
		
		case R.id.fragment_toupload_upload_picture:
			// Reads everything queued for upload in the current study; only a non-empty queue
			// offers the upload dialog, otherwise a toast asks for photos first.
			ArrayList<ImageToUploadInfo> infolist=openHelper.databaseHelper.QueryAllUploadInfo(CommAppContext.getStudyid());
			if(infolist.size()>0){
				hintdialog();
			}
			else {
				Toast.makeText(getActivity(), "没有可上传的图片,请先拍照再上传", Toast.LENGTH_SHORT).show();
			}
			
			break;
		
		}
		
	}

	private Runnable LOAD_DATA = new Runnable() {
		@Override
		public void run() {
		}
	};

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		getActivity().unregisterReceiver(receiver);
	}
	
	@Override
	public void onPause() {
		super.onPause();		
		System.out.println("测试onpause被执行");
	}
	
	@Override
	public void onResume() {
		super.onResume();	
		// Each flag is cleared before its reload, so one setting of a flag causes one reload on
		// the next resume.
		if(CommAppContext.isRefresh){
			CommAppContext.setRefresh(false);
			getstudylist();
		}
		if(CommAppContext.PictureRefresh){
			CommAppContext.setPictureRefresh(false);
			// With no code selected yet, there are no pictures to reload.
			if (!StringUtils.isEmpty(PatientCode)) {
				getPicturelist(PatientCode);
			}
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();
		System.out.println("测试onstop被执行");	
	}
	
	
	/**
	 * @category 查询数据
	 */
	private void getstudylist() {
		PictureAsyncTask task = new PictureAsyncTask(0);
		task.setDialogCancel(getActivity(), false, "", task);
		task.execute();
	}
	private void getPicturelist(String code) {
		PictureAsyncTask task = new PictureAsyncTask(1,code);
		task.setDialogCancel(getActivity(), false, "", task);
		task.execute();
	}
	
	@Override
	public void ontabclick(String code) {
		// Null or empty codes are ignored, leaving the current selection and pictures.
		if(code != null && !code.equals("")) {
			
			PatientCode=code;
			getPicturelist(code);
		}
		
	}
	
	
	@Override
	public void onRefresh(String code,int position) {
		// The index is kept for the next code load; PatientCode is not changed here.
		this.position=position;
		getPicturelist(code);
	}
	
	
	private void hintdialog(){
		new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE).setTitleText("是否上传图片").setContentText("").setCancelText("  否     ").setConfirmText("  是    ").showCancelButton(true).setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
            
            @Override
            public void onClick(SweetAlertDialog sDialog) {
                sDialog.dismiss();
            }
        })
        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {

            @Override
            public void onClick(SweetAlertDialog sDialog) {
                // Reuses the same dialog as a success-type message, hiding the cancel button and
                // removing both listeners while the upload runs in the service.
                sDialog.setTitleText("图片上传中")
                .setContentText("")
                .setConfirmText("OK")
                .showCancelButton(false)
                .setCancelClickListener(null)
                .setConfirmClickListener(null)
                .changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
                
                // The service is started only when CommAppContext does not report it as running
                // under that class name, so a repeated confirm sends no second start request; the
                // study id goes along as an extra.
                if(!CommAppContext.isServiceWork(getActivity(), "com.sydelio.crabyter.service.UploadService")){
        			Intent intents=new Intent(getActivity(),UploadService.class);
        			
        			intents.putExtra("studyid", CommAppContext.getStudyid());
        			getActivity().startService(intents);
        		}
            }
        }).show();
	}
	
	private class PictureAsyncTask extends BaseAsyncTask {
		private int type;
		private String code;
		ArrayList<UploadPictureItem> picture= new ArrayList<UploadPictureItem>();
		ArrayList<String> codeList= new ArrayList<String>();

		public PictureAsyncTask(int type) {
			this.type = type;
		}
		
		public PictureAsyncTask(int type,String code) {
			this.type = type;
			this.code=code;
		} 

		@Override
		public String networkRequests() {
			// Both branches only read the local database. results gets a fixed non-empty string
			// because handleResponse works from codeList and picture, not from it.
			if (type == 0) {
				codeList=openHelper.databaseHelper.queryUploadCode(CommAppContext.getStudyid(),0);
				results="3333";
			} 
			else {
				picture=openHelper.databaseHelper.QueryUploadPicture(code,CommAppContext.getStudyid());
				results="33345";
			}		
			return results;
		}

		@SuppressWarnings("unchecked")
		@Override
		public void handleResponse() {
			
			if (type == 0) {
				// Cleared first so codes no longer in the database drop out of the strip.
				list.clear();
			
				if (codeList.size() > 0) {
					list.addAll(codeList);
					// Example: with codes [A, B, C] and position 1 from an earlier onRefresh,
					// pictures for B load and B becomes PatientCode.
					getPicturelist(list.get(position));
					PatientCode=list.get(position);
					adapter.setList(list);
					adapter.Refresh(true);
				} 
				// Also runs when no codes remain, so the strip is told to redraw either way.
				adapter.notifyDataSetChanged();
			}
			else {
				// Old pictures are dropped first, so an empty query leaves the list empty.
				pictureList.clear();
				if (picture.size()>0) {
					pictureList.addAll(picture);
				}
			
				pictureAdapter.setList(pictureList);
				pictureAdapter.notifyDataSetChanged();	
			}	
		}

	}
	private class UpdateReceiver extends BroadcastReceiver {		
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only this action is registered, but the action is still checked before reloading.
			if(intent.getAction().equals("android.basic.Update")) {
				getstudylist();
				// The code reload started above reloads pictures only when at least one code
				// remains, so the shown pictures are cleared here.
				pictureList.clear();
				pictureAdapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * 弹出病例/CRF选择对话框
	 */
	private void casesdialog() {
		showDialog = new Dialog(getActivity(), R.style.FullScreenDialog);
		Display display = getActivity().getWindowManager().getDefaultDisplay(); 
		View main = LayoutInflater.from(getActivity()).inflate(R.layout.dialog,null);
		
		
		// Dialog size is a fraction of the display: on a 1080×1920 display the content is 900 wide
		// and 640 high.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((display.getWidth())*5/6, (display.getHeight())*1/3);
		showDialog.setContentView(main, params);
		showDialog.show();
		showDialog.setCancelable(true);
		showDialog.setCanceledOnTouchOutside(true);
		Window dialogWindow = showDialog.getWindow();
		dialogWindow.setGravity(Gravity.CENTER);
		dialogWindow.setWindowAnimations(R.style.AnimationPreviewPop);
		Button btn_caseButton=(Button) main.findViewById(R.id.dialog_cases);
		Button btn_crf=(Button) main.findViewById(R.id.dialog_crf);
		// Both buttons route their clicks to this fragment's onClick.
		btn_caseButton.setOnClickListener(this);
		btn_crf.setOnClickListener(this);
	}
	

}
