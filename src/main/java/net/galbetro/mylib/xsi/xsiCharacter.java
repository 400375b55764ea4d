/*
 * Places one instance of a loaded model in the scene and plays its animations. exec builds drawMat
 * from scale, rotations and position, multiplied by the parent's matrices when a parent is given.
 * It then updates shape animation, node matrices (only when fCalcMatrix is set), the skin mesh and
 * any linked character, and advances the frame counters while playback is on. draw issues the GL
 * calls, using drawMat when fCalcMatrix is set and pos/rot/scale otherwise. loadAnim fills fixed
 * slots before startAnim picks one, optionally keeping the old one as a blend source.
 */
package net.galbetro.mylib.xsi;

import android.content.Context;

import net.galbetro.mylib.G3D;
import net.galbetro.mylib.Utility;

public class xsiCharacter {
	// トランスフォーム
	public float[] pos = new float[3];	// 位置
	public float[] rot = new float[3];	// 回転
	public float[] scale = new float[3];	// 拡大縮小
	public float[] drawMat = new float[16];	// 最終計算された行列
	public float[] parentMat = new float[16];	// 親の行列を計算した時の行列
	// キャラクター
	public xsiModel model;			// モデル
	public xsiModelMatrix model_mat;	// モデルに対応した行列
	public xsiCharacter linkChara;		// リンクされたキャラクター
	// アニメーション
	public int anim_num;			// アニメーションの数
	public xsiModel[] anims;		// アニメーション
	public int frame;			// 現在のアニメーションのフレームカウンタ(時間)
	public int prev_frame;			// 補間元アニメーションのフレームカウンタ
	public boolean fStart;			// アニメーションを実行するかどうかのフラグ
	public xsiModel now_anim;		// 実行されているアニメーション(ただanimsと同じ)
	public xsiModel prev_anim;		// 補間元のアニメーション
	// 
	public boolean fCalcMatrix;		// 行列を計算するかどうか


	// コンストラクタ(モデルデータ, アニメーションの数, リンクするキャラクター, リンク先の名前)
	public xsiCharacter (xsiModel m, int anim, xsiCharacter link, String link_name) {
		model = m;
		// The matrix tree is built from the model and receives this character, so its nodes can
		// refer back to it.
		model_mat = m.createModelMatrix(m, this);

		if (link != null) {
			linkChara = link;
			// The link is stored both on this character and on the model node found by link_name.
			model.seekChild(link_name, model).linkChara = link;
		} else
			linkChara = null;

		// トランスフォーム
		for (int i = 0; i < 3; i++) {
			pos[i] = 0.0f;
			rot[i] = 0.0f;
			scale[i] = 1.0f;
		}

		// アニメーション
		if ((anim_num = anim) > 0) {
			anims = new xsiModel[anim_num];
			for (int i = 0; i < anim_num; i++)
				anims[i] = null;
		}
		frame = 0;
		prev_frame = 0;
		fStart = false;
		now_anim = null; 
		prev_anim = null;

		model.setMatrix(model_mat, model, null, null, 0, null, 0, model.scene, linkChara, true);

		//
		fCalcMatrix = false;
	}

	// キャラクター描画関数
	public void draw(G3D g3d) {
		g3d.gl.glPushMatrix();
		// Without fCalcMatrix the GL order is translate, rotate Y, rotate X, scale; rot[2] is not
		// applied on this path.
		if (fCalcMatrix)
			g3d.gl.glMultMatrixf(drawMat, 0);
		else {
			g3d.gl.glTranslatef(pos[0], pos[1], pos[2]);
			g3d.gl.glRotatef(rot[1], 0.0f, 1.0f, 0.0f);
			g3d.gl.glRotatef(rot[0], 1.0f, 0.0f, 0.0f);
			g3d.gl.glScalef(scale[0], scale[1], scale[2]);
		}
		model.draw(g3d, model_mat, false, fCalcMatrix);
		g3d.gl.glPopMatrix();
	}

	public void drawLinkChara (G3D g3d) {
		if (linkChara != null) {
			// exec already placed the linked character: its drawMat holds its parentMat and this
			// character's drawMat.
			g3d.gl.glPushMatrix();
			g3d.gl.glMultMatrixf(linkChara.drawMat, 0);
			linkChara.model.draw(g3d, linkChara.model_mat, false, fCalcMatrix);
			g3d.gl.glPopMatrix();
		}
	}

	// アニメーションロード関数(あらかじめanimsにはアニメーションの数を確保しておくこと)
	public void loadAnim (Context con, G3D g3d, int resource, int num) {
		// num must lie in 0..anim_num-1; loading into a used slot replaces that animation.
		anims[num] = new xsiModel(con, g3d, resource, "axsi", null, 0);
	}

	// アニメーション開始関数(rはアニメーションナンバー, fBlendは補間をするかどうか)
	public void startAnim (int r, boolean fBlend) {
		if (fBlend) {
			prev_anim = now_anim;
			prev_frame = frame;
		} else
			prev_anim = null;
		now_anim = anims[r];
		// Playback restarts at frame 0, not at the animation's start frame.
		frame = 0;
		fStart = true;
	}

	// アニメーション停止関数
	public void stopAnim () {
		fStart = false;
	}

	// キャラクター実行(parentがnullでなければMatrixはparentに適用される)
	public void exec (xsiCharacter parent) {
		float [] mats = new float[16];
		float [] matr = new float[16];
		float [] matt = new float[16];

		// 行列を計算する
		Utility.getScaleMatrix(scale[0], scale[1], scale[2], mats);
		Utility.getRotMatrixX(rot[0], matr);
		Utility.mulMatrix(mats, matr, matt);
		Utility.getRotMatrixZ(rot[2], matr);
		Utility.mulMatrix(matt, matr, mats);
		Utility.getRotMatrixY(rot[1], matr);
		Utility.mulMatrix(mats, matr, matt);
		Utility.getTransMatrix(pos[0], pos[1], pos[2], matr);
		Utility.mulMatrix(matt, matr, drawMat);
		if (parent != null) {
			// The result is drawMat × (parentMat × parent.drawMat); mats is scratch, so it is
			// copied back into drawMat.
			Utility.mulMatrix(parentMat, parent.drawMat, matr);
			Utility.mulMatrix(drawMat, matr, mats);
			System.arraycopy(mats, 0, drawMat, 0, 16);
		}

		// シェイプアニメーションを設定する
		model.setShapeAnim(model, frame);
		// 行列にアニメーションを適用する
		if (fCalcMatrix)
			model.setMatrix(model_mat, model, null, now_anim, frame, 
					prev_anim, prev_frame, model.scene, linkChara, false);

		// スキンメッシュをセットする
		model.setSkinMesh();

		// リンクされたキャラのアニメーションを行う
		if (linkChara != null)
			linkChara.exec(this);

		// 再生を行う
		if (fStart == false)
			return;

		// 進める前のフレームが最終フレームに達していたら先頭に戻す
		if (now_anim != null && frame++ >= now_anim.scene.eFrame)
			frame = now_anim.scene.sFrame;
		// The old counter value is compared: with eFrame 30, frame 29 becomes 30 and is played,
		// and the next call sees 30 >= 30 and resets to sFrame. The blend source wraps the same
		// way on its own counter.
		if (prev_anim != null && prev_frame++ >= prev_anim.scene.eFrame)
			prev_frame = prev_anim.scene.sFrame;
	}

};
