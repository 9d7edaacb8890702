// Stand-in for Google Mobile Ads' InitializationStatus (see README, "Stand-ins").
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
