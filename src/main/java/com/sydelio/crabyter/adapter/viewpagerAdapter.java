/*
 * Pages through two guide images in a ViewPager. One page view per drawable is inflated up front
 * in the constructor and reused as pages are added and removed. Only the second page shows a
 * button that opens LoginActivity and finishes the hosting activity.
 */
package com.sydelio.crabyter.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.sydelio.crabyter.R;
import com.sydelio.crabyter.ui.LoginActivity;

import java.util.ArrayList;

public class viewpagerAdapter extends PagerAdapter{

	private LayoutInflater mInflater;
	/**
	 * The page count and order come from this array, and the constructor builds views to the same
	 * length.
	 */
	private int[] drawable={R.drawable.guide,R.drawable.guide2};
	private ArrayList<View> views=new ArrayList<View>();
	private Activity mContext;
	public viewpagerAdapter(Activity context){
		 this.mContext=context;
		 for(int i=0;i<drawable.length;i++){
				View convertView = mContext.getLayoutInflater().inflate(R.layout.activity_welcome1, null);
				views.add(convertView);
		 }
	}
	@Override
	public int getCount() {
		return drawable.length;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself as its key, so an identity check is enough.
		return view==object;
	}


	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Adding the same view again works because destroyItem removes it first; addView throws if
		// the view still has a parent.
		container.addView(views.get(position));
		ImageView imgImageView=(ImageView)views.get(position).findViewById(R.id.viewpager_img);
		imgImageView.setImageResource(drawable[position]);
		Button lay_bottom=(Button) views.get(position).findViewById(R.id.viewpager_bottom);
		// Index 1 is the last page, so only the final guide image shows the button.
		if(position==1){
			lay_bottom.setVisibility(View.VISIBLE);
		}else{
			lay_bottom.setVisibility(View.GONE);
		}
		// The listener is also set on the first page's hidden button, but it cannot be tapped
		// there.
		lay_bottom.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(mContext, LoginActivity.class);
				mContext.startActivity(intent);
				mContext.finish();
			}
		});
		return views.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The view is only detached, and it stays in views for reuse when the page comes back.
		container.removeView(views.get(position));
	}
}
