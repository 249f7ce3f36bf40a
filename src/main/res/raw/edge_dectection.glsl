// Sobel on luma
float l(float x, float y) {
  return luma(texture2D(tex, uv + vec2(x, y) / res).rgb);
}
void main() {
  float a = l(-1., 1.), b = l(1., 1.), c = l(-1., -1.), d = l(1., -1.);
  float gx = b + d - a - c + 2. * (l(1., 0.) - l(-1., 0.));
  float gy = a + b - c - d + 2. * (l(0., 1.) - l(0., -1.));
  gl_FragColor = vec4(vec3(length(vec2(gx, gy))), 1.);
}
