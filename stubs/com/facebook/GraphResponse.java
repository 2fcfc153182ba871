// Stand-in for the Facebook SDK (not served): the answer to a Graph request (its JSON goes to the callback).
package com.facebook;

public class GraphResponse {
    GraphResponse() {
    }
}
