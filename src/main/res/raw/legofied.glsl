void main() {
  vec2 g = uv * res / 24., f = fract(g) - .5;
  vec3 c = texture2D(tex, (floor(g) + .5) * 24. / res).rgb;
  float d = length(f);
  c *= d < .3 ? 1. + f.y - f.x : 1. - .4 * smoothstep(.4, .3, d) * step(f.y, f.x);
  gl_FragColor = vec4(c * (1. - .3 * step(.45, max(abs(f.x), abs(f.y)))), 1.);
}
