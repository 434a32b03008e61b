/*
 * Defines the Noah operations: forwarding a trigger request to a workstation, saving and
 * processing received files, and finding a tenant by meditab id.
 */
package com.bravefen.client.ims.noah.service;

import com.bravefen.bo.ims.ImsTenant;
import com.bravefen.bo.ims.imsnoah.NoahData;
import com.bravefen.client.ims.noah.exception.NoahException;

public interface NoahService {

    String triggerNoahExe(NoahData noahData) throws NoahException;

    void processFiles(NoahData noahData);

    ImsTenant getTenantByMeditabId(String meditabId) throws NoahException;
}
