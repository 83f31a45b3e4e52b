/*
 * Gson-mapped version record: a download URL, a numeric version code and a description, read from
 * the keys downloadurl, versioncode and versiondesc.
 */
package com.sydelio.crabyter.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class VersionItem implements Serializable {

	private static final long serialVersionUID = -2806100607978597248L;

	@SerializedName("downloadurl")
	private String downloadurl;
	/**
	 * A boxed Double, so it stays null when the key is missing, and unboxing it to a double would
	 * then throw.
	 */
	@SerializedName("versioncode")
	private Double versioncode;
	@SerializedName("versiondesc")
	private String versiondesc;

	public String getDownloadurl() {
		return downloadurl;
	}

	public void setDownloadurl(String downloadurl) {
		this.downloadurl = downloadurl;
	}

	public Double getVersioncode() {
		return versioncode;
	}

	public void setVersioncode(Double versioncode) {
		this.versioncode = versioncode;
	}

	public String getVersiondesc() {
		return versiondesc;
	}

	public void setVersiondesc(String versiondesc) {
		this.versiondesc = versiondesc;
	}

}
