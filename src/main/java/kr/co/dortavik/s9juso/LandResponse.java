/*
 * Gson-mapped reply that carries an error code, a key, a message, a service name and the returned
 * LandInfo records.
 */
package kr.co.dortavik.s9juso;

import com.google.gson.annotations.SerializedName;

public class LandResponse
{
	@SerializedName("errorcode")
	public int errorcode;

	@SerializedName("key")
	public String key;

	@SerializedName("message")
	public String message;

	@SerializedName("service")
	public String service;

	@SerializedName("lands")
	public LandInfo[] lands;
}
