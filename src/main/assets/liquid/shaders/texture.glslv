attribute vec2 aPosition;
attribute vec2 aTexCoord;
uniform mat4 uMvpTransform;
uniform mat4 uUvTransform;
varying vec2 vTexCoord;

void main() {
    gl_Position = uMvpTransform * vec4(aPosition, 0.0, 1.0);
    vTexCoord = (uUvTransform * vec4(aTexCoord, 0.0, 1.0)).xy;
}
