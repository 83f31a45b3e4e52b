/*
 * Serializable wrapper around one ArrayList of StudyItem; the getter returns that same list, so
 * edits through it change this object.
 */
package com.sydelio.crabyter.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class StudyList implements Serializable {

	private static final long serialVersionUID = -2806100607978597248L;

	private ArrayList<StudyItem> studylist;

	public ArrayList<StudyItem> getStudylist() {
		return studylist;
	}

	public void setStudylist(ArrayList<StudyItem> studylist) {
		this.studylist = studylist;
	}

}
