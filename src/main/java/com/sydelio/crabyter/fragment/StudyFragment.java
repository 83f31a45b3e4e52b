/*
 * Lets the user open one of their studies or add a new one from a server-provided template list,
 * within one screen. Two grids share one StudyAdapter and one list. StudyAsyncTask's type decides
 * both which AppClient call runs and how handleResponse rearranges the views: the user's studies
 * show in gv_study with an extra add tile, and available studies show in gv_AvailableStudies with
 * the back bar. Tapping the add tile asks the host activity to show StudyAddFragment. Tapping an
 * available study posts it with AddStudy and, on success, reloads the user's list.
 */
package com.sydelio.crabyter.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.sydelio.crabyter.CommAppContext;
import com.sydelio.crabyter.R;
import com.sydelio.crabyter.adapter.StudyAdapter;
import com.sydelio.crabyter.bean.CallResult;
import com.sydelio.crabyter.bean.StudyItem;
import com.sydelio.crabyter.common.JsonParser;
import com.sydelio.crabyter.ui.SubjectActivity;
import com.wy.common.AppClient;
import com.wy.ui.impl.BaseAsyncTask;

import java.util.ArrayList;

@SuppressWarnings("static-access")
public class StudyFragment extends Fragment implements View.OnClickListener{
	
	/**
	 * Host activity, cast in onAttach; used to swap in StudyAddFragment when the add tile is
	 * tapped.
	 */
	private OnStudyChangeListener CallBack;
	private GridView gv_study,gv_AvailableStudies;
	private StudyAdapter adapter;
	private boolean isAvailableStudies=true,isuserstudy=true;
	/**
	 * Shared by both grids through the single adapter, so its content reflects whichever load
	 * finished last.
	 */
	private ArrayList<StudyItem> list = new ArrayList<StudyItem>();
	private TextView tv_title,tv_deView;
	private LinearLayout lay_back;
	private ImageView img_add;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_study, container, false);
		initView(view);
		return view;
	}
	

	@SuppressLint("InlinedApi")
	private void initView(View view){
		// The load starts before the views below are looked up; handleResponse uses tv_title, the
		// grids and the adapter, so they must be assigned before it runs.
		getstudylist();
		gv_study=(GridView) view.findViewById(R.id.fragment_study_gv);
		img_add = new ImageView(getActivity());
		img_add.setImageResource(R.drawable.firstpage_add);
		gv_AvailableStudies= (GridView) view.findViewById(R.id.fragment_anistudy_gv);
		adapter=new StudyAdapter(getActivity());
		gv_study.setAdapter(adapter);
		tv_title= (TextView) view.findViewById(R.id.frgament_study_title);
		lay_back= (LinearLayout) view.findViewById(R.id.frag_study_back);
		gv_AvailableStudies.setAdapter(adapter);
		tv_deView= (TextView) view.findViewById(R.id.fragment_study_dev);
		
		
		gv_study.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// After a user-study load the last item is the placeholder, e.g. 3 studies give 4
				// items and position 3 opens StudyAddFragment; with no studies position 0 does.
				if (position==list.size()-1) {
					CallBack.onstudyChange(new StudyAddFragment(), "");
				}
				else {
					Intent intent=new Intent(getActivity(),SubjectActivity.class);
					intent.putExtra("studyname", list.get(position).getStudyName());
					intent.putExtra("isfordemo",list.get(position).isIsForDemo());
					// The chosen study id is stored in CommAppContext as a string before
					// SubjectActivity starts.
					CommAppContext.setStudyid(list.get(position).getId()+"");
					startActivity(intent);
				}
			}
		});
		
		
		gv_AvailableStudies.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// This grid is only made visible by an available-studies load, so position indexes
				// that list; the size check ignores taps on an empty list.
				if (list.size()>0) {
					AddStudy(list.get(position));
				}		
			}
		});
		
		lay_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Reloading the user's studies also hides the back bar and switches back to
				// gv_study.
				getstudylist();
					
			}
		});
		
	
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		}
		
	}
	
	private void hintdialog(){
		// Cancel only dismisses; confirm dismisses and loads the available studies into
		// gv_AvailableStudies.
		new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE).setTitleText("确认添加新课题").setContentText("").setCancelText("  否     ").setConfirmText("  是    ").showCancelButton(true).setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
            
            @Override
            public void onClick(SweetAlertDialog sDialog) {
                sDialog.dismiss();
            }
        })
        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {

            @Override
            public void onClick(SweetAlertDialog sDialog) {
                sDialog.dismiss();
                GetAvailableStudies();
            }
        }).show();
	}

	private Runnable LOAD_DATA = new Runnable() {
		@Override
		public void run() {
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onPause() {
		super.onPause();		
		System.out.println("测试onpause被执行");
	}
	
	@Override
	public void onResume() {
		super.onResume();	
	}
	
	@Override
	public void onStop() {
		super.onStop();
		System.out.println("测试onstop被执行");	
	}
	
	
	/**
	 * @category 网络加载
	 * @category 查询数据
	 */
	private void getstudylist() {
		isAvailableStudies = false;
		// Type codes used by StudyAsyncTask: 1013 loads available studies, 1014 adds a study, and
		// any other value loads the user's studies.
		StudyAsyncTask task = new StudyAsyncTask(0);
		task.setDialogCancel(getActivity(), false, "", task);
		task.execute();
	}
	
		
		
	private void GetAvailableStudies() {
		isAvailableStudies = true;
		// Type 1013 makes handleResponse switch the screen to template selection.
		StudyAsyncTask task = new StudyAsyncTask(1013);
		task.setDialogCancel(getActivity(), false, "", task);
		task.execute();
	}
	
	
	/**
	 * 点击item外层跳转透传到内层
	 */
	public interface OnStudyChangeListener{
		/**
		 * Implemented by the host activity to replace the visible fragment; the add tile passes an
		 * empty tag.
		 */
		public void onstudyChange(Fragment fragment,String tag);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			CallBack=(OnStudyChangeListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()+ " must implement OnHeadlineSelectedListener");
		}
	}

	private void AddStudy(StudyItem item) {
		// The item is kept in the task so networkRequests can send it through AppClient.AddStudy.
		StudyAsyncTask task = new StudyAsyncTask(1014, item);
		task.setDialogCancel(getActivity(), false, "", task);
		task.execute();
	}
		
	private class StudyAsyncTask extends BaseAsyncTask {
		private int type;
		private StudyItem item;
		

		public StudyAsyncTask(int type) {
			this.type = type;
		}
		
		public StudyAsyncTask(int type,StudyItem item) {
			this.type = type;
			this.item=item;
		}

		@Override
		public String networkRequests() {
			// The type picks the AppClient call; its string is stored in results for
			// handleResponse.
			if (type == 1013) {
				results = AppClient.getAvailableStudies();
			} 
			else if (type==1014) {
				results=AppClient.AddStudy(item);
			}
			else {
				results = AppClient.getstudy();
			}		
			return results;
		}

		@Override
		public void handleResponse() {
			System.out.println("faq===" + results);
			// A null or empty response skips every branch, so views and list stay as they were.
			if (results != null && !results.equals("")) {
				if (type == 1014) {
					isAvailableStudies = false;
					isuserstudy=false;
					CallResult result=JsonParser.getCallResult(results);
					// A call result of 1 counts as success and starts a user-study load, which
					// also switches the grids back. Any other value shows the server's error
					// message and leaves the available list on screen.
					if(result.getCallResult()==1){		
						
						Toast.makeText(context,"添加成功", Toast.LENGTH_SHORT).show();
						getstudylist();
					}
					else {
						Toast.makeText(context,result.getErrorMessage(), Toast.LENGTH_SHORT).show();
					}
				}
				else {
					ArrayList<StudyItem> lists = JsonParser.getStudylist(results);

					if (type == 1013) {
						System.out.println("AVAILABLE执行");
						// With no available studies, the user list and current views stay
						// unchanged and only a toast appears.
						if (lists.size() > 0) {
							list.clear();
							list.addAll(lists);
							
							tv_title.setVisibility(View.GONE);
							tv_title.setText("模板选择");
							tv_deView.setVisibility(View.VISIBLE);
							lay_back.setVisibility(View.VISIBLE);
							adapter.setList(list);
							gv_study.setVisibility(View.GONE);
							gv_AvailableStudies.setVisibility(View.VISIBLE);
						} else {
							Toast.makeText(context, "可选课题为空", Toast.LENGTH_SHORT).show();
						}
					}
					else {	
						gv_AvailableStudies.setVisibility(View.GONE);
						gv_study.setVisibility(View.VISIBLE);
						// trailing placeholder entry for the "add study" tile
						StudyItem item = new StudyItem();
						item.setStudyType("6");
						// The list is cleared first, so an empty result shows only the
						// placeholder.
						list.clear();
						if (lists.size() > 0) {
							list.clear();
							list.addAll(lists);				
						}	
						tv_title.setVisibility(View.GONE);
						lay_back.setVisibility(View.GONE);
						tv_deView.setVisibility(View.GONE);
						// Appended after the real studies so it is the last item, which the
						// gv_study click listener treats as the add tile.
						list.add(item);
						adapter.setList(list);
					}	
				}	
			}
			// Runs on every path, including empty responses.
			adapter.notifyDataSetChanged();
		
		}

	}
	

}
