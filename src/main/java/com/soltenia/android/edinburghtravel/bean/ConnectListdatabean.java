/*
 * Holds the data list of goods records. Each record pairs buyer and buyhand phone and nickname
 * strings with goods name, price, price type, count, region and image fields. It also carries
 * status strings such as audit, is_show, is_sale, is_ping and undo_stat. Numbers and flags stay as
 * Strings, so any caller must parse them itself.
 */
package com.soltenia.android.edinburghtravel.bean;

import java.io.Serializable;
import java.util.List;

public class ConnectListdatabean implements Serializable {
    public List<ConnectListdata> data;

    public class ConnectListdata {
        public String img_count;
        public String buyer_goods_price;
        public String buyer_goods_addtime;
        public String buyer_phone;
        public String buyhand_phone;
        public String buyer_nickname;
        public String buyhand_nickname;
        public String buyer_goods_imgs;
        public String buyer_good_id;
        public String buyer_goods_rule;
        public String buyer_goods_name;
        public String buyer_goods_count;
        public String audit;
        public String is_show;
        public String is_ping;
        public String buyer_good_type;
        public String is_sale;
        public String buyer_goods_region;
        public String buyer_goods_pricetype;
        public String headimg;
        public String nickname;
        public String order_number;
        public String total;
        public String undo_stat;
    }
}
