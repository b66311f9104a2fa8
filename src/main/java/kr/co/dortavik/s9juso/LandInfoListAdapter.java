/*
 * Shows the lands array of a LandResponse as an expandable list in which each land is one group
 * with one detail child. Group rows show the land use name and the sido plus jb_juso label, and
 * the child row shows that same land's detail fields. Both row types recycle views through a
 * ViewHolder stored as the view tag. setData swaps the backing response, and getGroupCount reports
 * 0 while data or its lands array is null.
 */
package kr.co.dortavik.s9juso;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import kr.co.dortavik.ez_juso.R;

public class LandInfoListAdapter extends BaseExpandableListAdapter
{
	/**
	 * Backing response, which setData replaces; every per-position lookup indexes data.lands
	 * directly.
	 */
	private LandResponse data = null;
	private LayoutInflater inflater = null;
	/**
	 * Scratch reference shared by getGroupView and getChildView and reassigned from the view tag
	 * on each call.
	 */
	private ViewHolder holder = null;

	/**
	 * One holder type for both layouts: group rows fill only gubunView and labelView, and child
	 * rows fill the other fields.
	 */
	class ViewHolder
	{
		TextView gubunView;
		TextView labelView;
		TextView idView;
		TextView dateView;
		TextView bookView;
		TextView objectView;
		TextView sizeView;
		TextView ownerView;
		TextView latlngView;
	}

	public LandInfoListAdapter(Context context, LandResponse response)
	{
		inflater = LayoutInflater.from(context);
		data = response;
	}

	@Override
	public boolean hasStableIds()
	{
		return true;
	}

	/**
	 * Ids are plain positions, so they match the same land only while the lands array keeps its
	 * order.
	 */
	@Override
	public long getChildId(int groupPosition, int childPosition)
	{
		return childPosition;
	}

	@Override
	public long getGroupId(int groupPosition)
	{
		return groupPosition;
	}


	@Override
	public String getChild(int groupPosition, int childPosition)
	{
		return "-----";
	}

	@Override
	public String getGroup(int groupPosition)
	{
		LandInfo info = data.lands[groupPosition];

		return info.sido + " " + info.jb_juso;
	}

	public LandInfo getLand(int groupPosition)
	{
		return data.lands[groupPosition];
	}

	public void setData(LandResponse data)
	{
		this.data = data;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
							 boolean isLastChild, View v, ViewGroup parent)
	{
		// The child's content comes from its group's land, not from getChild, and childPosition is
		// not used.
		LandInfo landitem = data.lands[groupPosition];

		if( v == null )
		{
			holder = new ViewHolder();

			v = inflater.inflate(R.layout.land_list_detail, parent, false);
			holder.idView = (TextView)v.findViewById(R.id.idValue);
			holder.dateView =(TextView)v.findViewById(R.id.dateValue);
			holder.bookView = (TextView)v.findViewById(R.id.bookValue);
			holder.objectView = (TextView)v.findViewById(R.id.objectValue);
			holder.sizeView = (TextView)v.findViewById(R.id.sizeValue);
			holder.ownerView = (TextView)v.findViewById(R.id.ownerValue);
			holder.latlngView = (TextView)v.findViewById(R.id.latlngValue);
			v.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) v.getTag();
		}

		holder.idView.setText(landitem.pnu_no);
		holder.dateView.setText(landitem.basic_dt);
		holder.bookView.setText(landitem.book_nm);
		holder.objectView.setText(landitem.land_used_nm + " (" + landitem.land_used_cd + ")");
		// The co-owner count is appended only when positive, e.g. share_no 3 gives "name (3
		// :공동소유자수)".
		if( landitem.share_no > 0 )
			holder.ownerView.setText(landitem.owner_nm + " (" + landitem.share_no + " :공동소유자수)");
		else
			holder.ownerView.setText(landitem.owner_nm);

		// Whole areas are shown without a fraction
		float sz = landitem.land_sz;
		int szInt = (int) sz;
		// For example, 1234.0 gives "1,234 ㎡" and 1234.56 gives "1,234.6 ㎡".
		if( sz - szInt == 0 )
			holder.sizeView.setText(String.format("%,d ㎡", szInt));
		else
			holder.sizeView.setText(String.format("%,.1f ㎡", sz));

		holder.latlngView.setText(landitem.latlng);

		return v;
	}

	@Override
	public int getChildrenCount(int groupPosition)
	{
		// Each group has a single child that carries all of its details.
		return 1;
	}

	@Override
	public int getGroupCount()
	{
		// Guards a null response or array, so an empty list renders before data arrives.
		return data != null && data.lands != null ? data.lands.length : 0;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
							 View v, ViewGroup parent)
	{
		if( v == null )
		{
			holder = new ViewHolder();

			v = inflater.inflate(R.layout.land_list_label, parent, false);
			holder.gubunView = (TextView)v.findViewById(R.id.gubun);
			holder.labelView = (TextView)v.findViewById(R.id.label);
			v.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) v.getTag();
		}

		LandInfo landitem = data.lands[groupPosition];

		holder.gubunView.setText(landitem.land_used_nm);
		// The label text is built by getGroup, so both places share one format.
		holder.labelView.setText(getGroup(groupPosition));

		return v;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition)
	{
		return true;
	}
}
