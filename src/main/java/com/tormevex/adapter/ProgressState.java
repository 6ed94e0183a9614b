/*
 * Holds mutable progress fields. It starts with index -1, zero count, downloaded and percent
 * values, empty text and a total of 100.
 */
package com.tormevex.adapter;

class ProgressState {
    public int index;
    public int count;
    public String text;
    public long downloaded;
    public long total;
    public int percent;

    public ProgressState() {
        index = -1;
        count = 0;
        text = "";
        downloaded = 0;
        total = 100;
        percent = 0;
    }
}
