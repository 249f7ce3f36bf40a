// engraving lines
void main() {
  vec2 p = uv * res;
  float l = luma(texture2D(tex, uv).rgb);
  float w = .5 + .5 * sin(p.x * .5 + p.y * .3 + 4. * sin(p.y * .04));
  gl_FragColor = vec4(mix(vec3(.85, .95, .8), vec3(.1, .35, .2), step(l, w)), 1.);
}
