/*
 * Stand-in for the closed ad SDK's AdBase.
 */
package com.ew.sdk.data;

public class AdBase {
    public String name;
    public String type;
}
