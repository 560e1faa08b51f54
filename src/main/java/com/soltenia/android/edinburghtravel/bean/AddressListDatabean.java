/*
 * Holds a data list of address records; each inner AddressListData keeps name, xqaddress,
 * province, city, area, phone numbers, id and default_stat as public Strings.
 */
package com.soltenia.android.edinburghtravel.bean;

import java.io.Serializable;
import java.util.List;

public class AddressListDatabean implements Serializable {
    public List<AddressListData>data;
    public class AddressListData{
        public String name;
        public String xqaddress;
        public String province;
        public String city;
        public String area;
        public String buyer_regphone;
        public String id;
        public String default_stat;
        public String phone;
    }
}
