/*
 * Contract for a request that collects named files and named text fields for a multipart upload.
 */
package com.galratra.spreadbeauty.util.http;

import java.io.File;
import java.util.Map;

/**
 * 带文件上传的请求
 */
public interface MultiPartImgRequest {

  void addFileUpload(String param, File file);
  void addStringUpload(String param, String content);
  Map < String, File > getFileUploads();
  Map < String, String > getStringUploads();
}
