/*
 * Serializable holder of public strings plus a private list il, which getIl and setIl treat as a
 * single string at index 0.
 */
package com.quataren.exp.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class NewsBean implements Serializable {

    public String readnum;
    public String idf;
    public String p;
    public String content;
    public String nm;
    public String uri;
    public String ts;
    public String sts;
    public String title;
    public String fid;
    private List<String> il;
    public String pri;

    public String getIl() {
        if (il != null && il.size() > 0) {
            return il.get(0);
        }
        return "";
    }

    /**
     * Creates the list on first use, and later calls overwrite index 0, so this setter never adds
     * a second element.
     */
    public void setIl(String il) {
        if (this.il == null) {
            this.il = new ArrayList<>();
        }

        if (this.il.isEmpty()) {
            this.il.add(il);
        } else {
            this.il.set(0,il);
        }
    }
}
