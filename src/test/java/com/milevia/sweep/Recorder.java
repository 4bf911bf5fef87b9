/*
 * Wraps a GL10 in a dynamic proxy that logs each call and then forwards it to the wrapped GL10, so
 * tests can check what was drawn.
 */
package com.milevia.sweep;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/**
 * Keeps the GL calls that reach the GL stand-in, each as its name followed by its arguments.
 */
public class Recorder implements InvocationHandler {

	public final List<Object[]> calls = new ArrayList<Object[]>();
	private final GL10 gl;

	public Recorder(GL10 gl) {
		this.gl = gl;
	}

	/**
	 * Swaps the device's GL for a recording proxy over it, so only frames drawn from then on are
	 * logged.
	 */
	public static Recorder on(Device device) {
		Recorder recorder = new Recorder(device.gl);
		device.gl = recorder.gl();
		return recorder;
	}

	public GL10 gl() {
		// Each call builds a new proxy, but every proxy shares this recorder's log.
		return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class }, this);
	}

	public Object invoke(Object proxy, Method method, Object[] args) throws Exception {
		// A call with no arguments arrives with args null and is logged as its name alone.
		Object[] call = new Object[1 + (args == null ? 0 : args.length)];
		call[0] = method.getName();
		if (args != null) {
			System.arraycopy(args, 0, call, 1, args.length);
		}
		calls.add(call);
		return method.invoke(gl, args);
	}

	/**
	 * Matches stay in call order, so get(0) is the earliest one.
	 */
	public List<Object[]> calls(String name) {
		List<Object[]> found = new ArrayList<Object[]>();
		for (Object[] call : calls) {
			if (call[0].equals(name)) {
				found.add(call);
			}
		}
		return found;
	}
}
