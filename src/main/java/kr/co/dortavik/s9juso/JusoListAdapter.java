/*
 * Adapts a JusoResult to an expandable list. Each item becomes one group row, with a kind badge
 * and the HTML label from getGroup, and exactly one child row with its details. setResult replaces
 * the data and parses the result's coordinate as the origin in a shared GeoDistance, which
 * getChildView then uses to show each item's distance. Both view methods recycle convertView with
 * a ViewHolder kept as the view's tag, and they read items from result.items by group position.
 */
package kr.co.dortavik.s9juso;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import kr.co.dortavik.ez_juso.R;
import geo.GeoDistance;
import geo.HighlightUtil;

public class JusoListAdapter extends BaseExpandableListAdapter {
    private JusoResult      result = null;
    private LayoutInflater  inflater = null;
    /**
     * A scratch slot that every getGroupView and getChildView call reassigns; nothing reads it
     * across calls.
     */
    private ViewHolder      holder = null;
    /**
     * A single calculator keeps the origin from setResult, while getChildView hands it each row's
     * destination in turn.
     */
    private GeoDistance     calculator = new GeoDistance();
    /**
     * Stays false until setResult runs, because the constructor parses no origin, so distances
     * start out blank.
     */
    private boolean         hasCoordinate = false;

    /**
     * One holder type serves both layouts: group views fill only gubun and label, and child views
     * fill the rest.
     */
    class ViewHolder {
        public TextView gubun;
        public TextView label;
        public TextView zipcode;
        public TextView zipcd6;
        public TextView distance;
        public TextView doro;
        public TextView doroAddress;
        public TextView jbn;
        public TextView jbnAddress;

        public TextView bdong;
        public TextView hdong;
        public TextView bdUsed;

        ViewGroup bdUsedLayout;
    }

    public JusoListAdapter(Context c, JusoResult result) {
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
        // getChildView reads its data from result by group position, not from this value.
        return "";
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public int getGroupCount() {
        // Uses result.count rather than items.size(), so count must not exceed the list size or
        // getGroup goes out of bounds; a null result gives an empty list.
        return (result == null ? 0 : result.count);
    }

    @Override
    public String getGroup(int groupPosition) {
        JusoItem item = result.items.get(groupPosition);
        String postfix = "";

        StringBuilder sb = new StringBuilder();

        // Types 1 and 2 add a small colored tag after the label, and any other bd_tp adds none.
        switch (item.bd_tp) {
            case 1: // apart
                postfix = " <font color='#6B8E23'><small><small>*아파트*</small></small></font>";
                break;
            case 2: // multi-home
                postfix = " <font color='#DAA520'><small><small>*다세대*</small></small></font>";
                break;
        }

        sb.append("<font color='#696969'>(").append(item.zipcode).append(")</font> ");

        String label;
        switch (item.gubun) {
            case JusoItem.DORO:
                label = item.sido + " " + item.doro;
                break;
            case JusoItem.JIBUN:
                label = item.sido + " " + item.jibun;
                break;
            case JusoItem.POSTBOX:
                label = item.sido + " " + item.doro;
                break;
            case JusoItem.ENGLISH:
                label = item.english + ", " + item.zipcode;
                // The English label already ends with the zip code, so the gray zip prefix is
                // cleared: english "X" with zipcode "12345" gives just "X, 12345".
                sb.setLength(0); // initialize
                break;
            default:
                label = item.sido + " " + item.doro;
                break;
        }

        // Only the label goes through highlight; the postfix is appended afterwards, so its tag
        // text is never highlighted.
        if (result.hlPattern != null)
            sb.append( HighlightUtil.highlight(label, result.hlPattern, "<font color='#AF0000'>", "</font>") + postfix);
        else
            sb.append(label + postfix);

        // Example: a DORO item with zipcode "12345", sido "A", doro "B 1", bd_tp 0 and no pattern
        // gives the gray "(12345)" font tag followed by "A B 1".
        return sb.toString();
    }

    public JusoItem getItem(int groupPosition) {
        return result.items.get(groupPosition);
    }

    public void setResult(JusoResult result) {
        // Nothing here notifies the list, so a redraw needs notifyDataSetChanged afterward.
        this.result = result;

        // A null result still calls parseOrigin, passing null, and its answer sets hasCoordinate.
        if (this.result != null)
            hasCoordinate = calculator.parseOrigin(this.result.coordinate);
        else
            hasCoordinate = calculator.parseOrigin(null);
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        Log.d("##convertView", ((convertView == null) ? "null" : "not null"));
        if (convertView == null) {
            holder = new ViewHolder();

            convertView = inflater.inflate(R.layout.list_detail, parent, false);

            holder.zipcode = (TextView) convertView.findViewById(R.id.zipcode);
            holder.zipcd6 = (TextView) convertView.findViewById(R.id.zipcd6);
            holder.distance = (TextView) convertView.findViewById(R.id.distance);
            holder.doro = (TextView) convertView.findViewById(R.id.doro);
            holder.doroAddress = (TextView) convertView.findViewById(R.id.doroaddress);
            holder.jbn = (TextView) convertView.findViewById(R.id.jbn);
            holder.jbnAddress = (TextView) convertView.findViewById(R.id.jbnaddress);
            holder.bdong = (TextView) convertView.findViewById(R.id.bdongval);
            holder.hdong = (TextView) convertView.findViewById(R.id.hdongval);
            holder.bdUsed = (TextView) convertView.findViewById(R.id.bdusedval);
            holder.bdUsedLayout = (ViewGroup) convertView.findViewById(R.id.bdUsedLayout);

            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }

        JusoItem item = result.items.get(groupPosition);
        String distance = "";

        // The distance needs both an origin and an item coordinate; otherwise distance stays ""
        // and the text view is cleared below.
        if (hasCoordinate && item.coordinate != null) {
            calculator.parseDestination(item.coordinate);
            double dist = calculator.distanceInMeters();

            // From 10 km upward the value is shown in km with one decimal, and below that in whole
            // meters: 12345.6 gives "↔ 12.3 km" and 1234.5 gives "↔ 1,234 m" in a comma-grouping
            // locale. A negative value leaves "".
            if (dist >= 10000.0) distance = String.format("↔ %,.1f km", dist / 1000);
            else if (dist >= 0) distance = String.format("↔ %,d m", (long) dist);
        }

        Log.d("viewHolder.tv_zipcode", ((holder.zipcode == null) ? "null" : "not null"));
        Log.d("item", ((item == null) ? "null" : "not null"));
        Log.d("zipcode", ((item.zipcode == null) ? "null" : "not null"));
        holder.zipcode.setText(item.zipcode);
        // Only a six-character zipcd6 is shown, split 3-3, so "123456" becomes "(123-456)"; any
        // other value hides the view.
        if (item.zipcd6 == null || item.zipcd6.length() != 6)
            holder.zipcd6.setVisibility(View.GONE);
        else {
            holder.zipcd6.setVisibility(View.VISIBLE);
            holder.zipcd6.setText("(" + item.zipcd6.substring(0, 3) + "-" + item.zipcd6.substring(3, 6) + ")");
        }

        // DORO, JIBUN and ENGLISH rows share one layout with road and lot lines, while POSTBOX
        // relabels those two lines and shows jibun without sido.
        switch (item.gubun) {
            case JusoItem.DORO: // 도로명
            case JusoItem.JIBUN: // 지번
            case JusoItem.ENGLISH:
                holder.doro.setText("도");
                holder.doroAddress.setText(item.sido + " " + item.doro);
                holder.jbn.setText("지");
                holder.jbnAddress.setText(item.sido + " " + item.jibun);
                holder.distance.setText(distance);

                // A null bname blanks the line; otherwise the code follows in parentheses, so "N"
                // and "1" give "N (1)". The hname line works the same way.
                holder.bdong.setText( (item.bname == null) ? "" : (item.bname + " (" + item.bcode + ")") );
                holder.hdong.setText(item.hname != null ? (item.hname + " (" + item.hcode + ")") : "");
                // Visibility is set in both branches because a recycled view may still carry the
                // other state from a previous row.
                if (item.bd_used == null)
                    holder.bdUsedLayout.setVisibility(View.GONE);
                else {
                    holder.bdUsedLayout.setVisibility(View.VISIBLE);
                    holder.bdUsed.setText(item.bd_used);
                }

                break;

            case JusoItem.POSTBOX: // 사서함
                holder.doro.setText("사");
                holder.doroAddress.setText(item.sido + " " + item.doro);
                holder.jbn.setText("번");
                holder.jbnAddress.setText(item.jibun);
                holder.distance.setText(distance);
                holder.bdong.setText("");
                holder.hdong.setText("");
                // Hidden explicitly so that a view recycled from an address row drops its
                // building-use line.
                holder.bdUsedLayout.setVisibility(View.GONE);
                break;
        }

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

            convertView = inflater.inflate(R.layout.list_label, parent, false);

            holder.gubun = (TextView) convertView.findViewById(R.id.gubun);
            holder.label = (TextView) convertView.findViewById(R.id.label);

            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }

        JusoItem item = result.items.get(groupPosition);

        switch (item.gubun) {
            case JusoItem.DORO:
                holder.gubun.setText("도");
                holder.gubun.setBackgroundResource(R.drawable.gubun_doro);
                break;

            case JusoItem.JIBUN:
                holder.gubun.setText("지");
                holder.gubun.setBackgroundResource(R.drawable.gubun_jibun);
                break;

            case JusoItem.POSTBOX:
                holder.gubun.setText("사");
                holder.gubun.setBackgroundResource(R.drawable.gubun_postbox);
                break;

            // ENGLISH rows show "E" on the road-address drawable.
            case JusoItem.ENGLISH:
                holder.gubun.setText("E");
                holder.gubun.setBackgroundResource(R.drawable.gubun_doro);
                break;
        }

        // getGroup returns HTML markup, so it is converted with JusoUtil.fromHtml before display.
        holder.label.setText(JusoUtil.fromHtml( getGroup(groupPosition) ));

        return convertView;
    }
}
