precision mediump float;
uniform sampler2D uDiffuseTexture;
uniform float uAlphaScale;
varying vec2 vTexCoord;

void main() {
    vec4 color = texture2D(uDiffuseTexture, vTexCoord);
    gl_FragColor = color * uAlphaScale;
}
