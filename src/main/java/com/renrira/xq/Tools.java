package com.renrira.xq;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

public class Tools {

	/**
	 * Throws NumberFormatException when value is not a whole number.
	 */
	static int stringToInt(String value) {
		return Integer.parseInt(value);
	}

	/**
	 * Decodes an image on the class path, such as "/res/drawable-hdpi/light.png", and closes its
	 * stream, which BitmapFactory leaves open. Returns null when the image cannot be read.
	 */
	static Bitmap decodeResource(String path, BitmapFactory.Options opts) {
		try (InputStream is = Tools.class.getResourceAsStream(path)) {
			return BitmapFactory.decodeStream(is, null, opts);
		} catch (IOException e) {
			return null;
		}
	}
}
