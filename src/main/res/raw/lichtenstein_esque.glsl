// posterise + Ben-Day dots
void main() {
  vec3 c = texture2D(tex, uv).rgb;
  vec2 p = uv * res / 8., f = fract(p + vec2(0., .5 * mod(floor(p.x), 2.))) - .5;
  float d = step(length(f), .7 * (1. - luma(c)));
  gl_FragColor = vec4(floor(c * 3. + .5) / 3. * (1. - .5 * d), 1.);
}
