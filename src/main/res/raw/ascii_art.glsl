// 5x5 glyphs, bit x+5y
void main() {
  vec2 g = uv * res / 12., q = floor(fract(g) * 6.);
  vec3 c = texture2D(tex, (floor(g) + .5) * 12. / res).rgb;
  float l = luma(c), n = 0.;
  if (l > .15) n = 4.;
  if (l > .3) n = 131200.;
  if (l > .45) n = 145536.;
  if (l > .6) n = 703136.;
  if (l > .75) n = 11512810.;
  if (l > .88) n = 15652782.;
  n = mod(floor(n / exp2(q.x + q.y * 5.)), 2.) * step(max(q.x, q.y), 4.);
  gl_FragColor = vec4(c * n, 1.);
}
