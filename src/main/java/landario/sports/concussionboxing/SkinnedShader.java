/*
 * Builds a GLSL program for skinned meshes: one vertex shader blends each vertex by up to four
 * bone matrices, and it is paired with either a point-light fragment shader with optional fog or a
 * normal-mapped directional-light fragment shader. The constructor links the chosen pair, fixes
 * the attribute slots and caches uniform locations in fields inherited from Shader. The three Bind
 * methods then attach textures to units 0, 1 and 2 and point the matching samplers at them.
 * Uniform writes, including the ones in the Bind calls, act on whichever program is current, so
 * this program must be in use when they run.
 */
package landario.sports.concussionboxing;

import android.opengl.GLES20;

class SkinnedShader extends Shader {

    /**
     * GLSL snippet spliced into kFragmentShader after Result and distToEye are declared, because
     * it reads both. fogLerp clamps (distToEye - fogNear)/fogRange to 0..1. For example, with
     * fogNear 10 and fogRange 20, a distance of 20 gives 0.5 and blends the colour half way to
     * opaque black. A distance of 10 or less leaves the colour untouched, and 30 or more turns it
     * fully black.
     */
    private static final String kCoreFog =
            "\t\tfloat fogLerp = max(min( (distToEye - fogNear) / fogRange, 1.0 ), 0.0);\n" +
                    "\t\tResult = Result*(1.0-fogLerp) + vec4(0, 0, 0, 1)*fogLerp ;\n";

    /**
     * Shared vertex stage. Only three weights are supplied; the fourth is 1 minus their sum, so
     * (0.6, 0.2, 0.1) gives 0.1 and (0.5, 0.3, 0.2) gives 0. Indices arrive as floats, are
     * truncated to int and must stay within 0..31 for the 32-entry BoneTransform array. Position
     * is blended with w 1 so bone translation applies, while normal and tangent use w 0 so only
     * rotation and scale apply. posOut leaves as the world position divided by w, which both
     * fragment stages use for light and eye vectors.
     */
    private static final String kVertexShader =
            "precision mediump float;                                   \n" +
                    "uniform mat4 worldViewProjection;                          \n" +
                    "uniform mat4 world;                          \n" +
                    "uniform mat4 BoneTransform[32];                          \n" +
                    "attribute vec3 position;                                   \n" +
                    "attribute vec3 normal;                                     \n" +
                    "attribute vec2 tex;                                     \n" +
                    "attribute vec4 tangent;                                     \n" +
                    "attribute vec3 weights;                                     \n" +
                    "attribute vec4 indices;                                     \n" +
                    "varying vec2 texOut;                                       \n" +
                    "varying vec3 tangentOut;                                       \n" +
                    "varying vec3 normalOut;                                       \n" +
                    "varying vec3 posOut;                                       \n" +
                    "void main() {                                              \n" +
                    "  float w[4];       \n" +
                    "  w[0] = weights.x;       \n" +
                    "  w[1] = weights.y;       \n" +
                    "  w[2] = weights.z;       \n" +
                    "  w[3] = 1.0-w[0]-w[1]-w[2];       \n" +
                    "  texOut = tex;        \n" +
                    "  posOut = vec3(0, 0, 0); \n" +
                    "  normalOut = vec3(0, 0, 0);        \n" +
                    "  tangentOut = vec3(0, 0, 0);        \n" +
                    "  int Index[4]; \n" +
                    "  Index[0] = int(indices.x); \n" +
                    "  Index[1] = int(indices.y); \n" +
                    "  Index[2] = int(indices.z); \n" +
                    "  Index[3] = int(indices.w); \n" +
                    "  vec3 t = tangent.xyz; \n" +
                    "  \t\tposOut += (w[0]*BoneTransform[Index[0]]*vec4(position, 1.0)).xyz;        \n" +
                    "  \t\tnormalOut += (w[0]*BoneTransform[Index[0]]*vec4(normal, 0.0)).xyz;        \n" +
                    "  \t\ttangentOut += (w[0]*BoneTransform[Index[0]]*vec4(t, 0.0)).xyz;        \n" +
                    "  \t\tposOut += (w[1]*BoneTransform[Index[1]]*vec4(position, 1.0)).xyz;        \n" +
                    "  \t\tnormalOut += (w[1]*BoneTransform[Index[1]]*vec4(normal, 0.0)).xyz;        \n" +
                    "  \t\ttangentOut += (w[1]*BoneTransform[Index[1]]*vec4(t, 0.0)).xyz;        \n" +
                    "  \t\tposOut += (w[2]*BoneTransform[Index[2]]*vec4(position, 1.0)).xyz;        \n" +
                    "  \t\tnormalOut += (w[2]*BoneTransform[Index[2]]*vec4(normal, 0.0)).xyz;        \n" +
                    "  \t\ttangentOut += (w[2]*BoneTransform[Index[2]]*vec4(t, 0.0)).xyz;        \n" +
                    "  \t\tposOut += (w[3]*BoneTransform[Index[3]]*vec4(position, 1.0)).xyz;        \n" +
                    "  \t\tnormalOut += (w[3]*BoneTransform[Index[3]]*vec4(normal, 0.0)).xyz;        \n" +
                    "  \t\ttangentOut += (w[3]*BoneTransform[Index[3]]*vec4(t, 0.0)).xyz;        \n" +
                    "  tangentOut = normalize((world * vec4(tangentOut, 0.0)).xyz);        \n" +
                    "  normalOut = normalize((world * vec4(normalOut, 0.0)).xyz);        \n" +
                    "  vec4 p = world * vec4(posOut, 1.0); \n" +
                    "  gl_Position = worldViewProjection * vec4(posOut, 1.0); \n" +
                    "  posOut = p.xyz/p.w; \n" +
                    "}";

    /**
     * Point-light fragment stage. The light vector runs from the surface to lightVector, and
     * diffuse is max(N·L, 0) + 0.2, so it ranges from 0.2 on faces turned away up to 1.2.
     * specular.w is the exponent, and the highlight is added with alpha 0, so alpha comes only
     * from texture times color. When enableLight is not 1, the output is the flat color with no
     * texture or fog.
     */
    private static final String kFragmentShader =
            "precision mediump float;                                   \n" +
                    "uniform vec3 lightVector;                                  \n" +
                    "uniform vec3 EyePos;                                  \n" +
                    "uniform sampler2D textureSampler;                          \n" +
                    "uniform vec4 color;                                        \n" +
                    "uniform vec4 specular;                                        \n" +
                    "uniform int enableLight;                                   \n" +
                    "uniform int enableFog;                                   \n" +
                    "uniform float fogNear;                                   \n" +
                    "uniform float fogRange;                                   \n" +
                    "varying vec2 texOut;                                       \n" +
                    "varying vec3 normalOut;                                       \n" +
                    "varying vec3 posOut;                                       \n" +
                    "void main() {                                              \n" +
                    "  if (1 == enableLight) {                                  \n" +
                    "  \t vec3 l = normalize(lightVector-posOut);        \n" +
                    "  \t float light = max(dot(normalize(normalOut), l), 0.0) + 0.2;        \n" +
                    "\t vec3 toEye = EyePos - posOut; \n" +
                    " \t float distToEye = length(toEye); \n" +
                    " \t toEye = normalize(toEye); \n" +
                    "    vec3 v = reflect(-l, normalize(normalOut)); \n" +
                    "     float s = pow(max(dot(v, toEye), 0.0), specular.w);\n" +
                    "     vec4 Result = vec4(s*specular.xyz, 0)+texture2D(textureSampler, texOut)*vec4(light, light, light, 1)*color;                          \n" +
                    "    if (1==enableFog) { \n" + kCoreFog +
                    "\t }\n" +
                    "\tgl_FragColor = Result; \n" +
                    "  } else {                                                 \n" +
                    "    gl_FragColor = color;                          \n" +
                    "  }                                                        \n" +
                    "}";

    /**
     * Normal-mapped directional fragment stage. Normal texels in 0..1 are remapped to -1..1, so
     * (0.5, 0.5, 1) becomes (0, 0, 1), and the TBN product then returns the interpolated vertex
     * normal unchanged. A second highlight reflects the light mirrored in y with a fixed exponent
     * of 4, is tinted (1.5, 1.5, 1.2) and is masked by the specular texture. Ambient is added to
     * the diffuse factor before multiplying the texel. When enableLight is not 1, the raw diffuse
     * texel is output.
     */
    private static final String kDirectionalShader =
            "precision mediump float;                                   \n" +
                    "uniform mat4 world;                          \n" +
                    "uniform vec3 lightDirection;                                  \n" +
                    "uniform vec3 EyePos;                                  \n" +
                    "uniform sampler2D textureSampler;                          \n" +
                    "uniform sampler2D specularSampler;                          \n" +
                    "uniform sampler2D normalSampler;                          \n" +
                    "uniform vec4 color;                                        \n" +
                    "uniform vec4 specular;                                        \n" +
                    "uniform vec4 ambient;                                        \n" +
                    "uniform int enableLight;                                   \n" +
                    "uniform int enableReflection;                                   \n" +
                    "uniform int enableFog;                                   \n" +
                    "uniform float fogNear;                                   \n" +
                    "uniform float fogRange;                                   \n" +
                    "varying vec2 texOut;                                       \n" +
                    "varying vec3 tangentOut;                                       \n" +
                    "varying vec3 normalOut;                                       \n" +
                    "varying vec3 posOut;                                       \n" +
                    "void main() {                                              \n" +
                    "  if (1 == enableLight) {                                  \n" +
                    "\tvec3 texNormal =texture2D(normalSampler, texOut).xyz; \n" +
                    "\ttexNormal = (texNormal*2.0)-1.0; \n" +
                    "  vec3 n = normalOut;        \n" +
                    "  vec3 t = tangentOut;        \n" +
                    "  mat3 TBN = mat3(t, cross(t, n), n);        \n" +
                    "  n = TBN * texNormal;        \n" +
                    "  vec3 p = posOut; \n" +
                    "  \t vec3 l = -lightDirection;        \n" +
                    "  \t float light = max(dot(normalize(n), l), 0.0) + 0.2;        \n" +
                    "\t vec3 toEye = (EyePos - p); \n" +
                    " \t float distToEye = length(toEye); \n" +
                    " \t toEye = normalize(toEye); \n" +
                    "     vec3 v = reflect(-l, normalize(n)); \n" +
                    "     float s = pow(max(dot(v, toEye), 0.0), specular.w);\n" +
                    "     vec3 BackV = reflect(normalize(vec3(l.x, -l.y, l.z)), normalize(n)); \n" +
                    "     float bs = pow(max(dot(BackV, toEye), 0.0), 4.0);\n" +
                    " \tvec4 texColor =texture2D(textureSampler, texOut); \n" +
                    "\tvec4 texSpecular =texture2D(specularSampler, texOut); \n" +
                    "    vec4 Result = vec4(bs*texSpecular.xyz*vec3(1.5, 1.5, 1.2), 0)+vec4(s*specular.xyz*texSpecular.xyz, 0)+texColor*(vec4(light, light, light, 1)+vec4(ambient.rgb, 0.0))*color;                          \n" +
                    "\tgl_FragColor = Result;\n" +
                    "  } else {                                                 \n" +
                    "    gl_FragColor = texture2D(textureSampler, texOut);            \n" +
                    "  }                                                        \n" +
                    "}";

    /**
     * IsDirectional chooses the fragment stage. True pairs the skinning vertex shader with the
     * normal-mapped directional stage; false pairs it with the point-light stage that has fog.
     */
    SkinnedShader(boolean IsDirectional) {

        if( IsDirectional)
            mProgramId = loadProgram(kVertexShader, kDirectionalShader);
        else
            mProgramId = loadProgram(kVertexShader, kFragmentShader);

        // Attribute bindings take effect only at the next link, so they must come before
        // glLinkProgram below. They pin each vertex input to a slot constant from Shader instead
        // of a slot the driver would choose.
        GLES20.glBindAttribLocation(mProgramId, VERTEX_POS, "position");
        GLES20.glBindAttribLocation(mProgramId, NORMAL_POS, "normal");
        GLES20.glBindAttribLocation(mProgramId, TEX_POS, "tex");
        GLES20.glBindAttribLocation(mProgramId, TANGENT_POS, "tangent");
        GLES20.glBindAttribLocation(mProgramId, WEIGHTS_POS, "weights");
        GLES20.glBindAttribLocation(mProgramId, INDICES_POS, "indices");

        // This relink is what applies the bindings above. Uniform locations are valid only after
        // it, so the lookups below must follow it.
        GLES20.glLinkProgram(mProgramId);

        // Every name is looked up whichever variant was built. A name absent from the chosen
        // program, such as lightVector in the directional one or ambient and the specular and
        // normal samplers in the point-light one, yields -1. GL silently ignores uploads to
        // location -1, so writes through those fields do nothing.
        mWorldLoc = GLES20.glGetUniformLocation(mProgramId, "world");
        mViewProjectionLoc = GLES20.glGetUniformLocation(mProgramId, "worldViewProjection");
        mLightVectorLoc = GLES20.glGetUniformLocation(mProgramId, "lightVector");
        mLightDirectionLoc = GLES20.glGetUniformLocation(mProgramId, "lightDirection");
        mColorLoc = GLES20.glGetUniformLocation(mProgramId, "color");
        mSpecularLoc = GLES20.glGetUniformLocation(mProgramId, "specular");
        mAmbientLoc = GLES20.glGetUniformLocation(mProgramId, "ambient");
        mEnableLightLoc = GLES20.glGetUniformLocation(mProgramId, "enableLight");
        // Location of the first BoneTransform element. An upload of n matrices here fills indices
        // 0..n-1 of the 32-entry array.
        mTransformLoc = GLES20.glGetUniformLocation(mProgramId, "BoneTransform");
        mSamplerLoc = GLES20.glGetUniformLocation(mProgramId, "textureSampler");
        mSamplerSpecularLoc = GLES20.glGetUniformLocation(mProgramId, "specularSampler");
        mSamplerNormalLoc = GLES20.glGetUniformLocation(mProgramId, "normalSampler");
        mEyePosLoc = GLES20.glGetUniformLocation(mProgramId, "EyePos");
        mEnableFogLoc = GLES20.glGetUniformLocation(mProgramId, "enableFog");
        mFogNearLoc = GLES20.glGetUniformLocation(mProgramId, "fogNear");
        mFogRangeLoc = GLES20.glGetUniformLocation(mProgramId, "fogRange");
        // Clear colour, face culling and the depth test are context-wide state rather than
        // per-program state. Constructing either variant therefore resets them for all drawing in
        // the current GL context.
        GLES20.glClearColor(0.7f, 0.7f, 0.7f, 1.0f);
        GLES20.glEnable(GLES20.GL_CULL_FACE);
        GLES20.glEnable(GLES20.GL_DEPTH_TEST);
        GLES20.glEnable(GLES20.GL_TEXTURE_2D);
    }

    /**
     * The diffuse texture goes on unit 0 and textureSampler is set to 0. glActiveTexture must come
     * first, because glBindTexture binds to whichever unit is active.
     */
    public void BindTexture(int textureId) {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glUniform1i(mSamplerLoc, 0);
    }
    /**
     * The specular map goes on unit 1. Only the directional program reads specularSampler, so in
     * the point-light program the sampler write is ignored while the texture stays bound to unit
     * 1.
     */
    public void BindTextureSpecular(int textureId) {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glUniform1i(mSamplerSpecularLoc, 1);
    }
    /**
     * The normal map goes on unit 2 and is sampled only by the directional program. Unit 2 is left
     * active afterwards, so any later glBindTexture call that skips glActiveTexture lands on unit
     * 2.
     */
    public void BindTextureNormal(int textureId) {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glUniform1i(mSamplerNormalLoc, 2);
    }
}
