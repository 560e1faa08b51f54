/*
 * Replacement for xUtils 2 (not served by any registry), in stubs/: binds each field annotated with
 * @ViewInject (instance and static fields alike) of the handler's own class to the view found by its id.
 * A view that is not found leaves the field as it is.
 */
package com.lidroid.xutils;

import android.app.Activity;
import android.view.View;

import com.lidroid.xutils.view.annotation.ViewInject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class ViewUtils {

	public static void inject(Activity activity) {
		inject(activity, activity.getWindow().getDecorView());
	}

	public static void inject(Object handler, View root) {
		for (Field field : handler.getClass().getDeclaredFields()) {
			ViewInject inject = field.getAnnotation(ViewInject.class);
			if (inject == null) {
				continue;
			}
			View view = root.findViewById(inject.value());
			if (view == null) {
				continue;
			}
			try {
				field.setAccessible(true);
				field.set(Modifier.isStatic(field.getModifiers()) ? null : handler, view);
			} catch (IllegalAccessException e) {
				throw new IllegalStateException("cannot inject " + field, e);
			}
		}
	}
}
