/*
 * A plain record of three public fields, filled by the constructor in parameter order.
 */
package com.game.minecraft.path;

/**
 * fileName is the image under assets/textures, name the texture's name, id the block or tool id.
 */
public class TextureInfo {
	public String fileName;
	public String name;
	public int id;

	public TextureInfo(String fileName, String name, int id) {
		this.fileName = fileName;
		this.name = name;
		this.id = id;
	}
}
