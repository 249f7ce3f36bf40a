void main() {
  vec2 d = (uv - .5) * length(uv - .5) * .08;
  gl_FragColor = vec4(texture2D(tex, uv + d).r, texture2D(tex, uv).g, texture2D(tex, uv - d).b, 1.);
}
