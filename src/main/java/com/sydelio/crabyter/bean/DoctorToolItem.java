/*
 * Serializable record for one tool entry. Only its id is annotated, taking the JSON key Id through
 * Gson, while the other fields carry no annotation.
 */
package com.sydelio.crabyter.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DoctorToolItem implements Serializable {
	private static final long serialVersionUID = 1L;
	@SerializedName("Id")
	private int id;

	private String Category01;
	private String Category02;
	private String Category03;
	private String Filetype;
	private String Fileurl;
	private String Updtetime;
	/**
	 * A primitive int, so it stays 0 when nothing sets it.
	 */
	private int FLAG;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getCategory01() {
		return Category01;
	}

	public int getFLAG() {
		return FLAG;
	}

	public void setFLAG(int fLAG) {
		FLAG = fLAG;
	}

	public void setCategory01(String category01) {
		Category01 = category01;
	}

	public String getCategory02() {
		return Category02;
	}

	public void setCategory02(String category02) {
		Category02 = category02;
	}

	public String getCategory03() {
		return Category03;
	}

	public void setCategory03(String category03) {
		Category03 = category03;
	}

	public String getFiletype() {
		return Filetype;
	}

	public void setFiletype(String filetype) {
		Filetype = filetype;
	}

	public String getFileurl() {
		return Fileurl;
	}

	public void setFileurl(String fileurl) {
		Fileurl = fileurl;
	}

	public String getUpdtetime() {
		return Updtetime;
	}

	public void setUpdtetime(String updtetime) {
		Updtetime = updtetime;
	}

}
