/*
 * Shows patient names as rows with radio buttons and keeps a single choice across rows. Each
 * button's id is set to its row position; when one is checked, the previously checked button is
 * found by that id and unchecked, and the new position is stored in temp. getView restores the
 * check from temp on each bind, unless Refresh(true) was called, in which case the next bind of
 * position 0 checks the first row and clears the flag. Tapping a button reports that row's name
 * through the Click callback.
 */
package com.sydelio.crabyter.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.sydelio.crabyter.R;

import java.util.ArrayList;

public class PatientAdapter extends ArrayListAdapter<String> {
	private boolean isRefresh;
	/**
	 * Position of the checked row, or -1 before any choice.
	 */
	private int temp = -1;
     private Click click;
	public PatientAdapter(Activity context,Click click) {
		super(context);
		this.click = click;
		 temp = -1;
	}
	/**
	 * Set to true to have the first row checked on its next bind; getView clears it there.
	 */
	public void Refresh(boolean isRefresh){
		 
		this.isRefresh = isRefresh;
	}
	@SuppressLint("InflateParams") @Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		final ViewHolder holder; 
		if (convertView == null)
		{
			convertView = mContext.getLayoutInflater().inflate(R.layout.item_to_upload, null);
			holder = new ViewHolder();
			holder.tv_name = (TextView) convertView.findViewById(R.id.item_toupload_patientname);
			holder.rb_patient = (RadioButton) convertView.findViewById(R.id.item_upload_patient);
			holder.lay_ly = (LinearLayout) convertView.findViewById(R.id.item_toupload_ly);
			holder.rb_patient.setChecked(false);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		// The id doubles as the row position, so the checked-change listener and findViewById can
		// map a button back to its row.
		holder.rb_patient.setId(position);
		holder.tv_name.setText(getList().get(position)); 
		final ViewHolder selectedHolder = holder;
		// The listener is replaced on every bind and before the setChecked calls below, so those
		// calls run this row's listener and not a previous row's.
		holder.rb_patient.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{

			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked)
			{
                if(isChecked){
                	if(temp!=-1){
                		RadioButton tempButton = (RadioButton) mContext.findViewById(temp);
                		if(tempButton!=null){
                			tempButton.setChecked(false);
                		}
                	}                	
                	// Records this button's position as the current choice.
                	temp = selectedHolder.rb_patient.getId();  
                	
                }
			}
		});
		holder.lay_ly.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				
			}
			
		});
		holder.rb_patient.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v)
			{
				// Reports the name at this row's position to the owner.
				click.ontabclick(getList().get(position));
			}
			
		});
		// Without a pending refresh the check state is rebuilt from temp, so a reused row does not
		// keep another row's check.
		if(!isRefresh){
			if(temp == position){
				holder.rb_patient.setChecked(true);
			}else{
				holder.rb_patient.setChecked(false);
			}
		}else{
			if(position==0){
				holder.rb_patient.setChecked(true);
				isRefresh = false;
			}
		}
		return convertView;
	}
	/*
	 * 返回全部病人，列表为空时返回null
	 */
	public ArrayList<String> Upload(){
		return getList().size()>0?getList():null;
		 
	}
	/**
	 * Callback the owner supplies to learn which patient was tapped.
	 */
	public interface Click{
		public void ontabclick(String item);
	}
	static class ViewHolder
	{
		TextView tv_name;
		RadioButton rb_patient;
		LinearLayout lay_ly;
	}
}
