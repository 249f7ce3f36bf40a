vec2 n(vec2 p) {
  vec2 i = floor(p), f = fract(p);
  f *= f * (3. - 2. * f);
  return mix(mix(hash2(i), hash2(i + vec2(1, 0)), f.x), mix(hash2(i + vec2(0, 1)), hash2(i + 1.), f.x), f.y);
}
void main() {
  gl_FragColor = texture2D(tex, uv + (n(uv * 5. + time * .4) - .5) * .08);
}
