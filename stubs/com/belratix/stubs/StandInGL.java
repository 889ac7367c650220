/*
 * Stand-in for a device's OpenGL ES 1.1 driver. No GPU can be had here (GLSurfaceView never calls its renderer
 * under Robolectric), so this accepts every call, draws nothing, hands out fresh texture and buffer names, and
 * counts the calls it gets so a run can see what a frame issued.
 */
package com.belratix.stubs;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL10Ext;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11Ext;

public class StandInGL implements InvocationHandler {
    private final Map<String, Integer> calls = new HashMap<String, Integer>();
    private final Set<Integer> names = new HashSet<Integer>();
    private int nextName = 1;

    /** A GL10/GL11 (and GL10Ext/GL11Ext) that accepts every call. */
    public static GL11 create() {
        return (GL11) Proxy.newProxyInstance(StandInGL.class.getClassLoader(),
                new Class<?>[] { GL11.class, GL10Ext.class, GL11Ext.class }, new StandInGL());
    }

    /** How many times the given GL method was called on a GL made by {@link #create()}. */
    public static int callCount(GL10 gl, String method) {
        StandInGL h = (StandInGL) Proxy.getInvocationHandler(gl);
        synchronized (h) {
            Integer n = h.calls.get(method);
            return n == null ? 0 : n;
        }
    }

    @Override
    public synchronized Object invoke(Object proxy, Method method, Object[] args) {
        String name = method.getName();
        if (method.getDeclaringClass() == Object.class) {
            if (name.equals("equals")) return proxy == args[0];
            if (name.equals("hashCode")) return System.identityHashCode(proxy);
            return "StandInGL";
        }
        Integer n = calls.get(name);
        calls.put(name, n == null ? 1 : n + 1);

        if (name.equals("glGenTextures") || name.equals("glGenBuffers")) {
            int count = (Integer) args[0];
            if (args[1] instanceof int[]) {
                int[] out = (int[]) args[1];
                int offset = args.length > 2 ? (Integer) args[2] : 0;
                for (int i = 0; i < count; i++) out[offset + i] = newName();
            } else {
                IntBuffer out = (IntBuffer) args[1];
                for (int i = 0; i < count; i++) out.put(out.position() + i, newName());
            }
            return null;
        }
        if (name.equals("glDeleteTextures") || name.equals("glDeleteBuffers")) {
            int count = (Integer) args[0];
            for (int i = 0; i < count; i++) {
                names.remove(args[1] instanceof int[] ? ((int[]) args[1])[(args.length > 2 ? (Integer) args[2] : 0) + i]
                        : ((IntBuffer) args[1]).get(((IntBuffer) args[1]).position() + i));
            }
            return null;
        }
        if (name.equals("glIsTexture") || name.equals("glIsBuffer")) return names.contains((Integer) args[0]);
        if (name.equals("glGetString")) {
            switch ((Integer) args[0]) {
                case GL10.GL_VERSION: return "OpenGL ES-CM 1.1";
                case GL10.GL_VENDOR: return "Stand-in";
                case GL10.GL_RENDERER: return "StandInGL";
                default: return "";
            }
        }
        Class<?> r = method.getReturnType();
        if (r == boolean.class) return Boolean.FALSE;
        if (r == int.class) return 0;
        return null;
    }

    private int newName() {
        int name = nextName++;
        names.add(name);
        return name;
    }
}
