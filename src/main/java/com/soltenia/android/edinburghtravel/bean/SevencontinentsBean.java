/*
 * Holds a two-level region list. Each top-level record has id, region_name, parentid and
 * listorder, and its shi list holds child records with the same four fields.
 */
package com.soltenia.android.edinburghtravel.bean;

import java.io.Serializable;
import java.util.List;

public class SevencontinentsBean implements Serializable {
    public List<Sevencontinents> data;
    public class Sevencontinents{
        public String id;
        public String region_name;
        public String parentid;
        public String listorder;
        public List<CityData> shi;
        public class CityData{
            public String id;
            public String region_name;
            public String parentid;
            public String listorder;
        }
    }
}
