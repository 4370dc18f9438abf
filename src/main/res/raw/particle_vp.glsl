// Particles fly out along their own direction as uAnimTime (seconds) grows.
uniform mat4 modelViewProjectionMatrix;
uniform float uAnimTime;

attribute vec4 position;
attribute vec2 texture0;
attribute vec3 direction;

varying vec2 vTexCoord;
varying float vFade;

void main() {
	vTexCoord = texture0;
	vFade = clamp(1.0 - uAnimTime / 3.0, 0.0, 1.0);
	gl_Position = modelViewProjectionMatrix * vec4(position.xyz + direction * uAnimTime, 1.0);
}
