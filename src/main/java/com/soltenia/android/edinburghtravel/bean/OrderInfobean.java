/*
 * Holds a msg list of order line records, each with order_number, production_id, goods name,
 * price, price type, rule, count, region and images. The fields match DirectorderdataBean's
 * Directorderinfo, but it is a separate type.
 */
package com.soltenia.android.edinburghtravel.bean;

import java.io.Serializable;
import java.util.List;

public class OrderInfobean implements Serializable {
    public List<Orderinfo> msg;
    public class Orderinfo{
        public String buyer_goods_imgs;
        public String id;
        public String order_number;
        public String buyer_good_type;
        public String production_id;
        public String buyer_goods_price;
        public String count;
        public String buyer_goods_rule;
        public String buyer_goods_name;
        public String buyer_goods_pricetype;
        public String buyer_goods_region;
    }
}
