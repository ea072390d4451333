// Stand-in for the Play licensing client's Policy (com.google.android.vending.licensing.Policy):
// only the answer codes. The values are this stand-in's own.
package com.google.android.vending.licensing;

public interface Policy {

    int LICENSED = 1;
    int NOT_LICENSED = 2;
    int RETRY = 3;
}
