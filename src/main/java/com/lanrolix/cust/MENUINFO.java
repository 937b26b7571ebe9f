/*
 * Data for one row of TopMenuView, which picks the layout from idx (9 gets the two-title row), the
 * icon from drawable and the title prefix from depth, and shows spanStr instead of name when
 * spanStr is non-empty.
 */
package com.lanrolix.cust;

/**
 * Menu information Class
 */
public class MENUINFO implements Cloneable {

    /**
     * -1 means no drawable resource; TopMenuView then leaves the icon alone, or for the idx 9 row
     * loads the stored profile image.
     */
    int drawable = -1;
    String sDrawable = "";
    String name;
    String name2;
    CharSequence spanStr;
    boolean title;
    /**
     * TopMenuView formats titles only for depth 1 and 2; other values keep the layout's text.
     */
    int depth;
    int idx;

    public MENUINFO(int drawable, String drawablename, String name, String name2, boolean title, int depth, int idx) {
        this.drawable = drawable;
        this.sDrawable = drawablename;
        this.name = name;
        this.name2 = name2;
        this.title = title;
        this.depth = depth;
        this.idx = idx;
    }

    public CharSequence getSpanStr() {
        return spanStr;
    }

    public boolean isbTitle() {
        return title;
    }

    public int getnDepth() {
        return depth;
    }

    public int getnDrawable() {
        return drawable;
    }

    public int getnIdx() {
        return idx;
    }

    public void setSpanStr(CharSequence spanStr) {
        this.spanStr = spanStr;
    }

    public void setbTitle(boolean title) {
        this.title = title;
    }

    public void setnDepth(int depth) {
        this.depth = depth;
    }

    public void setnDrawable(int drawable) {
        this.drawable = drawable;
    }

    public void setnIdx(int idx) {
        this.idx = idx;
    }

    public String getsDrawable() {
        return sDrawable;
    }

    public String getsName() {
        return name;
    }

    public String getsName2() {
        return name2;
    }

    public void setsName(String name) {
        this.name = name;
    }

    public void setsName2(String name2) {
        this.name2 = name2;
    }

    @Override
    public Object clone() {
        Object o = null;
        try {
            // Object.clone copies fields shallowly, so the clone shares the same String and
            // CharSequence objects.
            o = super.clone();
        } catch (Exception ex) {
        }
        return o;
    }

}
