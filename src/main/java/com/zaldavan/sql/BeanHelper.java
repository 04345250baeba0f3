package com.zaldavan.sql;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Bean properties found by column-style names: DOC_ID is the property docId.
 */
public class BeanHelper {
	private BeanHelper() {
	}

	/**
	 * The bean's fields as text, for the logs; byte arrays show their length only.
	 */
	public static String getBeanValues(Object bean) {
		// A null bean prints as "null".
		if (bean == null) return "null";
		StringBuffer buffer = new StringBuffer(bean.getClass().getName()).append("{");
		Field[] fields = bean.getClass().getDeclaredFields();
		for (int i = 0; i < fields.length; i++) {
			// Static fields are skipped. Only fields declared by the bean's own class appear, not
			// inherited ones.
			if (Modifier.isStatic(fields[i].getModifiers())) continue;
			fields[i].setAccessible(true);
			Object value;
			try {
				value = fields[i].get(bean);
			} catch (IllegalAccessException e) {
				// A field that cannot be read shows "?" instead of failing the log line.
				value = "?";
			}
			if (value instanceof byte[]) value = "byte[" + ((byte[]) value).length + "]";
			buffer.append(fields[i].getName()).append("=").append(value).append(" ");
		}
		return buffer.append("}").toString();
	}

	/**
	 * The property's value, or null when the bean has no such readable property.
	 */
	static Object getValue(Object bean, String name) {
		PropertyDescriptor property = property(bean, name);
		// Also null for a property that has only a setter.
		if (property == null || property.getReadMethod() == null) return null;
		try {
			return property.getReadMethod().invoke(bean);
		} catch (Exception e) {
			// An exception thrown by the getter comes out as an unchecked SQLError.
			throw new SQLError("Can not read [" + name + "] of " + bean.getClass().getName(), e);
		}
	}

	/**
	 * Sets the property, turning a Number into the long or int it takes; a name the bean has no
	 * writable property for is passed over, and so is null for a primitive.
	 */
	static void setValue(Object bean, String name, Object value) {
		PropertyDescriptor property = property(bean, name);
		if (property == null || property.getWriteMethod() == null) return;
		Class type = property.getPropertyType();
		// For example, a BigDecimal 42 from a NUMBER column becomes Long 42; any fraction is cut
		// off.
		if (value instanceof Number && (type == long.class || type == Long.class)) {
			value = new Long(((Number) value).longValue());
		} else if (value instanceof Number && (type == int.class || type == Integer.class)) {
			value = new Integer(((Number) value).intValue());
		} else if (value != null && type == String.class) {
			value = String.valueOf(value);
		}
		// A primitive cannot take null, so the property keeps its current value.
		if (value == null && type.isPrimitive()) return;
		try {
			property.getWriteMethod().invoke(bean, value);
		} catch (Exception e) {
			throw new SQLError("Can not set [" + name + "] of " + bean.getClass().getName(), e);
		}
	}

	private static PropertyDescriptor property(Object bean, String name) {
		// Underscores are removed and case is ignored, so DOC_ID, doc_id and DOCID all match
		// docId. The first match wins.
		String wanted = name.replace("_", "");
		try {
			PropertyDescriptor[] properties = Introspector.getBeanInfo(bean.getClass()).getPropertyDescriptors();
			for (int i = 0; i < properties.length; i++) {
				if (properties[i].getName().equalsIgnoreCase(wanted)) return properties[i];
			}
		} catch (IntrospectionException e) {
			throw new SQLError("Can not inspect " + bean.getClass().getName(), e);
		}
		return null;
	}
}
