void main() {
  vec2 g = uv * res / 40., i = floor(g), s;
  float a = 9., b = 9.;
  for (int y = -1; y < 2; y++)
    for (int x = -1; x < 2; x++) {
      vec2 p = i + vec2(x, y) + hash2(i + vec2(x, y));
      float d = length(p - g);
      if (d < a) { b = a; a = d; s = p; } else if (d < b) b = d;
    }
  vec3 c = texture2D(tex, s * 40. / res).rgb;
  gl_FragColor = vec4(c * (.4 + .6 * step(.04, b - a)), 1.);
}
