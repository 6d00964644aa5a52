// Base shader of the weather engine (BaseShaderImpl): one textured quad per module, positions in
// the 1080x1920 design space, one alpha per vertex.
uniform mat4 uMVPMatrix;
attribute vec3 aPosition;
attribute vec2 aTexCoor;
attribute float aAlpha;
varying vec2 vTextureCoord;
varying float vAlpha;

void main() {
    gl_Position = uMVPMatrix * vec4(aPosition, 1.0);
    vTextureCoord = aTexCoor;
    vAlpha = aAlpha;
}
