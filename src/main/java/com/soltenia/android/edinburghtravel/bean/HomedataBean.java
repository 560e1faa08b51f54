/*
 * Holds the data list of goods records. Each Homedata carries the poster's nickname, headimg and
 * phone, plus goods name, price, price type, region, images and count. It also holds counters such
 * as comment_count and collection_count and a collection_stat string. All values arrive as
 * Strings.
 */
package com.soltenia.android.edinburghtravel.bean;

import java.io.Serializable;
import java.util.List;

public class HomedataBean implements Serializable {
    public List<Homedata> data;
    public class Homedata{
        public String buyer_goods_zan;
        public String nickname;
        public String comment_count;
        public String buyer_goods_price;
        public String buyer_goods_rule;
        public String buyer_goods_pricetype;
        public String buyer_good_type;
        public String collection_stat;
        public String buyer_goods_addtime;
        public String buyer_good_id;
        public String buyer_goods_count;
        public String buyer_goods_region;
        public String collection_count;
        public String nid;
        public String buyer_goods_imgs;
        public String audit;
        public String headimg;
        public String buyer_phone;
        public String buyer_goods_name;
    }
}
