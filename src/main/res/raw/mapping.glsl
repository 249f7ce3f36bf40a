// sphere bulge
void main() {
  vec2 d = (uv * 2. - 1.) * res / min(res.x, res.y);
  float r = dot(d, d), z = sqrt(max(1. - r, 0.));
  vec3 c = texture2D(tex, .5 + (uv - .5) / (1. + z)).rgb;
  gl_FragColor = vec4(c * (.6 + .4 * z) * step(r, 1.), 1.);
}
