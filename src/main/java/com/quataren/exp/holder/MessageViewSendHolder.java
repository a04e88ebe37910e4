/*
 * Empty subclass of MessageViewBaseHolder that MessageTextViewSendHolder builds on for sent rows.
 */
package com.quataren.exp.holder;

public class MessageViewSendHolder extends MessageViewBaseHolder{
}
