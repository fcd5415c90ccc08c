precision mediump float;
uniform float uAlpha;
uniform float uAlphaThreshold;
uniform vec3 uWeight; // scale, range shift, cutoff
varying vec4 vColor;

void main() {
    // Round points whose edge fades; the weight shapes the fade and the threshold cuts it.
    float d = length(gl_PointCoord - vec2(0.5)) * 2.0;
    float weight = clamp((1.0 - d) * (1.0 + uWeight.x) + uWeight.y - 1.0, 0.0, 1.0);
    if (d > 1.0 || weight < uWeight.z * uAlphaThreshold) {
        discard;
    }
    gl_FragColor = vec4(vColor.rgb, vColor.a * uAlpha * weight);
}
