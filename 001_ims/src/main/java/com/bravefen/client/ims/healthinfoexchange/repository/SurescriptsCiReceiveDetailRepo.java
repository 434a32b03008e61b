package com.bravefen.client.ims.healthinfoexchange.repository;

import com.bravefen.client.ims.healthinfoexchange.bo.SurescriptsCiReceiveDetail;

/**
 * Writes of surescripts_CI_receive_detail, the attachments of the received clinical messages.
 */
public interface SurescriptsCiReceiveDetailRepo {

	public void insert(SurescriptsCiReceiveDetail surescriptsCiReceiveDetail);
}
