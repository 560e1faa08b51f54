/*
 * Holds a data list of notification records, each just a time string and a content string.
 */
package com.soltenia.android.edinburghtravel.bean;

import java.io.Serializable;
import java.util.List;

public class SystemNotificationbean implements Serializable {
    public List<SystemNotificationb> data;

    public class SystemNotificationb {
        public String time;
        public String content;
    }
}
