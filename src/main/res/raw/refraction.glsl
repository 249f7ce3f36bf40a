void main() {
  vec2 d = (uv - .5) * res / res.y;
  float r = length(d), w = sin(r * 50. - time * 5.);
  gl_FragColor = texture2D(tex, uv + d / (r + .01) * w * .008) * (1. + .1 * w);
}
