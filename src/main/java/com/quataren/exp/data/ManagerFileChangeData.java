package com.quataren.exp.data;

/**
 * A file type whose name or place was changed on the organization file screen (ManagerFileActivity
 * only declares its list of them).
 */
public class ManagerFileChangeData {
}
