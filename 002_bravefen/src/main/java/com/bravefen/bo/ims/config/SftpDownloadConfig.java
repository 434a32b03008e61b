package com.bravefen.bo.ims.config;

/**
 * One folder downloaded from an SFTP server: the files ending in the file pattern go to the receive path of the
 * document server, and are then deleted on the server (isDeleteFile) or moved to the backup folder under the
 * download path.
 */
public class SftpDownloadConfig {

    private String downloadPath;
    private Boolean isDeleteFile;
    private String filePattern;
    private String receivePath;

    public String getDownloadPath() {
        return downloadPath;
    }

    public void setDownloadPath(final String downloadPath) {
        this.downloadPath = downloadPath;
    }

    public Boolean getIsDeleteFile() {
        return isDeleteFile;
    }

    public void setIsDeleteFile(final Boolean isDeleteFile) {
        this.isDeleteFile = isDeleteFile;
    }

    public String getFilePattern() {
        return filePattern;
    }

    public void setFilePattern(final String filePattern) {
        this.filePattern = filePattern;
    }

    public String getReceivePath() {
        return receivePath;
    }

    public void setReceivePath(final String receivePath) {
        this.receivePath = receivePath;
    }
}
