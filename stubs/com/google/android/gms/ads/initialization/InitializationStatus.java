/* Plain stand-in for the ads SDK's start status (see com.google.android.gms.ads.AdView). */
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
