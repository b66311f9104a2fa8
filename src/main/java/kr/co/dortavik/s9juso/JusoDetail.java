/*
 * Plain record of public string fields with no initialisers, so each field stays null until it is
 * assigned. It has no behaviour of its own and is the element type of the values array in
 * JusoSearchResponse.
 */
package kr.co.dortavik.s9juso;

public class JusoDetail
{
	public String dcode;
	public String sido;
	public String ssido;
	public String sgg;
	public String emd;
	public String bcode;
	public String dmno;
	public String dsno;
	public String doro;
	public String dorono;
	public String buildno;
	public String buildname;
	public String bname;
	public String postcode;
	public String gubun;
	public String jibunno;
	public String jmno;
	public String jsno;
	public String jiha;
	public String lee;
	public String zipcode;
	public String zipcd6;
	public String latlng;
	public String english;
	public String jusono;
	public String jusocode;

	public String san;
	public String hcode;
	public String leeyn;
	public String dname;
	public String jibun;
	public String dororef;
	public String dororef2;
	public String apartment;
	public String hname;
	public String bdused;
	public String coord;
}
