void main() {
  vec2 g = uv * res / 90., i = floor(g), s;
  float a = 9., b = 9.;
  for (int y = -1; y < 2; y++)
    for (int x = -1; x < 2; x++) {
      vec2 o = vec2(x, y), h = hash2(i + o);
      float d = length(o + h + i - g);
      if (d < a) { b = a; a = d; s = h; } else if (d < b) b = d;
    }
  vec3 c = texture2D(tex, uv + (s - .5) * .03).rgb;
  gl_FragColor = vec4(c * step(.03, b - a), 1.);
}
