/*
 * Base for drawable models. Subclasses set shader and stride, fill buffers and drawParams, and
 * implement initialize, load and prepare.
 */
package com.belnevio.engine.lk_opengl;

import java.nio.FloatBuffer;
import java.util.ArrayList;

public abstract class Renderable {
	
	protected ShaderProgram2 shader;
	protected ArrayList<MeshBuffer> buffers = new ArrayList<MeshBuffer>();
	protected ArrayList<FloatBuffer> drawParams = new ArrayList<FloatBuffer>();
	protected int stride;
	
	public Renderable() {}
	
	/**
	 * ObjModel keeps a material's vertex buffer in bufferIds[0] and its vertex count in
	 * bufferIds[1].
	 */
	public class MeshBuffer {
		public int[] bufferIds = new int[4];
		public int[] textureIds;
		public ArrayList<FloatBuffer> vertexBuffers;
		public MeshBuffer(int textureCount) {
			textureIds = new int[textureCount];
			vertexBuffers = new ArrayList<FloatBuffer>();
		}
	}
	
	public abstract void initialize() throws Exception;
	public abstract void load();
	public abstract void prepare();
}
