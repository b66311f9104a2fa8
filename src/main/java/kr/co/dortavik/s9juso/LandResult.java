/*
 * Result holder that pairs LandItem values with counts, the query, an error code and a compiled
 * Pattern.
 */
package kr.co.dortavik.s9juso;

import java.util.regex.Pattern;

public class LandResult
{
	LandItem[] values;

	public int errorcode = 0;
	public int count = 0;
	public int totalcount = 0;
	public String query = "";

	public Pattern hlPattern;
}
