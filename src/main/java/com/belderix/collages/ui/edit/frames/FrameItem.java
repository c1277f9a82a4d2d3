/*
 * Describes one frame: its source file path, its owning group, and the paths where its small and
 * large renders are written.
 */
package com.belderix.collages.ui.edit.frames;

public class FrameItem{


    private String filePath = "";

    private FrameGroup group;

    /**
     * Null means no thumbnail; FrameAdapter then shows the empty-frame drawable.
     */
    private String filePathGenerated;

    /**
     * Null means no large render; FrameApplayer then clears the overlay instead of loading
     * anything.
     */
    private String filePathBigGenerated;

    public FrameItem() {
    }

    public FrameItem(FrameGroup group, String filePath) {
        this.group = group;
        this.filePath = filePath;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getFilePathBigGenerated() {
        return filePathBigGenerated;
    }

    public String getFilePathGenerated() {
        return filePathGenerated;
    }

    public FrameGroup getGroup() {
        return group;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setFilePathBigGenerated(String filePathBigGenerated) {
        this.filePathBigGenerated = filePathBigGenerated;
    }

    public void setFilePathGenerated(String filePathGenerated) {
        this.filePathGenerated = filePathGenerated;
    }

    public void setGroup(FrameGroup group) {
        this.group = group;
    }

    @Override
    public String toString() {
        // Appends the source path to Object's class-name-and-hash string.
        return super.toString() +"[" +filePath + "]";
    }
}
