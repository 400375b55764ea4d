// Stand-in for the device's OpenGL ES 1.1 (GL11): it draws nothing, hands out fresh ids from
// glGenTextures and glGenBuffers, and answers 0, false or null to every other call.
package net.galbetro.flee_f;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL11;

public class NullGL {
	public static GL11 create() {
		int[] next = {1};
		return (GL11) Proxy.newProxyInstance(GL11.class.getClassLoader(), new Class<?>[] {GL11.class}, (proxy, method, args) -> {
			switch (method.getName()) {
			case "equals":
				return proxy == args[0];
			case "hashCode":
				return System.identityHashCode(proxy);
			case "toString":
				return "NullGL";
			case "glGenTextures":
			case "glGenBuffers":
				if (args[1] instanceof int[]) {
					int[] ids = (int[]) args[1];
					for (int i = 0; i < (Integer) args[0]; i++) ids[(Integer) args[2] + i] = next[0]++;
				}
				return null;
			}
			Class<?> type = method.getReturnType();
			if (type == boolean.class) return false;
			if (type == int.class) return 0;
			if (type == float.class) return 0f;
			if (type == long.class) return 0L;
			return null;
		});
	}
}
