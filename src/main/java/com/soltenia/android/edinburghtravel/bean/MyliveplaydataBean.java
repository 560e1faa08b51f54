/*
 * Holds the data list of live records with start, end, live_stat, collection and phone strings.
 * Each record nests a msg list of Myliveplaydatainfo items with price, rule, img and count. That
 * item type has LiveShopDatainfo's fields except start and end, as a separate class.
 */
package com.soltenia.android.edinburghtravel.bean;

import java.io.Serializable;
import java.util.List;

public class MyliveplaydataBean implements Serializable {
    public List<Myliveplaydata> data;

    public class Myliveplaydata {
        public String start;
        public String end;
        public String addtime;
        public String phone;
        public String nickname;
        public String live_stat;
        public String collection_stat;
        public String collection_count;
        public String live_id;
        public String production;

        public List<Myliveplaydatainfo> msg;

        public class Myliveplaydatainfo {
            public String count;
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
}
