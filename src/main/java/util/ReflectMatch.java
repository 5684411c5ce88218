/*
 * Copies map values into a bean's own declared fields by name through reflection. String fields
 * get String.valueOf(value), so a null becomes "null"; failed sets are printed and skipped.
 */
package util;

import java.lang.reflect.Field;
import java.util.Map;

public class ReflectMatch {
	public void setValue(Object bean, Map<String, Object> map) {
		for (Field field : bean.getClass().getDeclaredFields()) {
			if (!map.containsKey(field.getName())) {
				continue;
			}
			Object value = map.get(field.getName());
			try {
				field.setAccessible(true);
				field.set(bean, field.getType() == String.class ? String.valueOf(value) : value);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
