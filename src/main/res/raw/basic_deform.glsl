void main() {
  gl_FragColor = texture2D(tex, uv + .02 * sin(uv.yx * 15. + time * 2.));
}
