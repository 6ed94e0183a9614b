/*
 * Receives ad events for the banner in the follow fragment. Most events are only logged. A failure
 * sets the fragment's adFailed flag, which FollowFragment.onResume reads to build a new ad. A
 * shown ad makes the fragment's ad container hidden and then visible again.
 */
package com.tormevex.ui;

import android.util.Log;
import android.view.View;

import com.baidu.mobads.AdView;
import com.baidu.mobads.AdViewListener;

import org.json.JSONObject;

/**
 * FollowFragment.showCollectionAd creates a new instance each time it builds an ad view.
 */
class FollowAdListener implements AdViewListener {
    final FollowFragment fragment;

    FollowAdListener(FollowFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAdClick(JSONObject info) {
        Log.w("FragmentFollow", "onAdClick " + info.toString());
    }

    @Override
    public void onAdFailed(String reason) {
        Log.w("FragmentFollow", "onAdFailed " + reason);
        // Read by onResume to decide whether to rebuild the ad.
        fragment.adFailed = true;
    }

    @Override
    public void onAdReady(AdView view) {
        Log.w("FragmentFollow", "onAdReady " + view);
    }

    @Override
    public void onAdShow(JSONObject info) {
        // fragment.adLayout is read without a null check; this holds because showCollectionAd
        // assigns it before creating the ad view that owns this listener, and nothing in the
        // fragment sets it back to null.
        Log.w("FragmentFollow", "onAdShow " + info.toString());
        // 先隐藏再显示广告区域
        fragment.adLayout.setVisibility(View.GONE);
        fragment.adLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAdSwitch() {
        Log.w("FragmentFollow", "onAdSwitch");
    }

    @Override
    public void onVideoClickAd() {
        Log.w("FragmentFollow", "onVideoFinish");
    }

    @Override
    public void onVideoClickClose() {
        Log.w("FragmentFollow", "onVideoFinish");
    }

    @Override
    public void onVideoClickReplay() {
        Log.w("FragmentFollow", "onVideoFinish");
    }

    @Override
    public void onVideoError() {
        Log.w("FragmentFollow", "onVideoFinish");
    }

    @Override
    public void onVideoFinish() {
        Log.w("FragmentFollow", "onVideoFinish");
    }

    @Override
    public void onVideoStart() {
        Log.w("FragmentFollow", "onVideoStart");
    }
}
