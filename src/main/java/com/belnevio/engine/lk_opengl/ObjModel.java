/*
 * Loads a Wavefront OBJ model and its MTL materials, then builds one GL vertex buffer and texture
 * per material. setPath stores the file and sets pending. load() then does all parsing and GL
 * uploads once, through GLES20, so it needs a current GL context. Face corners become interleaved
 * 8-float vertices (position, UV, normal) and are shifted so the bounding box is centered. The
 * camera distance and a draw offset are then derived from the model size. prepare() hands the
 * projection, the view matrix and that offset to drawParams, and the volatile fields carry setPath
 * and setMatrix values to those calls.
 */
package com.belnevio.engine.lk_opengl;

import android.opengl.GLES20;
import android.opengl.Matrix;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.HashMap;

import ralneRia.clock.ThemeEngine;
import ralneRia.compat.FileUtil;
import ralneRia.gl3.GlUtils;
import ralneRia.gl3.OrbitCamera;

public class ObjModel extends Renderable {
	/**
	 * One entry per newmtl name. Each color is read as three values, with the fourth set to 1.
	 */
	private class Material2 {
		public String texturePath;
		public float[] ambient = new float[4];
		public float[] diffuse = new float[4];
		public float[] specular = new float[4];
	}
	
	private OrbitCamera camera;
	private HashMap<String, Material2> materials = new HashMap<String, Material2>();
	/**
	 * Passed to the shader in prepare. load() sets [1] and [2] from the model size, or sets [3] to
	 * 0 when the camera radius is 0.
	 */
	private float[] offset = {0,0,0,1};
	/**
	 * path, matrix and pending are volatile because setPath and setMatrix may write them while
	 * load and prepare read them.
	 */
	private volatile String path;
	private volatile FloatBuffer matrix;
	private volatile boolean pending;
	private ThemeEngine engine;
	private String baseDir;
	/**
	 * The bounds are reset to 0 at each load, so the box always includes the origin.
	 */
	private float minX;
	private float maxX;
	private float minY;
	private float maxY;
	private float minZ;
	private float maxZ;
	public ObjModel(OrbitCamera camera, ThemeEngine engine) {
		this.camera = camera;
		this.engine = engine;
	}
	
	/**
	 * Appends every token after the keyword, so "vt 0.5 0.25" adds two floats and a "v" line adds
	 * one float per value given.
	 */
	private static void parseFloats(String[] s, ArrayList<Float> list) {
		for(int i=1; i<s.length; i++) {
			list.add(Float.parseFloat(s[i]));
		}
	}
	
	/**
	 * Copies at most dest.length tokens. For example, "Kd 0.5 0.4 0.3" fills diffuse[0..2] and
	 * leaves [3] to the caller.
	 */
	private static void parseFloatsInto(String[]s, float[] dest) {
		for (int i=1; i<s.length && i<dest.length+1; i++) {
			dest[i-1] = Float.parseFloat(s[i]);
		}
	}
	
	@Override
	public void initialize() throws Exception {
		// The depth test is enabled here, before any model is drawn.
		GLES20.glEnable(GLES20.GL_DEPTH_TEST);
		stride = 4;
		shader = ShaderProgram2.getLitProgram();
		// A matrix set through setMatrix before this call is kept. Otherwise the identity matrix
		// is used.
		if (matrix == null) {
			float[] m = new float[16];
			Matrix.setIdentityM(m, 0);
			matrix = FloatBuffer.wrap(m);
		}
	}

	@Override
	public void load() {
		// pending is cleared first, so a failed load is not retried until setPath is called again.
		if (pending) {
			pending = false;
			BufferedReader reader = null;
			try {
				// clear previous buffers
				for (MeshBuffer buffer : buffers) {
					GLES20.glDeleteBuffers(1, buffer.bufferIds, 0);
					GLES20.glDeleteTextures(1, buffer.textureIds, 0);
				}
				buffers.clear();
				minX = maxX = minY = maxY = minZ = maxZ = 0;

				HashMap<String, ArrayList<Float>> materialGeometry = new HashMap<String, ArrayList<Float>>();
				HashMap<String, MeshBuffer> materialBuffers = new HashMap<String, MeshBuffer>();
				ArrayList<Float> vs = new ArrayList<Float>();
				ArrayList<Float> vns = new ArrayList<Float>();
				ArrayList<Float> vts = new ArrayList<Float>();
				ArrayList<Float> current = null;
				MeshBuffer currentMatBuffer = null;

				final String geomRegEx = "[ ]+";
				reader = new BufferedReader(new InputStreamReader(new FileInputStream(path)));
				for (String line = reader.readLine(); line != null; line = reader.readLine()) {
					if (TextUtils.isEmpty(line))
						continue;
					String s[] = line.split(geomRegEx);
					switch (s[0].trim()) {
						case "mtllib":
							// Material paths are relative to the OBJ's directory, and a later
							// mtllib replaces the whole map.
							materials = loadMaterials(baseDir + s[1]);
							break;
						case "usemtl":
							// Repeated usemtl lines with the same name append to the same list and
							// MeshBuffer, so each material ends up as one buffer.
							current = materialGeometry.get(s[1]);
							if (current == null) {
								current = new ArrayList<Float>();
								materialGeometry.put(s[1], current);
							}
							currentMatBuffer = materialBuffers.get(s[1]);
							if (currentMatBuffer == null) {
								currentMatBuffer = new MeshBuffer(1);
								materialBuffers.put(s[1], currentMatBuffer);
							}
							break;
						case "v":
							// The last three floats appended are taken as this vertex's x, y and z
							// for the bounds.
							parseFloats(s, vs);
							//find min and max for the dimensions
							float biggestX = vs.get(vs.size() - 3);
							float biggestY = vs.get(vs.size() - 2);
							float biggestZ = vs.get(vs.size() - 1);
							if (biggestX > maxX) maxX = biggestX;
							else if (biggestX < minX) minX = biggestX;
							if (biggestY > maxY) maxY = biggestY;
							else if (biggestY < minY) minY = biggestY;
							if (biggestZ > maxZ) maxZ = biggestZ;
							else if (biggestZ < minZ) minZ = biggestZ;
							break;
						case "vn":
							parseFloats(s, vns);
							break;
						case "vt":
							parseFloats(s, vts);
							break;
						case "f":
							// Each corner is "v/vt/vn" with 1-based indices. A face before any
							// usemtl leaves current null, and the resulting exception ends the
							// load in the catch below.
							for (int i = 1; i < s.length; i++) {
								String[] face = s[i].split("/");
								//add vertex
								if (face.length > 0) {
									// For example, "f 2/3/1" reads vs[3..5], vts[4..5] and
									// vns[0..2], always adding 8 floats per corner.
									final int offset = (Integer.parseInt(face[0]) - 1) * 3;
									current.add(vs.get(offset));
									current.add(vs.get(offset + 1));
									current.add(vs.get(offset + 2));
								}
								//add UV
								if (face.length > 1 && !TextUtils.isEmpty(face[1])) {
									// A corner like "4//2" has an empty UV part, so the UV is
									// written as (0, 0).
									final int offset = (Integer.parseInt(face[1]) - 1) * 2;
									current.add(vts.get(offset));
									current.add(vts.get(offset + 1));
								} else {
									current.add(0.0f);
									current.add(0.0f);
								}
								//add normal
								if (face.length > 2) {
									final int offset = (Integer.parseInt(face[2]) - 1) * 3;
									current.add(vns.get(offset));
									current.add(vns.get(offset + 1));
									current.add(vns.get(offset + 2));
								} else {//add empty normal for each vertex due to model not containing a normal for each
									current.add(0.0f);
									current.add(0.0f);
									current.add(0.0f);
								}
							}
							// bufferIds[1] counts corners, so a triangle adds 3 and a quad adds 4.
							currentMatBuffer.bufferIds[1] = currentMatBuffer.bufferIds[1] + s.length - 1;
							break;	
					}
				}
				// 原点を含むバウンディングボックスの中心がモデルの中心に来るようにずらす
				float offsetX = (minX + maxX) / 2;
				float offsetY = (minY + maxY) / 2;
				float offsetZ = (minZ + maxZ) / 2;
				// keysets of materialGeometry and materialBuffers must be same
				for(String key : materialBuffers.keySet()) {
					// materialGeometry always has an entry for each key, because usemtl creates
					// both entries together.
					ArrayList<Float> list = materialGeometry.get(key);
					float[] data = new float[list.size()];
					int posLlm = 0;
					// posLlm counts 0 to 7 over each vertex, so only the first three floats are
					// shifted. With minX = -2 and maxX = 4, offsetX is 1 and x = 4 becomes 3.
					for(int i=0; i<data.length; i++) {
						data[i] = list.get(i);
						if (posLlm == 0) // position.x
							data[i] -= offsetX;
						if (posLlm == 1) // position.y
							data[i] -= offsetY;
						if (posLlm == 2) // position.z
							data[i] -= offsetZ;
						posLlm++;
						if (posLlm == 8) {
							posLlm = 0;
						}
					}
					MeshBuffer buffer = materialBuffers.get(key);
					//put vertex information to buffer
					buffer.bufferIds[0] = GlUtils.createVertexBuffer(data);
					//load texture
					Material2 material = materials.get(key);
					// The material comes from the mtllib map, and its map_Kd path is resolved
					// against the OBJ's directory.
					buffer.textureIds[0] = GlUtils.loadTexture(this.baseDir + material.texturePath, engine);
					// Ambient is added before diffuse, so their positions in vertexBuffers are 0
					// and 1.
					buffer.vertexBuffers.add(FloatBuffer.wrap(material.ambient));
					buffer.vertexBuffers.add(FloatBuffer.wrap(material.diffuse));
					buffers.add(buffer);
				}
				//adjust camera
				if (camera.radius == 0) {
					// A radius of 0 leaves the camera alone and only zeroes the offset's w.
					offset[3] = 0;
				} else {
					// For example, biggestSize 2 and tan(50°) ≈ 1.192 give diameter1 ≈ 1.68. With
					// aspect ratio 1.5, diameter2 ≈ 1.12, so a radius of -1 becomes 3.68 and
					// offset[2] becomes 5.68.
					float biggestSize = Math.max(maxX - offsetX, Math.max(maxY - offsetY, maxZ - offsetZ));

					float fov = 100.0f;
					float distanceMultiplier = 1.0f;
					float tanHalfFov = (float) Math.tan(Math.toRadians(fov) / 2);
					float diameter1 = biggestSize / tanHalfFov * distanceMultiplier;
					float diameter2 = biggestSize / (tanHalfFov * SceneRenderer.aspectRatio) * distanceMultiplier;

					// -1 asks for a computed radius. Any other value is kept, though the offsets
					// are still set.
					if (camera.radius == -1) {
						camera.radius = Math.max(diameter1, diameter2) + biggestSize;
					}
					camera.orbit(0, 0);
					offset[1] = -(maxY - offsetY) * 1.2f;
					offset[2] = biggestSize * 2 + Math.max(diameter1, diameter2);
				}
				// After a load, the camera's view matrix replaces any matrix given through
				// setMatrix.
				matrix = camera.getViewMatrixBuffer();
			} catch (Exception e) {
				// On failure, buffers keep whatever materials were built before the exception.
				e.printStackTrace();
			} finally {
				FileUtil.closeQuietly(reader);
			}
		}
	}
	
	@Override
	public void prepare() {
		// The list is rebuilt on each call, always in this order: projection, view matrix, then
		// offset.
		drawParams.clear();
		drawParams.add(SceneRenderer.projectionBuffer);
		drawParams.add(matrix);
		drawParams.add(FloatBuffer.wrap(offset));
	}

	/**
	 * Returns whatever was parsed before any error, and an empty map if the file cannot be opened.
	 */
	public HashMap<String, Material2> loadMaterials(String path) {
		HashMap<String, Material2> result = new HashMap<String, Material2>();
		final String geomRegEx = "[ ]+";
		BufferedReader reader = null;
		try {
			//load file
			InputStreamReader isReader = new InputStreamReader(new FileInputStream(path));
			reader = new BufferedReader(isReader);
			// Values before the first newmtl go into this placeholder, which is never added to the
			// result.
			Material2 material = new Material2();
			//parse file
			for (String line = reader.readLine(); line != null; line = reader.readLine()) {
				//split line
				String s[] = line.split(geomRegEx); 
				//define new material
				switch (s[0].trim()) {
				case "newmtl":
					// new material found
					material = new Material2();
					result.put(s[1], material);
					break;
				case "Kd":
					parseFloatsInto(s, material.diffuse);
					material.diffuse[3] = 1.0f;
					break;
				case "Ka":
					parseFloatsInto(s, material.ambient);
					material.ambient[3] = 1.0f;
					break;
				case "Ks":
					parseFloatsInto(s, material.specular);
					material.specular[3] = 1.0f;
					break;
				// illum and Ns are parsed and discarded. A malformed value throws and ends parsing
				// with the materials read so far.
				case "illum":
					//not implemented yet
					Integer.parseInt(s[1]);
					break;
				case "map_Kd":
					material.texturePath = s[1];
					break;
				case "Ns":
					Float.parseFloat(s[1]);
					break;
				}
			}
		} catch (Exception e) {
 			e.printStackTrace();
		} finally {
			FileUtil.closeQuietly(reader);
		}
		return result;
	}

	/**
	 * This matrix is used until the next load, which replaces it with the camera's.
	 */
	public void setMatrix(FloatBuffer matrix) {
		this.matrix = matrix;
	}

	/**
	 * baseDir keeps the trailing slash, so "/a/b/m.obj" gives "/a/b/" and a path without a slash
	 * gives "". pending is written last, so a load that sees it also sees the new path.
	 */
	public void setPath(final String filePath) {
		this.path = filePath;
		int idx = this.path.lastIndexOf("/");
		this.baseDir = this.path.substring(0, idx + 1);
		this.pending = true;
	}
}
