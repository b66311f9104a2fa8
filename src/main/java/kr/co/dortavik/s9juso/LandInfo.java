/*
 * Serializable land record mapped by Gson, whose methods render the same fields as a short
 * address, a pipe-joined line or labelled text.
 */
package kr.co.dortavik.s9juso;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LandInfo implements Serializable
{
	@SerializedName("pnu_no")
	public String pnu_no;

	@SerializedName("bdong_cd")
	public String bdong_cd;

	@SerializedName("sido")
	public String sido;

	@SerializedName("ssido")
	public String ssido;

	@SerializedName("jb_juso")
	public String jb_juso;

	@SerializedName("book_cd")
	public String book_cd;

	@SerializedName("book_nm")
	public String book_nm;

	@SerializedName("land_used_cd")
	public String land_used_cd;

	@SerializedName("land_used_nm")
	public String land_used_nm;

	@SerializedName("land_sz")
	public float land_sz;

	@SerializedName("owner_tp")
	public String owner_tp;

	@SerializedName("owner_nm")
	public String owner_nm;

	@SerializedName("share_no")
	public int share_no;

	@SerializedName("basic_dt")
	public String basic_dt;

	@SerializedName("latlng")
	public String latlng;

	/**
	 * Starts as null, and no method in this class reads it.
	 */
	public String doro_juso = null;

	public String getJuso()
	{
		// A null part prints as the text null, because Java string concatenation does that.
		return sido + " " + jb_juso;
	}

	public String getStringJuso()
	{
		// Fourteen values in a fixed order, so readers must split by position; ssido and doro_juso
		// are left out, and land_sz prints in float form, such as 120.5.
		return pnu_no+"|"+bdong_cd+"|"+sido+"|"+jb_juso
				+"|"+book_cd+"|"+book_nm+"|"+land_used_cd+"|"+land_used_nm
				+"|"+land_sz+"|"+owner_tp+"|"+owner_nm+"|"+share_no
				+"|"+latlng+"|"+basic_dt;
	}


	public String getTextJuso()
	{
		// Each line ends in a newline, codes follow their names in parentheses, and latlng is not
		// shown.
		return "+관리번호: " + pnu_no + "\n" +
				"+법정동코드: " + bdong_cd + "\n" +
				"+지번주소: " + sido + " " + jb_juso + "\n" +
				"+대장구분명: " + book_nm + " (" + book_cd + ")\n" +
				"+지목명: " + land_used_nm + " (" + land_used_cd + ")\n" +
				"+소유구분명: " + owner_nm + " (" + owner_tp + ")\n" +
				"+공유자수: " + share_no + "\n" +
				"+토지면적: " + land_sz + "\n" +
				"+기준일자: " + basic_dt + "\n";
	}
}
