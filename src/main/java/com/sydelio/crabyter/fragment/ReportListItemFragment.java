/*
 * Presents the sections of a report as tappable rows and forwards a tap to the host activity as a
 * section index and a display title. The host must implement OnHeadlineSelectedListener, checked
 * in onAttach, and onClick maps each handled row id to a fixed index and title pair.
 */
package com.sydelio.crabyter.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.sydelio.crabyter.CommAppContext;
import com.sydelio.crabyter.R;

public class ReportListItemFragment extends Fragment implements
		View.OnClickListener {

	@Override
	//onCreateView view是fragment的布局
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_report_listitem,
				container, false);
		initView(view);
		return view;
	}

	/**
	 * Twelve rows are looked up and all get this fragment as click listener, but lay_base and
	 * lay_end have no case in onClick, so taps on them send nothing.
	 */
	private LinearLayout lay_base,// 基本信息
			lay_population,// 原发人口地理学信息
			lay_medical_his,// 既往病史/就诊病史
			lay_inspect,// 人口地理学信息/基线检查
			lay_diag,// 疾病诊断信息
			lay_other,// 疾病其他
			lay_treatment,// 疾病治疗方案/修改治疗方案
			lay_existence,// 生存时间
			lay_effect,// 疗效评估
			lay_adverse,// 不良事件
			lay_firstpage,//首页
			lay_end;// 试验截至
	
	private void initView(View view) {

		CommAppContext.setCancelDialog(false);
		
		lay_base=(LinearLayout) view.findViewById(R.id.lay_base);
		lay_population=(LinearLayout) view.findViewById(R.id.lay_population);
		lay_medical_his=(LinearLayout) view.findViewById(R.id.lay_medical_his);
		lay_treatment=(LinearLayout) view.findViewById(R.id.lay_treatment);
		lay_end=(LinearLayout) view.findViewById(R.id.lay_end);
		lay_existence=(LinearLayout) view.findViewById(R.id.lay_existence);
		lay_effect=(LinearLayout) view.findViewById(R.id.lay_effect);
		lay_adverse=(LinearLayout) view.findViewById(R.id.lay_adverse);
		lay_firstpage=(LinearLayout) view.findViewById(R.id.lay_firstpage);
		// These three fields use the ids lay_medical_other, lay_medical_diag and
		// lay_medical_inspect, which are the ids onClick matches.
		lay_other=(LinearLayout) view.findViewById(R.id.lay_medical_other);
		lay_diag=(LinearLayout) view.findViewById(R.id.lay_medical_diag);
		lay_inspect=(LinearLayout) view.findViewById(R.id.lay_medical_inspect);
		
		lay_base.setOnClickListener(this);
		lay_population.setOnClickListener(this);
		lay_medical_his.setOnClickListener(this);
		lay_diag.setOnClickListener(this);
		lay_firstpage.setOnClickListener(this);
		lay_inspect.setOnClickListener(this);
		lay_other.setOnClickListener(this);
		lay_treatment.setOnClickListener(this);
		lay_end.setOnClickListener(this);
		lay_existence.setOnClickListener(this);
		lay_effect.setOnClickListener(this);
		lay_adverse.setOnClickListener(this);
	}
	private OnHeadlineSelectedListener mCallback;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// 主页面切换Fragment
		
		try {
			// A host that does not implement the interface fails at attach time with a
			// ClassCastException naming it.
			mCallback = (OnHeadlineSelectedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnHeadlineSelectedListener");
		}

	}
	
	/**
	 * activity切换Fragment
	 * 
	 */
	public interface OnHeadlineSelectedListener {
		// 点击列表
		public void onArticleSelected(int position,String title);
	}

	@Override
	public void onClick(View v) {
		// Indices run from 0 for lay_firstpage to 9 for lay_adverse, in the order of the cases
		// below. For example, tapping lay_medical_diag calls onArticleSelected(4, "疾病诊断").
		// lay_base, lay_end and any other id reach default.
		switch (v.getId()) {
		case R.id.lay_firstpage:// 首页
			mCallback.onArticleSelected(0,"首页");
			break;
		case R.id.lay_population:// 原发人口地理学信息
			mCallback.onArticleSelected(1,"人口地理学");
			break;
		case R.id.lay_medical_his:// 既往病史/就诊病史
			mCallback.onArticleSelected(2,"病史/既往治疗");
			break;
		case R.id.lay_medical_inspect:// 人口地理学信息/基线检查
			mCallback.onArticleSelected(3,"基线检查/症状");
			break;
		case R.id.lay_medical_diag:// 疾病诊断信息
			mCallback.onArticleSelected(4,"疾病诊断");
			break;
		case R.id.lay_medical_other:// 疾病其他
			mCallback.onArticleSelected(5,"其他");
			break;
		case R.id.lay_treatment:// 疾病治疗方案/修改治疗方案
			mCallback.onArticleSelected(6,"治疗方案");
			break;
		case R.id.lay_existence:// 生存时间
			mCallback.onArticleSelected(7,"生存时间");
			break;
		case R.id.lay_effect:// 疗效评估
			mCallback.onArticleSelected(8,"疗效评估");
			break;
		case R.id.lay_adverse:// 不良事件
			mCallback.onArticleSelected(9,"不良事件");
			break;
		default:
			break;
		}
	}

}
