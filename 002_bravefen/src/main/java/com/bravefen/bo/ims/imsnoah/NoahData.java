package com.bravefen.bo.ims.imsnoah;

import java.util.List;

/**
 * Noah data: a trigger of the Noah exe on a workstation (its IP, the exe's path, the XML data and the besp id) or
 * the files that a Noah run produced, for the practice of the meditab id.
 */
public class NoahData {

    private String meditabId;
    private String workStationIp;
    private String noahPath;
    private String xmlData;
    private String bespId;
    private List<NoahFileData> filesData;

    public String getMeditabId() {
        return meditabId;
    }

    public void setMeditabId(final String meditabId) {
        this.meditabId = meditabId;
    }

    public String getWorkStationIp() {
        return workStationIp;
    }

    public void setWorkStationIp(final String workStationIp) {
        this.workStationIp = workStationIp;
    }

    public String getNoahPath() {
        return noahPath;
    }

    public void setNoahPath(final String noahPath) {
        this.noahPath = noahPath;
    }

    public String getXmlData() {
        return xmlData;
    }

    public void setXmlData(final String xmlData) {
        this.xmlData = xmlData;
    }

    public String getBespId() {
        return bespId;
    }

    public void setBespId(final String bespId) {
        this.bespId = bespId;
    }

    public List<NoahFileData> getFilesData() {
        return filesData;
    }

    public void setFilesData(final List<NoahFileData> filesData) {
        this.filesData = filesData;
    }
}
