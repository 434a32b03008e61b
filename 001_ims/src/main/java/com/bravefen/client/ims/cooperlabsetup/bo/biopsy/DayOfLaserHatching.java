/*
 * Holds four string markers, one for each of the JSON keys Day3, Day5, Day6 and LaserNotUsed, read
 * from the "DayOfLaserHatching" object inside SampleAndCenterInformation. Each key maps on its
 * own, so the object keeps whatever combination of values the JSON sends.
 */
package com.bravefen.client.ims.cooperlabsetup.bo.biopsy;

import com.fasterxml.jackson.annotation.JsonProperty;

public class DayOfLaserHatching {
    @JsonProperty("Day3")
    private String Day3;
    @JsonProperty("Day5")
    private String Day5;
    @JsonProperty("Day6")
    private String Day6;
    @JsonProperty("LaserNotUsed")
    private String LaserNotUsed;

    // Getter Methods

    public String getDay3() {
        return Day3;
    }

    public String getDay5() {
        return Day5;
    }

    public String getDay6() {
        return Day6;
    }

    public String getLaserNotUsed() {
        return LaserNotUsed;
    }

    // Setter Methods
    @JsonProperty("Day3")
    public void setDay3(String Day3) {
        this.Day3 = Day3;
    }
    @JsonProperty("Day5")
    public void setDay5(String Day5) {
        this.Day5 = Day5;
    }
    @JsonProperty("Day6")
    public void setDay6(String Day6) {
        this.Day6 = Day6;
    }
    @JsonProperty("LaserNotUsed")
    public void setLaserNotUsed(String LaserNotUsed) {
        this.LaserNotUsed = LaserNotUsed;
    }

    public DayOfLaserHatching() {
    }

    /**
     * The parameters run day3, day5, day6, laserNotUsed. The constructor of
     * ImsBiopsyPatientInformation takes the matching values as day3, day6, day5, so copy between
     * them with care.
     */
    public DayOfLaserHatching(String day3, String day5, String day6, String laserNotUsed) {
        this.Day3 = day3;
        this.Day5 = day5;
        this.Day6 = day6;
        this.LaserNotUsed = laserNotUsed;
    }
}
