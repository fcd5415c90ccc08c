precision mediump float;
uniform sampler2D u_texture;
// One step along the pass direction in texture units, and the radius in steps.
uniform vec2 uBlurOffset;
uniform int uBlurRadius;
varying vec2 v_texCoord;

void main() {
    vec4 sum = vec4(0.0);
    float total = 0.0;
    for (int i = -20; i <= 20; i++) {
        if (i < -uBlurRadius || i > uBlurRadius) {
            continue;
        }
        float weight = float(uBlurRadius + 1 - (i < 0 ? -i : i));
        sum += texture2D(u_texture, v_texCoord + uBlurOffset * float(i) * 0.5) * weight;
        total += weight;
    }
    gl_FragColor = sum / total;
}
