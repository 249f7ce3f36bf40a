void main() {
  vec2 g = uv * res / 24., f = fract(g);
  vec2 c = f.x > f.y ? vec2(.67, .33) : vec2(.33, .67);
  gl_FragColor = texture2D(tex, (floor(g) + c) * 24. / res);
}
