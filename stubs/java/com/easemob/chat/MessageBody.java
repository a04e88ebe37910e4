// Stand-in for the Easemob chat SDK, written for this project: base of the bodies (text, image)
// an in-memory chat message carries.
package com.easemob.chat;

public abstract class MessageBody {
}
