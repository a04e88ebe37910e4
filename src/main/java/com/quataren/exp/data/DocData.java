/*
 * Mutable bean for one group document row, filled field by field through setters.
 */
package com.quataren.exp.data;

/**
 * One document of a group's document list (DocList.do with gi).
 */
public class DocData {
    private int type;
    /**
     * The id is a String, unlike the int doc_id of DocumentData, so the two kinds of id are not
     * interchangeable.
     */
    private String id;
    private String name;
    /**
     * A long time value, 0 until set.
     */
    private long created_time;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getCreated_time() {
        return created_time;
    }

    public void setCreated_time(long created_time) {
        this.created_time = created_time;
    }
}
