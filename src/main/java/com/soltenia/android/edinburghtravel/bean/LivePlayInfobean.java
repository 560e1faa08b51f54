/*
 * Holds a msg list of item records. The fields match LiveShopDatainfoBean.LiveShopDatainfo plus
 * huilv and img_count, all public Strings with no conversion.
 */
package com.soltenia.android.edinburghtravel.bean;

import java.io.Serializable;
import java.util.List;

public class LivePlayInfobean implements Serializable {
    public List<LivePlayInfo> msg;

    public class LivePlayInfo {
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
        public String huilv;
        public String img_count;
    }

}
