void main() {
  gl_FragColor = texture2D(tex, uv);
}
