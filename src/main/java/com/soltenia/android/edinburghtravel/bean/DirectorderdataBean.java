/*
 * Holds the data list of order records. Each Directorderdata mixes order-level strings such as
 * stat, pay_stat, lastmoney and cancel with a msg list of Directorderinfo goods lines. Each goods
 * line names an order_number, goods price, count and rule.
 */
package com.soltenia.android.edinburghtravel.bean;

import java.io.Serializable;
import java.util.List;

public class DirectorderdataBean implements Serializable {
    public List<Directorderdata> data;

    public class Directorderdata {
        public String add_res;
        public String buyhandphone;
        public String buyphone;
        public String nickname;
        public String id;
        public String stat;
        public String is_down;
        public String pay_stat;
        public String lastmoney;
        public String order_addtime;
        public String undo_stat;
        public String is_ping;

        public List<Directorderinfo> msg;

        public class Directorderinfo {
            public String id;
            public String order_number;
            public String buyer_good_type;
            public String production_id;
            public String buyer_goods_price;
            public String count;
            public String buyer_goods_rule;
            public String buyer_goods_name;
            public String buyer_goods_pricetype;
            public String buyer_goods_imgs;
            public String buyer_goods_region;

        }

        /**
         * These four fields still belong to Directorderdata, not Directorderinfo, since Java
         * allows members after a nested class declaration.
         */
        public String live_order_number;
        public String allcount;
        public String cancel;
        public String live_id;

    }
}
