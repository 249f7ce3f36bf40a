void main() {
  vec3 c = texture2D(tex, uv).rgb;
  gl_FragColor = vec4(clamp((c - .5) * 2.2 + .5, 0., 1.), 1.);
}
