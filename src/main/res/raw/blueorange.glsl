void main() {
  float l = luma(texture2D(tex, uv).rgb);
  gl_FragColor = vec4(mix(vec3(.05, .2, .6), vec3(1., .6, .15), l), 1.);
}
