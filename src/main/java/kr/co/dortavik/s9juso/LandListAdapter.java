/*
 * Feeds an Android expandable list with land records held in a LandItem array, one group per
 * record and one child under each. Group rows show the record's lname beside an HTML label that
 * getGroup builds and JusoUtil.fromHtml renders. Child rows fill a detail layout with id, date,
 * book, object, owner, size and coordinates. Both row kinds inflate their layout once, keep the
 * found TextViews in a ViewHolder stored as the view tag, and take it back from recycled views.
 */
package kr.co.dortavik.s9juso;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import kr.co.dortavik.ez_juso.R;
import geo.HighlightUtil;

public class LandListAdapter extends BaseExpandableListAdapter {
    private LandResult result = null;
    private LayoutInflater inflater = null;
    /**
     * Rebound on every getGroupView or getChildView call, so it refers only to the row being
     * filled at that moment.
     */
    private ViewHolder holder = null;

    /**
     * One holder type serves both layouts. Group rows fill gubun and label, and child rows fill
     * the rest.
     */
    class ViewHolder {
        TextView gubun, label;
        TextView id, date, bookname, objectName, size, latlng, owner;
    }

    public LandListAdapter(Context c, LandResult result) {
        // 레이아웃인플레이터 생성
        this.inflater = LayoutInflater.from(c);
        this.result = result;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return 1;
    }

    @Override
    public String getChild(int groupPosition, int childPosition) {
        // A fixed placeholder. getChildView builds the detail content from the item itself.
        return "-----";
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public int getGroupCount() {
        // count must not exceed values.length, because every lookup indexes the array directly by
        // position.
        return (result == null ? 0 : result.count);
    }

    @Override
    public String getGroup(int groupPosition) {
        LandItem item = result.values[groupPosition];

        StringBuilder sb = new StringBuilder();

        if (result.hlPattern != null)
            sb.append( HighlightUtil.highlight(item.juso, result.hlPattern, "<font color='#AF0000'>", "</font>") );
        else
            sb.append(item.juso);

        // The building name is appended in small grey text only when it is present and non-empty.
        if (item.buildname != null && !item.buildname.isEmpty())
            sb.append(" <small><font color='#A9A9A9'>(" + item.buildname + ")</font></small>");

        return sb.toString();
    }

    public LandItem getItem(int groupPosition) {
        return result.values[groupPosition];
    }

    public void setResult(LandResult result) {
        // Replaces the array that the positional lookups read. While it is null, getGroupCount
        // returns 0.
        this.result = result;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {

        LandItem item = result.values[groupPosition];

        if (convertView == null) {
            holder = new ViewHolder();

            convertView = inflater.inflate(R.layout.land_list_detail, parent, false);

            holder.id = (TextView) convertView.findViewById(R.id.idValue);
            holder.date = (TextView) convertView.findViewById(R.id.dateValue);
            holder.bookname = (TextView) convertView.findViewById(R.id.bookValue);
            holder.objectName = (TextView) convertView.findViewById(R.id.objectValue);
            holder.size = (TextView) convertView.findViewById(R.id.sizeValue);
            holder.latlng = (TextView) convertView.findViewById(R.id.latlngValue);
            holder.owner = (TextView) convertView.findViewById(R.id.ownerValue);

            convertView.setTag(holder);

        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.id.setText(item.id);
        holder.date.setText(item.date);
        holder.bookname.setText(item.bookname);
        holder.objectName.setText(item.lname + " (" + item.lcode + ")");

        // A missing or non-numeric ocount fails parsing and leaves occupier at 0, so the owner
        // name shows alone. An ocount of 3 adds the count in parentheses after the name.
        int occupier = 0;
        try { occupier = Integer.parseInt(item.ocount); } catch (Exception e) {}

        if (occupier > 0)
            holder.owner.setText(item.oname + " (" + item.ocount + " :공동소유자수)");
        else
            holder.owner.setText(item.oname);

        // A size without a dot prints as a grouped integer, so 1234 becomes 1,234 ㎡. A size with a
        // dot keeps one decimal, so 12.34 becomes 12.3 ㎡. A null size, text such as abc, or an
        // integer too large for int fails parsing and is shown raw by the catch.
        try {
            if (item.size.indexOf('.') == -1)
                holder.size.setText(String.format("%,d ㎡", Integer.parseInt(item.size)));
            else
                holder.size.setText(String.format("%,.1f ㎡", Float.parseFloat(item.size)));
        }
        catch (Exception e) {
            holder.size.setText(String.format("%s ㎡", item.size));
        }

        holder.latlng.setText(item.latlng);

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {

        if (convertView == null) {
            holder = new ViewHolder();

            convertView = inflater.inflate(R.layout.land_list_label, parent, false);

            holder.gubun = (TextView) convertView.findViewById(R.id.gubun);
            holder.label = (TextView) convertView.findViewById(R.id.label);

            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }

        LandItem item = result.values[groupPosition];
        holder.gubun.setText(item.lname);
        // The label view gets the HTML from getGroup converted by JusoUtil.fromHtml, while lname
        // goes in the separate gubun view.
        holder.label.setText(JusoUtil.fromHtml( this.getGroup(groupPosition) ));

        return convertView;
    }
}
