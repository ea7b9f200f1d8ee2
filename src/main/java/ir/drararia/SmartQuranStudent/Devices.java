/*
 * Builds a readable device label from Build.MANUFACTURER and Build.MODEL.
 */
package ir.drararia.SmartQuranStudent;

import android.os.Build;

public class Devices {

	/**
	 * Maker and model, e.g. "Samsung GT-I9300"; a model that already names its maker is given alone.
	 */
	public static String getDeviceName() {
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		// The prefix test ignores case, so maker "samsung" with model "Samsung GT" gives the model
		// alone.
		if (model.toLowerCase().startsWith(manufacturer.toLowerCase()))
			return model;
		return manufacturer + " " + model;
	}
}
