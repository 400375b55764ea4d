package net.galbetro.mylib;

// Material of a loadFigure mesh
public class Material {
	public int texID = -1;		// index into Model3D.tex[], -1 = no texture
	public int colorID = -1;	// index into CFigure.colors

	public Material() {
	}

	public void end()
	{
	}
}
