/*
 * Turns a decoded bitmap resource into a byte-array resource for Glide by compressing the bitmap
 * into an in-memory stream. The no-argument constructor compresses as JPEG at full quality.
 */
package unnamed;

import android.graphics.Bitmap;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.bytes.BytesResource;
import com.bumptech.glide.load.resource.transcode.ResourceTranscoder;

import java.io.ByteArrayOutputStream;

public class BitmapBytesTranscoder implements ResourceTranscoder<Bitmap, byte[]> {
    public final Bitmap.CompressFormat compressFormat;
    /**
     * This value is passed to Bitmap.compress, which takes 0 to 100. Lossless formats such as PNG
     * ignore it.
     */
    public final int quality;

    public BitmapBytesTranscoder() {
        this(Bitmap.CompressFormat.JPEG, 100);
    }

    public BitmapBytesTranscoder(Bitmap.CompressFormat compressFormat, int quality) {
        this.compressFormat = compressFormat;
        this.quality = quality;
    }

    @Override
    public Resource<byte[]> transcode(Resource<Bitmap> resource, Options options) {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        resource.get().compress(compressFormat, quality, os);
        // The input resource is recycled once its bytes are captured, because only the byte copy
        // is returned. Callers must not touch that resource after transcode.
        resource.recycle();
        return new BytesResource(os.toByteArray());
    }
}
