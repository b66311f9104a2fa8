/*
 * Feeds an Android expandable list with address search results, one group per JusoItem and exactly
 * one child under each. Group rows inflate their layout once, keep the TextViews in a ViewHolder
 * stored as the view tag, and fill them from the item. getGroup and getChild build HTML strings:
 * the label with optional query highlighting, and labelled detail lines. The constructor goes
 * through setResult, which stores the result and gives the shared GeoDistance calculator the
 * origin. Each distance is then measured by loading the item's coordinate as the destination and
 * asking for meters.
 */
package kr.co.dortavik.s9juso;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import kr.co.dortavik.ez_juso.R;
import geo.GeoDistance;
import geo.HighlightUtil;

public class GeoListAdapter extends BaseExpandableListAdapter {
    /**
     * Null until a result is supplied. getGroupCount then reports zero, but the positional lookups
     * dereference it and need a non-null result.
     */
    private JusoResult      result = null;
    private LayoutInflater  inflater = null;
    private ViewHolder      holder = null;
    /**
     * One calculator serves all rows. setResult sets the origin, and each distance overwrites the
     * destination, so parseDestination must come directly before distanceInMeters.
     */
    private GeoDistance     calculator = new GeoDistance();
    /**
     * Return value of parseOrigin in setResult. Group rows show a distance only when it is true.
     */
    private boolean         hasCoordinate = false;

    class ViewHolder {
        public TextView zipcode;
        public TextView zipcd6;
        public TextView coordinate;
        public TextView distance;
        public TextView doro;
        public TextView jibun;

        public TextView bdong;
        public TextView hdong;
        public TextView bdUsed;

        ViewGroup bdUsedLayout;
    }

    public GeoListAdapter(Context c, JusoResult result) {
        // 레이아웃인플레이터 생성
        this.inflater = LayoutInflater.from(c);
        setResult(result);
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
        JusoItem item = result.items.get(groupPosition);

        StringBuilder sb = new StringBuilder();
        sb.append("<font color='#ffea00'>[우]</font> ");
        sb.append(item.zipcode);
        sb.append(" &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<font color='#ffea00'>(터치: 상세보기,지도 / 롱터치: 보내기)</font>");

        // Road and lot addresses share the full detail block, and post boxes get two lines of
        // their own. Any other gubun, such as ENGLISH, yields only the postal-code line.
        switch (item.gubun) {
            case JusoItem.DORO:
            case JusoItem.JIBUN:
                sb .append("<br><font color='#ffea00'>[도]</font> ")
                        .append(item.sido)
                        .append(' ')
                        .append(item.doro)
                        .append("<br><font color='#ffea00'>[지]</font> ")
                        .append(item.sido)
                        .append(' ')
                        .append(item.jibun);

                if (item.english != null) {
                    sb.append("<br><font color='#ffea00'>[영]</font> ").append(item.english);
                }

                if (item.coordinate != null) {
                    sb.append("<br><font color='#ffea00'>[좌]</font> ").append(item.coordinate);

                    // The destination must be parsed before distanceInMeters, because the
                    // calculator measures from the origin set in setResult to the last parsed
                    // destination.
                    calculator.parseDestination(item.coordinate);
                    double distance = calculator.distanceInMeters();

                    // From 10 km up the distance is shown in km to two decimals, below that in
                    // whole metres. For example, 12345.6 gives 12.35 km, and 9876.5 gives 9,876 m
                    // because the cast truncates. A negative value appends nothing.
                    if (distance >= 10000.0)
                        sb.append(String.format(" <font color='#ffea00'>↔ %,.2f km</font>", distance / 1000));
                    else if (distance >= 0.0)
                        sb.append(String.format(" <font color='#ffea00'>↔ %,d m</font>", (long) distance));
                }
                if (item.parcelcode != null)
                    sb.append("<br><font color='#ffea00'>[집]</font> ").append(item.parcelcode);
                if (item.postcode != null)
                    sb.append("<br><font color='#ffea00'>[배]</font> ").append(item.postcode);
                break;

            case JusoItem.POSTBOX:
                sb .append("<br><font color='#ffea00'>[사]</font> ")
                        .append(item.sido)
                        .append(' ')
                        .append(item.doro)
                        .append("<br><font color='#ffea00'>[번]</font> ")
                        .append(item.jibun);
                break;
        }

        return sb.toString();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public int getGroupCount() {
        // Reports result.count rather than the list size, so count must not exceed items.size() or
        // the lookups by position go out of range.
        return (result == null ? 0 : result.count);
    }

    @Override
    public String getGroup(int groupPosition) {
        JusoItem item = result.items.get(groupPosition);

        StringBuilder sb = new StringBuilder();
        sb.append("<font color='#696969'>(").append(item.zipcode).append(")</font> ");

        String label;
        // Only lot-number items are labelled with jibun. Road, post-box and any other kind fall to
        // sido plus doro.
        switch (item.gubun) {
            case JusoItem.JIBUN:
                label = item.sido + " " + item.jibun;
                break;
            case JusoItem.POSTBOX:
            default:
                label = item.sido + " " + item.doro;
                break;
        }

        // With a pattern, the label and a red font open/close pair go to HighlightUtil.highlight,
        // and its return is appended. The zipcode prefix is never passed through it.
        if (result.hlPattern != null)
            sb.append( HighlightUtil.highlight(label, result.hlPattern, "<font color='#AF0000'>", "</font>") );
        else
            sb.append(label);

        return sb.toString();
    }

    public JusoItem getItem(int groupPosition) {
        return result.items.get(groupPosition);
    }

    /**
     * Single path for changing data, also used by the constructor, so hasCoordinate always comes
     * from the current result's origin.
     */
    public void setResult(JusoResult result) {
        this.result = result;

        // A null result still calls parseOrigin(null), so hasCoordinate is recomputed instead of
        // keeping the previous result's value.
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
        if (convertView == null) {
            holder = new ViewHolder();

            convertView = inflater.inflate(R.layout.list_geo_detail, parent, false);

            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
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

        // A new row looks up its views once and stores the holder as its tag. A recycled row takes
        // the holder back from the tag.
        if (convertView == null) {
            holder = new ViewHolder();

            convertView = inflater.inflate(R.layout.list_geo_label, parent, false);

            holder.zipcode = (TextView) convertView.findViewById(R.id.zipcode);
            holder.zipcd6 = (TextView) convertView.findViewById(R.id.zipcd6);
            holder.coordinate = (TextView) convertView.findViewById(R.id.coordinate);
            holder.distance = (TextView) convertView.findViewById(R.id.distance);
            holder.doro = (TextView) convertView.findViewById(R.id.doro);
            holder.jibun = (TextView) convertView.findViewById(R.id.jibun);

            holder.bdUsed = (TextView) convertView.findViewById(R.id.bdusedval);
            holder.bdong = (TextView) convertView.findViewById(R.id.bdongval);
            holder.hdong = (TextView) convertView.findViewById(R.id.hdongval);

            holder.bdUsedLayout = (ViewGroup) convertView.findViewById(R.id.bdUsedLayout);

            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }

        JusoItem item = result.items.get(groupPosition);
        String distance = "";

        // A distance needs both a parsed origin and an item coordinate. Otherwise the distance
        // view gets an empty string, which also clears a recycled row.
        if (hasCoordinate && item.coordinate != null) {
            calculator.parseDestination(item.coordinate);
            double dist = calculator.distanceInMeters();

            // Same thresholds as getChild but with one decimal, so 12345.6 m shows as 12.3 km.
            if (dist >= 10000.0) distance = String.format("↔ %,.1f km", dist / 1000);
            else if (dist >= 0) distance = String.format("↔ %,d m", (long) dist);
        }

        holder.zipcode.setText(item.zipcode);

        // Only a zipcd6 of exactly six characters is shown, split 3-3, so 123456 becomes
        // (123-456). Both branches set visibility because a recycled row keeps the state its last
        // item left.
        if (item.zipcd6 == null || item.zipcd6.length() != 6)
            holder.zipcd6.setVisibility(View.GONE);
        else {
            holder.zipcd6.setVisibility(View.VISIBLE);
            holder.zipcd6.setText("(" + item.zipcd6.substring(0, 3) + "-" + item.zipcd6.substring(3, 6) + ")");
        }

        holder.coordinate.setText(item.coordinate != null ? ("(" + item.coordinate + ")") : "");
        holder.distance.setText(distance);

        holder.doro.setText(item.sido + " " + item.doro);
        holder.jibun.setText(item.sido + " " + item.jibun);

        // bname and bcode are joined without checks, so a missing value appears as the text null.
        // hname falls back to an empty string instead.
        holder.bdong.setText(item.bname + " (" + item.bcode + ")");
        holder.hdong.setText(item.hname != null ? (item.hname + " (" + item.hcode + ")") : "");

        // Hiding the whole bdUsedLayout removes the block around bdUsed, not just the value.
        if (item.bd_used == null)
            holder.bdUsedLayout.setVisibility(View.GONE);
        else {
            holder.bdUsedLayout.setVisibility(View.VISIBLE);
            holder.bdUsed.setText(item.bd_used);
        }

        return convertView;
    }
}
