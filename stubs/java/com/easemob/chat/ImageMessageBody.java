// Stand-in for the Easemob chat SDK, written for this project: the picture body of an in-memory
// chat message (the picture's file name).
package com.easemob.chat;

import java.io.File;

public class ImageMessageBody extends MessageBody {
    private final String fileName;

    public ImageMessageBody(File localFile) {
        this(localFile.getName());
    }

    ImageMessageBody(String fileName) {
        this.fileName = fileName;
    }

    public String getFileName() {
        return fileName;
    }

    @Override
    public String toString() {
        return "image:" + fileName;
    }
}
