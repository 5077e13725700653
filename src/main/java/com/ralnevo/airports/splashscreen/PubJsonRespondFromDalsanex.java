/*
 * Gson maps the ad response onto this class, which holds one result. The result is an inner Pub
 * with a name, a click URL and an image URL. getImageBitmap looks for the image in a local file
 * cache keyed by the image string. On a miss it downloads the image, returns it, and saves it on a
 * separate thread.
 */
package com.ralnevo.airports.splashscreen;

import android.content.Context;
import android.graphics.Bitmap;

import com.dalsanex.Json.JsonRespondFromDalsanex;
import com.dalsanex.MyTool;

public class PubJsonRespondFromDalsanex extends JsonRespondFromDalsanex {
	
	Pub result;
	
	public Pub getResult() {
		return result;
	}

	public void setResult(Pub result) {
		this.result = result;
	}

	public class Pub{
		String name;
		String url;
		String image;
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		public String getUrl() {
			return url;
		}
		public void setUrl(String url) {
			this.url = url;
		}
		public String getImage() {
			return image;
		}
		public void setImage(String image) {
			this.image = image;
		}
		public Bitmap getImageBitmap(final Context context) {
			if(image==null || image.length()<=0){
				return null;
			}
			// The cache key is image.hashCode() as decimal text, so the same image string always
			// maps to the same stored file.
			Bitmap bmImg = MyTool.readImageFromContext(""+image.hashCode(), context);
			if (bmImg == null) {
				MyTool._log(new Exception());
				// The download runs on the calling thread, so callers must not be on the UI
				// thread. The save runs on its own thread so the bitmap is returned without
				// waiting for the write.
				final Bitmap downloaded =  MyTool.loadImagUrl(image);
				new Thread(){
					public void run() {
						super.run();
						MyTool.saveImageToFileInContext(downloaded,""+image.hashCode(), context);
					};
				}.start();
				return downloaded;
			}else{
				MyTool._log(new Exception());
				return bmImg;
			}
		}
	}
}
