/*
 * Two-level holder for collected live entries. The live_msg list holds poster and counter strings
 * per entry, such as nickname, collection_count and comment_count. Each entry's msg list holds
 * item records with price, price_type, rule, count, img and id strings. Every value is a public
 * String or list, with no parsing or checks.
 */
package com.soltenia.android.edinburghtravel.bean;

import java.io.Serializable;
import java.util.List;

public class CollectionLivePlayDatabean implements Serializable {
    public List<CollectionLivePlayData> live_msg;

    public class CollectionLivePlayData {
        public String nickname;
        public String headimg;
        public String addtime;
        public String live_id;
        public String lid;
        public String collection_count;
        public String comment_count;
        public List<CollectionLivePlayinfo> msg;

        public class CollectionLivePlayinfo {
            public String liveid;
            public String rule;
            public String price_type;
            public String id;
            public String count;
            public String img;
            public String price;
            public String addtime;
            public String phoneid;
            public String name;
        }
    }
}
