/*
 * Displays planar YUV 4:2:0 frames on an OpenGL ES 2.0 surface by uploading the Y, U and V planes
 * as three luminance textures and converting them to RGB in a fragment shader drawn over a
 * full-screen quad. refresh, called with a frame, copies each plane into its own buffer, stores
 * the plane sizes and requests a render. GLSurfaceView then calls onDrawFrame on its GL thread,
 * which reads those same fields. onSurfaceCreated builds the program, attribute bindings and
 * textures, and GLSurfaceView runs it before the first draw. Because of the render-when-dirty
 * mode, a frame is drawn only on request or on surface changes.
 */
package com.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;

import com.priteto.MaApplication;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class YuvSurface extends GLSurfaceView implements GLSurfaceView.Renderer {
	private final String TAG = MaApplication.getAppPackageName() + "_"
			+ this.getClass().getSimpleName();

	// Y 纹理句柄
	private int m_s32SamplerYHandle;
	// U 纹理句柄
	private int m_s32SamplerUHandle;
	// V 纹理句柄
	private int m_s32SamplerVHandle;
	// 程序句柄
	private int m_s32Program;
	// 顶点坐标句柄
	private int m_s32PositionHandle;
	// 纹理坐标句柄
	private int m_s32TextureHandle;
	// 顶点坐标Buffer
	private ByteBuffer m_bufVertice;
	// 纹理坐标Buffer
	private ByteBuffer m_bufCoord;
	// Y缓冲
	private Buffer m_bufferY;
	// V缓冲
	private Buffer m_bufferV;
	// U缓冲
	private Buffer m_bufferU;
	// Y纹理宽度
	private int m_s32BufferWidthY;
	// Y纹理高度
	private int m_s32BufferHeightY;
	// UV纹理宽度
	private int m_s32BufferWidthUV;
	// UV纹理高度
	private int m_s32BufferHeightUV;
	// Y缓冲大小
	private int m_s32YBufferSize;
	// UV缓冲大小
	private int m_s32UVBufferSize;
	// Y纹理句柄
	private int[] m_s32TextureY = new int[1];
	// U纹理句柄
	private int[] m_s32TextureU = new int[1];
	// V纹理句柄
	private int[] m_s32TextureV = new int[1];

	/**
	 * Stays false until the first refresh, so onDrawFrame draws nothing, not even a clear, before
	 * a frame exists; it is never reset.
	 */
	private boolean m_bIsOk = false;

	// 顶点着色器代码
	private final static String VERTEX_SHADER = "attribute vec4 position;"
			+ "attribute vec2 texCoord;"
			+ "varying vec2 textureCoord;"
			+ "void main(void) {"
			+ "  gl_Position = position;"
			+ "\t textureCoord = texCoord;" + "}";
	// 片段着色器代码
	private final static String FRAGMENT_SHADER = "precision mediump float;\n"
			+ "varying vec2 textureCoord;\n" + "uniform sampler2D samplerY;\n"
			+ "uniform sampler2D samplerU;\n"
			+ "uniform sampler2D samplerV;\n"
			+
			// 系数矩阵
			"const mat3 yuv2rgb = mat3(1, 0, 1.2802," + "1, -0.214821, -0.380589," + "1, 2.127982, 0);\n" +
			// 矩阵运算
			"void main() {\n"
			+ "vec3 yuv = vec3(1.1643 * (texture2D(samplerY, textureCoord).r - 0.0625), "
			+ "texture2D(samplerU, textureCoord).r - 0.5, "
			+ "texture2D(samplerV, textureCoord).r - 0.5);\n" + "vec3 rgb = yuv * yuv2rgb;\n"
			+ "gl_FragColor = vec4(rgb, 1.0);\n" + "}\n";
	// 顶点位置数据
	float[] m_arrayVertexVertices = { -1f, -1f,
			1f, -1f,
			-1f, 1f,
			1f, 1f, };

	/**
	 * Pairs with the vertex corners in order: bottom-left (-1,-1) samples t=1 and top-left samples
	 * t=0, so buffer row 0 appears at the top of the screen; the four vertices form the triangle
	 * strip drawn each frame.
	 */
	float[] m_arrayTextureVertices = { 0f, 1f,
			1f, 1f,
			0f, 0f,
			1f, 0f, };

	public YuvSurface(Context context) {
		super(context);
		init(context);
	}

	public YuvSurface(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	void init(Context context) {
		// Four bytes per float, so 8 floats need 32 bytes; GL reads client-side vertex data from
		// native memory, hence a direct buffer in native byte order.
		m_bufVertice = ByteBuffer.allocateDirect(m_arrayVertexVertices.length * 4);
		m_bufVertice.order(ByteOrder.nativeOrder());
		m_bufVertice.asFloatBuffer().put(m_arrayVertexVertices);
		// The float view's put moves only the view's own position; resetting the byte buffer keeps
		// GL reading from the first vertex.
		m_bufVertice.position(0);
		m_bufCoord = ByteBuffer.allocateDirect(m_arrayTextureVertices.length * 4);
		m_bufCoord.order(ByteOrder.nativeOrder());
		m_bufCoord.asFloatBuffer().put(m_arrayTextureVertices);
		m_bufCoord.position(0);
		// The context version and config chooser must be set before setRenderer, and the render
		// mode after it, as GLSurfaceView requires.
		setEGLContextClientVersion(2);
		// Asks for 8 bits each of red, green, blue and alpha, a 16-bit depth buffer and no
		// stencil; the alpha bits go with the translucent holder format set below.
		setEGLConfigChooser(8, 8, 8, 8, 16, 0);
		setRenderer(this);
		getHolder().setFormat(PixelFormat.TRANSLUCENT);
		getHolder().setType(SurfaceHolder.SURFACE_TYPE_GPU);
		// Frames are drawn only when refresh calls requestRender or the surface changes.
		setRenderMode(RENDERMODE_WHEN_DIRTY);
	}

	// ---------------------------------------------------------------------------------------
	// FN: refresh
	//
	// Description: refresh the video screen
	//
	// Parameters: buffer, width, height
	//
	// ---------------------------------------------------------------------------------------
	public void refresh(byte[] byteYuv, int s32Width, int s32Height) {
		// Plane geometry worked through for 640x480: Y is 307200 bytes, U and V are each 320x240 =
		// 76800 bytes, U starts at 307200 and V at 384000, so byteYuv must hold at least 460800
		// bytes or arraycopy throws IndexOutOfBoundsException.
		m_s32BufferWidthY = s32Width;
		m_s32BufferHeightY = s32Height;
		m_s32BufferWidthUV = m_s32BufferWidthY >> 1;
		m_s32BufferHeightUV = m_s32BufferHeightY >> 1;
		m_s32YBufferSize = m_s32BufferWidthY * m_s32BufferHeightY;
		m_s32UVBufferSize = m_s32YBufferSize >> 2;
		// Each plane is copied into a new array, so the caller's array is not read again after
		// refresh returns.
		byte[] bytesY = new byte[m_s32YBufferSize];
		System.arraycopy(byteYuv, 0, bytesY, 0, m_s32YBufferSize);
		m_bufferY = ByteBuffer.wrap(bytesY);
		byte[] bytesV = new byte[m_s32UVBufferSize];
		byte[] bytesU = new byte[m_s32UVBufferSize];
		// The input holds U before V.
		System.arraycopy(byteYuv, m_s32YBufferSize, bytesU, 0, m_s32UVBufferSize);
		System.arraycopy(byteYuv, m_s32YBufferSize + m_s32UVBufferSize, bytesV, 0,
				m_s32UVBufferSize);
		m_bufferV = ByteBuffer.wrap(bytesV);
		m_bufferU = ByteBuffer.wrap(bytesU);
		// The flag is set only after all three buffers exist; requestRender then schedules
		// onDrawFrame on the GL thread.
		m_bIsOk = true;
		requestRender();
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		// The texture storage is re-specified with glTexImage2D every frame, so a change of frame
		// size between refreshes takes effect at once; units 0, 1 and 2 match the values given to
		// the three sampler uniforms.
		if (m_bIsOk) {
			// 清除屏幕和深度缓存
			GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

			// The shader's mat3 is filled column by column and applied as yuv * yuv2rgb, giving R
			// = Y + 1.2802V, G = Y - 0.214821U - 0.380589V and B = Y + 2.127982U after Y becomes
			// 1.1643 * (Y - 0.0625) and U, V are shifted by -0.5; Y=U=V=0.5 gives R=G=B of about
			// 0.509.
			GLES20.glUseProgram(m_s32Program);

			checkGlError("glUseProgram");

			// 将纹理单元设置为纹理0
			GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
			// 将纹理ID绑定到纹理目标上。
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, m_s32TextureY[0]);
			// 把数据填入到纹理中。
			GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE,
					m_s32BufferWidthY, m_s32BufferHeightY, 0, GLES20.GL_LUMINANCE,
					GLES20.GL_UNSIGNED_BYTE, m_bufferY);
			// A pending GL error makes checkGlError throw a RuntimeException on the render thread.
			checkGlError("glTexImage2D");
			// 将纹理单元0关联到一个统一变量。
			GLES20.glUniform1i(m_s32SamplerYHandle, 0);

			// The U and V textures are half width and half height, and linear filtering stretches
			// them over the same texture coordinates as Y.
			GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, m_s32TextureU[0]);
			// 把数据填入到纹理中。
			GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE,
					m_s32BufferWidthUV, m_s32BufferHeightUV, 0, GLES20.GL_LUMINANCE,
					GLES20.GL_UNSIGNED_BYTE, m_bufferU);
			// 将纹理单元1关联到一个统一变量。
			GLES20.glUniform1i(m_s32SamplerUHandle, 1);

			GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, m_s32TextureV[0]);
			// 把数据填入到纹理中。
			GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE,
					m_s32BufferWidthUV, m_s32BufferHeightUV, 0, GLES20.GL_LUMINANCE,
					GLES20.GL_UNSIGNED_BYTE, m_bufferV);
			// 将纹理单元2关联到一个统一变量。
			GLES20.glUniform1i(m_s32SamplerVHandle, 2);
			// 开始渲染
			GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

			// 等待绘制完成。
			GLES20.glFinish();
		}
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int s32Width, int s32Height) {
		Log.d(TAG, "onSurfaceChanged() s32Width = " + s32Width + ", s32Height = "
				+ s32Height);
		// The viewport covers the whole surface, so the quad stretches each frame to fill it
		// regardless of aspect ratio.
		GLES20.glViewport(0, 0, s32Width, s32Height);

	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		Log.d(TAG, "onSurfaceCreated()");
		// 设置透明通道
		GLES20.glEnable(GLES20.GL_BLEND);
		GLES20.glDisable(GLES20.GL_DEPTH_TEST);
		GLES20.glDisable(GLES20.GL_DITHER);
		GLES20.glDisable(GLES20.GL_STENCIL_TEST);
		// createProgram returns 0 on failure; in that case no handles are looked up and no
		// textures are generated.
		m_s32Program = createProgram(VERTEX_SHADER, FRAGMENT_SHADER);
		if (m_s32Program <= 0) {
			Log.e(TAG, "Could not create program.");

		} else {
			// 获取顶点坐标字段
			m_s32PositionHandle = GLES20.glGetAttribLocation(m_s32Program, "position");
			// 获取纹理坐标字段
			m_s32TextureHandle = GLES20.glGetAttribLocation(m_s32Program, "texCoord");
			// 获取Y纹理的句柄
			m_s32SamplerYHandle = GLES20.glGetUniformLocation(m_s32Program, "samplerY");
			// 获取U纹理的句柄
			m_s32SamplerUHandle = GLES20.glGetUniformLocation(m_s32Program, "samplerU");
			// 获取V纹理的句柄
			m_s32SamplerVHandle = GLES20.glGetUniformLocation(m_s32Program, "samplerV");
			// 顶点坐标
			GLES20.glVertexAttribPointer(m_s32PositionHandle, 2, GLES20.GL_FLOAT, false, 0,
					m_bufVertice);
			// The attribute pointers are set once here to the client-side buffers and stay in
			// effect because nothing else rebinds them.
			checkGlError("glVertexAttribPointer m_s32PositionHandle");
			// 纹理坐标
			GLES20.glVertexAttribPointer(m_s32TextureHandle, 2, GLES20.GL_FLOAT, false, 0,
					m_bufCoord);
			checkGlError("glVertexAttribPointer m_s32TextureHandle");

			// 启动顶点坐标句柄
			GLES20.glEnableVertexAttribArray(m_s32PositionHandle);
			// 启动纹理坐标句柄
			GLES20.glEnableVertexAttribArray(m_s32TextureHandle);

			// 创建Y纹理
			GLES20.glGenTextures(1, m_s32TextureY, 0);
			// 将该纹理绑定到目标纹理类型。
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, m_s32TextureY[0]);
			// 设置纹理过滤方式
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,
					GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
			// Linear filtering without mipmaps plus clamp-to-edge wrapping keeps non-power-of-two
			// textures complete in OpenGL ES 2.0; the U and V textures repeat the same setup.
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,
					GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
			// S轴和T轴的外边应该分配新的值。
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S,
					GLES20.GL_CLAMP_TO_EDGE);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T,
					GLES20.GL_CLAMP_TO_EDGE);

			// 创建U纹理
			GLES20.glGenTextures(1, m_s32TextureU, 0);
			// 将该纹理绑定到目标纹理类型。
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, m_s32TextureU[0]);
			// 设置纹理过滤方式
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,
					GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,
					GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
			// S轴和T轴的外边应该分配新的值。
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S,
					GLES20.GL_CLAMP_TO_EDGE);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T,
					GLES20.GL_CLAMP_TO_EDGE);

			// 创建V纹理
			GLES20.glGenTextures(1, m_s32TextureV, 0);
			// 将该纹理绑定到目标纹理类型。
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, m_s32TextureV[0]);
			// 设置纹理过滤方式
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,
					GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,
					GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
			// S轴和T轴的外边应该分配新的值。
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S,
					GLES20.GL_CLAMP_TO_EDGE);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T,
					GLES20.GL_CLAMP_TO_EDGE);

			Log.d(TAG, "onSurfaceCreated() finish");
		}
	}

	/**
	 * Compiles both shaders through loadShader, attaches and links them, and returns the program
	 * id, or 0 if glCreateProgram fails or linking fails, in which case the program is deleted
	 * after its info log is written.
	 */
	public int createProgram(String strVertexSource, String strFragmentSource) {
		// 创建顶点着色器
		int s32VertexShader = loadShader(GLES20.GL_VERTEX_SHADER, strVertexSource);

		// 创建片段着色器
		int s32PixelShader = loadShader(GLES20.GL_FRAGMENT_SHADER, strFragmentSource);
		int s32Program = GLES20.glCreateProgram();
		if (s32Program != 0) {
			// 顶点和片段着色器依附到program
			GLES20.glAttachShader(s32Program, s32VertexShader);
			// A GL error from attaching turns into a RuntimeException through checkGlError.
			checkGlError("glAttachShader");
			GLES20.glAttachShader(s32Program, s32PixelShader);
			checkGlError("glAttachShader");
			GLES20.glLinkProgram(s32Program);
			int[] linkStatus = new int[1];
			GLES20.glGetProgramiv(s32Program, GLES20.GL_LINK_STATUS, linkStatus, 0);
			if (linkStatus[0] != GLES20.GL_TRUE) {
				Log.e(TAG, "Could not link program: ");
				Log.e(TAG, GLES20.glGetProgramInfoLog(s32Program));
				GLES20.glDeleteProgram(s32Program);
				s32Program = 0;
			}
		}
		return s32Program;
	}

	/**
	 * Returns the compiled shader id, or 0 after logging the compile info log and deleting the
	 * shader when compilation fails.
	 */
	private int loadShader(int strShaderType, String strSource) {
		int s32Shader = GLES20.glCreateShader(strShaderType);
		if (s32Shader != 0) {
			GLES20.glShaderSource(s32Shader, strSource);
			GLES20.glCompileShader(s32Shader);
			int[] compiled = new int[1];
			GLES20.glGetShaderiv(s32Shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
			if (compiled[0] == 0) {
				Log.e(TAG, "Could not compile shader " + strShaderType);
				Log.e(TAG, GLES20.glGetShaderInfoLog(s32Shader));
				GLES20.glDeleteShader(s32Shader);
				s32Shader = 0;
			}
		}
		return s32Shader;
	}

	/**
	 * Throws on the first pending error, so the loop body runs at most once and any further queued
	 * errors stay for later glGetError calls.
	 */
	private void checkGlError(String strOption) {
		int s32Error;
		while ((s32Error = GLES20.glGetError()) != GLES20.GL_NO_ERROR) {
			Log.e(TAG, "strOption" + strOption + ": glError " + s32Error);
			throw new RuntimeException(strOption + ": glError " + s32Error);
		}
	}

}
