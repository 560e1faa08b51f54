/*
 * Holds a list of price-type records, each an id, a name and a huilv value kept as a String.
 */
package com.soltenia.android.edinburghtravel.bean;

import java.io.Serializable;
import java.util.List;

public class PriceTypeData implements Serializable {
    public List<PriceType> data;
    public class PriceType{
        public String id;
        public String name;
        public String huilv;
    }
}
