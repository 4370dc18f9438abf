// Flat textured blocks: position and first texture coordinate.
uniform mat4 modelViewProjectionMatrix;

attribute vec4 position;
attribute vec2 texture0;

varying vec2 vTexCoord;

void main() {
	vTexCoord = texture0;
	gl_Position = modelViewProjectionMatrix * position;
}
