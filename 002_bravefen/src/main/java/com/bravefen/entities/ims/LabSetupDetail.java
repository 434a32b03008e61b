package com.bravefen.entities.ims;

import com.bravefen.bo.ims.labSetup.LabSetupData;

/**
 * The service manager's record of a lab setup (GET .../lab-setup/getLabSetupDetail/{fileId}).
 */
public class LabSetupDetail {

    private LabSetupData labSetupData;

    public LabSetupData getLabSetupData() {
        return labSetupData;
    }
}
