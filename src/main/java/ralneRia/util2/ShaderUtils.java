/*
 * OpenGL ES 2.0 and asset helpers. createFramebuffer builds a framebuffer backed by an RGBA
 * texture of the given size and returns both ids. loadAssetText reads a whole asset into a UTF-8
 * string, or returns null on failure.
 */
package ralneRia.util2;

import android.content.Context;
import android.opengl.GLES20;
import android.util.Log;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import ralneRia.logging.ErrorLog;
import ralneRia.util.TextBuilder;
import ralneRia.compat.Logger2;

/**
 * shader相关工具
 */
public class ShaderUtils {

  // 指定需要多少个纹理名字, 并创建帧缓冲区
  public static int[] createFramebuffer(int width, int height) {
    // Index 0 holds the framebuffer id and index 1 the colour texture id. Nothing here deletes
    // them, so the caller owns both. Every GLES20 call needs a GL context that is current on the
    // calling thread.
    int[] frame = new int[2];
    int[] buffers = new int[1];
    GLES20.glGenFramebuffers(1, buffers, 0);
    int frameBuffer = buffers[0];
    // 将缓冲区绑定为当前
    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer);

    int[] textures = new int[1];
    GLES20.glGenTextures(1, textures, 0);
    int texture = textures[0];

    // 将纹理绑定为当前
    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
    // 设置纹理控制方式
    GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_MIRRORED_REPEAT);
    GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_MIRRORED_REPEAT);

    // 设置纹理缩放方式（过滤）
    GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,
        GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
    GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,
        GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);

    // 将纹理与帧缓冲区绑定
    GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
        GLES20.GL_TEXTURE_2D, texture, 0);

    // 绑定空纹理
    GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width,
        height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);

    // check framebuffer are set right
    int status = GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER);
    // An incomplete framebuffer is only logged; the ids are still returned, so callers cannot tell
    // a failure from the result.
    if (status != GLES20.GL_FRAMEBUFFER_COMPLETE) {
      Log.e("ShaderUtils", "glFramebufferTexture2D error");
    }
    // Unbinding both means later drawing targets the default framebuffer and no texture stays
    // bound by accident.
    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

    frame[0] = frameBuffer;
    frame[1] = texture;
    return frame;
  }

  /*
   * 读取assets下文件的方法
   */
  public static String loadAssetText(Context context, String filePath) {
    String result = null;
    InputStream is = null; // 用后即关
    try {
      is = context.getResources().getAssets().open(filePath);
      // The buffer size comes from available(), one read call fills the buffer, and the bytes are
      // then decoded as UTF-8.
      int size = is.available();

      // Read the entire asset into a local byte buffer.
      byte[] buffer = new byte[size];
      is.read(buffer);
      is.close();
      result = new String(buffer, StandardCharsets.UTF_8);
    } catch (Exception e) {
      // Any exception, such as a missing asset, is logged and leaves the result null.
      ErrorLog.logError(e, TextBuilder.start("loadAssets error! "), "Engine",
          "ShaderUtils");
    }
    return result;
  }
}
