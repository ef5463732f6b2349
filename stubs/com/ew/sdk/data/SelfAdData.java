/*
 * Stand-in for the closed ad SDK's SelfAdData: one cross-promotion app.
 */
package com.ew.sdk.data;

public class SelfAdData {
    public String pkgname;
    public Integer weight;
}
