/*
 * Holds a comments list of records whose fields, such as id, level, pid, pauthor, author and
 * content, are public Strings.
 */
package com.soltenia.android.edinburghtravel.bean;

import java.io.Serializable;
import java.util.List;

public class CommentdataBean implements Serializable {
    public List<Commentdata> comments;
    public class Commentdata{
        public String id;
        public String level;
        public String pauthor;
        public String author;
        public String pid;
        public String headimg;
        public String content;
        public String time;
    }
}
