package com.quatera.school.component.shader;

import com.badlogic.gdx.graphics.glutils.ShaderProgram;

/**
 * Holds the shaders shared by every actor. Each one is made on first use and lives until
 * RootStage.dispose calls dispose.
 */
public class ShaderProgramHolder {

	private static final String SINGLE_COLOR_VERTEX = ""
			+ "attribute vec4 " + ShaderProgram.POSITION_ATTRIBUTE + ";\n"
			+ "attribute vec4 " + ShaderProgram.COLOR_ATTRIBUTE + ";\n"
			+ "attribute vec2 " + ShaderProgram.TEXCOORD_ATTRIBUTE + "0;\n"
			+ "uniform mat4 u_projTrans;\n"
			+ "varying vec4 v_color;\n"
			+ "varying vec2 v_texCoords;\n"
			+ "void main() {\n"
			+ "    v_color = " + ShaderProgram.COLOR_ATTRIBUTE + ";\n"
			+ "    v_color.a = v_color.a * (255.0/254.0);\n"
			+ "    v_texCoords = " + ShaderProgram.TEXCOORD_ATTRIBUTE + "0;\n"
			+ "    gl_Position = u_projTrans * " + ShaderProgram.POSITION_ATTRIBUTE + ";\n"
			+ "}\n";

	/**
	 * Paints every texel in the batch colour; only the texture's alpha is kept, so the shape of the
	 * image (or of the text in an alpha pixmap) is filled with one colour.
	 */
	private static final String SINGLE_COLOR_FRAGMENT = ""
			+ "#ifdef GL_ES\n"
			+ "precision mediump float;\n"
			+ "#endif\n"
			+ "varying vec4 v_color;\n"
			+ "varying vec2 v_texCoords;\n"
			+ "uniform sampler2D u_texture;\n"
			+ "void main() {\n"
			+ "    gl_FragColor = vec4(v_color.rgb, v_color.a * texture2D(u_texture, v_texCoords).a);\n"
			+ "}\n";

	private static ShaderProgram singleColorShader;

	private ShaderProgramHolder() {
	}

	/**
	 * Always the same instance until dispose; the first call must be on the GL thread.
	 */
	public static ShaderProgram getSingleColorShader() {
		if (singleColorShader == null) {
			final ShaderProgram shader = new ShaderProgram(SINGLE_COLOR_VERTEX, SINGLE_COLOR_FRAGMENT);
			if (!shader.isCompiled()) {
				throw new IllegalStateException("Error compiling single color shader: " + shader.getLog());
			}
			singleColorShader = shader;
		}
		return singleColorShader;
	}

	/**
	 * The next getSingleColorShader makes a new instance; references kept elsewhere go stale.
	 */
	public static void dispose() {
		if (singleColorShader != null) {
			singleColorShader.dispose();
			singleColorShader = null;
		}
	}
}
