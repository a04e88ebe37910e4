/*
 * Empty subclass of MessageViewBaseHolder for received-message row holders.
 */
package com.quataren.exp.holder;

public class MessageViewReceiveHolder extends MessageViewBaseHolder{
}
