/*
 * Gson-mapped shape that holds a center coordinate list and a polygon given as a list of
 * coordinate lists.
 */
package kr.co.dortavik.s9juso;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GeoShape
{
	@SerializedName("center")
	public List<Double> center;

	@SerializedName("polygon")
	public List<List<Double>> polygon;
}
