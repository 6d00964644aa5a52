// Bitmaps are uploaded premultiplied and blending is GL_ONE, GL_ONE_MINUS_SRC_ALPHA, so colour and
// alpha are scaled together. The alpha is clamped: the scroll fade can pass values below 0.
precision mediump float;
uniform sampler2D sTexture;
varying vec2 vTextureCoord;
varying float vAlpha;

void main() {
    gl_FragColor = texture2D(sTexture, vTextureCoord) * clamp(vAlpha, 0.0, 1.0);
}
