// Stand-in for the Easemob chat SDK, written for this project: the checked exception of the
// in-memory chat service (thrown, for example, when a message attribute is missing).
package com.easemob.exceptions;

public class EaseMobException extends Exception {
    public EaseMobException(String message) {
        super(message);
    }
}
