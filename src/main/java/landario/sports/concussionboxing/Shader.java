/*
 * Wraps one OpenGL ES 2.0 program handle together with the uniform locations its setters write to,
 * and offers a static routine that compiles and links a vertex and fragment shader pair into such
 * a program. Callers bind the program with use() before the setters run, since each glUniform call
 * targets the currently bound program. All GL calls need a current GL context on the calling
 * thread.
 */
package landario.sports.concussionboxing;

import android.opengl.GLES20;
import android.util.Log;

class Shader {
	
	/**
	 * Program handle; loadProgram yields 0 when compilation setup or linking fails.
	 */
	protected int mProgramId;
	static final String TAG = "VBOTest";
	
	static final int VERTEX_POS=3;
   	static final int NORMAL_POS=4;
  	static final int TEX_POS=5;
  	static final int WEIGHTS_POS=6;
  	static final int INDICES_POS=7;
  	static final int ID_POS=8;
  	static final int TANGENT_POS=9;
	/**
	 * None of these locations is assigned in this class, so each stays 0 unless set from outside
	 * it.
	 */
	protected int mViewProjectionLoc;
	protected int mTransformLoc;
	protected int mUVLoc;
	protected int mLightVectorLoc;
	protected int mColorLoc;
	protected int mSpecularLoc;
	protected int mEnableLightLoc;
	protected int mEnableReflectionLoc;
	protected int mEnableFogLoc;
	protected int mFogNearLoc;
	protected int mFogRangeLoc;
	protected int mTimeLoc;
	protected int mWorldLoc;
	protected int mAmbientLoc;
	protected int mSamplerLoc;
	protected int mSamplerNormalLoc;
	protected int mSamplerSpecularLoc;
	protected int mEyePosLoc;
	protected int mLightDirectionLoc;

	public void use(){ GLES20.glUseProgram(mProgramId); }
	
	public void setCamera(float [] viewProjectionMatrix){
		GLES20.glUniformMatrix4fv(mViewProjectionLoc, 1, false, viewProjectionMatrix, 0);
	    
	}
	public void setCamera(float [] viewProjectionMatrix, float[] worldMatrix, float EyePos[]){
	  	GLES20.glUniformMatrix4fv(mViewProjectionLoc, 1, false, viewProjectionMatrix, 0);
	  	GLES20.glUniformMatrix4fv(mWorldLoc, 1, false, worldMatrix, 0);
	  	// The eye position is uploaded only when its location is nonzero.
	  	if (mEyePosLoc != 0)
	  		GLES20.glUniform3fv(mEyePosLoc, 1, EyePos, 0);
	}
	public void setTransform(float [] Transform, int Min){
		// Uploads the number of whole 4x4 matrices in the array, capped at Min; for example, 40
		// floats with Min 4 gives 40/16 = 2 matrices.
		GLES20.glUniformMatrix4fv(mTransformLoc, Math.min((Transform.length/16), Min), false, Transform, 0);
	}
	public void setInstanced(float[] Transform, float[] UV, int length){
		// The instanced path writes per-instance matrices into the view-projection location and
		// one vec4 UV per instance, both capped at 32, so a length of 50 uploads 32 of each.
		GLES20.glUniformMatrix4fv(mViewProjectionLoc, Math.min(length, 32), false, Transform, 0);
		GLES20.glUniform4fv(mUVLoc, Math.min(length, 32), UV, 0);
	}
	public void setLight(float [] transformedLightVector, float[] Direction){
		GLES20.glUniform3fv(mLightVectorLoc, 1, transformedLightVector, 0);
		if (mLightDirectionLoc != 0)
			GLES20.glUniform3fv(mLightDirectionLoc, 1, Direction, 0);
	}
	public void setColor(float[] color){
		GLES20.glUniform4fv(mColorLoc, 1, color, 0);
	}
	public void setSpecular(float [] s){
		GLES20.glUniform4fv(mSpecularLoc, 1, s, 0);
	}
	public void setAmbient(float [] a){
		GLES20.glUniform4fv(mAmbientLoc, 1, a, 0);
	}
	public void enableLight(boolean val){
		// The flag is passed to the shader as the integer 1 or 0.
		GLES20.glUniform1i(mEnableLightLoc, (val?1:0));
	}
	public void enableFog(float Near, float Range){
		GLES20.glUniform1i(mEnableFogLoc, 1);
		GLES20.glUniform1f(mFogNearLoc, Near);
		GLES20.glUniform1f(mFogRangeLoc, Range);		
	}
	public void disableFog(){
		GLES20.glUniform1i(mEnableFogLoc, 0);
	}
	public void setTime(float t){
		GLES20.glUniform1f(mTimeLoc, t);
	}
	
	public static void setViewPort(int width, int height){
	    GLES20.glViewport(0, 0, width, height);		
	}
	

    /**
     * Returns the shader handle even when compilation fails, after logging the error, so
     * loadProgram's link check is what rejects a bad source; 0 comes back only when the shader
     * object cannot be created.
     */
    private static int getShader(String source, int type)
    { 
    	int shader = GLES20.glCreateShader(type);
    	if (shader == 0) return 0;
    	GLES20.glShaderSource(shader, source);
    	GLES20.glCompileShader(shader);
        //check compile status
        int[] compiled = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        if (compiled[0] == 0) Log.e(kLogTag, GLES20.glGetShaderInfoLog(shader));

        return shader;
    }

    private static String kLogTag = "GDC11";

   public static int loadProgram(String vertexShader, String fragmentShader){
     	int VS = getShader(vertexShader, GLES20.GL_VERTEX_SHADER);
    	int FS = getShader(fragmentShader, GLES20.GL_FRAGMENT_SHADER);
    	int program=0;
    	// A program is created only when both shader objects exist; otherwise any created shader
    	// is deleted and 0 is returned.
    	if (VS != 0 && FS != 0){
    		program = GLES20.glCreateProgram();
        	GLES20.glAttachShader(program, VS);
        	GLES20.glAttachShader(program, FS);
            GLES20.glLinkProgram(program);
            // Attached shaders are only flagged, and go with the program.
            GLES20.glDeleteShader(VS);
            GLES20.glDeleteShader(FS);
        
    	    int[] linkStatus = new int[1];
    	    GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0);
    	    // On a link failure the log is written and the program is deleted, so callers only
    	    // ever receive a linked program or 0.
    	    if (linkStatus[0] == 0) {
    	        Log.e(kLogTag, GLES20.glGetProgramInfoLog(program));
    	        GLES20.glDeleteProgram(program);
    	        return 0;
    	    }
    	}
    	else { GLES20.glDeleteShader(VS); GLES20.glDeleteShader(FS); return 0;}
        return program;
     }
	
	public void clearView(){
		// Clears both the colour and depth buffers of the bound framebuffer.
		GLES20.glClear( GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT); 
	}
	
	
	
}
