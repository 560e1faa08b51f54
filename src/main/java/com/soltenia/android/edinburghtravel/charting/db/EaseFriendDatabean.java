/*
 * Holds a data list of records with pic, zybm, xm and uuid strings, with no parsing or checks.
 */
package com.soltenia.android.edinburghtravel.charting.db;

import java.io.Serializable;
import java.util.List;

public class EaseFriendDatabean implements Serializable {
    public List<EaseFriendData> data;

    public class EaseFriendData {
        public String pic;
        public String zybm;
        public String xm;
        public String uuid;
    }
}
