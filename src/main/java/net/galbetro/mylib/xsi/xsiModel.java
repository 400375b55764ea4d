/*
 * Loads a model tree from a raw Android resource and animates and draws it with OpenGL ES 1.1. The
 * resource is read as one flat run of 4-byte ints and floats and length-prefixed strings. The
 * constructor reads the scene-wide materials and named curves, then passes the rest to
 * loadModelData. loadModelData builds the node tree depth-first, uploads each polygon to a vertex
 * buffer object and returns the unread bytes, so the constructor can go on to texture names and
 * skin envelopes. Each frame, setMatrix turns keyframe curves into matrices and queues them on
 * draw_next, setShapeAnim and setSkinMesh rewrite the s_pos/s_normal copies, and draw walks the
 * tree issuing GL calls. The static counters and prevBufferID are shared by every instance.
 */
package net.galbetro.mylib.xsi;

import android.content.Context;

import java.io.InputStream;
import java.util.Arrays;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

import net.galbetro.mylib.G3D;
import net.galbetro.mylib.Utility;
import net.galbetro.mylib.Vector3D;
import net.galbetro.mylib.mTexture;

public class xsiModel
{
	public String name;
	public int modelID;
	public boolean fVisible;
	/**
	 * Number of entries in matIndex; modelDraw only reads matIndex[0], as an index into the
	 * scene's materials.
	 */
	public int mat_num;
	public int[] matIndex;
	/**
	 * Local scale, rotation and position read at load time; its mat is first the loaded
	 * local-times-parent matrix, then replaced by mat_all on every setMatrix call.
	 */
	public xsiTransform transform;
	/**
	 * Second transform block; setMatrix takes its values as the base pose when fUse is set, and
	 * the constructor and setSkinMesh build envelope matrices from it.
	 */
	public xsiTransform transform_b;
	public xsiIK_Joint ik_joint;
	/**
	 * RGBA passed to glColor4f before meshes are drawn; init sets it to opaque white and scene
	 * colour curves in setMatrix overwrite channels.
	 */
	public float[] color = new float[4];
	public int cur_num;
	public xsiCurve[] curves;
	public int mesh_num;
	public xsiMesh[] meshs;
	public int cluster_num;
	public xsiCluster[] clusters;
	public xsiEnvelope env;
	public xsiCamera camera;
	/**
	 * Length of children; loops in this class trust it rather than children.length.
	 */
	int child_num;
	public xsiModel[] children;
	/**
	 * Set only on the root by the resource constructor; nodes created in loadModelData keep the
	 * null from init, so modelDraw passes the scene down explicitly.
	 */
	public xsiScene scene;
	/**
	 * When both this and the linkC argument of setMatrix are non-null, setMatrix copies this
	 * node's mat_all into linkC.parentMat.
	 */
	public xsiCharacter linkChara;

	/**
	 * Incremented once per loadModelData call, so after a load it equals the node count, until the
	 * constructor resets it to zero.
	 */
	static public int model_num = 0;
	/**
	 * Running triangle count added to by the buffer path of modelDraw; nothing in this class
	 * resets it.
	 */
	static public int poly_num_3d = 0;

	/**
	 * Head of a list of matrix records chained through next_draw; setMatrix appends to it when
	 * fSet is true, and modelDraw in fAll mode draws the node once per record.
	 */
	public xsiModelMatrix draw_next;
	public boolean fCalcInverse;
	static public final boolean USE_TSTRIP_UNITE = false;
	/**
	 * Number of leading frames of a new animation over which setMatrix blends in the pose from the
	 * previous animation.
	 */
	static public final int MERGE_FRAME = 5;


	/**
	 * Buffer whose vertex, normal and texcoord pointers are currently set; modelDraw skips the
	 * pointer setup when the next polygon uses the same buffer, and -1 forces it to be redone.
	 */
	static public int prevBufferID;


	/**
	 * Used by loadModelData for child nodes, which it then fills field by field.
	 */
	public xsiModel(){
		init();
	}

	/**
	 * Needs a current GL context because loadModelData creates buffers. Layout: start and end
	 * frame, material count, materials, scene curves, the node tree, texture names, then
	 * envelopes. srcList supplies already-loaded textures that are matched by filename.
	 */
	public xsiModel(Context app, G3D g, int id, String path, mTexture[] srcList, int srcTexNum){
		InputStream inputStream = app.getResources().openRawResource(id);
		byte[] src;
		try{
			//バイナリデータのサイズを所得し受けれる
			src = new byte[inputStream.available()];
			// The buffer is sized from available() and filled by this one read, so the data must
			// be fully available at once.
			inputStream.read(src);
			inputStream.close();
		}
		catch(Exception e){
			src = null;
		}

		init();

		byte[] wk = src;
		int r_p = 0;

		//シーンデータ
		scene = new xsiScene();
		// These three come from fixed offsets 0, 4 and 8 while r_p is advanced in step, so after
		// them r_p is 12.
		scene.sFrame = Utility.Byte4toInteger(wk, 0); r_p += 4;
		scene.eFrame = Utility.Byte4toInteger(wk, 4); r_p += 4;
		scene.mat_num = Utility.Byte4toInteger(wk, 8); r_p += 4;
		scene.materials = new xsiMaterial[scene.mat_num];
		for(int a = 0; a < scene.mat_num; a++){
			scene.materials[a] = new xsiMaterial();
			// Each material is 40 bytes: texture index, then ambient, diffuse and specular RGB
			// floats.
			scene.materials[a].texID = Utility.Byte4toInteger(wk, r_p); r_p += 4;
			for(int b = 0; b < 3; b++){
				scene.materials[a].a_color[b] = Utility.Byte4toFloat(wk, r_p); r_p += 4;
			}
			for(int b = 0; b < 3; b++){
				scene.materials[a].d_color[b] = Utility.Byte4toFloat(wk, r_p); r_p += 4;
			}
			for(int b = 0; b < 3; b++){
				scene.materials[a].s_color[b] = Utility.Byte4toFloat(wk, r_p); r_p += 4;
			}
		}
		scene.curve_num = Utility.Byte4toInteger(wk, r_p); r_p += 4;
		if(scene.curve_num > 0)scene.curves = new xsiCurve[scene.curve_num];

		for(int a = 0; a < scene.curve_num; a++){
			scene.curves[a] = new xsiCurve();
			// Scene curves carry an object name; setMatrix applies one to a node whose name equals
			// "MDL-" followed by this name.
			int obj_nameLen = Utility.Byte4toInteger(wk, r_p); r_p += 4;
			scene.curves[a].obj_name = new String(wk, r_p, obj_nameLen); r_p += obj_nameLen;
			scene.curves[a].type = Utility.Byte4toInteger(wk, r_p); r_p += 4;
			scene.curves[a].param_num = Utility.Byte4toInteger(wk, r_p); r_p += 4;
			scene.curves[a].data_num = Utility.Byte4toInteger(wk, r_p); r_p += 4;
			scene.curves[a].datas = new float[scene.curves[a].data_num][];
			for(int b = 0; b < scene.curves[a].data_num; b++){
				// Each key row is param_num+1 floats with the frame in [0] and the value in [1];
				// with param_num 1 a row is {frame, value}.
				float[] f = new float[scene.curves[a].param_num + 1];
				for(int c = 0; c < scene.curves[a].param_num + 1; c++){
					f[c] = Utility.Byte4toFloat(wk, r_p); r_p += 4;
				}
				scene.curves[a].datas[b] = f;
			}
		}

		// The rest of the buffer is copied so loadModelData can start reading at offset 0.
		byte[] wkC = new byte[wk.length - r_p];
		System.arraycopy(wk, r_p, wkC, 0, wk.length - r_p);
		wk = wkC; r_p = 0;

		// Returns only the bytes left after the whole node tree, and the reads below start at
		// their offset 0.
		wk = loadModelData(g, null, this, wk);

		model_num = 0;

		scene.tex_num = Utility.Byte4toInteger(wk, r_p); r_p += 4;

		if(scene.tex_num > 0){
			scene.texList = new String[scene.tex_num];
			scene.images = new mTexture[scene.tex_num];
			for(int a = 0; a < scene.tex_num; a++){
				int texLen = Utility.Byte4toInteger(wk, r_p); r_p += 4;
				scene.texList[a] = new String(wk, r_p, texLen);r_p += texLen;

				// Exact filename match; a name with no match leaves images[a] null, and modelDraw
				// then binds no texture for that material.
				for(int b = 0; b < srcTexNum; b++){
					if(srcList[b].filename.compareTo(scene.texList[a]) == 0){
						scene.images[a] = srcList[b];
						break;
					}
				}
			}
		}

		scene.env_num = Utility.Byte4toInteger(wk, r_p); r_p += 4;
		if(scene.env_num > 0){
			scene.envelopes = new xsiEnvelope[scene.env_num];

			for(int a = 0; a < scene.env_num; a++){
				// The two ids are looked up in the finished tree through checkModels, so envelopes
				// can only be read after loadModelData.
				int base_id = Utility.Byte4toInteger(wk, r_p); r_p += 4;
				int exec_id = Utility.Byte4toInteger(wk, r_p); r_p += 4;
				int ver_num = Utility.Byte4toInteger(wk, r_p); r_p += 4;
				scene.envelopes[a] = new xsiEnvelope(ver_num);
				xsiEnvelope wkE = scene.envelopes[a];

				wkE.base_model = wkE.checkModels(this, base_id);
				wkE.exec_model = wkE.checkModels(this, exec_id);
				// A non-null env makes modelDraw draw this model's meshes from s_pos/s_normal
				// instead of its buffers.
				wkE.base_model.env = wkE;

				for(int b = 0; b < wkE.ver_num; b++){
					wkE.verIndex[b] = Utility.Byte4toInteger(wk, r_p); r_p += 4;
					wkE.rate[b] = Utility.Byte4toFloat(wk, r_p); r_p += 4;
					// Weights are stored as percentages; 50 becomes 0.5.
					wkE.rate[b] /= 100;
				}

				float base_matrix[] = new float[16];
				float exec_matrix[] = new float[16];
				float exec_inverse[] = new float[16];

				wkE.base_model.transform_b.getMatrix(base_matrix);
				wkE.exec_model.transform_b.getMatrix(exec_matrix);

				// offsetMat is the base model's bind matrix times the inverse of the exec model's
				// bind matrix, both built from transform_b.
				Utility.inverseMatrix(exec_matrix, exec_inverse);
				Utility.mulMatrix(base_matrix, exec_inverse, wkE.offsetMat);
			}
		}
	}

	/**
	 * Creates and fills one buffer per triangle list and strip in m and its whole subtree, the
	 * same upload loadModelData does; the byte size is ver_num times xsiTNF.length(), the stride
	 * modelDraw uses. A GL context must be current.
	 */
	public void create_glObject(G3D g, xsiModel m){

		if(m.mesh_num > 0){
			for(int a = 0; a < m.mesh_num; a++){
				xsiMesh wkM = m.meshs[a];
				for(int b = 0; b < wkM.triangle_num; b++){
					xsiPoly wkP = wkM.triangles[b];

					// The new buffer name goes into vbo[0], which modelDraw compares with
					// prevBufferID.
					g.gl.glGenBuffers(1, wkP.vbo, 0);
					g.gl.glBindBuffer(GL11.GL_ARRAY_BUFFER, wkP.vbo[0]);
					g.gl.glBufferData(GL11.GL_ARRAY_BUFFER, wkP.ver_num * xsiTNF.length(), wkP.createFloatBuffer(), GL11.GL_STATIC_DRAW);
					g.gl.glBindBuffer(GL11.GL_ARRAY_BUFFER,0);
				}
				for(int b = 0; b < wkM.triStrip_num; b++){
					xsiPoly wkP = wkM.triStrips[b];

					g.gl.glGenBuffers(1, wkP.vbo, 0);
					g.gl.glBindBuffer(GL11.GL_ARRAY_BUFFER, wkP.vbo[0]);
					g.gl.glBufferData(GL11.GL_ARRAY_BUFFER, xsiTNF.length() * wkP.ver_num, wkP.createFloatBuffer(), GL11.GL_STATIC_DRAW);
					g.gl.glBindBuffer(GL11.GL_ARRAY_BUFFER,0);
				}
			}
		}

		if(m.child_num > 0){
			for(int a = 0; a < m.child_num; a++){
				create_glObject(g, m.children[a]);
			}
		}
	}

	/**
	 * Frees the buffer in vbo[0] of each polygon in m and its subtree; the xsiPoly objects and
	 * their arrays stay.
	 */
	public void delete_glObject(G3D g, xsiModel m){

		if(m.mesh_num > 0){
			for(int a = 0; a < m.mesh_num; a++){
				xsiMesh wkM = m.meshs[a];
				for(int b = 0; b < wkM.triangle_num; b++){
					xsiPoly wkP = wkM.triangles[b];
					g.gl.glDeleteBuffers(1, wkP.vbo, 0);
				}
				for(int b = 0; b < wkM.triStrip_num; b++){
					xsiPoly wkP = wkM.triStrips[b];
					g.gl.glDeleteBuffers(1, wkP.vbo, 0);
				}
			}
		}

		if(m.child_num > 0){
			for(int a = 0; a < m.child_num; a++){
				delete_glObject(g, m.children[a]);
			}
		}
	}


	/**
	 * Resets every field to empty, with visibility on and colour opaque white; model_num and the
	 * other statics are not touched.
	 */
	public void init(){
		name = null;
		scene = null;
		fVisible = true;
		mat_num = 0;
		cur_num = 0;
		mesh_num = 0;
		cluster_num = 0;
		matIndex = null;
		transform = null;
		transform_b = null;
		ik_joint = null;
		curves = null;
		meshs = null;
		clusters = null;
		env = null;
		child_num = 0;
		children = null;
		linkChara = null;

		fCalcInverse = false;
		draw_next = null;

		color[0] = 1;
		color[1] = 1;
		color[2] = 1;
		color[3] = 1;

		camera = null;
	}

	/**
	 * Reads one node from offset 0 of wk, then its children, so the tree is stored depth-first
	 * with each child following its parent. Order: name, id, visibility, material indices,
	 * optional transform, optional transform_b, optional IK joint, curves, optional camera,
	 * meshes, clusters, child count. The returned array holds the bytes after the subtree.
	 */
	public byte[] loadModelData(G3D g, xsiModel parent, xsiModel m, byte[] wk){
		model_num++;

		int r_p = 0;
		int len = 0;

		len = Utility.Byte4toInteger(wk, r_p); r_p += 4;
		m.name = new String(wk, r_p, len);r_p += len;

		m.modelID = Utility.Byte4toInteger(wk, r_p); r_p += 4;
		// Only the value 1 counts as visible; any other value hides the node.
		m.fVisible = (Utility.Byte4toInteger(wk, r_p) == 1) ? (true) : (false); r_p += 4;
		m.mat_num = Utility.Byte4toInteger(wk, r_p); r_p += 4;
		if(m.mat_num > 0){
			m.matIndex = new int[m.mat_num];
			for(int a = 0; a < m.mat_num; a++){
				m.matIndex[a] = Utility.Byte4toInteger(wk, r_p); r_p += 4;
			}
		}

		// Each optional block is preceded by a flag; only 1 means the block follows, any other
		// value means it is absent and no bytes are skipped.
		int b_trans = Utility.Byte4toInteger(wk, r_p); r_p += 4;
		if(b_trans == 1){
			m.transform = new xsiTransform();
			for(int a = 0; a < 3; a++){
				m.transform.scale[a] = Utility.Byte4toFloat(wk, r_p); r_p += 4;
			}
			for(int a = 0; a < 3; a++){
				m.transform.rot[a] = Utility.Byte4toFloat(wk, r_p); r_p += 4;
			}
			for(int a = 0; a < 3; a++){
				m.transform.pos[a] = Utility.Byte4toFloat(wk, r_p); r_p += 4;
			}
			// With a parent, mat becomes local times parent.transform.mat, so it carries all
			// ancestors; this requires the parent to have a transform.
			m.transform.getMatrix(m.transform.mat);
			if(parent != null){
				float ma[] = new float[16];
				m.transform.getMatrix(ma);
				Utility.mulMatrix(ma, parent.transform.mat, m.transform.mat);
			}
		}

		int b_trans_b = Utility.Byte4toInteger(wk, r_p); r_p += 4;
		if(b_trans_b == 1){
			m.transform_b = new xsiTransform();
			// fUse decides whether setMatrix starts from transform_b instead of transform.
			int fUse = Utility.Byte4toInteger(wk, r_p); r_p += 4;
			if(fUse == 1){
				m.transform_b.fUse = true;
			}
			else{
				m.transform_b.fUse = false;
			}

			for(int a = 0; a < 3; a++){
				m.transform_b.scale[a] = Utility.Byte4toFloat(wk, r_p); r_p += 4;
			}
			for(int a = 0; a < 3; a++){
				m.transform_b.rot[a] = Utility.Byte4toFloat(wk, r_p); r_p += 4;
			}
			for(int a = 0; a < 3; a++){
				m.transform_b.pos[a] = Utility.Byte4toFloat(wk, r_p); r_p += 4;
			}
		}

		int b_joint = Utility.Byte4toInteger(wk, r_p); r_p += 4;
		if(b_joint == 1){
			m.ik_joint = new xsiIK_Joint();
			for(int a = 0; a < 3; a++){
				m.ik_joint.rot[a] = Utility.Byte4toFloat(wk, r_p); r_p += 4;
			}
			for(int a = 0; a < 3; a++){
				m.ik_joint.rot_min[a] = Utility.Byte4toFloat(wk, r_p); r_p += 4;
			}
			for(int a = 0; a < 3; a++){
				m.ik_joint.rot_max[a] = Utility.Byte4toFloat(wk, r_p); r_p += 4;
			}
		}

		// Node curves have no object name, unlike scene curves; their rows use the same {frame,
		// value...} layout.
		m.cur_num = Utility.Byte4toInteger(wk, r_p); r_p += 4;
		if(m.cur_num > 0){
			m.curves = new xsiCurve[m.cur_num];

			for(int a = 0; a < m.cur_num; a++){
				m.curves[a] = new xsiCurve();
				m.curves[a].type = Utility.Byte4toInteger(wk, r_p); r_p += 4;
				m.curves[a].param_num = Utility.Byte4toInteger(wk, r_p); r_p += 4;
				m.curves[a].data_num = Utility.Byte4toInteger(wk, r_p); r_p += 4;
				m.curves[a].datas = new float[m.curves[a].data_num][];
				for(int b = 0; b < m.curves[a].data_num; b++){
					float[] f = new float[m.curves[a].param_num + 1];
					for(int c = 0; c < m.curves[a].param_num + 1; c++){
						f[c] = Utility.Byte4toFloat(wk, r_p); r_p += 4;
					}
					m.curves[a].datas[b] = f;
				}
			}
		}

		int b_camera = Utility.Byte4toInteger(wk, r_p); r_p += 4;

		if(b_camera == 1){
			m.camera = new xsiCamera();

			for(int a = 0; a < 3; a++){
				m.camera.pos[a] = Utility.Byte4toFloat(wk, r_p); r_p += 4;
			}

			for(int a = 0; a < 3; a++){
				m.camera.interest[a] = Utility.Byte4toFloat(wk, r_p); r_p += 4;
			}

			m.camera.roll = Utility.Byte4toFloat(wk, r_p); r_p += 4;
			m.camera.FOV = Utility.Byte4toFloat(wk, r_p); r_p += 4;
			m.camera.near = Utility.Byte4toFloat(wk, r_p); r_p += 4;
			m.camera.far = Utility.Byte4toFloat(wk, r_p); r_p += 4;
		}

		m.mesh_num = Utility.Byte4toInteger(wk, r_p); r_p += 4;
		if(m.mesh_num > 0){
			m.meshs = new xsiMesh[m.mesh_num];

			for(int a = 0; a < m.mesh_num; a++){
				xsiMesh mesh = new xsiMesh();
				m.meshs[a] = mesh;

				mesh.pos_num = Utility.Byte4toInteger(wk, r_p); r_p += 4;
				mesh.pos = new float[mesh.pos_num * 3];
				mesh.s_pos = new float[mesh.pos_num * 3];
				for(int b = 0; b < mesh.pos_num; b++){
					for(int c = 0; c < 3; c++){
						mesh.pos[b * 3 + c] = Utility.Byte4toFloat(wk, r_p); r_p += 4;
					}
				}
				// s_pos starts as a copy of the rest positions; setSkinMesh later overwrites it
				// with deformed ones.
				System.arraycopy(mesh.pos, 0, mesh.s_pos, 0, mesh.pos_num * 3);
				mesh.normal_num = Utility.Byte4toInteger(wk, r_p); r_p += 4;
				mesh.normal = new float[mesh.normal_num * 3];
				mesh.s_normal = new float[mesh.normal_num * 3];
				mesh.s_normal = new float[mesh.normal_num * 3];

				for(int b = 0; b < mesh.normal_num; b++){
					for(int c = 0; c < 3; c++){
						mesh.normal[b * 3 + c] = Utility.Byte4toFloat(wk, r_p); r_p += 4;
					}
				}
				System.arraycopy(mesh.normal, 0, mesh.s_normal, 0, mesh.normal_num * 3);

				mesh.uv_num = Utility.Byte4toInteger(wk, r_p); r_p += 4;
				mesh.uv = new float[mesh.uv_num * 2];
				for(int b = 0; b < mesh.uv_num; b++){
					for(int c = 0; c < 2; c++){
						mesh.uv[b * 2 + c] = Utility.Byte4toFloat(wk, r_p); r_p += 4;
					}
				}

				// Each polygon record is its vertex count followed by that many point indices,
				// then normal indices, then UV indices.
				mesh.triangle_num = Utility.Byte4toInteger(wk, r_p); r_p += 4;
				if(mesh.triangle_num == 0)mesh.triangles = null;
				else mesh.triangles = new xsiPoly[mesh.triangle_num];

				for(int b = 0; b < mesh.triangle_num; b++){
					int triangle_ver = Utility.Byte4toInteger(wk, r_p); r_p += 4;

					// The first argument is 0 here for triangle lists and 1 for strips.
					xsiPoly poly = new xsiPoly(0, triangle_ver);
					mesh.triangles[b] = poly;

					//ポリゴンの情報を抜かせる
					poly.pos = new float[poly.ver_num * 3];
					poly.normal = new float[poly.ver_num * 3];
					poly.uv = new float[poly.ver_num * 2];

					poly.s_pos = new float[poly.ver_num * 3];
					poly.s_normal = new float[poly.ver_num * 3];
					poly.s_uv = new float[poly.ver_num * 2];

					poly.tnfs = new xsiTNF[poly.ver_num];
					poly.s_tnfs = new xsiTNF[poly.ver_num];

					// Indices are vertex numbers in the mesh arrays; pointIndex 5 reads
					// mesh.pos[15], [16] and [17].
					for(int c = 0; c < poly.ver_num; c++){
						poly.pointIndex[c] = Utility.Byte4toInteger(wk, r_p); r_p += 4;
						poly.pos[c * 3]		= mesh.pos[poly.pointIndex[c] * 3];
						poly.pos[c * 3 + 1]	= mesh.pos[poly.pointIndex[c] * 3 + 1];
						poly.pos[c * 3 + 2]	= mesh.pos[poly.pointIndex[c] * 3 + 2];
					}
					for(int c = 0; c < poly.ver_num; c++){
						poly.normalIndex[c] = Utility.Byte4toInteger(wk, r_p); r_p += 4;
						poly.normal[c * 3]		= mesh.normal[poly.normalIndex[c] * 3];
						poly.normal[c * 3 + 1]	= mesh.normal[poly.normalIndex[c] * 3 + 1];
						poly.normal[c * 3 + 2]	= mesh.normal[poly.normalIndex[c] * 3 + 2];

					}
					for(int c = 0; c < poly.ver_num; c++){
						poly.uvIndex[c] = Utility.Byte4toInteger(wk, r_p); r_p += 4;
						poly.uv[c * 2]		= mesh.uv[poly.uvIndex[c] * 2];
						poly.uv[c * 2 + 1]	= mesh.uv[poly.uvIndex[c] * 2 + 1];
					}

					// The per-vertex records built here are what createFloatBuffer uploads;
					// modelDraw reads them with stride xsiTNF.length() and byte offsets 0, 12 and
					// 24 for position, normal and UV.
					for(int c = 0; c < poly.ver_num; c++){
						poly.tnfs[c] = new xsiTNF();

						poly.tnfs[c].uv[0] = mesh.uv[poly.uvIndex[c] * 2];
						poly.tnfs[c].uv[1] = mesh.uv[poly.uvIndex[c] * 2 + 1];

						poly.tnfs[c].normal[0] = mesh.normal[poly.normalIndex[c] * 3];
						poly.tnfs[c].normal[1] = mesh.normal[poly.normalIndex[c] * 3 + 1];
						poly.tnfs[c].normal[2] = mesh.normal[poly.normalIndex[c] * 3 + 2];

						poly.tnfs[c].pos[0] = mesh.pos[poly.pointIndex[c] * 3];
						poly.tnfs[c].pos[1] = mesh.pos[poly.pointIndex[c] * 3 + 1];
						poly.tnfs[c].pos[2] = mesh.pos[poly.pointIndex[c] * 3 + 2];
					}
					// The buffer is created during parsing, so a GL context must be current while
					// the model loads.
					g.gl.glGenBuffers(1, poly.vbo, 0);
					g.gl.glBindBuffer(GL11.GL_ARRAY_BUFFER, poly.vbo[0]);
					g.gl.glBufferData(GL11.GL_ARRAY_BUFFER, poly.ver_num * xsiTNF.length(), poly.createFloatBuffer(), GL11.GL_STATIC_DRAW);
					g.gl.glBindBuffer(GL11.GL_ARRAY_BUFFER,0);

				}

				mesh.triStrip_num = Utility.Byte4toInteger(wk, r_p); r_p += 4;
				if(mesh.triStrip_num == 0)mesh.triStrips = null;
				else mesh.triStrips = new xsiPoly[mesh.triStrip_num];

				for(int b = 0; b < mesh.triStrip_num; b++){
					int triStrip_ver = Utility.Byte4toInteger(wk, r_p);

					xsiPoly poly = new xsiPoly(1, triStrip_ver);
					mesh.triStrips[b] = poly;
					r_p+=4;

					poly.pos = new float[poly.ver_num * 3];
					poly.normal = new float[poly.ver_num * 3];
					poly.uv = new float[poly.ver_num * 2];

					poly.s_pos = new float[poly.ver_num * 3];
					poly.s_normal = new float[poly.ver_num * 3];
					poly.s_uv = new float[poly.ver_num * 2];

					// Total vertex count with 2 extra vertices between neighbouring strips; strips
					// of 4, 5 and 6 vertices give 15 + 2 + 2 = 19.
					mesh.tStrip_ver_num += poly.ver_num;
					if(b < mesh.triStrip_num - 1)mesh.tStrip_ver_num += 2;

					for(int c = 0; c < poly.ver_num; c++){
						poly.pointIndex[c] = Utility.Byte4toInteger(wk, r_p); r_p += 4;
						poly.pos[c * 3]		= mesh.pos[poly.pointIndex[c] * 3];
						poly.pos[c * 3 + 1]	= mesh.pos[poly.pointIndex[c] * 3 + 1];
						poly.pos[c * 3 + 2]	= mesh.pos[poly.pointIndex[c] * 3 + 2];
					}
					for(int c = 0; c < poly.ver_num; c++){
						poly.normalIndex[c] = Utility.Byte4toInteger(wk, r_p); r_p += 4;
						poly.normal[c * 3]		= mesh.normal[poly.normalIndex[c] * 3];
						poly.normal[c * 3 + 1]	= mesh.normal[poly.normalIndex[c] * 3 + 1];
						poly.normal[c * 3 + 2]	= mesh.normal[poly.normalIndex[c] * 3 + 2];

					}
					for(int c = 0; c < poly.ver_num; c++){
						poly.uvIndex[c] = Utility.Byte4toInteger(wk, r_p); r_p += 4;
						poly.uv[c * 2]		= mesh.uv[poly.uvIndex[c] * 2];
						poly.uv[c * 2 + 1]	= mesh.uv[poly.uvIndex[c] * 2 + 1];
					}

					poly.tnfs = new xsiTNF[poly.ver_num];
					poly.s_tnfs = new xsiTNF[poly.ver_num];

					for(int c = 0; c < poly.ver_num; c++){
						poly.tnfs[c] = new xsiTNF();

						poly.tnfs[c].uv[0] = mesh.uv[poly.uvIndex[c] * 2];
						poly.tnfs[c].uv[1] = mesh.uv[poly.uvIndex[c] * 2 + 1];

						poly.tnfs[c].normal[0] = mesh.normal[poly.normalIndex[c] * 3];
						poly.tnfs[c].normal[1] = mesh.normal[poly.normalIndex[c] * 3 + 1];
						poly.tnfs[c].normal[2] = mesh.normal[poly.normalIndex[c] * 3 + 2];

						poly.tnfs[c].pos[0] = mesh.pos[poly.pointIndex[c] * 3];
						poly.tnfs[c].pos[1] = mesh.pos[poly.pointIndex[c] * 3 + 1];
						poly.tnfs[c].pos[2] = mesh.pos[poly.pointIndex[c] * 3 + 2];
					}

					g.gl.glGenBuffers(1, poly.vbo, 0);
					g.gl.glBindBuffer(GL11.GL_ARRAY_BUFFER, poly.vbo[0]);
					g.gl.glBufferData(GL11.GL_ARRAY_BUFFER, xsiTNF.length() * poly.ver_num, poly.createFloatBuffer(), GL11.GL_STATIC_DRAW);
					g.gl.glBindBuffer(GL11.GL_ARRAY_BUFFER,0);

				}

				// One entry per frame, since setShapeAnim indexes sAnims by frame; each entry
				// lists {vertex index, x, y, z} groups, so pos_num 2 takes 8 floats.
				mesh.sAnim_num = Utility.Byte4toInteger(wk, r_p); r_p += 4;
				if(mesh.sAnim_num > 0){
					mesh.sAnims = new xsiShapeAnimation[mesh.sAnim_num];
					for(int b = 0; b < mesh.sAnim_num; b++){
						mesh.sAnims[b] = new xsiShapeAnimation();

						mesh.sAnims[b].pos_num = Utility.Byte4toInteger(wk, r_p); r_p += 4;
						if(mesh.sAnims[b].pos_num > 0){

							mesh.sAnims[b].pos = new float[mesh.sAnims[b].pos_num * 4];

							for(int c = 0; c < mesh.sAnims[b].pos_num; c++){
								mesh.sAnims[b].pos[c * 4] = Utility.Byte4toFloat(wk, r_p); r_p += 4;
								mesh.sAnims[b].pos[c * 4 + 1] = Utility.Byte4toFloat(wk, r_p); r_p += 4;
								mesh.sAnims[b].pos[c * 4 + 2] = Utility.Byte4toFloat(wk, r_p); r_p += 4;
								mesh.sAnims[b].pos[c * 4 + 3] = Utility.Byte4toFloat(wk, r_p); r_p += 4;
							}
						}

						mesh.sAnims[b].normal_num = Utility.Byte4toInteger(wk, r_p); r_p += 4;
						if(mesh.sAnims[b].normal_num > 0){

							mesh.sAnims[b].normal = new float[mesh.sAnims[b].normal_num * 4];

							for(int c = 0; c < mesh.sAnims[b].normal_num; c++){
								mesh.sAnims[b].normal[c * 4] = Utility.Byte4toFloat(wk, r_p); r_p += 4;
								mesh.sAnims[b].normal[c * 4 + 1] = Utility.Byte4toFloat(wk, r_p); r_p += 4;
								mesh.sAnims[b].normal[c * 4 + 2] = Utility.Byte4toFloat(wk, r_p); r_p += 4;
								mesh.sAnims[b].normal[c * 4 + 3] = Utility.Byte4toFloat(wk, r_p); r_p += 4;
							}
						}
					}
				}
			}
		}

		// Cluster positions are copied from the first mesh only, so a node with clusters must have
		// at least one mesh.
		m.cluster_num = Utility.Byte4toInteger(wk, r_p); r_p += 4;
		if(m.cluster_num > 0){
			m.clusters = new xsiCluster[m.cluster_num];
			for(int a = 0; a < m.cluster_num; a++){

				int ver_num = Utility.Byte4toInteger(wk, r_p); r_p += 4;
				xsiCluster cluster = new xsiCluster(ver_num);
				m.clusters[a] = cluster;

				for(int b = 0; b < cluster.ver_num; b++){
					int index = Utility.Byte4toInteger(wk, r_p); r_p += 4;

					cluster.pos[b * 3] = m.meshs[0].pos[index * 3];
					cluster.pos[b * 3 + 1] = m.meshs[0].pos[index * 3 + 1];
					cluster.pos[b * 3 + 2] = m.meshs[0].pos[index * 3 + 2];
				}
			}
		}

		// The child count is read before the slice below, so the first child starts at offset 0 of
		// the new array.
		m.child_num = Utility.Byte4toInteger(wk, r_p); r_p += 4;

		byte[] wkC = new byte[wk.length - r_p];
		System.arraycopy(wk, r_p, wkC, 0, wk.length - r_p);
		wk = wkC; r_p = 0;


		if(m.child_num > 0){
			m.children = new xsiModel[m.child_num];

			for(int a = 0; a < m.child_num; a++){
				m.children[a] = new xsiModel();

				// Each child returns the bytes after its own subtree, which become the input of
				// the next child.
				wk = loadModelData(g, m, m.children[a], wk);
			}
		}
		return wk;
	}

	/**
	 * Only drops this node's references; children are detached without being cleared, and GL
	 * buffers are left as they are, so delete_glObject must run first to free them.
	 */
	public void deleteModelData(xsiModel m){

		if(m.name != null){
			m.name = null;
		}
		if(m.mat_num != 0){
			m.matIndex = null;
		}

		if(m.cur_num != 0){
			for(int a = 0; a < m.cur_num; a++){
				m.curves[a] = null;
			}
			m.curves = null;
		}

		if(m.mesh_num != 0){
			for(int a = 0; a < m.mesh_num; a++){
				m.meshs[a] = null;
			}
			m.meshs = null;
		}

		if(m.transform != null){
			m.transform = null;
		}

		if(m.transform_b != null){
			m.transform_b = null;
		}

		if(m.ik_joint != null){
			m.ik_joint = null;
		}

		if(m.cluster_num > 0){
			for(int a = 0; a < m.cluster_num; a++){
				m.clusters[a] = null;
			}
			m.clusters = null;
		}

		if(m.child_num != 0){
			for(int a = 0; a < m.child_num; a++){
				m.children[a] = null;
			}
			m.children = null;
		}

		if(m.scene != null)m.scene = null;
		if(m.camera != null)m.camera = null;
	}

	public void draw(G3D g, xsiModelMatrix m_m, boolean fAll, boolean fCalcMatrix){
		// Starts the recursive draw at this node with the scene loaded by the constructor.
		modelDraw(g, this, m_m, scene, fAll, fCalcMatrix);

	}

	/**
	 * With fAll, each record on a node's draw_next list is drawn with its mat_all, under the
	 * parent character's drawMat when there is one. Without fAll, one push is kept open across the
	 * children, so each child's matrix is applied on top of its parent's. g.prevTexID avoids
	 * rebinding the same texture.
	 */
	public void modelDraw(G3D g, xsiModel m, xsiModelMatrix m_m, xsiScene sc, boolean fAll, boolean fCalcMatrix){

		if(m.mat_num > 0){
			// Only the first material of the node picks the texture; a texID of -1 means no
			// texture change.
			xsiMaterial mat = sc.materials[m.matIndex[0]];

			if(mat != null && mat.texID != -1){
				mTexture image	= sc.images[mat.texID];

				if(image != null && g.prevTexID != image.texID){
					g.gl.glBindTexture(GL11.GL_TEXTURE_2D, image.texID);
					g.prevTexID = image.texID;
				}
			}
		}


		if(!fAll){
			g.gl.glPushMatrix();

			if(fCalcMatrix){
				g.gl.glMultMatrixf(m_m.mat, 0);
			}
			else{
				// Without fCalcMatrix the stored transform is used directly: Y rotation, then X,
				// then scale; rot[2] is not applied here.
				g.gl.glTranslatef(m.transform.pos[0], m.transform.pos[1], m.transform.pos[2]);
				g.gl.glRotatef(m.transform.rot[1], 0, 1, 0);
				g.gl.glRotatef(m.transform.rot[0], 1, 0, 0);
				g.gl.glScalef(m.transform.scale[0], m.transform.scale[1], m.transform.scale[2]);
			}
		}

		// When fAll is false this loop runs once and never reads wkM; when fAll is true draw_next
		// must hold at least one record.
		xsiModelMatrix wkM = m.draw_next;
		do{
			if(fAll){
				if(wkM.parent != null){
					g.gl.glPushMatrix();
					g.gl.glMultMatrixf(wkM.parent.drawMat, 0);
				}

				g.gl.glPushMatrix();
				g.gl.glMultMatrixf(wkM.mat_all, 0);
			}


			if(m.fVisible){

				g.gl.glColor4f(m.color[0], m.color[1], m.color[2], m.color[3]);

				for(int a = 0; a < m.mesh_num; a++){
					xsiMesh mesh = m.meshs[a];

					// Static meshes draw from their buffers; meshes with shape animation or an
					// envelope draw from s_pos/s_normal, so they show the latest setShapeAnim or
					// setSkinMesh result.
					if(mesh.sAnim_num == 0 && m.env == null){

						for(int loop = 0; loop < mesh.triangle_num; loop++){
							xsiPoly wk = mesh.triangles[loop];

							// In GL ES 1.1 a pointer set while a buffer is bound keeps that
							// buffer, so unbinding afterwards leaves the pointers valid for the
							// draw call.
							if(prevBufferID != wk.vbo[0]){

								prevBufferID = wk.vbo[0];

								g.gl.glBindBuffer(GL11.GL_ARRAY_BUFFER, wk.vbo[0]);
								g.gl.glVertexPointer(3, GL10.GL_FLOAT, xsiTNF.length(), 0);
								g.gl.glNormalPointer(GL10.GL_FLOAT, xsiTNF.length(), 12);
								g.gl.glTexCoordPointer(2, GL10.GL_FLOAT, xsiTNF.length(), 24);
								g.gl.glBindBuffer(GL11.GL_ARRAY_BUFFER,0);
							}

							// A triangle list of 6 vertices adds 2 to the count.
							poly_num_3d += (wk.ver_num / 3);

							g.gl.glDrawArrays(GL10.GL_TRIANGLES, 0, wk.ver_num);
						}

						for(int loop = 0; loop < mesh.triStrip_num; loop++){
							xsiPoly wk = mesh.triStrips[loop];

							// A strip of n vertices holds n-2 triangles; 5 vertices add 3.
							poly_num_3d = poly_num_3d + (wk.ver_num - 2);

							if(prevBufferID != wk.vbo[0]){
								prevBufferID = wk.vbo[0];
								g.gl.glBindBuffer(GL11.GL_ARRAY_BUFFER, wk.vbo[0]);
								g.gl.glVertexPointer(3, GL10.GL_FLOAT, xsiTNF.length(), 0);
								g.gl.glNormalPointer(GL10.GL_FLOAT, xsiTNF.length(), 12);
								g.gl.glTexCoordPointer(2, GL10.GL_FLOAT, xsiTNF.length(), 24);
								g.gl.glBindBuffer(GL11.GL_ARRAY_BUFFER, 0);
							}

							g.gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, wk.ver_num);

						}
					}
					else{
						// The client arrays replace the pointers, so the next buffer draw sets
						// them up again.
						prevBufferID = -1;
						for(int loop = 0; loop < mesh.triangle_num; loop++){
							xsiPoly wk = mesh.triangles[loop];

							// A fresh float buffer is built from s_pos and s_normal on each draw
							// call.
							g.gl.glVertexPointer(3, GL10.GL_FLOAT, 0, Utility.makeFloatBuffer(wk.s_pos));
							g.gl.glNormalPointer(GL10.GL_FLOAT, 0, Utility.makeFloatBuffer(wk.s_normal));
							g.gl.glDrawArrays(GL10.GL_TRIANGLES, 0, wk.ver_num);
						}


						for(int loop = 0; loop < mesh.triStrip_num; loop++){
							xsiPoly wk = mesh.triStrips[loop];

							g.gl.glVertexPointer(3, GL10.GL_FLOAT, 0, Utility.makeFloatBuffer(wk.s_pos));
							g.gl.glNormalPointer(GL10.GL_FLOAT, 0, Utility.makeFloatBuffer(wk.s_normal));
							g.gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, wk.ver_num);
						}
					}
				}
			}


			if(fAll){
				g.gl.glPopMatrix();

				if(wkM.parent != null){
					g.gl.glPopMatrix();
				}


				// Moves to the next record, so a node queued several times by setMatrix is drawn
				// once per record.
				wkM = wkM.next_draw;
			}
			else{
				wkM = null;
			}
		}while(wkM != null);

		for(int a = 0; a < m.child_num; a++){
			xsiModelMatrix wkMM = null;
			// In fAll mode children get no matrix because they draw from their own draw_next
			// lists; otherwise the child record at the same index is used.
			if(!fAll)wkMM = m_m.children[a];
			modelDraw(g, m.children[a], wkMM, sc, fAll, fCalcMatrix);
		}

		if(!fAll){
			// Closes the push opened before the draw loop, after the children have drawn inside
			// it.
			g.gl.glPopMatrix();
		}

	}

	/**
	 * Prints the node's name, materials, transforms, IK limits and curve counts to standard
	 * output; it does not recurse into children.
	 */
	public void logModel(xsiModel m){
		System.out.println("-------------------------");
		System.out.println("model_name:" + m.name);
		System.out.println("-------------------------");

		System.out.println("mat_num:" + m.mat_num);
		if(m.mat_num > 0){
			for(int a = 0; a < m.mat_num; a++){
				System.out.println("matIndex:" + m.matIndex[a]);
			}
		}

		if(m.transform != null){
			for(int b = 0; b < 3; b++){
				System.out.println("trans_scale[" + b + "]:" + m.transform.scale[b]);
			}
			for(int b = 0; b < 3; b++){
				System.out.println("trans_rot[" + b + "]:" + m.transform.rot[b]);
			}
			for(int b = 0; b < 3; b++){
				System.out.println("trans_pos[" + b + "]" + m.transform.pos[b]);

			}
		}

		if(m.transform_b != null){
			for(int b = 0; b < 3; b++){
				System.out.println("trans_b_scale[" + b + "]:" + m.transform_b.scale[b]);
			}
			for(int b = 0; b < 3; b++){
				System.out.println("trans_b_rot[" + b + "]:" + m.transform_b.rot[b]);
			}
			for(int b = 0; b < 3; b++){
				System.out.println("trans_b_pos[" + b + "]:" + m.transform_b.pos[b]);
			}
		}

		if(m.ik_joint != null){
			for(int b = 0; b < 3; b++){
				System.out.println("ik_joint.rot[" + b + "]:" + m.ik_joint.rot[b]);
			}
			for(int b = 0; b < 3; b++){
				System.out.println("ik_joint.rot_min[" + b + "]:" + m.ik_joint.rot_min[b]);
			}
			for(int b = 0; b < 3; b++){
				System.out.println("ik_joint.rot_max[" + b + "]:" + m.ik_joint.rot_max[b]);
			}
		}

		System.out.println("curve_num:" + m.cur_num);
		if(m.cur_num > 0){
			for(int a = 0; a < m.cur_num; a++){
				xsiCurve wkC = m.curves[a];
				System.out.println("type:" + wkC.type);
				System.out.println("data_num:" + wkC.data_num);
			}
		}

		System.out.println("mesh_num:" + m.mesh_num);

	}

	/**
	 * Copies the pose for now_frame into each polygon's s_pos and s_normal, for every mesh in m
	 * and its subtree. The frame is clamped to the last entry: with 10 entries, frame 15 uses
	 * entry 9. Each vertex index is found by a linear search of the entry, so every index a
	 * polygon uses must be listed there.
	 */
	void setShapeAnim(xsiModel m, int now_frame){
		if(m.mesh_num > 0){
			for(int a = 0; a < m.mesh_num; a++){
				xsiMesh wkM = m.meshs[a];
				if(wkM.sAnim_num > 0){
					int frame = now_frame;
					if(frame > wkM.sAnim_num - 1)frame = wkM.sAnim_num - 1;

					xsiShapeAnimation wkSA = wkM.sAnims[frame];

					for(int b = 0; b < wkM.triangle_num; b++){
						xsiPoly wkP = wkM.triangles[b];

						for(int c = 0; c < wkP.ver_num; c++){

							int sAnimIndex = wkP.pointIndex[c];

							int wkSA_index;
							for(wkSA_index = 0; wkSA_index < wkSA.pos_num; wkSA_index++){
								// The vertex index is stored as a float in the first slot of each
								// group and compared after a cast to int.
								if((int)wkSA.pos[wkSA_index * 4] == sAnimIndex)break;
							}

							wkP.s_pos[c * 3 + 0] = wkSA.pos[wkSA_index * 4 + 1];
							wkP.s_pos[c * 3 + 1] = wkSA.pos[wkSA_index * 4 + 2];
							wkP.s_pos[c * 3 + 2] = wkSA.pos[wkSA_index * 4 + 3];

							sAnimIndex = wkP.normalIndex[c];

							for(wkSA_index = 0; wkSA_index < wkSA.normal_num; wkSA_index++){
								if((int)wkSA.normal[wkSA_index * 4] == sAnimIndex)break;
							}

							wkP.s_normal[c * 3 + 0] = wkSA.normal[wkSA_index * 4 + 1];
							wkP.s_normal[c * 3 + 1] = wkSA.normal[wkSA_index * 4 + 2];
							wkP.s_normal[c * 3 + 2] = wkSA.normal[wkSA_index * 4 + 3];
						}
					}
					for(int b = 0; b < wkM.triStrip_num; b++){
						xsiPoly wkP = wkM.triStrips[b];

						for(int c = 0; c < wkP.ver_num; c++){

							int sAnimIndex = wkP.pointIndex[c];

							int wkSA_index;
							for(wkSA_index = 0; wkSA_index < wkSA.pos_num; wkSA_index++){
								if((int)wkSA.pos[wkSA_index * 4] == sAnimIndex)break;
							}

							wkP.s_pos[c * 3 + 0] = wkSA.pos[wkSA_index * 4 + 1];
							wkP.s_pos[c * 3 + 1] = wkSA.pos[wkSA_index * 4 + 2];
							wkP.s_pos[c * 3 + 2] = wkSA.pos[wkSA_index * 4 + 3];

							sAnimIndex = wkP.normalIndex[c];

							for(wkSA_index = 0; wkSA_index < wkSA.normal_num; wkSA_index++){
								if((int)wkSA.normal[wkSA_index * 4] == sAnimIndex)break;
							}

							wkP.s_normal[c * 3 + 0] = wkSA.normal[wkSA_index * 4 + 1];
							wkP.s_normal[c * 3 + 1] = wkSA.normal[wkSA_index * 4 + 2];
							wkP.s_normal[c * 3 + 2] = wkSA.normal[wkSA_index * 4 + 3];
						}
					}
				}
			}
		}
		// Children use the same frame number, and each clamps it to its own entry count.
		for(int a = 0; a < m.child_num; a++){
			setShapeAnim(m.children[a], now_frame);
		}
	}

	/**
	 * Sets m_m.mat (local) and m_m.mat_all for m and its children. Base values come from
	 * transform_b when fUse is set, otherwise from transform, otherwise identity. Curves of
	 * now_anim, when given, replace m's own curves. now_anim and prev_anim must match m's child
	 * order. m.transform must be non-null.
	 */
	public void setMatrix(xsiModelMatrix m_m, xsiModel m, xsiModelMatrix p_m, xsiModel now_anim, int now_frame, xsiModel prev_anim, int prev_frame, xsiScene sc, xsiCharacter linkC, boolean fSet){



		float ma[] = new float[16];
		float ma_rot[] = new float[16];
		float ma_rot_wk[] = new float[16];

		Utility.identifyMatrix(ma_rot);
		Utility.identifyMatrix(ma_rot_wk);

		float trans_scale_x = 1, trans_scale_y = 1, trans_scale_z = 1;
		float trans_rot_x = 0, trans_rot_y = 0, trans_rot_z = 0;
		float trans_pos_x = 0, trans_pos_y = 0, trans_pos_z = 0;

		if(m.transform_b != null && m.transform_b.fUse){
			trans_pos_x     = m.transform_b.pos[0];
			trans_pos_y     = m.transform_b.pos[1];
			trans_pos_z     = m.transform_b.pos[2];
			trans_rot_x     = m.transform_b.rot[0];
			trans_rot_y     = m.transform_b.rot[1];
			trans_rot_z     = m.transform_b.rot[2];
			trans_scale_x   = m.transform_b.scale[0];
			trans_scale_y   = m.transform_b.scale[1];
			trans_scale_z   = m.transform_b.scale[2];
		}
		else{
			if(m.transform != null){
				trans_pos_x     = m.transform.pos[0];
				trans_pos_y     = m.transform.pos[1];
				trans_pos_z     = m.transform.pos[2];
				trans_rot_x     = m.transform.rot[0];
				trans_rot_y     = m.transform.rot[1];
				trans_rot_z     = m.transform.rot[2];
				trans_scale_x   = m.transform.scale[0];
				trans_scale_y   = m.transform.scale[1];
				trans_scale_z   = m.transform.scale[2];
			}
		}

		xsiCurve[] curList = null;
		float fVal = 0;
		// When now_anim is given, its curves replace m's completely, even when it has none.
		int cNum = m.cur_num;

		if(m.cur_num > 0){
			curList = m.curves;
		}
		if(now_anim != null){
			curList = now_anim.curves;
			cNum = now_anim.cur_num;
		}

		if(cNum > 0){
			for(int i = 0; i < cNum; i++){
				xsiCurve wkC = null;
				wkC = curList[i];
				// モデルデータのi番目のキー配列

				float[] prev_data = null;
				float[] next_data = null;
				float[] now_data = null;
				// アニメからとってきた今のfにあった値
				boolean f_exist_key = false;
				// キー間にいるかどうか

				for(int j = 0; j < wkC.data_num; j++){
					// データ数分ループ
					float[] wk = wkC.datas[j];

					int wk_f = (int)wk[0];

					if(now_frame == wk_f){
						// はさまないとき

						now_data = wk;
						f_exist_key = true;
						fVal = wk[1];
						break;
					}
					else{
						// はさむとき

						if(wk_f < now_frame){// プロジェクションの下の点
							prev_data = wk;
						}
						if(next_data == null && wk_f > now_frame){
							next_data = wk;
							fVal = wk[1];
						}
					}
				}
				// 前のキーしかないときは適用しない
				if(!f_exist_key){
					if(prev_data != null && next_data != null){
						//プロジェクション上

						// アニメの種類による特殊処理
						if(wkC.type == 512){// 現在のフレームのキーを取りたいとき
							now_data = prev_data;
							fVal = now_data[1];
						}
						else{// 補完
							now_data = prev_data;
							// Linear interpolation: keys (10, 2.0) and (20, 4.0) at frame 15 give
							// prev_next 10, fProj 0.2, fRel 1.0 and fVal 3.0.
							int prev_next	= (int)(next_data[0] - prev_data[0]);
							float fProj = (next_data[1] - prev_data[1]) / prev_next;
							float fRel = (now_frame - (int)prev_data[0]) * fProj;
							fVal = prev_data[1] + fRel;
						}
					}
					else if(next_data != null && prev_data == null){// 前がなくて許され値を現在値とする

						// Before the first key the first key's value is used; after the last key
						// now_data stays null and the curve changes nothing.
						now_data = next_data;
						fVal = now_data[1];

					}
				}


				if(now_data != null){
					// 何かのアニメに反応してるとき

					// 現在のアニメパラメータをセット

					Utility.getScaleMatrix(trans_scale_x, trans_scale_y, trans_scale_z, ma);
					Utility.getRotMatrixX(trans_rot_x, ma_rot);
					Utility.mulMatrix(ma, ma_rot, ma_rot_wk);
					Utility.getRotMatrixZ(trans_rot_z, ma_rot);
					Utility.mulMatrix(ma_rot_wk, ma_rot, ma);
					Utility.getRotMatrixY(trans_rot_y, ma_rot);
					Utility.mulMatrix(ma, ma_rot, ma_rot_wk);
					Utility.getTransMatrix(trans_pos_x, trans_pos_y, trans_pos_z, ma_rot);
					Utility.mulMatrix(ma_rot_wk, ma_rot, m_m.mat);

					// The type is a bit mask: bits 0-2 scale X/Y/Z, bits 3-5 rotation, bits 6-8
					// position. One curve can drive several channels with the same value; type 7
					// gives uniform scale.
					if((wkC.type & 1) != 0)trans_scale_x = fVal;
					if((wkC.type & 2) != 0)trans_scale_y = fVal;
					if((wkC.type & 4) != 0)trans_scale_z = fVal;
					if((wkC.type & 8) != 0)trans_rot_x = fVal;
					if((wkC.type & 0x10) != 0)trans_rot_y = fVal;
					if((wkC.type & 0x20) != 0)trans_rot_z = fVal;
					if((wkC.type & 0x40) != 0)trans_pos_x = fVal;
					if((wkC.type & 0x80) != 0)trans_pos_y = fVal;
					if((wkC.type & 0x100) != 0)trans_pos_z = fVal;

					// 0x200 drives visibility: a value above zero shows the node, zero or below
					// hides it.
					if((wkC.type & 0x200) != 0){
						if(fVal > 0)m.fVisible = true;
						else m.fVisible = false;
					}
					now_data = null;
				}

			}

		}
		curList = null;

		// In the first MERGE_FRAME frames the previous animation's pose, taken at prev_frame, is
		// blended in. Its channels start at scale 1 and the other channels at 0, not at m's base
		// values.
		if(prev_anim != null && now_frame < MERGE_FRAME){
			float trans_scale_xB = 1, trans_scale_yB = 1, trans_scale_zB = 1;
			float trans_rot_xB = 0, trans_rot_yB = 0, trans_rot_zB = 0;
			float trans_pos_xB = 0, trans_pos_yB = 0, trans_pos_zB = 0;

			for(int i = 0; i < prev_anim.cur_num; i++){
				xsiCurve wkC = null;
				wkC = prev_anim.curves[i];// モデルデータのi番目のキー配列

				float[] prev_data = null;
				float[] next_data = null;
				float[] now_data = null;
				// アニメからとってきた今のfにあった値
				boolean f_exist_key = false;// キー間にいるかどうか

				for(int j = 0; j < wkC.data_num; j++){
					// データ数分ループ
					float[] wk = wkC.datas[j];

					int wk_f = (int)wk[0];

					if(prev_frame == wk_f){
						// はさまないとき

						now_data = wk;
						f_exist_key = true;
						fVal = wk[1];
						break;
					}
					else{
						// はさむとき

						if(wk_f < prev_frame){// プロジェクションの下の点
							prev_data = wk;
						}
						if(next_data == null && wk_f > prev_frame){
							next_data = wk;
							fVal = wk[1];
						}
					}
				}
				if(!f_exist_key){
					if(prev_data != null && next_data != null){
						//プロジェクション上

						// アニメの種類による特殊処理
						if(wkC.type == 512){// 現在のフレームのキーを取りたいとき
							now_data = prev_data;
							fVal = now_data[1];
						}
						else{// 補完
							now_data = prev_data;
							int prev_next	= (int)(next_data[0] - prev_data[0]);
							float fProj		= (next_data[1] - prev_data[1]) / prev_next;
							float fRel		= (prev_frame - (int)prev_data[0]) * fProj;
							fVal = prev_data[1] + fRel;
						}
					}
					else if(next_data != null && prev_data == null){// 前がなくて許され値を現在値とする

						now_data = next_data;
						fVal = now_data[1];

					}
				}

				if(now_data != null){ // 何かのアニメに反応してるとき

					// 現在のアニメパラメータをセット
					if((wkC.type & 1) != 0)trans_scale_xB = fVal;
					if((wkC.type & 2) != 0)trans_scale_yB = fVal;
					if((wkC.type & 4) != 0)trans_scale_zB = fVal;
					if((wkC.type & 8) != 0)trans_rot_xB = fVal;
					if((wkC.type & 0x10) != 0)trans_rot_yB = fVal;
					if((wkC.type & 0x20) != 0)trans_rot_zB = fVal;
					if((wkC.type & 0x40) != 0)trans_pos_xB = fVal;
					if((wkC.type & 0x80) != 0)trans_pos_yB = fVal;
					if((wkC.type & 0x100) != 0)trans_pos_zB = fVal;

					if((wkC.type & 0x200) != 0){
						if(fVal > 0)m.fVisible = true;
						else m.fVisible = false;
					}

					now_data = null;
				}

			}

			// The current pose has weight (now_frame+1)/MERGE_FRAME. With previous scale 1,
			// current 2 and now_frame 1: (1*3 + 2*2)/5 = 1.4; at now_frame 4 the current pose is
			// used in full.
			trans_scale_x	= (trans_scale_xB * (MERGE_FRAME - now_frame - 1)	+ trans_scale_x * (now_frame + 1))	/ MERGE_FRAME;
			trans_scale_y	= (trans_scale_yB * (MERGE_FRAME - now_frame - 1)	+ trans_scale_y * (now_frame + 1))	/ MERGE_FRAME;
			trans_scale_z	= (trans_scale_zB * (MERGE_FRAME - now_frame - 1)	+ trans_scale_z * (now_frame + 1))	/ MERGE_FRAME;
			trans_rot_x		= (trans_rot_xB * (MERGE_FRAME - now_frame - 1)	+ trans_rot_x * (now_frame + 1))	/ MERGE_FRAME;
			trans_rot_y		= (trans_rot_yB * (MERGE_FRAME - now_frame - 1)	+ trans_rot_y * (now_frame + 1))	/ MERGE_FRAME;
			trans_rot_z		= (trans_rot_zB * (MERGE_FRAME - now_frame - 1)	+ trans_rot_z * (now_frame + 1))	/ MERGE_FRAME;
			trans_pos_x		= (trans_pos_xB * (MERGE_FRAME - now_frame - 1)	+ trans_pos_x * (now_frame + 1))	/ MERGE_FRAME;
			trans_pos_y		= (trans_pos_yB * (MERGE_FRAME - now_frame - 1)	+ trans_pos_y * (now_frame + 1))	/ MERGE_FRAME;
			trans_pos_z		= (trans_pos_zB * (MERGE_FRAME - now_frame - 1)	+ trans_pos_z * (now_frame + 1))	/ MERGE_FRAME;

		}

		// The local matrix is built as scale, then X, Z and Y rotation, then translation,
		// multiplied in that order.
		Utility.getScaleMatrix(trans_scale_x, trans_scale_y, trans_scale_z, ma);
		Utility.getRotMatrixX(trans_rot_x, ma_rot);
		Utility.mulMatrix(ma, ma_rot, ma_rot_wk);
		Utility.getRotMatrixZ(trans_rot_z, ma_rot);
		Utility.mulMatrix(ma_rot_wk, ma_rot, ma);
		Utility.getRotMatrixY(trans_rot_y, ma_rot);
		Utility.mulMatrix(ma, ma_rot, ma_rot_wk);
		Utility.getTransMatrix(trans_pos_x, trans_pos_y, trans_pos_z, ma_rot);
		Utility.mulMatrix(ma_rot_wk, ma_rot, m_m.mat);

		// mat_all is this node's local matrix times p_m.mat; the root, with no p_m, just copies
		// its local matrix.
		if(p_m != null){
			Utility.mulMatrix(m_m.mat, p_m.mat, m_m.mat_all);
		}
		else{
			System.arraycopy(m_m.mat, 0, m_m.mat_all, 0, 16);
		}

		if(m.linkChara != null && linkC != null){
			float m_parentMat[] = new float[16];
			Utility.identifyMatrix(m_parentMat);

			System.arraycopy(m_m.mat_all, 0, linkC.parentMat, 0, 16);
		}

		// transform.mat gets mat_all; setSkinMesh reads these matrices, so it must run after
		// setMatrix.
		System.arraycopy(m_m.mat_all, 0, m.transform.mat, 0, 16);

		// Each call with fSet appends m_m to the end of draw_next, so the list grows by one per
		// call; in this class only init empties it.
		if(fSet){
			xsiModelMatrix wkM = m.draw_next;

			if(wkM == null){
				m.draw_next = m_m;
			}
			else{
				while(true){
					if(wkM.next_draw == null)break;
					wkM = wkM.next_draw;
				}
				wkM.next_draw = m_m;
			}
		}

		// 色関係のアニメーションチェック

		for(int i = 0; i < sc.curve_num; i++){
			xsiCurve wkC = sc.curves[i];

			String testName = new String("MDL-" + wkC.obj_name);

			if(m.name.compareTo(testName) == 0){
				// このモデルに適用するアニメを発見
				// 基本的に前フレームは見ない

				float[] prev_data = null;
				float[] next_data = null;
				float[] now_data = null;
				boolean f_exist_key = false;

				for(int j = 0; j < wkC.data_num; j++){
					// データ数分ループ
					float[] wk = wkC.datas[j];

					int wk_f = (int)wk[0];

					if(now_frame == wk_f){
						// はさまないとき

						now_data = wk;
						f_exist_key = true;
						fVal = wk[1];
						break;
					}
					else{
						// はさむとき

						if(wk_f < now_frame){// プロジェクションの下の点
							prev_data = wk;
						}
						if(next_data == null && wk_f > now_frame){
							next_data = wk;
							fVal = wk[1];
						}
					}
				}
				if(!f_exist_key){
					if(prev_data != null && next_data != null){
						//プロジェクション上

						now_data = prev_data;
						int prev_next	= (int)(next_data[0] - prev_data[0]);
						float fProj		= (next_data[1] - prev_data[1]) / prev_next;
						float fRel		= (now_frame - (int)prev_data[0]) * fProj;
						fVal = prev_data[1] + fRel;
					}
					else if(next_data != null && prev_data == null){// 前がなくて許され値を現在値とする

						now_data = next_data;
						fVal = now_data[1];

					}
				}

				if(now_data != null){ // 何かのアニメに反応してるとき

					if((wkC.type & 0x400) != 0)m.color[0] = fVal;
					if((wkC.type & 0x800) != 0)m.color[1] = fVal;
					if((wkC.type & 0x1000) != 0)m.color[2] = fVal;
					if((wkC.type & 0x2000) != 0)m.color[3] = fVal;


					now_data = null;
				}
			}
		}

		// now_anim and prev_anim are walked in step with m, child index for child index.
		for(int i = 0; i < m.child_num; i++){

			xsiModel wkP = null;
			if(now_anim != null)wkP = now_anim.children[i];

			xsiModel wkPrev = null;
			if(prev_anim != null)wkPrev = prev_anim.children[i];

			setMatrix(m_m.children[i], m.children[i], m_m, wkP, now_frame, wkPrev, prev_frame, sc, linkC, fSet);
		}
	}

	/**
	 * Skins the first mesh of each envelope's base model. It zeroes the deformed arrays, adds each
	 * envelope's transformed position and normal scaled by its weight, normalizes the normals, and
	 * copies the results into each polygon's s_pos/s_normal. A vertex with weights 0.7 and 0.3
	 * ends up as 0.7*A + 0.3*B.
	 */
	public void setSkinMesh(){
		Vector3D v3 = new Vector3D();
		Vector3D wk_v3 = new Vector3D();

		if(scene.env_num == 0)return;

		for(int a = 0; a < scene.env_num; a++){
			xsiEnvelope wkE = scene.envelopes[a];

			// Envelopes add into these arrays, so they are zeroed before any envelope adds to
			// them, including when envelopes share a base model.
			Arrays.fill(wkE.base_model.meshs[0].s_pos, 0);
			Arrays.fill(wkE.base_model.meshs[0].s_normal, 0);

			if(wkE.base_model.fCalcInverse){
				wkE.base_model.fCalcInverse = false;
			}
		}

		for(int a = 0; a < scene.env_num; a++){
			xsiEnvelope wkE = scene.envelopes[a];
			xsiMesh mesh = wkE.base_model.meshs[0];

			float m_final[] = new float[16];
			float m_exec[] = new float[16];
			float m_base_inverse[] = new float[16];

			// m_exec is offsetMat times the exec model's current matrix, which setMatrix put in
			// transform.mat.
			Utility.mulMatrix(wkE.offsetMat, wkE.exec_model.transform.mat, m_exec);
			wkE.base_model.transform_b.getMatrix(m_final);

			// m_base_inverse is new for each envelope, so it is filled for each one, also when
			// envelopes share a base model.
			Utility.inverseMatrix(wkE.base_model.transform.mat, m_base_inverse);
			if(! wkE.base_model.fCalcInverse){
				wkE.base_model.fCalcInverse = true;
			}

			// The final matrix is m_exec times the inverse of the base model's current matrix.
			Utility.mulMatrix(m_exec, m_base_inverse, m_final);

			for(int b = 0; b < wkE.ver_num; b++){
				int i = wkE.verIndex[b];

				v3.set(mesh.pos[i * 3 + 0], mesh.pos[i * 3 + 1], mesh.pos[i * 3 + 2]);

				Utility.mulMatrixV(v3, wkE.offsetMat, wk_v3);
				Utility.mulMatrixV(v3, m_final, wk_v3);

				// Only vertices listed in the envelope get a contribution; others keep the zero
				// written above.
				wk_v3.x *= wkE.rate[b];
				wk_v3.y *= wkE.rate[b];
				wk_v3.z *= wkE.rate[b];

				mesh.s_pos[i * 3 + 0] += wk_v3.x;
				mesh.s_pos[i * 3 + 1] += wk_v3.y;
				mesh.s_pos[i * 3 + 2] += wk_v3.z;


				//法線のケア
				v3.set(mesh.normal[i * 3 + 0], mesh.normal[i * 3 + 1], mesh.normal[i * 3 + 2]);
				Utility.mulMatrixV(v3, m_final, wk_v3);

				wk_v3.x *= wkE.rate[b];
				wk_v3.y *= wkE.rate[b];
				wk_v3.z *= wkE.rate[b];

				mesh.s_normal[i * 3 + 0] += wk_v3.x;
				mesh.s_normal[i * 3 + 1] += wk_v3.y;
				mesh.s_normal[i * 3 + 2] += wk_v3.z;
			}
		}


		// Normals are normalized only in the first envelope's base mesh, which covers every vertex
		// when all envelopes share one base model.
		xsiMesh mesh = scene.envelopes[0].base_model.meshs[0];
		for(int a = 0; a < mesh.normal_num; a++){
			Vector3D wkV = new Vector3D();
			wkV.set(mesh.s_normal[a * 3 + 0], mesh.s_normal[a * 3 + 1], mesh.s_normal[a * 3 + 2]);

			Utility.normalVector(wkV);

			mesh.s_normal[a * 3 + 0] = wkV.x;
			mesh.s_normal[a * 3 + 1] = wkV.y;
			mesh.s_normal[a * 3 + 2] = wkV.z;
		}


		// The per-vertex results are copied into each polygon through its point indices, so
		// drawing sees the skinned shape.
		for(int a = 0; a < scene.env_num; a++){
			xsiMesh wkM = scene.envelopes[a].base_model.meshs[0];
			for(int b = 0; b < wkM.triangle_num; b++){
				xsiPoly wkP = wkM.triangles[b];

				for(int c = 0; c < wkP.ver_num; c++){
					int index = wkP.pointIndex[c];
					wkP.s_pos[c * 3 + 0] = wkM.s_pos[index * 3 + 0];
					wkP.s_pos[c * 3 + 1] = wkM.s_pos[index * 3 + 1];
					wkP.s_pos[c * 3 + 2] = wkM.s_pos[index * 3 + 2];

					wkP.s_normal[c * 3 + 0] = wkM.s_normal[index * 3 + 0];
					wkP.s_normal[c * 3 + 1] = wkM.s_normal[index * 3 + 1];
					wkP.s_normal[c * 3 + 2] = wkM.s_normal[index * 3 + 2];
				}
			}
			for(int b = 0; b < wkM.triStrip_num; b++){
				xsiPoly wkP = wkM.triStrips[b];

				for(int c = 0; c < wkP.ver_num; c++){
					int index = wkP.pointIndex[c];
					wkP.s_pos[c * 3 + 0] = wkM.s_pos[index * 3 + 0];
					wkP.s_pos[c * 3 + 1] = wkM.s_pos[index * 3 + 1];
					wkP.s_pos[c * 3 + 2] = wkM.s_pos[index * 3 + 2];

					wkP.s_normal[c * 3 + 0] = wkM.s_normal[index * 3 + 0];
					wkP.s_normal[c * 3 + 1] = wkM.s_normal[index * 3 + 1];
					wkP.s_normal[c * 3 + 2] = wkM.s_normal[index * 3 + 2];
				}
			}
		}
	}

	/**
	 * Depth-first search from me, returning the first node whose name equals n, or null if none
	 * does; every node name must be non-null.
	 */
	public xsiModel seekChild(String n, xsiModel me){
		if(me.name.compareTo(n) == 0){
			return me;
		}

		xsiModel wkM = null;
		for(int a = 0; a < me.child_num; a++){
			wkM = seekChild(n, me.children[a]);
			if(wkM != null)break;
		}

		return wkM;
	}

	/**
	 * Builds a matrix-record tree with the same shape as m's subtree, each record pointing at the
	 * same parent character, so setMatrix and modelDraw can index its children in step with the
	 * models.
	 */
	public xsiModelMatrix createModelMatrix(xsiModel m, xsiCharacter parent){
		xsiModelMatrix ret = new xsiModelMatrix(m.child_num);
		ret.parent = parent;

		for(int a = 0; a < m.child_num; a++){
			ret.children[a] = createModelMatrix(m.children[a], parent);
		}

		return ret;
	}
}
