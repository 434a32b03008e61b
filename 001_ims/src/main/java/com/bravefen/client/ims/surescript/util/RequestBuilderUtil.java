package com.bravefen.client.ims.surescript.util;

import com.bravefen.core.util.MpsDateUtil;

import java.util.Date;

/**
 * Names of the files of the clinical messages that are built.
 */
public final class RequestBuilderUtil {

	private RequestBuilderUtil() {
	}

	/** The XML file of a message in its day's folder, for example "20240131/1VERIFY_20240131154501123.xml". */
	public static String constructXmlFileName(final Date time, final String id) {
		return MpsDateUtil.stringFormatedDate(time, "yyyyMMdd") + "/" + id + "_"
				+ MpsDateUtil.stringFormatedDate(time, "yyyyMMddHHmmssSSS") + ".xml";
	}
}
