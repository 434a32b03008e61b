package com.bravefen.client.ims.lenshookeDevice.service;

import com.bravefen.bo.ims.config.ImsLenshookeDeviceConfiguration;
import com.bravefen.bo.ims.config.LenshookeDeviceDetail;

public interface LenshookeDeviceService {
    /**
     * This method is used for validating the lenshooke device configurations.
     * @param lenshookeDeviceConfiguration : object of {@link ImsLenshookeDeviceConfiguration} which contains all the configurations for the lenshooke.
     */
    void validateLenshookeDeviceConfig(ImsLenshookeDeviceConfiguration lenshookeDeviceConfiguration);

    /**
     * This method is used for validating the data for each device before requesting the token for device and then calling to fetch the data and write to DB and file.
     * @param filePath : the directory path configured in {@link ImsLenshookeDeviceConfiguration} into which the files are written.
     * @param deviceDetail : It is the object of each Device detail being sent as part of config.
     */
    void downloadDeviceDetail(String filePath, LenshookeDeviceDetail deviceDetail);
}
