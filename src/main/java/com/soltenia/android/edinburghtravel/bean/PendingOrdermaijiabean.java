/*
 * Holds the data list of goods records in a two-level shape. The outer record carries goods and
 * buyer strings, and its ordermsg list carries per-entry records. Every value stays a String,
 * including money and status fields, so callers compare or parse them.
 */
package com.soltenia.android.edinburghtravel.bean;

import java.io.Serializable;
import java.util.List;

public class PendingOrdermaijiabean implements Serializable {
    public List<PendingOrdermaijia> data;

    /**
     * One goods record. ordermsg nests Quote entries, each with its own order_number, pay_stat and
     * stat strings.
     */
    public class PendingOrdermaijia {
        public String buyer_goods_price;
        public String buyer_goods_pricetype;
        public String buyer_goods_addtime;
        public String buyer_goods_imgs;
        public String buyer_goods_rule;
        public String buyer_goods_name;
        public String audit;
        public String nickname;
        public String buyer_goods_count;
        public String buyer_good_id;
        public String buyer_goods_region;
        public String buyer_phone;
        /**
         * order_number appears at both levels, here on the goods record and again on each Quote.
         */
        public String order_number;
        public String buyer_good_type;

        public List<Quote> ordermsg;

        /**
         * Beside buyer_phone and buyhand_phone, each entry has baojia, baojia_type, actmoney and
         * money_img. As an inner class, each instance needs an enclosing PendingOrdermaijia.
         */
        public class Quote {
            public String money_img;
            public String actmoney;
            public String order_number;
            public String id;
            public String pay_stat;
            public String addtime;
            public String stat;
            public String goods_id;
            public String baojia;
            public String buyer_phone;
            public String buyhand_phone;
            public String baojia_type;
            public String nickname;
        }
    }
}
