/*
 * Fills four parts of a message header: the sender address, the recipient list, the sender
 * software and the sent time. Each setter builds a new element and puts it on the header in place
 * of whatever was there. The methods are independent of one another and can be called in any
 * order.
 */
package com.bravefen.client.ims.healthinfoexchange.util;

import com.bravefen.client.ims.healthinfoexchange.bo.messaging.N2NAddressFromType;
import com.bravefen.client.ims.healthinfoexchange.bo.messaging.N2NAddressToType;
import com.bravefen.client.ims.healthinfoexchange.bo.messaging.N2NHeaderType;
import com.bravefen.client.ims.healthinfoexchange.bo.messaging.RecipientListType;
import com.bravefen.client.ims.healthinfoexchange.bo.messaging.SenderSoftwareType;

import java.sql.Timestamp;
import java.util.GregorianCalendar;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;

/**
 * Fills the header of a clinical message that is built.
 */
public final class RequestBuilderHelperService {

	private RequestBuilderHelperService() {
	}

	public static void setN2NAddressFromType(final N2NHeaderType header, final String directAddress,
			final String qualifier) {
		final N2NAddressFromType from = new N2NAddressFromType();
		from.setValue(directAddress);
		from.setQualifier(qualifier);
		header.setFrom(from);
	}

	/** The message's one recipient. */
	public static void setRecipientListType(final N2NHeaderType header, final String directAddress,
			final String qualifier) {
		final N2NAddressToType to = new N2NAddressToType();
		to.setValue(directAddress);
		to.setQualifier(qualifier);
		// A new list is built on each call, so calling this twice leaves only the second
		// recipient, not two.
		final RecipientListType recipients = new RecipientListType();
		recipients.getTos().add(to);
		header.setRecipients(recipients);
	}

	public static void setSenderSoftwareType(final N2NHeaderType header, final String developer, final String product,
			final String version) {
		final SenderSoftwareType software = new SenderSoftwareType();
		software.setSenderSoftwareDeveloper(developer);
		software.setSenderSoftwareProduct(product);
		software.setSenderSoftwareVersionRelease(version);
		header.setSenderSoftware(software);
	}

	public static void setMessageSentTime(final N2NHeaderType header, final Timestamp sentTime)
			throws DatatypeConfigurationException {
		// The calendar takes the JVM's default time zone, so the XML time carries that zone's
		// offset. A null sentTime throws NullPointerException in setTime.
		final GregorianCalendar time = new GregorianCalendar();
		time.setTime(sentTime);
		// DatatypeFactory.newInstance looks up the implementation on every call and throws
		// DatatypeConfigurationException when none can be created.
		header.setSentTime(DatatypeFactory.newInstance().newXMLGregorianCalendar(time));
	}
}
