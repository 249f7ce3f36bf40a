// nearest moving seed
void main() {
  vec2 g = uv * res / 40., i = floor(g), s;
  float a = 9.;
  for (int y = -1; y < 2; y++)
    for (int x = -1; x < 2; x++) {
      vec2 c = i + vec2(x, y), p = c + .5 + .4 * sin(time + 6.3 * hash2(c));
      float d = length(p - g);
      if (d < a) { a = d; s = p; }
    }
  gl_FragColor = texture2D(tex, s * 40. / res);
}
