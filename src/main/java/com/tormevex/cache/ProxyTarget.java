/*
 * Holds a public URL string and a long size as mutable fields.
 */
package com.tormevex.cache;

public class ProxyTarget {

    public String url;
    public long size;

}
