/*
 * Holds a single folder name, set at construction and read back through a getter.
 */
package com.apps.jaiswalj.ajplayer;

public class FolderDetails {
    String folderName;

    public String getFolderName() {
        return this.folderName;
    }

    public FolderDetails(String s) {
        this.folderName = s;
    }
}
