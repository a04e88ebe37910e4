/*
 * Serializable value for one payment step, set only through its constructor since it offers no
 * accessors.
 */
package com.quataren.exp.data;

import java.io.Serializable;

/**
 * One step of the full-process payment terms of a tender book: the prepayment, the goal that
 * releases it and the payment.
 */
public class Advance implements Serializable {
    /**
     * prepay and pay are whole ints.
     */
    private int prepay;
    private String goal;
    private int pay;

    public Advance(int prepay, String goal, int pay) {
        this.prepay = prepay;
        this.goal = goal;
        this.pay = pay;
    }
}
