// Stand-in for com.facebook.GraphResponse (handed to GraphJSONObjectCallback.onCompleted).
package com.facebook;

public class GraphResponse {

    GraphResponse() {
    }
}
