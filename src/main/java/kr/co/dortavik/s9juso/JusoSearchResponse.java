/*
 * Search reply that holds long counters, the query, an error code and message, two flags and the
 * matching JusoDetail records.
 */
package kr.co.dortavik.s9juso;

public class JusoSearchResponse
{
	public long servicecount;
	public long totalcount;
	public long count;
	public long start;
	public long searchtime;
	public long sequence;

	public String query;

	public int errorcode;
	public String errormessage;

	public boolean refiend;
	public boolean useremain;

	public JusoDetail[] values;
}
