/*
 * Plain mutable bean for one document row; nothing is computed, so every field holds exactly what
 * its setter last received.
 */
package com.quataren.exp.data;

/**
 * One of my documents (DocList.do): id, display name, object key, time, size and the Baidu
 * document id and type when it is a cloud document.
 */
public class DocumentData {
    /**
     * doc_id is an int while obj_name is the stored object key, so the document has two separate
     * identifiers.
     */
    private int doc_id;
    private String doc_name;
    private String obj_name;
    private String description;
    private long created_time;
    /**
     * size is kept as text and shown as given, so it cannot be summed or compared numerically
     * without parsing.
     */
    private String size;
    /**
     * bdid and bdt stay null on rows where they were never set.
     */
    private String bdid;
    private String bdt;

    public int getDoc_id() {
        return doc_id;
    }

    public void setDoc_id(int doc_id) {
        this.doc_id = doc_id;
    }

    public String getDoc_name() {
        return doc_name;
    }

    public void setDoc_name(String doc_name) {
        this.doc_name = doc_name;
    }

    public String getObj_name() {
        return obj_name;
    }

    public void setObj_name(String obj_name) {
        this.obj_name = obj_name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public long getCreated_time() {
        return created_time;
    }

    public void setCreated_time(long created_time) {
        this.created_time = created_time;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getBdid() {
        return bdid;
    }

    public void setBdid(String bdid) {
        this.bdid = bdid;
    }

    public String getBdt() {
        return bdt;
    }

    public void setBdt(String bdt) {
        this.bdt = bdt;
    }
}
