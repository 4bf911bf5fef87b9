/*
 * Stand-in for the device's GPU, which Robolectric has not: a GL10 that takes every call, hands
 * out texture names from glGenTextures and draws nothing.
 */
package com.milevia.sweep;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;

public class GLStandIn implements InvocationHandler {

	private int textureNames = 0;

	public static GL10 create() {
		return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class }, new GLStandIn());
	}

	public Object invoke(Object proxy, Method method, Object[] args) {
		if (method.getName().equals("glGenTextures")) {
			int count = (Integer) args[0];
			int[] names = (int[]) args[1];
			int offset = (Integer) args[2];
			for (int i = 0; i < count; i++) {
				textureNames++;
				names[offset + i] = textureNames;
			}
		}
		if (method.getName().equals("equals")) {
			return proxy == args[0];
		}
		if (method.getName().equals("toString")) {
			return "GL stand-in";
		}
		Class<?> type = method.getReturnType();
		if (type == boolean.class) {
			return false;
		}
		if (type == int.class) {
			return 0;
		}
		return null;
	}
}
