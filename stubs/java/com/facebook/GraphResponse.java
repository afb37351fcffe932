/*
 * Stand-in for Facebook's GraphResponse (com.facebook), which can't be had here: the response
 * that comes with a Graph request's answer. The app reads nothing from it.
 */
package com.facebook;

public class GraphResponse {

    GraphResponse() {
    }
}
