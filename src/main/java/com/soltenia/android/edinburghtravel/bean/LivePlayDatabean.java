/*
 * Holds the data list of live records with time, address, content, live_stat and counter strings.
 * Its msg list reuses LiveShopDatainfoBean's nested item type instead of declaring one here.
 */
package com.soltenia.android.edinburghtravel.bean;

import java.io.Serializable;
import java.util.List;

public class LivePlayDatabean implements Serializable {
    public List<LivePlayData> data;

    public class LivePlayData {
        public String phone;
        public String start;
        public String end;
        public String address;
        public String content;
        public String addtime;
        public String live_stat;
        public String production;
        public String headimg;
        public String collection_stat;
        public String live_id;
        public String nickname;
        public String bad_count;
        public String good_count;
        public String giveup_count;
        public String collection_count;
        public String livecomment_count;

        /**
         * Elements are inner instances of LiveShopDatainfoBean, so creating one in code needs an
         * enclosing LiveShopDatainfoBean instance.
         */
        public List<LiveShopDatainfoBean.LiveShopDatainfo> msg;


    }
}
