/*
 * Registers the network with MoPub: it reports fixed adapter and network SDK version strings and
 * the network name, supplies no bidding token, and initializes by passing the context to c_2.n.
 */
package com.mopub.mobileads;

import android.content.Context;

import com.mopub.common.BaseAdapterConfiguration;
import com.mopub.common.OnNetworkInitializationFinishedListener;

import d.j.a.c_2;

import java.util.Map;

public class BravoTraAdapterConfiguration extends BaseAdapterConfiguration {
    @Override
    public String getAdapterVersion() {
        return "4.3.2.0";
    }

    @Override
    public String getBiddingToken(Context context) {
        // With a null token, this configuration gives MoPub nothing to bid with.
        return null;
    }

    @Override
    public String getMoPubNetworkName() {
        return "bravotra";
    }

    @Override
    public String getNetworkSdkVersion() {
        return "5.11.0";
    }

    @Override
    public void initializeNetwork(Context context, Map<String, String> map, OnNetworkInitializationFinishedListener onNetworkInitializationFinishedListener) {
        // Initializes the SDK with the context, then tells MoPub the network is ready.
        c_2.n(context);
        // Success is reported without checking any result from c_2.n; only an exception would stop
        // it.
        onNetworkInitializationFinishedListener.onNetworkInitializationFinished(BravoTraAdapterConfiguration.class, MoPubErrorCode.ADAPTER_INITIALIZATION_SUCCESS);
    }
}
