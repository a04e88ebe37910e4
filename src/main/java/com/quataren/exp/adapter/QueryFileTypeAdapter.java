package com.quataren.exp.adapter;

/**
 * Adapter of the organization file types (ManagerFileActivity declares a field of it and uses its
 * own ManagerFileAdapter instead).
 */
public class QueryFileTypeAdapter {
}
