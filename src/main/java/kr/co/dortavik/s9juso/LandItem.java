/*
 * Serializable land record whose fields all default to an empty string except doro. Doro starts as
 * null, and getTextJuso relies on that null to leave out the road-address line.
 */
package kr.co.dortavik.s9juso;

import java.io.Serializable;

public class LandItem implements Serializable
{
	public String id = "";
	public String bcode = "";
	public String bname = "";
	public String lotno = "";
	public String bookid = "";
	public String bookname = "";
	public String lcode = "";
	public String lname = "";
	public String size = "";
	public String ocode = "";
	public String oname = "";
	public String ocount = "";
	public String scode = "";
	public String latlng = "";
	public String date = "";
	public String juso = "";
	public String buildname = "";
	public String doro = null;

	public String getJuso()
	{
		return juso;
	}

	@Deprecated
	public String getStringJuso()
	{
		// Joins fifteen fields with '|' in a fixed order, leaving out juso, buildname and doro.
		return id+"|"+bcode+"|"+bname+"|"+lotno+"|"+bookid+"|"+bookname
				+"|"+lcode+"|"+lname+"|"+size+"|"+ocode+"|"+oname+"|"+ocount
				+"|"+scode+"|"+latlng+"|"+date;
	}

	public String getTextJuso()
	{
		StringBuilder sb = new StringBuilder();

		// bname, lotno, size, scode, latlng and buildname are not printed.
		sb.append("+관리번호: ").append(id).append('\n');
		sb.append("+법정동코드: ").append(bcode).append('\n');
		// Only a null doro skips this line, so an empty string still prints the label with no
		// value.
		if( doro != null )
			sb.append("+도로명주소: ").append(doro).append('\n');

		sb.append("+지번주소: ").append(juso).append('\n');
		sb.append("+대장구분명: ").append(bookname).append(" (").append(bookid).append(")\n");
		sb.append("+지목명: ").append(lname).append(" (").append(lcode).append(")\n");
		sb.append("+소유구분명: ").append(oname).append(" (").append(ocode).append(")\n");
		sb.append("+공유자수: ").append(ocount).append('\n');
		sb.append("+기준일자: ").append(date).append('\n');

		return sb.toString();
	}
}
