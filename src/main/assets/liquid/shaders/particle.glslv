attribute vec2 aPosition;
attribute vec4 aColor;
uniform vec2 uWorldSize;
uniform float uPointSize;
varying vec4 vColor;

void main() {
    // World units (origin bottom left) to device coordinates.
    vec2 ndc = aPosition / uWorldSize * 2.0 - 1.0;
    gl_Position = vec4(ndc, 0.0, 1.0);
    gl_PointSize = uPointSize;
    vColor = aColor;
}
