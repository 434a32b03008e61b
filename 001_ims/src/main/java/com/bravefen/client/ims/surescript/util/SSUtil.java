package com.bravefen.client.ims.surescript.util;

import com.bravefen.core.util.MpsDateUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.util.Date;

/**
 * Helpers of the clinical messages.
 */
public final class SSUtil {

	private SSUtil() {
	}

	/**
	 * Trims every String field of the object (its class's own and its superclasses'), and sets the blank ones to
	 * null.
	 */
	public static void setNullOrTrim(final Object object) {
		for (Class<?> type = object.getClass(); type != Object.class; type = type.getSuperclass()) {
			for (final Field field : type.getDeclaredFields()) {
				if (field.getType() != String.class || Modifier.isStatic(field.getModifiers())) {
					continue;
				}
				try {
					field.setAccessible(true);
					final String value = (String) field.get(object);
					if (value != null) {
						field.set(object, value.trim().isEmpty() ? null : value.trim());
					}
				} catch (final IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
			}
		}
	}

	/** The name of a message's file, for example "CI12_20240131154501" for tran id 12. */
	public static String constructFileName(final String prefix, final BigDecimal tranId, final Date time) {
		return prefix + tranId.toPlainString() + "_" + MpsDateUtil.stringFormatedDate(time, "yyyyMMddHHmmss");
	}
}
