void main() {
  vec2 n = res / 12.;
  gl_FragColor = texture2D(tex, (floor(uv * n) + .5) / n);
}
