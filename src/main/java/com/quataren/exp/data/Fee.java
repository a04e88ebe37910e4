/*
 * Pairs a fee name with a float price; the fields are public as well as wrapped by getters and
 * setters, and the class is Serializable.
 */
package com.quataren.exp.data;

import java.io.Serializable;

public class Fee implements Serializable {
  private static final long serialVersionUID = 1L;
  public String fee_name;
  public float price;

  public String getFee_name() {
    return fee_name;
  }

  public void setFee_name(String fee_name) {
    this.fee_name = fee_name;
  }

  public float getPrice() {
    return price;
  }

  public void setPrice(float price) {
    this.price = price;
  }
}
