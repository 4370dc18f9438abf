// Stand-in for the jPCT-AE engine class com.threed.jpct.TextureManager (it draws nothing).
package com.threed.jpct;

import java.util.ArrayList;
import java.util.HashMap;

public class TextureManager {
	private static final TextureManager instance = new TextureManager();

	// A texture's id is its index here; id 0 is the engine's dummy texture.
	private final ArrayList<String> names = new ArrayList<>();
	private final HashMap<String, Texture> textures = new HashMap<>();

	private TextureManager() {
		names.add("--dummy--");
	}

	public static TextureManager getInstance() {
		return instance;
	}

	// A name already in use keeps its texture.
	public synchronized void addTexture(String name, Texture texture) {
		if (textures.containsKey(name)) {
			return;
		}
		textures.put(name, texture);
		names.add(name);
	}

	public synchronized boolean containsTexture(String name) {
		return textures.containsKey(name);
	}

	public synchronized void replaceTexture(String name, Texture texture) {
		if (textures.containsKey(name)) {
			textures.put(name, texture);
		}
	}

	public synchronized void removeTexture(String name) {
		if (textures.remove(name) != null) {
			names.set(names.indexOf(name), null);
		}
	}

	public synchronized Texture getTexture(String name) {
		return textures.get(name);
	}

	// -1 when no texture has that name.
	public synchronized int getTextureID(String name) {
		return textures.containsKey(name) ? names.indexOf(name) : -1;
	}

	public synchronized void flush() {
		textures.clear();
		names.subList(1, names.size()).clear();
	}
}
