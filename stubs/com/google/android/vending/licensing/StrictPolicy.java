// Stand-in for the Play licensing client's StrictPolicy (com.google.android.vending.licensing.StrictPolicy).
// It decides nothing: the stand-in LicenseChecker always refuses.
package com.google.android.vending.licensing;

public class StrictPolicy implements Policy {
}
