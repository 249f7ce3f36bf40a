void main() {
  float l = luma(texture2D(tex, uv).rgb), c = 1.;
  vec2 p = uv * res;
  if (l < .8) c *= step(1.5, mod(p.x + p.y, 10.));
  if (l < .6) c *= step(1.5, mod(p.x - p.y, 10.));
  if (l < .4) c *= step(1.5, mod(p.x, 8.));
  if (l < .2) c *= step(1.5, mod(p.y, 8.));
  gl_FragColor = vec4(vec3(c), 1.);
}
