package com.tormevex.adapter;

/**
 * Declares no methods. DownloadedAdapter only stores an instance of it.
 */
public interface DownloadedAdapterListener {

}
