precision mediump float;

uniform sampler2D textureUnit0;

varying vec2 vTexCoord;
varying float vFade;

void main() {
	vec4 color = texture2D(textureUnit0, vTexCoord);
	gl_FragColor = vec4(color.rgb, color.a * vFade);
}
