package com.bravefen.bo.ims.config;

import java.util.List;

/**
 * A tenant's MTHL7 service: the MLLP listeners that receive HL7 into files, and the folders whose HL7 files are
 * sent over MLLP.
 */
public class MtHl7Config {

    private List<MtHl7ListenerConfiguration> mthl7ListenerConfigs;
    private List<MtHl7SendConfiguration> mtHl7SendConfigs;

    public List<MtHl7ListenerConfiguration> getMthl7ListenerConfigs() {
        return mthl7ListenerConfigs;
    }

    public void setMthl7ListenerConfigs(final List<MtHl7ListenerConfiguration> mthl7ListenerConfigs) {
        this.mthl7ListenerConfigs = mthl7ListenerConfigs;
    }

    public List<MtHl7SendConfiguration> getMtHl7SendConfigs() {
        return mtHl7SendConfigs;
    }

    public void setMtHl7SendConfigs(final List<MtHl7SendConfiguration> mtHl7SendConfigs) {
        this.mtHl7SendConfigs = mtHl7SendConfigs;
    }
}
