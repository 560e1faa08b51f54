/*
 * Holds a flat list of goods-type records with id, parentid, goodtype_name and listorder, all kept
 * as Strings.
 */
package com.soltenia.android.edinburghtravel.bean;

import java.io.Serializable;
import java.util.List;

public class GoodTypeBean implements Serializable {
    public List<GoodType> data;
    public class GoodType{
        public String id;
        public String parentid;
        public String goodtype_name;
        public String listorder;
    }
}
