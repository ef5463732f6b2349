/*
 * Stand-in for the Vungle 5.x Orientation.
 */
package com.vungle.publisher;

public enum Orientation {
    autoRotate, matchVideo
}
