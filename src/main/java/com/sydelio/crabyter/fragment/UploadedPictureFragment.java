/*
 * Fills a list with one patient's uploaded picture items. They are read once from the local
 * database by the "code" argument and the current study id, and the list is not refreshed
 * afterwards.
 */
package com.sydelio.crabyter.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.sydelio.crabyter.CommAppContext;
import com.sydelio.crabyter.R;
import com.sydelio.crabyter.adapter.UploadedPictureAdapter;
import com.sydelio.crabyter.db.DictionaryOpenHelper;

/**
 * The uploaded pictures of the patient in the "code" argument, by type.
 */
public class UploadedPictureFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_uploaded_picture, container, false);
		ListView lv_picture = (ListView) view.findViewById(R.id.frgament_uploaded_lv);
		UploadedPictureAdapter adapter = new UploadedPictureAdapter(getActivity());
		// The query runs here, before the list is attached, so the list is complete when it is
		// first drawn.
		adapter.setList(new DictionaryOpenHelper(getActivity()).databaseHelper
				.QueryUploadedPictureItem(getArguments().getString("code"), CommAppContext.getStudyid()));
		lv_picture.setAdapter(adapter);
		return view;
	}
}
