package com.tormevex.cache;

/**
 * A byte range with header and payload bytes.
 */
public class Segment {

    public long start;
    public long end;
    public byte[] header;
    public byte[] payload;

}
