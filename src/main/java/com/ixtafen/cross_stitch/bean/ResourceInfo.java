/*
 * Mutable description of a resource entry: title, summary, package name, image name and weight,
 * each with a getter and setter.
 */
package com.ixtafen.cross_stitch.bean;

import android.text.TextUtils;

public class ResourceInfo {

    private String title;
    private String summary;

    private String packageName;
    private String imageName;
    private int weight;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getImageName() {
        return imageName;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    @Override
    public String toString() {
        // Title and summary are left out; only the two names and the weight are printed.
        return "pkg:" + packageName + " img:" + imageName + " weight:" + weight;
    }

    public boolean isIncomplete(){
        // TextUtils.isEmpty is true for null or an empty string, so the entry counts as incomplete
        // when either name is missing; title, summary and weight are not checked.
        return TextUtils.isEmpty(packageName) || TextUtils.isEmpty(imageName);
    }
}
