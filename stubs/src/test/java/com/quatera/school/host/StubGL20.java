// Stand-in for the device's OpenGL ES 2.0 driver (a renderer is not rebuilt): draws nothing, answers like a working driver.
package com.quatera.school.host;

import com.badlogic.gdx.graphics.GL20;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Builds a GL20 proxy that hands out rising ids from one counter shared by all proxies, reports
 * every compile, link and framebuffer as successful, and gives defaults for the rest.
 */
public final class StubGL20 {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    private StubGL20() {}

    public static GL20 create() {
        return (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class<?>[] {GL20.class}, (proxy, m, args) -> {
            String n = m.getName();
            switch (n) {
                case "hashCode": return System.identityHashCode(proxy);
                case "equals": return proxy == args[0];
                case "toString": return "StubGL20";
                case "glCreateShader": case "glCreateProgram": case "glGenTexture": case "glGenBuffer":
                case "glGenFramebuffer": case "glGenRenderbuffer":
                    return NEXT_ID.getAndIncrement();
                case "glGenTextures": case "glGenBuffers": case "glGenFramebuffers": case "glGenRenderbuffers": {
                    IntBuffer b = (IntBuffer) args[1];
                    for (int i = 0; i < (Integer) args[0]; i++) b.put(b.position() + i, NEXT_ID.getAndIncrement());
                    return null;
                }
                case "glGetShaderiv": case "glGetProgramiv": {
                    int pname = (Integer) args[1];
                    IntBuffer b = (IntBuffer) args[2];
                    b.put(b.position(), (pname == GL20.GL_COMPILE_STATUS || pname == GL20.GL_LINK_STATUS) ? 1 : 0);
                    return null;
                }
                case "glGetIntegerv": {
                    int pname = (Integer) args[0];
                    IntBuffer b = (IntBuffer) args[1];
                    int v = 0;
                    if (pname == GL20.GL_MAX_TEXTURE_SIZE || pname == GL20.GL_MAX_RENDERBUFFER_SIZE) v = 4096;
                    else if (pname == GL20.GL_MAX_TEXTURE_IMAGE_UNITS || pname == GL20.GL_MAX_COMBINED_TEXTURE_IMAGE_UNITS) v = 16;
                    else if (pname == GL20.GL_MAX_VERTEX_ATTRIBS) v = 16;
                    b.put(b.position(), v);
                    return null;
                }
                case "glGetString": {
                    int name = (Integer) args[0];
                    if (name == GL20.GL_VERSION) return "OpenGL ES 2.0 (stub)";
                    if (name == GL20.GL_SHADING_LANGUAGE_VERSION) return "OpenGL ES GLSL ES 1.00";
                    if (name == GL20.GL_EXTENSIONS) return "";
                    return "stub";
                }
                case "glGetShaderInfoLog": case "glGetProgramInfoLog": return "";
                case "glCheckFramebufferStatus": return GL20.GL_FRAMEBUFFER_COMPLETE;
                case "glGetError": return GL20.GL_NO_ERROR;
                // A real driver gives -1 for a name with no active attribute or uniform; this stub
                // gives 0 for every name.
                case "glGetAttribLocation": case "glGetUniformLocation": return 0;
                case "glGetActiveAttrib": case "glGetActiveUniform": return "";
                default:
                    Class<?> r = m.getReturnType();
                    if (r == boolean.class) return n.startsWith("glIs");
                    if (r == int.class) return 0;
                    if (r == float.class) return 0f;
                    if (r == long.class) return 0L;
                    return null;
            }
        });
    }
}
