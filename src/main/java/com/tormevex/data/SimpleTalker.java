package com.tormevex.data;

import android.os.Message;

import com.tormevex.net.MessageListener;

/**
 * Message listener holding a target object and a callback; what 0 goes to onSuccess with the
 * response text, what 1 to onFailure.
 */
abstract class SimpleTalker<T> implements MessageListener {
    protected final T obj;
    protected final Object callback;

    SimpleTalker(T obj, Object callback) {
        this.obj = obj;
        this.callback = callback;
    }

    @Override
    public void onMessage(Message msg) {
        // Other what values are ignored. msg.obj is cast to String, so a sender must put a String
        // or null there or a ClassCastException is thrown.
        switch (msg.what) {
            case 0:
                onSuccess((String) msg.obj);
                break;
            case 1:
                onFailure((String) msg.obj);
                break;
            default:
        }
    }

    public abstract void onSuccess(String response);

    public abstract void onFailure(String errMsg);
}
