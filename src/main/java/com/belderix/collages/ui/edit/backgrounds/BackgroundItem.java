/*
 * Holds one background image entry: its source file path, the paths of two generated images, and a
 * copy of its group's name, repeat count, free flag and SKU. setGroup copies those four values out
 * of a BackgroundGroup instead of keeping a reference to the group. Later changes to that group
 * are therefore not seen until setGroup is called again.
 */
package com.belderix.collages.ui.edit.backgrounds;

public class BackgroundItem {

    /**
     * Starts as an empty string, so a default-constructed item has a non-null source path. Both
     * generated paths stay null until they are set.
     */
    private String filePath = "";
    private String filePathGenerated;
    private String filePathGeneratedBig;
    private String groupName;
    private int groupRepeatcount;
    private boolean groupIsFree;
    private String sku;

    public BackgroundItem() {
    }

    /**
     * setGroup runs first and reads the group's getters, so group must not be null here.
     */
    public BackgroundItem(BackgroundGroup group, String filePath) {
        setGroup(group);
        this.filePath = filePath;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getFilePathGenerated() {
        return filePathGenerated;
    }

    public String getFilePathGeneratedBig() {
        return filePathGeneratedBig;
    }

    public String getGroupName() {
        return groupName;
    }

    public int getGroupRepeatcount() {
        return groupRepeatcount;
    }

    public String getSku() {
        return sku;
    }

    /**
     * Returns the same flag as isGroupIsFree.
     */
    public boolean isGroupFree() {
        return groupIsFree;
    }

    public boolean isGroupIsFree() {
        return groupIsFree;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setFilePathGenerated(String filePathGenerated) {
        this.filePathGenerated = filePathGenerated;
    }

    public void setFilePathGeneratedBig(String filePathGeneratedBig) {
        this.filePathGeneratedBig = filePathGeneratedBig;
    }

    public void setGroup(BackgroundGroup group) {
        this.groupName = group.getName();
        this.groupRepeatcount = group.getRepeatcount();
        this.groupIsFree = group.isFree();
        this.sku = group.getSku();
    }

    public void setGroupIsFree(boolean groupIsFree) {
        this.groupIsFree = groupIsFree;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setGroupRepeatcount(int groupRepeatcount) {
        this.groupRepeatcount = groupRepeatcount;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    @Override
    public String toString() {
        // The generated path prints as "null" until setFilePathGenerated has been called.
        return super.toString() + "[" + filePath + ", " + filePathGenerated + "]";
    }

}
