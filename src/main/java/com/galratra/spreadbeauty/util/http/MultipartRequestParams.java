/*
 * Gathers text fields and files for one upload and turns them into a multipart/form-data
 * HttpEntity. Fields and files sit in two insertion-ordered maps, so a key put again keeps its
 * first position. getEntity writes every text field before any file. toString gives a query-like
 * line for the log.
 */
package com.galratra.spreadbeauty.util.http;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.http.Consts;
import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;

/**
 * 上传参数: text fields and files sent as one multipart/form-data body. Putting a key again
 * replaces its value.
 */
public class MultipartRequestParams {

	private static final ContentType TEXT_UTF8 = ContentType.create("text/plain", Consts.UTF_8);

	/**
	 * LinkedHashMap keeps the order of the puts, and the body parts follow that order.
	 */
	private final Map<String, String> stringParams = new LinkedHashMap<String, String>();
	private final Map<String, File> fileParams = new LinkedHashMap<String, File>();

	public MultipartRequestParams() {
	}

	/**
	 * A null key or value is ignored, so it neither adds nor removes an entry.
	 */
	public void put(String key, String value) {
		if (key != null && value != null) {
			stringParams.put(key, value);
		}
	}

	public void put(String key, File file) {
		if (key != null && file != null) {
			fileParams.put(key, file);
		}
	}

	public HttpEntity getEntity() {
		MultipartEntityBuilder builder = MultipartEntityBuilder.create();
		builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
		builder.setCharset(Consts.UTF_8);
		// Each text part is typed text/plain in UTF-8, so non-ASCII values arrive intact.
		for (Map.Entry<String, String> entry : stringParams.entrySet()) {
			builder.addTextBody(entry.getKey(), entry.getValue(), TEXT_UTF8);
		}
		for (Map.Entry<String, File> entry : fileParams.entrySet()) {
			File file = entry.getValue();
			// The file name is sent with the part, and its media type comes from contentTypeOf.
			builder.addBinaryBody(entry.getKey(), file, contentTypeOf(file), file.getName());
		}
		return builder.build();
	}

	/**
	 * Matches the lower-cased name, so "Photo.JPG" gives image/jpeg. Any other extension falls
	 * back to application/octet-stream.
	 */
	private static ContentType contentTypeOf(File file) {
		String name = file.getName().toLowerCase();
		if (name.endsWith(".jpg") || name.endsWith(".jpeg")) {
			return ContentType.create("image/jpeg");
		}
		if (name.endsWith(".png")) {
			return ContentType.create("image/png");
		}
		return ContentType.DEFAULT_BINARY;
	}

	/** For the log: the token (p1) is left out, as GsonRequest does. */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> entry : stringParams.entrySet()) {
			// p1 is left out, and every other field is written as key=value.
			if ("p1".equals(entry.getKey())) {
				continue;
			}
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(entry.getKey()).append('=').append(entry.getValue());
		}
		for (Map.Entry<String, File> entry : fileParams.entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			// A file is logged by its path only, never by its bytes.
			sb.append(entry.getKey()).append('=').append("FILE:").append(entry.getValue().getPath());
		}
		return sb.toString();
	}
}
