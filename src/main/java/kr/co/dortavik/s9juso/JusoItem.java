/*
 * Holds one address record as public fields and renders it two ways: a pipe-delimited positional
 * line and a multi-line text. gubun picks the kind of address, which sets the leading tag of the
 * delimited form and the shape of the text form's second address line.
 */
package kr.co.dortavik.s9juso;

import java.io.Serializable;

public class JusoItem implements Serializable {
    // gubun
    static final int DORO    = 0;
    static final int JIBUN   = 1;
    static final int POSTBOX = 2;
    static final int ENGLISH = 3;


    // basic issues
    public int    gubun;
    public String zipcode;
    public String sido;
    public String doro;
    public String jibun;

    // others
    public String shortSido;
    public String english;
    public String coordinate;
    public String parcelcode;
    public String postcode;
    public int    bd_tp = 0;
    public String bd_used;
    public String juso_no;

    public String zipcd6;

    // admins
    public String bname;
    public String bcode;
    public String hname;
    public String hcode;

    /**
     * -1 until assigned. Neither string form includes id or bd_tp.
     */
    public int id = -1;

    public JusoItem() {}

    public String getStringJuso() {
        StringBuilder sb = new StringBuilder();

        // The first field tags the kind: jbn, pob, eng, or dro for DORO and any unknown gubun.
        switch (gubun) {
            case JIBUN:
                sb.append("jbn").append("|");
                break;

            case POSTBOX:
                sb.append("pob").append("|");
                break;

            case ENGLISH:
                sb.append("eng").append("|");
                break;

            default:
                sb.append("dro").append("|");
        }

        // These five are appended even when null, which StringBuilder writes as the text null.
        // Every later field is left empty instead.
        sb.append(zipcode).append("|");
        sb.append(sido).append("|");
        sb.append(shortSido).append("|");
        sb.append(doro).append("|");
        sb.append(jibun).append("|");

        if (english != null) sb.append(english);
        sb.append("|");

        if (coordinate != null) sb.append(coordinate);
        sb.append("|");

        if (parcelcode != null) sb.append(parcelcode);
        sb.append("|");

        if (postcode != null) sb.append(postcode);
        sb.append("|");

        if (bd_used != null) sb.append(bd_used);
        sb.append("|");

        if (juso_no != null) sb.append(juso_no);
        sb.append("|");

        if (zipcd6 != null) sb.append(zipcd6);
        sb.append("|");

        if (bname != null) sb.append(bname);
        sb.append("|");

        if (bcode != null) sb.append(bcode);
        sb.append("|");

        if (hname != null) sb.append(hname);
        sb.append("|");

        if (hcode != null) sb.append(hcode);
        sb.append("|");

        // Seventeen fields, each followed by a pipe including the last, identified by position
        // alone. An item with no optional data ends in eleven empty fields.
        return sb.toString();
    }

    public String getTextJuso() {
        StringBuilder sb = new StringBuilder();

        sb.append(zipcode).append('\n');

        sb.append(sido).append(' ').append(doro);

        // Post-box items print jibun alone on the second line, while other kinds prefix it with
        // sido like the road line.
        if (this.gubun == POSTBOX)
            sb.append('\n').append(jibun);
        else
            sb.append('\n').append(sido).append(' ').append(jibun);

        // The English line repeats the postal code and appends the country name after it.
        if (english != null)
            sb.append('\n').append(english).append(", ").append(zipcode).append(", Republic of Korea");

        // bcode is not checked, so bname alone decides whether this line appears. The hname and
        // hcode pair below works the same way.
        if (bname != null)
            sb.append('\n').append("법정동: ").append(bname).append(" (").append(bcode).append(")");

        if (hname != null)
            sb.append('\n').append("행정동: ").append(hname).append(" (").append(hcode).append(")");

        if (parcelcode != null)
            sb.append('\n').append(parcelcode);

        if (postcode != null)
            sb.append('\n').append(postcode);

        if (bd_used != null)
            sb.append('\n').append(bd_used);

        if (juso_no != null)
            sb.append('\n').append(juso_no);

        if (zipcd6 != null)
            sb.append('\n').append(zipcd6);

        return sb.toString();
    }
}
