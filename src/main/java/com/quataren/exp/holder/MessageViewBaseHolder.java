/*
 * Empty common supertype shared by the sent and received message row holders.
 */
package com.quataren.exp.holder;

public class MessageViewBaseHolder {
}
