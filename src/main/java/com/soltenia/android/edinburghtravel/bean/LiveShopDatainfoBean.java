/*
 * Holds a msg list of item records with start, end, price, price_type, rule, img and count
 * strings. LivePlayDatabean reuses this nested type for its own msg list.
 */
package com.soltenia.android.edinburghtravel.bean;

import java.io.Serializable;
import java.util.List;

public class LiveShopDatainfoBean implements Serializable {
    public List<LiveShopDatainfo> msg;

    public class LiveShopDatainfo {
        public String end;
        public String count;
        public String start;
        public String id;
        public String liveid;
        public String rule;
        public String price_type;
        public String img;
        public String price;
        public String phoneid;
        public String name;

    }

}
