void main() {
  vec2 h = hash2(vec2(floor(uv.y * 40. + time * 9.), floor(time * 15.)));
  vec2 p = uv + vec2(step(.8, h.x) * (h.y - .5) * .1, 0.), o = vec2(.01 * h.y, 0.);
  float s = .85 + .15 * sin(uv.y * res.y * 2. - time * 40.);
  gl_FragColor = vec4(texture2D(tex, p + o).r, texture2D(tex, p).g, texture2D(tex, p - o).b, 1.) * s;
}
