void main() {
  vec2 g = uv * res / 16., f = fract(g);
  vec3 c = texture2D(tex, (floor(g) + .5) * 16. / res).rgb;
  gl_FragColor = vec4(c * (.15 + .85 * step(.1, min(f.x, f.y))), 1.);
}
