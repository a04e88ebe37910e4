// Stand-in for the Baidu Cloud document reader SDK (com.baidu.bdocreader), which no registry
// serves: which document to show (host, document id, type, token) and how.
package com.baidu.bdocreader;

public class BDocInfo {

    final String host;
    final String docId;
    final String docType;
    final String token;
    String localFileDir;
    int totalPage;
    int startPage;

    public BDocInfo(String host, String docId, String docType, String token) {
        this.host = host;
        this.docId = docId;
        this.docType = docType;
        this.token = token;
    }

    public BDocInfo setLocalFileDir(String localFileDir) {
        this.localFileDir = localFileDir;
        return this;
    }

    public BDocInfo setTotalPage(int totalPage) {
        this.totalPage = totalPage;
        return this;
    }

    public BDocInfo setStartPage(int startPage) {
        this.startPage = startPage;
        return this;
    }

    @Override
    public String toString() {
        return "BDocInfo{host=" + host + ", docId=" + docId + ", docType=" + docType
                + ", totalPage=" + totalPage + ", startPage=" + startPage
                + ", localFileDir=" + localFileDir + "}";
    }
}
