/*
 * Group entry with a fixed id and a name that can be changed through the only setter.
 */
package com.quataren.exp.data;

/**
 * A client group of the buddy-group list ({i, n}): id 0 is the default group.
 */
public class ChildGroupBean {
  private int id;
  private String name;

  public ChildGroupBean(int id, String name) {
    this.id = id;
    this.name = name;
  }

  public int getId() {
    return id;
  }

  public String getName() {
    return name;
  }

  /**
   * Renaming keeps the id, so the group stays the same entry.
   */
  public void setName(String name) {
    this.name = name;
  }
}
