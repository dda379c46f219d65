/* Plain stand-in for the ads SDK's start listener (see com.google.android.gms.ads.AdView). */
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {

    void onInitializationComplete(InitializationStatus initializationStatus);
}
