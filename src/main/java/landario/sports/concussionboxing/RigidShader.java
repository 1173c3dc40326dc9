/*
 * RigidShader compiles and links one of four GLSL ES program pairs, picked by its constructor
 * flags: animated water, baked texture only, or lit meshes (a normal-mapped directional light, or
 * a point light with optional reflection tint and fog). The constructor builds the program through
 * the inherited loadProgram. It then fixes the four vertex attribute slots, links, and caches
 * every uniform location into inherited fields. Once the program is in use, callers set those
 * uniforms and call the Bind methods to attach textures to units 0 to 2. Several fragment sources
 * are assembled by string concatenation, so the pieces only compile in the combinations built
 * here.
 */
package landario.sports.concussionboxing;

import android.opengl.GLES20;

class RigidShader extends Shader {
	/**
	 * Unfinished fragment shader: it opens main() and the enableLight block but never closes them,
	 * so kFragmentShader must append the tail. Normal and position are moved to world space per
	 * fragment. Diffuse is max(n·l,0)+0.2, so it ranges from 0.2 to 1.2; for example n·l=0.5 gives
	 * 0.7. The Phong specular uses specular.w as the exponent and has alpha 0, so it brightens the
	 * colour without changing alpha.
	 */
	private static final String kCoreFragmentShader = 
			"precision mediump float;                                   \n"
			+ "uniform mat4 world;                          \n"
			+ "uniform vec3 lightVector;                                  \n"
			+ "uniform vec3 EyePos;                                  \n"
			+ "uniform sampler2D textureSampler;                          \n"
			+ "uniform vec4 color;                                        \n"
			+ "uniform vec4 specular;                                        \n"
			+ "uniform int enableLight;                                   \n"
			+ "uniform int enableReflection;                                   \n"
			+ "uniform int enableFog;                                   \n"
			+ "uniform float fogNear;                                   \n"
			+ "uniform float fogRange;                                   \n"
			+ "varying vec2 texOut;                                       \n"
			+ "varying vec3 normalOut;                                       \n"
			+ "varying vec3 posOut;                                       \n"
			+ "void main() {                                              \n"
			+ "  if (1 == enableLight) {                                  \n"
			+ "  vec3 n = (world * vec4(normalOut, 0.0)).xyz;        \n"
			+ "  vec3 p = (world * vec4(posOut, 1.0)).xyz; \n"
			+ "  \t vec3 l = normalize(lightVector-p);        \n"
			+ "  \t float light = max(dot(normalize(n), l), 0.0) + 0.2;        \n"
			+"\t vec3 toEye = (EyePos - p); \n "
			+"\t float distToEye = length(toEye); \n "
			+"\t toEye = normalize(toEye); \n"
			+"     vec3 v = reflect(-l, normalize(n)); \n"
			+"     float s = pow(max(dot(v, toEye), 0.0), specular.w);\n"
			+ "     vec4 Result = vec4(s*specular.xyz, 0)+texture2D(textureSampler, texOut)*vec4(light, light, light, 1)*color;                          \n";
	/**
	 * Fog snippet that reads distToEye and Result, so it can only be spliced in after both are
	 * declared. fogLerp is (dist−fogNear)/fogRange clamped to [0,1]; with fogNear 100, fogRange 50
	 * and dist 125 it is 0.5, halving rgb. It fades toward black and leaves alpha alone.
	 */
	private static final String kCoreFog =
			"\t\tfloat fogLerp = max(min( (distToEye - fogNear) / fogRange, 1.0 ), 0.0);\n"
			+"\t\tResult.xyz = Result.xyz*(1.0-fogLerp) ;\n";
	/**
	 * Passes normal, tangent and position through in object space, because the lit fragment
	 * shaders apply the world matrix themselves; only gl_Position is projected here.
	 */
	private static final String kVertexShader = 
			"precision mediump float;                                   \n"
			+ "uniform mat4 worldViewProjection;                          \n"
			+ "attribute vec3 position;                                   \n"
			+ "attribute vec3 normal;                                     \n"
			+ "attribute vec2 tex;                                     \n"
			+ "attribute vec3 tangent;                                     \n"
			+ "varying vec2 texOut;                                       \n"
			+ "varying vec3 normalOut;                                       \n"
			+ "varying vec3 tangentOut;                                       \n"
			+ "varying vec3 posOut;                                       \n"
			+ "void main() {                                              \n"
			+ "  texOut = tex;        \n"
			+ " normalOut = normal; \n"
			+ " tangentOut = tangent; \n"
			+ " posOut = position; \n"
			+ "  gl_Position = worldViewProjection * vec4(position, 1.0); \n"
			+ "}";
	/**
	 * Paired with kBakedShader, which needs nothing but the texture coordinate.
	 */
	private static final String kFastVertexShader = 
			"precision mediump float;                                   \n"
			+ "uniform mat4 worldViewProjection;                          \n"
			+ "attribute vec3 position;                                   \n"
			+ "attribute vec3 normal;                                     \n"
			+ "attribute vec2 tex;                                     \n"
			+ "attribute vec3 tangent;                                     \n"
			+ "varying vec2 texOut;                                       \n"
			+ "void main() {                                              \n"
			+ "  texOut = tex;        \n"
			+ "  gl_Position = worldViewProjection * vec4(position, 1.0); \n"
			+ "}";
	/**
	 * Normal-mapped lighting from a direction rather than a point. The map texel is decoded from
	 * [0,1] to [-1,1] (0.5 maps to 0). The TBN matrix has columns t, cross(t,n) and n, so the
	 * map's z axis follows the mesh normal. Light is -lightDirection, so lightDirection points
	 * from the light toward the scene and is used without normalising. Ambient rgb is added to the
	 * diffuse term, and the specular map scales the highlight.
	 */
	private static final String kDirectionalShader = 
			"precision mediump float;                                   \n"
			+ "uniform mat4 world;                          \n"
			+ "uniform vec3 lightDirection;                                  \n"
			+ "uniform vec3 EyePos;                                  \n"
			+ "uniform sampler2D textureSampler;                          \n"
			+ "uniform sampler2D specularSampler;                          \n"
			+ "uniform sampler2D normalSampler;                          \n"
			+ "uniform vec4 color;                                        \n"
			+ "uniform vec4 ambient;                                        \n"
			+ "uniform vec4 specular;                                        \n"
			+ "uniform int enableLight;                                   \n"
			+ "uniform int enableReflection;                                   \n"
			+ "uniform int enableFog;                                   \n"
			+ "uniform float fogNear;                                   \n"
			+ "uniform float fogRange;                                   \n"
			+ "varying vec2 texOut;                                       \n"
			+ "varying vec3 normalOut;                                       \n"
			+ "varying vec3 tangentOut;                                       \n"
			+ "varying vec3 posOut;                                       \n"
			+ "void main() {                                              \n"
			+ "  if (1 == enableLight) {                                  \n"
			+"\tvec3 texNormal =texture2D(normalSampler, texOut).xyz; \n"
			+"\ttexNormal = (texNormal*2.0)-1.0; \n"
			+ "  vec3 n = (world * vec4(normalOut, 0.0)).xyz;        \n"
			+ "  vec3 t = (world * vec4(tangentOut, 0.0)).xyz;        \n"
			+ "  mat3 TBN = mat3(t, cross(t, n), n);        \n"
			+ "  n = TBN * texNormal;        \n"
			+ "  vec3 p = (world * vec4(posOut, 1.0)).xyz; \n"
			+ "  \t vec3 l = -lightDirection;        \n"
			+ "  \t float light = max(dot(normalize(n), l), 0.0) + 0.2;        \n"
			+"\t vec3 toEye = (EyePos - p); \n "
			+"\t float distToEye = length(toEye); \n "
			+"\t toEye = normalize(toEye); \n"
			+"     vec3 v = reflect(-l, normalize(n)); \n"
			+"     float s = pow(max(dot(v, toEye), 0.0), specular.w);\n"
			+" \tvec4 texColor =texture2D(textureSampler, texOut); \n"
			+"\tvec4 texSpecular =texture2D(specularSampler, texOut); \n"
			+"    vec4 Result = vec4(s*specular.xyz*texSpecular.xyz, 0)+texColor*(vec4(light, light, light, 1)+vec4(ambient.rgb, 0.0))*color;                          \n"

		+"\tgl_FragColor = Result;\n"
			+ "  } else {                                                 \n"
			+ "    gl_FragColor = texture2D(textureSampler, texOut);            \n"
			+ "  }                                                        \n"
			+ "}";
	/**
	 * Completes kCoreFragmentShader and closes its enableLight block. The reflection term takes
	 * the y of the view ray reflected about the normal and maps y in [0.8,1] to f in [0,1]. The
	 * weight rises as f/0.5 and caps at 1 from y=0.9. For example, y=0.85 gives f=0.25 and weight
	 * 0.5, adding (0.25,0.125,0.025,0.25), alpha included. Fog runs after the reflection, so it
	 * fades the tint too.
	 */
	private static final String kFragmentShader = kCoreFragmentShader +
		  "    if (1==enableReflection) { \n"
	+"\t\tvec3 incident = -toEye; \n"
	+"\t\tvec3 reflectionVector = reflect(incident, normalize(n));\n"
	+"\t\tfloat f = normalize(reflectionVector).y; \n"
	+"\t\tf = max(f-0.8, 0.0)/0.2; \n"
	+"\t\tvec4 reflectionColor = vec4(1, 0.5, 0.1, 1)*(f<0.5?(f/0.5):1.0);\n"
	+"\t\tResult += 0.5*reflectionColor;\n"
	+"\t }\n"
	+"    if (1==enableFog) { \n"
	+ kCoreFog
	+"\t }\n"
	+"\tgl_FragColor = Result;\n"
			+ "  } else {                                                 \n"
			+ "    gl_FragColor = texture2D(textureSampler, texOut);            \n"
			+ "  }                                                        \n"
			+ "}";
	// Water vertices are already in world space, so normal and position are used untransformed
	private static final String kWaterFragmentShader = 
			"precision mediump float;                                   \n"
			+ "uniform mat4 world;                          \n"
			+ "uniform vec3 lightVector;                                  \n"
			+ "uniform vec3 EyePos;                                  \n"
			+ "uniform sampler2D textureSampler;                          \n"
			+ "uniform vec4 color;                                        \n"
			+ "uniform vec4 specular;                                        \n"
			+ "uniform int enableLight;                                   \n"
			+ "uniform int enableReflection;                                   \n"
			+ "uniform int enableFog;                                   \n"
			+ "uniform float fogNear;                                   \n"
			+ "uniform float fogRange;                                   \n"
			+ "varying vec2 texOut;                                       \n"
			+ "varying vec3 normalOut;                                       \n"
			+ "varying vec3 posOut;                                       \n"
			+ "void main() {                                              \n"
			+ "  if (1 == enableLight) {                                  \n"
			+ "  vec3 n = normalOut;        \n"
			+ "  vec3 p = posOut; \n"
			+ "  \t vec3 l = normalize(lightVector-p);        \n"
			+ "  \t float light = max(dot(normalize(n), l), 0.0) + 0.2;        \n"
			+"\t vec3 toEye = (EyePos - p); \n "
			+"\t float distToEye = length(toEye); \n "
			+"\t toEye = normalize(toEye); \n"
			+"     vec3 v = reflect(-l, normalize(n)); \n"
			+"     float s = pow(max(dot(v, toEye), 0.0), specular.w);\n"
			+ "     vec4 Result = vec4(s*specular.xyz, 0)+texture2D(textureSampler, texOut)*vec4(light, light, light, 1)*color;                          \n"
	+"    if (1==enableReflection) { \n"
	+"\t\tvec3 incident = -toEye; \n"
	+"\t\tvec3 reflectionVector = reflect(incident, normalize(n));\n"
	+"\t\tfloat f = normalize(reflectionVector).y; \n"
	+"\t\tf = max(f-0.8, 0.0)/0.2; \n"
	+"\t\tvec4 reflectionColor = vec4(1, 0.5, 0.1, 1)*(f<0.5?(f/0.5):1.0);\n"
	+"\t\tResult += 0.5*reflectionColor;\n"
	+"\t }\n"
	+"    if (1==enableFog) { \n"
	+ kCoreFog
	+"\t }\n"
	+"\tgl_FragColor = Result;\n"
	+ "  } else {                                                 \n"
	+ "    gl_FragColor = color;                          \n"
	+ "  }                                                        \n"
	+ "}";
	/**
	 * Moves each vertex along its normal by sin(ty)*10. The phase is
	 * ty=(time+0.1cos(2π·2v)+2u)·2π, so one wave spans 0.5 in u, and time rising by 1 completes a
	 * cycle. For example u=0.25, v=0, time=0 gives ty=1.2π and a displacement of about −5.88. The
	 * normal is rebuilt analytically with y fixed at 5, so tilt stays mild, and the incoming
	 * normal attribute only sets the displacement direction. Both the normal and the position
	 * leave here in world space.
	 */
	private static final String kWaterVertexShader = 
			"precision mediump float;                                   \n"
			+ "uniform mat4 worldViewProjection;                          \n"
			+ "uniform mat4 world;                          \n"
			+ "uniform float time;                          \n"
			+ "attribute vec3 position;                                   \n"
			+ "attribute vec3 normal;                                     \n"
			+ "attribute vec2 tex;                                     \n"
			+ "varying vec2 texOut;                                       \n"
			+ "varying vec3 normalOut;                                       \n"
			+ "varying vec3 posOut;                                       \n"
			+ "const float PI = 3.14159265;\n"
			+ "void main() {                                              \n"
			+ "float dx = tex.x*2.0; \n"
			+ "float dy = tex.y*2.0; \n"
			+ "float ty = (time+0.1*cos(dy*2.0*PI)+dx)*2.0*PI; \n"
			+ " vec3 pos=position+normal*sin(ty)*10.0; \n"
			+ " vec3 n = vec3(cos(ty), 5.0, cos(ty)*sin(dy*2.0*PI)*2.0*PI*0.1); \n"
			+ "n = normalize(n); \n"
			+ "  texOut = tex;        \n"
			+ "  normalOut = (world * vec4(n, 0.0)).xyz;        \n"
			+ "  posOut = (world * vec4(pos, 1.0)).xyz; \n"
			+ "  gl_Position = worldViewProjection * vec4(pos, 1.0); \n"
			+ "}";
	private static final String kBakedVertexShader = 
			"precision mediump float;                                   \n"
			+ "uniform mat4 worldViewProjection;                          \n"
			+ "attribute vec3 position;                                   \n"
			+ "attribute vec3 normal;                                     \n"
			+ "attribute vec2 tex;                                     \n"
			+ "varying vec2 texOut;                                       \n"
			+ "varying vec3 normalOut;                                       \n"
			+ "varying vec3 posOut;                                       \n"
			+ "void main() {                                              \n"
			+ "  vec4 pos = worldViewProjection * vec4(position, 1.0); \n"
			+ "  texOut = vec2(0.5*(pos.x/pos.w+1.0), 0.5*(pos.y/pos.w+1.0));        \n"
			+ " normalOut = normal; \n"
			+ " posOut = position; \n"
			+ "  gl_Position = pos; \n"
			+ "}";
	/**
	 * Outputs the texture colour unlit, so this program declares none of the lighting, fog or
	 * reflection uniforms.
	 */
	private static final String kBakedShader = 
			"precision mediump float;                                   \n"
			+ "uniform mat4 world;                          \n"
			+ "uniform sampler2D textureSampler;                          \n"
			+ "varying vec2 texOut;                                       \n"
			+ "void main() {                                              \n"
			+ "    gl_FragColor = texture2D(textureSampler, texOut);                          \n"
			+ "}";
    /**
     * IsWater wins over IsBaked, and Type is only read when both are false: 0 selects the
     * normal-mapped directional shader, and any other value selects the point-light shader with
     * reflection and fog.
     */
    RigidShader(int Type, boolean IsWater, boolean IsBaked) {
    	super();
		if (IsWater)
			mProgramId = loadProgram(kWaterVertexShader, kWaterFragmentShader);
		else if (IsBaked)
			mProgramId = loadProgram(kFastVertexShader, kBakedShader);
		else
			if (Type == 0)
				mProgramId = loadProgram(kVertexShader, kDirectionalShader);
			else
				mProgramId = loadProgram(kVertexShader, kFragmentShader);
		// glBindAttribLocation only takes effect at the next link, so all four bindings must come
		// before glLinkProgram. Without them the VERTEX_POS to TANGENT_POS slots would not match
		// the attributes.
		GLES20.glBindAttribLocation(mProgramId, VERTEX_POS, "position");
		GLES20.glBindAttribLocation(mProgramId, NORMAL_POS, "normal");
		GLES20.glBindAttribLocation(mProgramId, TEX_POS, "tex");
		GLES20.glBindAttribLocation(mProgramId, TANGENT_POS, "tangent");
		GLES20.glLinkProgram(mProgramId);
        // A uniform the chosen program lacks (lightDirection in the point-light variant, color in
        // the baked one) returns -1, and GL ignores glUniform calls at location -1. Callers can
        // therefore set any uniform whatever variant was built.
        mEnableReflectionLoc = GLES20.glGetUniformLocation(mProgramId, "enableReflection");
		// time exists only in the water vertex shader, so mTimeLoc is not assigned here for the
		// other variants.
		if (IsWater)
			mTimeLoc = GLES20.glGetUniformLocation(mProgramId, "time");
        mWorldLoc = GLES20.glGetUniformLocation(mProgramId, "world");
        mViewProjectionLoc = GLES20.glGetUniformLocation(mProgramId, "worldViewProjection");
        mLightVectorLoc = GLES20.glGetUniformLocation(mProgramId, "lightVector");
        mLightDirectionLoc = GLES20.glGetUniformLocation(mProgramId, "lightDirection");
        mEyePosLoc = GLES20.glGetUniformLocation(mProgramId, "EyePos");
        mColorLoc = GLES20.glGetUniformLocation(mProgramId, "color");
        mAmbientLoc = GLES20.glGetUniformLocation(mProgramId, "ambient");
        mSpecularLoc = GLES20.glGetUniformLocation(mProgramId, "specular");
        mEnableLightLoc = GLES20.glGetUniformLocation(mProgramId, "enableLight");
        mEnableFogLoc = GLES20.glGetUniformLocation(mProgramId, "enableFog");
        mFogNearLoc = GLES20.glGetUniformLocation(mProgramId, "fogNear");
        mFogRangeLoc = GLES20.glGetUniformLocation(mProgramId, "fogRange");
        mSamplerLoc = GLES20.glGetUniformLocation(mProgramId, "textureSampler");
        mSamplerSpecularLoc = GLES20.glGetUniformLocation(mProgramId, "specularSampler");
        mSamplerNormalLoc = GLES20.glGetUniformLocation(mProgramId, "normalSampler");
        // These calls change state for the whole GL context, not just this program, and they run
        // again each time a RigidShader is built.
        GLES20.glClearColor(0.7f, 0.7f, 0.7f, 1.0f);
		GLES20.glEnable(GLES20.GL_CULL_FACE);
		GLES20.glEnable(GLES20.GL_DEPTH_TEST);
    }
    
    /**
     * glUniform writes to whichever program is currently in use, so this program must be active
     * first. Only the point-light and water fragment shaders read enableReflection, where 1 turns
     * the orange tint on.
     */
    public void SetReflection(boolean b) {
    	GLES20.glUniform1i(mEnableReflectionLoc, b?1:0);
    }
	
	/**
	 * Binds t to unit 0 and points textureSampler at it. Each Bind method leaves its own unit
	 * active, so later glBindTexture calls elsewhere land on that unit until glActiveTexture
	 * changes it.
	 */
	public void BindTexture(int t) {
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, t);
		GLES20.glUniform1i(mSamplerLoc, 0);
	}

	/**
	 * Unit 1 feeds specularSampler, which only the directional shader reads, to scale its
	 * highlight per texel.
	 */
	public void BindTextureSpecular(int t) {
		GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, t);
		GLES20.glUniform1i(mSamplerSpecularLoc, 1);
	}

	/**
	 * Unit 2 feeds normalSampler, which the directional shader decodes per texel as c*2−1 before
	 * rotating it by the TBN matrix. For example, a texel of (0.5,0.5,1.0) becomes (0,0,1), the
	 * unperturbed mesh normal.
	 */
	public void BindTextureNormal(int t) {
		GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, t);
		GLES20.glUniform1i(mSamplerNormalLoc, 2);
	}
}
